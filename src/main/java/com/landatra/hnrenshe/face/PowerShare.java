/*
 * Page hooks for WeChat. Each onOpenApplet call creates an IWXAPI with the fixed appId and sends a
 * mini-program launch request with the caller's username and path. The three-argument form always
 * uses type 0, and the four-argument form uses the caller's type. share only logs its arguments,
 * and launchMiniProgram has an empty body.
 */
package com.landatra.hnrenshe.face;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.webkit.JavascriptInterface;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.platform.app.core.service.BaseService;
import com.platform.app.core.util.LogUtil;

import com.obvaren.base.ui.activity.WindowActivity;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class PowerShare extends BaseService {
    public final String appId = "YOUR_WECHAT_APP_ID";

    /**
     * Requests READ_EXTERNAL_STORAGE with request code 1 only when it is not granted and no
     * rationale is due; when a rationale is due, it does nothing.
     */
    private void requestStoragePermission(Context pContext, Activity pActivity) {
        int hasCheckPermission = ContextCompat.checkSelfPermission(pContext, "android.permission.READ_EXTERNAL_STORAGE");
        if (hasCheckPermission != PackageManager.PERMISSION_GRANTED) {
            boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(pActivity, "android.permission.READ_EXTERNAL_STORAGE");
            if (!showRationale) {
                ActivityCompat.requestPermissions(pActivity, new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 1);
            }
        }
    }

    @JavascriptInterface
    public void share(int sId, String imgUrl, String sTitle, String sDesc, String sHrf, String txtvalue) {
        WindowActivity activity = (WindowActivity) getActivity(sId);
        // The log pairs txtvalue with the label imgUrl, and imgUrl with homeSiteUrl; nothing is
        // sent anywhere.
        String msg = "imgUrl:" + txtvalue + "  homeSiteUrl:" + imgUrl + " shareTitle:" + sTitle + " shareText:" + sDesc + " shareUrl:" + sHrf;
        LogUtil.info("share---img", msg);
    }


    @JavascriptInterface
    public void onOpenApplet(int windowId, String path, String appletUserName) {
        IWXAPI api = WXAPIFactory.createWXAPI(getActivity(windowId), appId);
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = appletUserName; // 填小程序原始id
        req.path = path;
        // The three-argument form fixes the type at 0; pages needing another type call the
        // four-argument form.
        req.miniprogramType = 0;
        api.sendReq(req);
    }


    @JavascriptInterface
    public void onOpenApplet(int windowId, String path, String appletUserName, int miniprogramType) {
        LogUtil.debug("onOpenApplet", "sid:" + windowId + "  path:" + path + "  appletUserName:" + appletUserName);
        // A new API object is made for every call; none is kept in a field.
        IWXAPI api = WXAPIFactory.createWXAPI(getActivity(windowId), appId);
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = appletUserName; // 填小程序原始id
        req.path = path;
        req.miniprogramType = miniprogramType;
        api.sendReq(req);
    }

    @JavascriptInterface
    public void launchMiniProgram(Activity activity) {


    }
}
