package com.obvaren.base.ui.activity;

import android.app.Activity;
import android.hardware.Camera;
import android.widget.Toast;

import com.platform.app.core.util.LogUtil;

import com.obvaren.base.R;

/**
 * Opens the back camera for the app's own portrait camera screens (IdenPhotoActivity, GoCaptureActivity).
 */
public final class CameraOpener {

    private CameraOpener() {
    }

    /** The camera with its preview turned upright for portrait, or null (after a toast) when it cannot be opened. */
    public static Camera openPortrait(Activity activity) {
        Camera camera = null;
        try {
            camera = Camera.open();
        } catch (Exception e) {
            LogUtil.error(activity.getClass().getSimpleName(), "open camera: " + e.getMessage());
        }
        if (camera == null) {
            Toast.makeText(activity, R.string.camera_unavailable, Toast.LENGTH_SHORT).show();
            return null;
        }
        camera.setDisplayOrientation(90);
        return camera;
    }
}
