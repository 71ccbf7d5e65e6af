/*
 * Hooks into the permissions library's request step: before the system permission dialog, it shows
 * an explanation dialog, and only its OK button lets the request go on. withExplanation returns
 * the interceptor itself, so it can be chained when the interceptor is created.
 */
package com.platform.app.core.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.hjq.permissions.IPermissionInterceptor;

import java.util.List;

/**
 * Shows why the app needs a permission before the system asks for it.
 */
public class PermissionInterceptor implements IPermissionInterceptor {
    /**
     * String resource id of the message, set through withExplanation.
     */
    private int explanation;

    public PermissionInterceptor withExplanation(int resId) {
        explanation = resId;
        return this;
    }

    @Override
    public void launchPermissionRequest(Activity activity, List<String> permissions, final Runnable request) {
        // The dialog uses the given activity, so that activity must still be showing.
        new AlertDialog.Builder(activity)
                .setMessage(explanation)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Running request continues to the system permission dialog; Cancel only
                        // dismisses this dialog, and request is then never run.
                        request.run();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
