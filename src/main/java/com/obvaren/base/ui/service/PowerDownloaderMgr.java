/*
 * Runs file downloads started from page script, each on its own thread and keyed by the caller's
 * operId. download records a DownloadInfo, can show a progress dialog whose cancel button sets a
 * flag, creates parent folders and starts a DownloadTask. The task passes progress and the cancel
 * flag to NetClient, then calls PowerNet.onDownloadRet with '1' on success or '2' on failure or
 * cancel. Entries stay in downloads until closeDownload removes them.
 */
package com.obvaren.base.ui.service;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.platform.app.core.service.BaseService;
import com.platform.app.core.util.LogUtil;

import com.obvaren.base.PowerApplication;
import com.obvaren.base.ui.activity.WindowActivity;
import com.obvaren.base.ui.service.utils.NetClient;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

public class PowerDownloaderMgr extends BaseService {
    public class DownloadInfo {
        public String url = "";
        public String savePath = "";
        public Thread thread = null;
        public WindowActivity activity;
        public WebView webView;
        public int operId;
        public ProgressDialog progressDialog;
        /**
         * Set by the dialog's cancel button and read through NetClient's isCancelled callback and
         * after the download ends.
         */
        public boolean cancelled = false;
    }

    public ConcurrentHashMap<Integer, DownloadInfo> downloads = new ConcurrentHashMap<>();

    @JavascriptInterface
    public void download(int sid, final int operId, String url, String saveFile,
                         String title, boolean showProgress) {
        final DownloadInfo info = new DownloadInfo();
        // The lock makes the duplicate check and put one step with respect to closeDownload. A
        // reused operId is only logged, and the new entry replaces the old one in the map.
        synchronized (downloads) {
            if (downloads.containsKey(operId)) {
                // 表示传入的operID还存在
                LogUtil.debug("error",
                        "error: PowerDowloaderMgr.download函数调用时传入了已经存在的operID:"
                                + operId);
            }
            downloads.put(operId, info);
        }
        info.url = url;
        info.savePath = saveFile;
        info.activity = (WindowActivity) getActivity(sid);
        // The activity and WebView are captured now, so the result goes to the window that started
        // the download.
        info.webView = PowerApplication.getInstance().getServiceManager()
                .getWebView(sid);
        info.operId = operId;

        WindowActivity activity = (WindowActivity) getActivity(sid);

        if (showProgress) {
            info.progressDialog = new ProgressDialog(activity);
            info.progressDialog.setTitle(title);
            info.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // The maximum is 100, so NetClient progress values are treated as percentages.
            info.progressDialog.setMax(100);
            info.progressDialog.setCanceledOnTouchOutside(false);
            info.progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "取消",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            info.cancelled = true;
                        }
                    });

            info.progressDialog.show();
        }

        // Creates each parent folder of saveFile from the root down; the last segment is the file
        // name and is not created.
        int ind = saveFile.indexOf(File.separator);
        while (ind >= 0) {
            ind = ind + 1;
            String attachPath = saveFile.substring(0, ind);
            File dir = new File(attachPath);
            if (!dir.isDirectory()) {
                dir.mkdir();
            }
            ind = saveFile.indexOf(File.separator, ind);
        }
        info.thread = new Thread(new DownloadTask(info));
        info.thread.start();
    }

    @JavascriptInterface
    public void closeDownload(int sid, int operId) {
        synchronized (downloads) {
            // Removes only the map entry; a running task keeps its own DownloadInfo reference.
            downloads.remove(operId);
        }
    }

    public class DownloadTask implements Runnable {
        public DownloadInfo info;

        public DownloadTask(DownloadInfo _info) {
            info = _info;
        }

        public void run() {
            NetClient netClient = new NetClient();
            // A download that finishes but was cancelled in the meantime is still reported as '2'.
            if (netClient.downloadFile(info.url, info.savePath,
                    new NetClient.ProgressCallback() {
                        @Override
                        public void setProgress(int nProg) {
                            if (info.progressDialog != null)
                                info.progressDialog.setProgress(nProg);
                        }

                        @Override
                        public boolean isCancelled() {
                            return info.cancelled;
                        }
                    }) && !info.cancelled) {

                info.activity.requestExecScript(info.webView, "javascript:PowerNet.onDownloadRet("
                        + info.operId + ",'1');");

            } else {
                info.activity.requestExecScript(info.webView, "javascript:PowerNet.onDownloadRet("
                        + info.operId + ",'2');");
            }

            // Dismissed after the script call, for success, failure and cancel alike.
            if (info.progressDialog != null)
                info.progressDialog.dismiss();
        }
    }
}
