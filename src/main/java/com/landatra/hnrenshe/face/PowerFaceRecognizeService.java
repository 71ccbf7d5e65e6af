/*
 * Liveness face detection for a page in two calls. startRecognize stores the window id and the raw
 * option strings in params. onColorfulFace asks for camera, audio, phone-state and storage
 * permissions, and only a full grant reaches startFaceRecognize. That method reads the stored
 * strings back, turns each into a bounded int, launches FaceDetectActivity and sends the escaped
 * JSON result to PowerFaceRecognize.onState in the stored window. Without an earlier
 * startRecognize, every option is null and takes its default, and windowId is still -1.
 */
package com.landatra.hnrenshe.face;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.platform.app.core.service.BaseService;
import com.platform.app.core.util.PermissionInterceptor;

import com.alibaba.fastjson.JSON;
import com.landatra.hnrenshe.R;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.obvaren.base.PowerApplication;
import com.obvaren.base.ui.activity.WindowActivity;
import com.obvaren.base.ui.sysservice.FaceCallbackBean;

import zalvalin.pingan.ai.cameraview.surfaceview.FaceDetectActivity;
import zalvalin.pingan.ai.cameraview.surfaceview.FaceDetectCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PowerFaceRecognizeService extends BaseService {
    public static String TAG = "PowerFaceRecognizeService";
    public int windowId = -1;
    /**
     * Shared between startRecognize, which fills it, and startFaceRecognize, which reads the
     * option strings; the "sid" and "activity" entries are not read back here.
     */
    public Map params = new HashMap();

    /**
     * Returns defaultValue both for text that is not a number and for an out-of-range number. With
     * (value "7", 1, 5, 1) the result is 1, and with "abc" or null it is also 1, since
     * Integer.parseInt(null) throws NumberFormatException.
     */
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
        // Each default lies inside its range, so every key in the bundle always holds a valid
        // value.
        Bundle bundle = new Bundle();
        // cameraId accepts only 0 or 1 and defaults to 1.
        bundle.putInt("cameraId", parseIntInRange(cameraId, 0, 1, 1));
        bundle.putInt("voice", parseIntInRange(voice, 0, 1, 1));
        bundle.putInt("fetchImageNum", parseIntInRange(sfetchImageNum, 1, 5, 1));
        bundle.putInt("aliveMotionNum", parseIntInRange(saliveMotionNum, 0, 4, 1));
        bundle.putInt("aliveLevel", parseIntInRange(saliveLevel, 0, 2, 1));
        bundle.putInt("aliveFirstMotion", parseIntInRange(saliveFirstMotion, 0, 4, 0));
        bundle.putInt("continueFailDetectNum", parseIntInRange(scontinueFailDetectNum, 1, 10, 3));
        bundle.putInt("continueSuccessDetectNum", parseIntInRange(scontinueSuccessDetectNum, 1, 10, 1));
        bundle.putInt("qualitySwitch", parseIntInRange(squalitySwitch, 0, 1, 1));
        bundle.putInt("modelMutiAngleSwitch", parseIntInRange(smodelMutiAngleSwitch, 0, 1, 0));
        // singleAliveMotionTime accepts 1 to 30 and falls back to 8, so "45" becomes 8.
        bundle.putInt("singleAliveMotionTime", parseIntInRange(ssingleAliveMotionTime, 1, 30, 8));
        return bundle;
    }

    public void startFaceRecognize(Activity activity) {
        // Every option entry is a String put in by startRecognize; a missing entry comes back null
        // and parses to its default.
        Bundle bundle = createBundle((String) params.get("cameraId")
                , (String) params.get("voice")
                , (String) params.get("fetchImageNum")
                , (String) params.get("aliveMotionNum")
                , (String) params.get("aliveLevel")
                , (String) params.get("aliveFirstMotion")
                , (String) params.get("continueFailDetectNum")
                , (String) params.get("continueSuccessDetectNum")
                , (String) params.get("qualitySwitch")
                , (String) params.get("modelMutiAngleSwitch")
                , (String) params.get("singleAliveMotionTime"));
        // The result goes to the window recorded in windowId when the result arrives, not when
        // detection started.
        FaceDetectActivity.start(activity, bundle, new FaceDetectCallback() {
            @Override
            public void onResult(FaceCallbackBean result) {
                ((WindowActivity) getActivity(windowId)).requestExecScript(PowerApplication.getInstance().getServiceManager().getWebView(windowId)
                        , "javascript:PowerFaceRecognize.onState('" + JSON.toJSONString(result).replace("\\", "\\\\").replace("'", "\\'") + "');");
            }
        });
    }

    /**
     * Only stores options; detection starts later, from onColorfulFace.
     */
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
        // Stored for reference, but startFaceRecognize uses the activity passed in by
        // onColorfulFace.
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
                .interceptor(new PermissionInterceptor().withExplanation(R.string.permissionCameraExplain))
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        // With any permission denied, detection does not start and the page gets
                        // no callback.
                        if (all) {
                            startFaceRecognize(activity);
                        }
                    }
                });


    }

}
