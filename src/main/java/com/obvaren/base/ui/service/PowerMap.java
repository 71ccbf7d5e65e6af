/*
 * Opens route planning in an installed third-party map app from page script. openMap stores the
 * six start and end values in the shared params map, picks a package from the map name, and, if
 * that app is installed, builds that app's route URI from params and starts it as a VIEW intent
 * aimed at that package; otherwise it shows a toast. The two static methods convert a coordinate
 * pair between the systems their names give, each applying the other's formula in reverse.
 */
package com.obvaren.base.ui.service;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.platform.app.core.service.BaseService;

import java.util.HashMap;
import java.util.Map;

public class PowerMap extends BaseService {

    public final String baiduMapPackage = "com.baidu.BaiduMap";
    public final String gaodeMapPackage = "com.autonavi.minimap";
    public final String tencentMapPackage = "com.tencent.map";

    /**
     * Filled by openMap and read by launchNavigation right after; it is cleared each time so no
     * value from an earlier call carries over.
     */
    public Map<String, String> params = new HashMap<>();

    @JavascriptInterface
    public void openMap(int windowId, String mapName) {
        // Short form for script: all coordinates and names are empty strings, so the URI carries
        // empty values.
        openMap(windowId, mapName, "", "", "", "", "", "");
    }

    @JavascriptInterface
    public void openMap(int windowId, String mapName, String longitude, String latitude,
                        String name, String endLongitude, String endLatitude, String endName) {
        Activity activity = getActivity(windowId);
        params.clear();
        params.put("longitude", longitude);
        params.put("latitude", latitude);
        params.put("name", name);
        params.put("endLongitude", endLongitude);
        params.put("endLatitude", endLatitude);
        params.put("endName", endName);

        String packageName = "";
        // An unknown mapName leaves packageName empty and lets the install check decide; a null
        // mapName makes the switch throw NullPointerException.
        switch (mapName) {
            case "gaode":
                packageName = gaodeMapPackage;
                break;
            case "baidu":
                packageName = baiduMapPackage;
                break;
            case "tencent":
                packageName = tencentMapPackage;
                break;
        }
        if (isAppInstalled(activity, packageName)) {
            launchNavigation(activity, packageName);
        } else {
            Toast.makeText(activity, "检测手机没有安装相关第三方地图", Toast.LENGTH_LONG).show();
        }
    }

    private void launchNavigation(Activity activity, String packageName) {
        StringBuilder url = new StringBuilder();
        // The case labels compile because the package fields are final with literal values, which
        // makes them constant expressions.
        switch (packageName) {
            case gaodeMapPackage:
                // sname, slat and slon describe the start, dname, dlat and dlon the end; dev and t
                // are fixed at 0.
                url.append("amapuri://route/plan?sourceApplication=exampleapp");
                url.append("&sname=").append(params.get("name"));
                url.append("&slat=").append(params.get("latitude"));
                url.append("&slon=").append(params.get("longitude"));
                url.append("&dlat=").append(params.get("endLatitude"));
                url.append("&dlon=").append(params.get("endLongitude"));
                url.append("&dname=").append(params.get("endName"));
                url.append("&dev=").append(0);
                url.append("&t=").append(0);
                break;
            case baiduMapPackage:
                url.append("baidumap://map/direction?mode=driving&");
                // This scheme takes each end as latitude,longitude followed by |name:, e.g.
                // origin=latlng:39.9,116.4|name:Home.
                url.append("origin=latlng:").append(params.get("latitude"))
                        .append(",").append(params.get("longitude"));
                url.append("|name:").append(params.get("name"))
                        .append("&destination=latlng:").append(params.get("endLatitude")).append(",")
                        .append(params.get("endLongitude")).append("|name:").append(params.get("endName"));
                break;
            case tencentMapPackage:
                // This scheme uses separate from and to names, with latitude,longitude pairs for
                // fromcoord and tocoord.
                url.append("qqmap://map/routeplan?type=drive&policy=0&referer=YOUR_REFERER_KEY");
                url.append("&from=").append(params.get("name"));
                url.append("&fromcoord=").append(params.get("latitude")).append(",")
                        .append(params.get("longitude"));
                url.append("&to=").append(params.get("endName"));
                url.append("&tocoord=").append(params.get("endLatitude")).append(",")
                        .append(params.get("endLongitude"));
                break;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Setting the package keeps the URI from being handled by any other app.
        intent.setPackage(packageName);
        intent.setData(Uri.parse(url.toString()));
        activity.startActivity(intent);
    }

    private Boolean isAppInstalled(Activity activity, String packageName) {
        PackageManager manager = activity.getPackageManager();
        try {
            // Any exception here is taken to mean the app is not installed.
            manager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public static double[] bd09ToGcj02(double bd_lon, double bd_lat) {
        double[] result = new double[2];
        // 52.35987755982988 = π * 3000 / 180
        double x = bd_lon - 0.0065, y = bd_lat - 0.006;
        // Shifts the point by the fixed offsets, then nudges its radius and angle with small sine
        // and cosine terms before converting back. For bd_lon 0.0065 and bd_lat 0.006, x and y are
        // 0, z is 0, and the result is (0, 0).
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * 52.35987755982988);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * 52.35987755982988);
        result[0] = z * Math.cos(theta);
        result[1] = z * Math.sin(theta);
        return result;
    }

    public static double[] gcj02ToBd09(double lng, double lat) {
        double[] result = new double[2];
        // Applies the nudges with the opposite sign and adds the offsets last, so (0, 0) maps to
        // (0.0065, 0.006), which bd09ToGcj02 takes back to (0, 0).
        double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * 52.35987755982988);
        double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * 52.35987755982988);
        result[0] = z * Math.cos(theta) + 0.0065;
        result[1] = z * Math.sin(theta) + 0.006;
        return result;
    }
}
