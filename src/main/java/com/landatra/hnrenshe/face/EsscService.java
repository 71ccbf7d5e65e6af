/*
 * Bridges page calls to EsscSDK. scan and startSDK record the calling window, initialize the SDK
 * on the first call, then start it with either a scan-login URL or the given URL. Results come
 * back through onESSCResult, which closes the SDK for certain action types, runs the tracer check
 * and passes the raw result to PowerEssc.onState in the recorded window. windowId is shared, so a
 * later call replaces the window that receives results.
 */
package com.landatra.hnrenshe.face;

import android.webkit.JavascriptInterface;

import com.platform.app.core.service.BaseService;
import com.platform.app.core.util.LogUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obvaren.base.PowerApplication;
import com.obvaren.base.ui.activity.WindowActivity;

import zalvalin.pingan.ai.request.biap.Biap;

import hc.mhis.paic.com.essclibrary.EsscSDK;
import hc.mhis.paic.com.essclibrary.listener.ESSCCallBack;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Locale;

public class EsscService extends BaseService implements ESSCCallBack {

    public static String CALLBACK_TAG = "CALLBACK";

    public int windowId = -1;
    public boolean sdkLoaded = false;

    /**
     * Scans /proc/<pid>/status for the TracerPid line; for "TracerPid:\t0" the split gives two
     * parts and a trimmed value of 0, so the loop goes on. A nonzero value makes it kill that
     * process and return true; lines not splitting into exactly two parts are skipped, and any
     * exception is logged and gives false.
     */
    public static boolean isUnderDebugger() {
        String statusPath = String.format(Locale.US, "/proc/%d/status", android.os.Process.myPid());
        LogUtil.debug("isUnderTraced", statusPath.toString());
        File statusFile = new File(statusPath);

        try (BufferedReader bufReader = new BufferedReader(new FileReader(statusFile))) {
            String string;
            while ((string = bufReader.readLine()) != null) {
                LogUtil.debug("isUnderTraced-while", string);
                if (string.contains("TracerPid")) {
                    String[] strs = string.split(":");
                    if (strs.length == 2) {
                        int tracerPid = Integer.parseInt(strs[1].trim());
                        if (tracerPid != 0) {
                            android.os.Process.killProcess(tracerPid);
                            return true;
                        }
                    }
                }
            }
            bufReader.close();
        } catch (Exception e) {
            LogUtil.printException(e);
        }
        return false;

    }


    /**
     * sdkLoaded makes the library load and EsscSDK.init happen once, whatever URL later calls
     * pass.
     */
    private void initSdk(String url) {
        if (!this.sdkLoaded) {
            System.loadLibrary("nllvm1724220060639");
            url = url.substring(0, url.indexOf("gov.cn") + 6);
            EsscSDK.init(PowerApplication.getInstance(), url);
            this.sdkLoaded = true;
        }

    }


    @JavascriptInterface
    public void scan(int sId, String url, String tokey) {
        this.windowId = sId;
        initSdk(url);
        // The started URL is the scan-code login address, then "?", then tokey as passed.
        EsscSDK.getInstance().startSdk(getActivity(sId), Biap.getInstance().getScanCodeLogin() + "?" + tokey, this);
    }

    @JavascriptInterface
    public void startSDK(int sId, String url) {
        this.windowId = sId;
        initSdk(url);
        EsscSDK.getInstance().startSdk(getActivity(sId), url, this);
        Biap.getInstance().getImpowerLogin();
    }

    @Override
    public void onESSCResult(String result) {
        LogUtil.info(CALLBACK_TAG, "--------onResult--------" + result);
        JSONObject json = JSON.parseObject(result);
        String actionType = json.getString("actionType");
        // Only these action codes close the SDK; every other result leaves it open but is still
        // sent to the page.
        if ("003".equals(actionType)
                || "002".equals(actionType)
                || "001".equals(actionType)
                || "009".equals(actionType)
                || "010".equals(actionType)
                || "011".equals(actionType)
                || "019".equals(actionType)) {
            EsscSDK.getInstance().closeSDK();
        }
        // The returned flag is not read here; the call runs for its side effects on each result.
        isUnderDebugger();
        ((WindowActivity)getActivity(this.windowId)).requestExecScript(PowerApplication.getInstance().getServiceManager().getWebView(this.windowId)
                , "javascript:PowerEssc.onState('" + result + "');");

    }

}
