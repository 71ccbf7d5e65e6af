/*
 * Collects device facts: build properties straight from android.os.Build, the IMEI and Wi-Fi MAC
 * through system services, the current network type, and a root check by file presence. The IMEI
 * lookup returns an empty string rather than null when the permission, the service or the id is
 * missing, and the MAC lookup does so when the Wi-Fi service or its connection info is missing.
 */
package com.landatra.hnrenshe.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.File;

/** Device facts sent with the card sign record (SBK002). */
public class SystemUtil {

    //手机操作系统版本
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    //手机品牌
    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    //手机型号
    public static String getSystemModel() {
        return Build.MODEL;
    }

    //手机IMEI，无权限或取不到时为空串
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI(Context context) {
        // checkSelfPermission on Context exists from API 23, so this runtime check needs at least
        // that level.
        if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId can still throw SecurityException even with the permission granted; the
            // catch below turns that into an empty string too.
            String id = tm == null ? null : tm.getDeviceId();
            return id == null ? "" : id;
        } catch (SecurityException e) {
            return "";
        }
    }

    //Wi-Fi 网卡 MAC 地址
    @SuppressLint("HardwareIds")
    public static String getLocalMacAddressFromWifiInfo(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        // When connection info exists, whatever the platform reports for the MAC is returned
        // unchanged.
        return info == null ? "" : info.getMacAddress();
    }

    //当前是否为 Wi-Fi 网络
    public static boolean isWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = cm == null ? null : cm.getActiveNetworkInfo();
        // No active network counts as not Wi-Fi.
        return active != null && active.getType() == ConnectivityManager.TYPE_WIFI;
    }

    //是否已root：常见位置存在 su
    public static boolean isRoot(Context context) {
        // Only checks whether a file exists at these fixed paths; the first one found returns
        // true.
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
                "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su"};
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
