/*
 * Lets page script play a local video in an external viewer and record a new one through
 * RecordVideoActivity. open asks for camera and microphone permissions, remembers the calling
 * window and starts the recorder for a result. onVideoRecorded expects that result's intent, reads
 * the saved path and passes it to PowerVideo.onGetVideo in the remembered window. The windowId
 * field is the only state that links the two steps.
 */
package com.obvaren.base.ui.service;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.platform.app.core.service.BaseService;
import com.platform.app.core.util.PermissionInterceptor;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.obvaren.base.PowerApplication;
import com.obvaren.base.R;
import com.obvaren.base.ui.activity.RecordVideoActivity;
import com.obvaren.base.ui.activity.WindowActivity;

import java.io.File;
import java.util.List;

@SuppressWarnings("unused")
public class PowerVideo extends BaseService {
    /**
     * Stays -1 until an open call is granted; it holds only the latest window, so a second open
     * before the first result moves the callback to the newer window.
     */
    public int windowId = -1;

    public void onVideoRecorded(Intent data) {
        // The intent must carry extras with a "videopath" string; the path is placed between
        // double quotes in the script call.
        String videoPath = data.getExtras().getString("videopath");
        WindowActivity activity = (WindowActivity) getActivity(windowId);
        WebView wv = PowerApplication.getInstance().getServiceManager().getWebView(windowId);
        activity.requestExecScript(wv, "javascript:PowerVideo.onGetVideo(\"" + videoPath + "\");");
    }

    @SuppressLint("NewApi")
    @JavascriptInterface
    public void play(int windowId, String videoPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(videoPath);
        file.getTotalSpace();
        Uri uri = Uri.fromFile(file);
        intent.setDataAndType(uri,
                "video/mp4");
        // Sends an ACTION_VIEW intent typed video/mp4 with a file URI built from the raw path.
        getActivity(windowId).startActivity(intent);
    }

    @JavascriptInterface
    public void open(final int windowId, final int quality, final int timeLimit) {
        XXPermissions.with(getActivity(windowId))
                .permission(Permission.CAMERA)
                .permission(Permission.RECORD_AUDIO)
                .interceptor(new PermissionInterceptor().withExplanation(R.string.permissionCameraExplain))
                .request(new OnPermissionCallback() {

                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        // The recorder starts only when both permissions are granted; a partial
                        // grant does nothing and the page gets no callback.
                        if (all) {
                            PowerVideo.this.windowId = windowId;
                            Intent intent = new Intent(getActivity(windowId), RecordVideoActivity.class);
                            //设置质量
                            intent.putExtra("quality", quality);
                            //设置时长
                            intent.putExtra("timeLimit", timeLimit);
                            getActivity(windowId).startActivityForResult(intent, WindowActivity.REQUEST_CODE_VIDEO);
                        }
                    }
                });
    }
}
