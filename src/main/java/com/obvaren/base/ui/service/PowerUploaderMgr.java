/*
 * Starts a file upload on a background thread when page script asks, and reports the outcome by
 * running PowerNet.onUploadRet in the calling window. upload parses the header and form JSON and
 * collects the window's activity and web view into an UploadParams. It can show a horizontal
 * progress dialog whose cancel button sets the shared cancelled flag, then hands the params to an
 * UploadTask thread. The task passes the params to NetClient, sends progress values to the dialog
 * and dismisses it when done.
 */
package com.obvaren.base.ui.service;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.platform.app.core.service.BaseService;

import com.google.gson.Gson;
import com.obvaren.base.PowerApplication;
import com.obvaren.base.ui.activity.WindowActivity;
import com.obvaren.base.ui.service.utils.NetClient;

import java.util.Map;

@SuppressWarnings("unused")
public class PowerUploaderMgr extends BaseService {
    /**
     * Per-upload state shared by the script call, the dialog's cancel button and the worker
     * thread; each upload call creates its own instance, so separate uploads never share a
     * cancelled flag.
     */
    public class UploadParams {
        public String url = "";
        public String filePath = "";
        public Thread thread = null;
        public WindowActivity activity;
        public WebView webView;
        public int callbackId;
        public Map formFields = null; // 表单域
        public Map headers = null; // 头信息
        public ProgressDialog progressDialog;
        public boolean cancelled = false;
    }

    public class UploadTask implements Runnable {
        public UploadParams params;

        public UploadTask(UploadParams p) {
            params = p;
        }

        @Override
        public void run() {
            NetClient netClient = new NetClient();
            // Links NetClient to the params: isCancelled returns the flag set by the cancel
            // button, and setProgress feeds the dialog, whose max is 100.
            NetClient.ProgressCallback callback = new NetClient.ProgressCallback() {
                @Override
                public boolean isCancelled() {
                    return params.cancelled;
                }

                @Override
                public void setProgress(int progress) {
                    if (params.progressDialog != null)
                        params.progressDialog.setProgress(progress);
                }
            };

            StringBuffer resultBuffer = new StringBuffer();
            if (netClient.uploadFile(params.url, params.filePath, params.headers, params.formFields, 0, resultBuffer, callback)) {
                // Status '1' marks success; Gson turns the response text into a quoted, escaped JS
                // string literal, so a body of ok is passed as "ok".
                params.activity.requestExecScript(params.webView,
                        "javascript:PowerNet.onUploadRet(" + params.callbackId + ",'1'," + new Gson().toJson(resultBuffer.toString()) + ");");
            } else {
                // Status '2' marks failure and passes an empty string as the result.
                params.activity.requestExecScript(params.webView,
                        "javascript:PowerNet.onUploadRet(" + params.callbackId + ",'2'," + "'');");
            }

            // The dialog is closed on both success and failure, after the script request has been
            // made.
            if (params.progressDialog != null) {
                params.progressDialog.dismiss();
            }
        }
    }

    @JavascriptInterface
    public void upload(
            final int windowId,
            final int callbackId,
            String urlString,
            final String filePath,
            String headers,
            String formData,
            String title,
            boolean showProgress) {
        Map formMap = null;
        Map headMap = null;

        final UploadParams params = new UploadParams();

        try {
            // Invalid JSON is swallowed and leaves the map null, so the upload still goes ahead
            // without form fields or headers.
            formMap = new Gson().fromJson(formData, Map.class);
        } catch (Exception ignored) {

        }

        try {
            headMap = new Gson().fromJson(headers, Map.class);
        } catch (Exception ignored) {

        }

        params.url = urlString;
        params.filePath = filePath;
        {
            params.activity = (WindowActivity) getActivity(windowId);
            params.webView = PowerApplication.getInstance().getServiceManager().getWebView(windowId);
        }
        params.callbackId = callbackId;
        params.formFields = formMap;
        params.headers = headMap;

        {
            final WindowActivity ac = (WindowActivity) getActivity(windowId);

            // Without showProgress the dialog stays null; both the progress callback and the final
            // dismiss check for that.
            if (showProgress) {
                params.progressDialog = new ProgressDialog(ac);
                params.progressDialog.setTitle(title);

                // 设置ProgressDialog 为水平进度条
                params.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                params.progressDialog.setMax(100);
                params.progressDialog.setButton(
                        ProgressDialog.BUTTON_POSITIVE, "取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                params.cancelled = true;
                            }
                        });
                params.progressDialog.show();
            }
        }
        // Each call runs on its own new thread, so the script call returns at once and the result
        // comes only through onUploadRet.
        params.thread = new Thread(new UploadTask(params));
        params.thread.start();
    }
}
