/*
 * Face verification for a page in two steps. getBizCode creates the face service for the window's
 * activity, stores it and returns the fixed code "FACE_SDK", or "" when the window has no
 * activity. start puts bizCode, url and certifyId into a map, asks for camera permission with an
 * explanation, and runs the service only when the permission is fully granted. The response map
 * goes back as JSON to the JavaScript function named by callback. If getBizCode never built the
 * service, start does nothing.
 */
package com.landatra.hnrenshe.face;

import android.webkit.JavascriptInterface;

import com.platform.app.core.service.BaseService;
import com.platform.app.core.util.LogUtil;
import com.platform.app.core.util.PermissionInterceptor;

import com.alibaba.fastjson.JSON;
import com.alipay.mobile.android.verify.sdk.ServiceFactory;
import com.alipay.mobile.android.verify.sdk.interfaces.ICallback;
import com.alipay.mobile.android.verify.sdk.interfaces.IService;
import com.landatra.hnrenshe.R;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.obvaren.base.ui.activity.WindowActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PowerAliFace extends BaseService {
    /**
     * Set by getBizCode; start looks up its own activity and does not read this field.
     */
    public WindowActivity activity;
    public IService faceService;
    @JavascriptInterface
    public String getBizCode(int sId){
        WindowActivity activity=(WindowActivity)getActivity(sId);
        if (activity==null){
            return "";
        }
        this.activity = activity;
        faceService = ServiceFactory.create(activity).build();
        LogUtil.info("biz","FACE_SDK");
        return "FACE_SDK";
    }
    @JavascriptInterface
    public void start(int sId, String bizCode, String url,String certifyId, String callback) {
        LogUtil.debug("certifyId",certifyId);
        WindowActivity activity=(WindowActivity)getActivity(sId);
        final Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("bizCode", bizCode);
        paramMap.put("url", url);
        paramMap.put("certifyId", certifyId);
        LogUtil.info("ali", JSON.toJSONString(paramMap));
        // faceService stays null until getBizCode succeeds, so start depends on that earlier call.
        if (faceService!=null){
            XXPermissions.with(activity)
                    .permission(Permission.CAMERA)
                    .interceptor(new PermissionInterceptor().withExplanation(R.string.permissionFace))
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            // A partial grant (all == false) starts nothing and sends no callback.
                            if (all) {
                                faceService.startService(paramMap, false, new ICallback() {
                                    @Override
                                    public void onResponse(Map<String, String> paramMap) {
                                        LogUtil.info("ali", JSON.toJSONString(paramMap));
                                        // Builds a call such as cb({"k":"v"}) from the callback
                                        // name and the response serialized as JSON.
                                        activity.evaluateScriptOnUi(callback+"("+JSON.toJSONString(paramMap)+")");

                                    }
                                });
                            }
                        }
                    });
        }
    }
}
