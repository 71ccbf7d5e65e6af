/*
 * Gets a device location for page script and returns it through a named script function.
 * openLocation records the window's activity and the callback name, asks for coarse and fine
 * location permission, and only when both are granted registers a LocationCallback on the shared
 * LocationHelper and starts it. The callback unpacks the JSON result and calls the named function
 * in that activity. getSignatureSha1 separately formats the SHA-1 digest of the app's signing
 * certificate as colon-separated hex.
 */
package com.obvaren.base.ui.service;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;
import android.webkit.JavascriptInterface;

import lib.power.common.location.LocationCallback;
import lib.power.common.location.LocationHelper;
import com.platform.app.core.service.BaseService;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.obvaren.base.ui.activity.WindowActivity;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取位置.
 *
 */
public class PowerLocation extends BaseService {

    public LocationHelper locator = new LocationHelper();

    /**
     * Name of the page function called with the result; both openLocation and bindCallback set it,
     * and the last writer wins.
     */
    public String callbackName = "";
    public WindowActivity activity;

    /**
     * 初始化.
     */
    public void bindCallback(WindowActivity activity, String cb) {
        // Sets the same two fields openLocation sets, without a permission request and without
        // starting the helper.
        this.activity = activity;
        this.callbackName = cb;
    }

    /**
     * 启动定位.
     */
    @JavascriptInterface
    public void openLocation(int windowId, String cb) {
        activity = (WindowActivity) getActivity(windowId);
        this.callbackName = cb;
        XXPermissions.with(activity).permission(Manifest.permission.ACCESS_COARSE_LOCATION)
                .permission(Manifest.permission.ACCESS_FINE_LOCATION).request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                // If either permission is refused, the helper is never started and no script runs.
                if (all) {
                    locator.setCallback(new LocationCallback() {
                        @Override
                        public void onResult(String result) {
                            Log.d("onResult", result);
                            try {
                                // All ten keys are read with getString, which throws when one is
                                // missing; the empty catch then drops the whole result, so the
                                // page gets no call.
                                JSONObject jsonObject = new JSONObject(result);
                                String longitude = jsonObject.getString("longitude");
                                String latitude = jsonObject.getString("latitude");
                                String address = jsonObject.getString("address");
                                String city = jsonObject.getString("city");
                                String cityCode = jsonObject.getString("cityCode");
                                String bLongitude = jsonObject.getString("bLongitude");
                                String bLatitude = jsonObject.getString("bLatitude");
                                String province = jsonObject.getString("province");
                                String region = jsonObject.getString("region");
                                String street = jsonObject.getString("street");
                                String location = "javascript:" + getCallbackName() + "(" + latitude + "," + longitude + ",'" + WindowActivity.escapeScriptString(address) + "','" + WindowActivity.escapeScriptString(city) + "','" + WindowActivity.escapeScriptString(cityCode) + "'," + bLongitude + "," + bLatitude + " ,'" + WindowActivity.escapeScriptString(province) + "','" + WindowActivity.escapeScriptString(region) + "','" + WindowActivity.escapeScriptString(street) + "');";
                                getActivity().evaluateScriptOnUi(location);

                            } catch (JSONException ex) {

                            }
                        }
                    });
                    // Started only after the callback is set, so the first result already has a
                    // handler.
                    locator.start(getActivity());
                }
            }
        });
    }

    /**
     * 结束定位.
     */
    @JavascriptInterface
    public void closeLocation() {

    }

    private String getCallbackName() {
        return callbackName;
    }

    private WindowActivity getActivity() {
        return activity;
    }
    
    public static String getSignatureSha1(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            // Only the first signature is hashed.
            byte[] cert = signatures[0].toByteArray();
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] digest = md.digest(cert);
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                // 0xFF & widens the signed byte to 0..255, and one-digit results get a leading
                // zero, so bytes 0x0A and 0xFF give "0A:FF:".
                String appendString = Integer.toHexString(0xFF & digest[i])
                        .toUpperCase(Locale.US);
                if (appendString.length() == 1)
                    hexString.append("0");
                hexString.append(appendString);
                hexString.append(":");
            }
            String result = hexString.toString();
            // Drops the trailing colon, giving "0A:FF"; a SHA-1 digest has 20 bytes, so there is
            // always a colon to remove.
            return result.substring(0, result.length() - 1);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Null when the package or the SHA1 algorithm is not found.
        return null;
    }
}
