/*
 * Stand-in for XXPermissions' permission names (com.hjq.permissions, JitPack only).
 */
package com.hjq.permissions;

import android.Manifest;

/**
 * Permission names as Android manifest permission strings, with storage grouped as read and write.
 */
public final class Permission {
    public static final String CAMERA = Manifest.permission.CAMERA;
    public static final String RECORD_AUDIO = Manifest.permission.RECORD_AUDIO;
    public static final String READ_PHONE_STATE = Manifest.permission.READ_PHONE_STATE;

    public static final class Group {
        public static final String[] STORAGE = {
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }
}
