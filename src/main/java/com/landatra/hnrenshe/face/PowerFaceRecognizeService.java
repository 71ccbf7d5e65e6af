package com.landatra.hnrenshe.face;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.platform.app.core.service.BaseService;
import com.platform.app.core.util.PermissionInterceptor;

import com.landatra.hnrenshe.R;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PowerFaceRecognizeService extends BaseService {
    public static String TAG = "PowerFaceRecognizeService";
    public int windowId = -1;
    public Map params = new HashMap();

    private int parseIntInRange(String value, int min, int max, int defaultValue) {
        int result;
        try {
            result = Integer.parseInt(value);
        } catch (NumberFormatException ex) {
            result = defaultValue;
        }
        if (result >= min && result <= max) {
            return result;
        } else {
            return defaultValue;
        }
    }

    private Bundle createBundle(String cameraId
            , String voice
            , String sfetchImageNum
            , String saliveMotionNum
            , String saliveLevel
            , String saliveFirstMotion
            , String scontinueFailDetectNum
            , String scontinueSuccessDetectNum
            , String squalitySwitch
            , String smodelMutiAngleSwitch
            , String ssingleAliveMotionTime) {
        Bundle bundle = new Bundle();
        return bundle;
    }

    public void startFaceRecognize(Activity activity) {


    }

    @JavascriptInterface
    public void startRecognize(int sId, String cameraId
            , String voice
            , String sfetchImageNum
            , String saliveMotionNum
            , String saliveLevel
            , String saliveFirstMotion
            , String scontinueFailDetectNum
            , String scontinueSuccessDetectNum
            , String squalitySwitch
            , String smodelMutiAngleSwitch
            , String ssingleAliveMotionTime) {
        this.windowId = sId;
        params.put("sid", sId);
        params.put("cameraId", cameraId);
        params.put("voice", voice);
        params.put("fetchImageNum", sfetchImageNum);
        params.put("aliveMotionNum", saliveMotionNum);
        params.put("aliveLevel", saliveLevel);
        params.put("aliveFirstMotion", saliveFirstMotion);
        params.put("continueFailDetectNum", scontinueFailDetectNum);
        params.put("continueSuccessDetectNum", scontinueSuccessDetectNum);
        params.put("qualitySwitch", squalitySwitch);
        params.put("modelMutiAngleSwitch", smodelMutiAngleSwitch);
        params.put("singleAliveMotionTime", ssingleAliveMotionTime);
        params.put("activity", getActivity(sId));

    }

    @JavascriptInterface
    public void onColorfulFace(int sId) {
        Activity activity = getActivity(sId);
        XXPermissions.with(activity)
                .permission(Permission.CAMERA)
                .permission(Permission.RECORD_AUDIO)
                .permission(Permission.READ_PHONE_STATE)
                .permission(Permission.Group.STORAGE)
                .interceptor(new PermissionInterceptor().setMessage(R.string.permissionCameraExplain))
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        if (all) {
                            startFaceRecognize(activity);
                        }
                    }
                });


    }

}
