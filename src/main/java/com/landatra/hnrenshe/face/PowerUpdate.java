/*
 * Sends this app's version code or version name, read from its PackageInfo, to the page in the
 * given window through onStateVersionCode or onStateVersionName. Any failure is logged and the
 * page gets no callback.
 */
package com.landatra.hnrenshe.face;

import android.content.pm.PackageInfo;
import android.webkit.JavascriptInterface;

import com.platform.app.core.service.BaseService;
import com.platform.app.core.util.LogUtil;

import com.obvaren.base.PowerApplication;
import com.obvaren.base.ui.activity.WindowActivity;

public class PowerUpdate extends BaseService {
    @JavascriptInterface
    public void getCurVersionCode(int windowId) {
        LogUtil.debug("PowerUpdate", "getCurVersionCode");
        try {
            PackageInfo packageInfo = PowerApplication.getInstance().getPackageManager()
                    .getPackageInfo(PowerApplication.getInstance().getPackageName(), 0);
            // The int becomes text by concatenation, so 42 reaches the page as '42'.
            int versionCode = packageInfo.versionCode;
            String state = versionCode + "";
            ((WindowActivity) getActivity(windowId))
                    .requestExecScript(PowerApplication.getInstance().getServiceManager().getWebView(windowId)
                            , "javascript:PowerUpdate.onStateVersionCode('" + state + "');");
        } catch (Exception e) {
            LogUtil.printException(e);
        }
    }

    @JavascriptInterface
    public void getCurVersionName(int windowId) {
        LogUtil.debug("PowerUpdate", "getCurVersionName");
        try {
            PackageInfo packageInfo = PowerApplication.getInstance().getPackageManager()
                    .getPackageInfo(PowerApplication.getInstance().getPackageName(), 0);
            // Inserted as is between single quotes; a null versionName would appear as the text
            // null.
            String versionName = packageInfo.versionName;
            ((WindowActivity) getActivity(windowId))
                    .requestExecScript(PowerApplication.getInstance().getServiceManager().getWebView(windowId)
                            , "javascript:PowerUpdate.onStateVersionName('" + versionName + "');");
        } catch (Exception e) {
            LogUtil.printException(e);
        }

    }

}
