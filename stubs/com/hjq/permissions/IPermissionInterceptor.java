/*
 * Stand-in for XXPermissions' interceptor (com.hjq.permissions, JitPack only): it runs before
 * the system prompt and calls request to go on.
 */
package com.hjq.permissions;

import android.app.Activity;

import java.util.List;

public interface IPermissionInterceptor {

    void launchPermissionRequest(Activity activity, List<String> permissions, Runnable request);
}
