/*
 * Downloads a file for a page. download logs its arguments, records them in params on API 28 and
 * below, and calls startDownload on every API level. startDownload creates the parent directory,
 * prepares a 0–100 progress dialog that is shown only on request, and runs FileDownloader. The
 * callbacks update the dialog and report the outcome through PowerNet.onDownloadRet with the
 * caller's operID.
 */
package com.landatra.hnrenshe.face;

import android.app.ProgressDialog;
import android.os.Build;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import lib.net.download.task.DownloadCallback;
import lib.net.download.task.FileDownloader;
import lib.net.download.task.ProgressUtil;
import core.shell.app.AppConfig;
import com.platform.app.core.service.BaseService;
import com.platform.app.core.util.LogUtil;

import com.obvaren.base.PowerApplication;
import com.obvaren.base.ui.activity.WindowActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class PowerDownloader extends BaseService {
    /**
     * Filled by download only on API 28 and below, with the last request's arguments; each new
     * request overwrites it.
     */
    public Map params=new HashMap();
    private void startDownload(int sId,int operID, String url, String savePath, String sTip, boolean showProgress) {
        // Both branches do the same work: take the text before the last "/" as the directory, so
        // "/sdcard/app/a.apk" gives "/sdcard/app". A path with no "/" makes substring throw. mkdir
        // creates only one missing level.
        if (savePath.contains(".apk")){
            String dir=savePath.substring(0,savePath.lastIndexOf("/"));
            LogUtil.debug("dir",dir);
            File dirFile=new File(dir);
            if (!dirFile.isDirectory()){
                dirFile.mkdir();
            }
        }else {
            String dir=savePath.substring(0,savePath.lastIndexOf("/"));
            LogUtil.debug("dir",dir);

            File dirFile=new File(dir);
            if (!dirFile.isDirectory()){
                dirFile.mkdir();
            }
        }


        final WindowActivity activity=(WindowActivity)getActivity(sId);
        final WebView webView     =PowerApplication.getInstance().getServiceManager().getWebView(sId);
        // The dialog is always built so the callbacks can dismiss it; when showProgress is false,
        // dismiss has nothing visible to close.
        final ProgressDialog progressDialog=new ProgressDialog(activity);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setProgress(0);
        progressDialog.setMax(100);
        progressDialog.setTitle(sTip);
        if (showProgress) {
            progressDialog.show();
        }
        // The type argument is "apk" for every download, including non-.apk paths.
        new FileDownloader().download(url, savePath, "apk", new DownloadCallback<File>() {
            @Override
            public void onProgress(long total, long current) {
                // The dialog max is 100, so progress is converted to a percentage of total.
                progressDialog.setProgress(ProgressUtil.toPercent(current, total));
            }

            @Override
            public void onError(Exception e) {
                progressDialog.dismiss();
                // Status '2' marks failure and '1' (below) marks success; both carry operID so the
                // page can match the reply to its request.
                activity.requestExecScript(webView
                        , "javascript:PowerNet.onDownloadRet(" + operID + ",'2');");
            }

            @Override
            public void onSuccess(File file) {
                progressDialog.dismiss();
                activity.requestExecScript(webView
                        , "javascript:PowerNet.onDownloadRet(" + operID + ",'1');");
            }
        });

    }


    // 下载APK文件
    @JavascriptInterface
    public void download(int sId,int operID,String url,String savePath,String sTip,boolean bShowProgress) {
        LogUtil.debug("download1110", AppConfig.value);
        String str = "sid:";
        str = str + sId + "  operID:" + operID + "  url:" + url + "  savePath:" + savePath + " sTip:" + sTip + "  bshow:" + bShowProgress;
        LogUtil.debug("download1110", str);
        LogUtil.debug("download1110", Build.VERSION.SDK_INT + "");
        // Both branches start the same download; the API level only decides whether params is
        // filled.
        if (Build.VERSION.SDK_INT <= 28) {
            params.put("sid", sId);
            params.put("operID", operID);
            params.put("url", url);
            params.put("savePath", savePath);
            params.put("sTip", sTip);
            params.put("bShowProgress", bShowProgress);
            startDownload(sId,operID,url, savePath, sTip, bShowProgress);
        } else {
            startDownload(sId,operID,url, savePath, sTip, bShowProgress);
        }
    }

    /**
     * Accepts the call and does nothing, so a running download cannot be stopped through it.
     */
    @JavascriptInterface
    public void closeDownload(int sId, int operID) {

    }

}
