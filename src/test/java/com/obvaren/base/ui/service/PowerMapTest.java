/*
 * Tests the pexMap service: its pure coordinate conversions, and openMap, which starts a view
 * intent for whichever map app package is installed. The static openRoot and service helpers are
 * also used by the other service tests. install registers a bare PackageInfo with the shadow
 * package manager, which satisfies the service's installed check. A map type whose package is not
 * installed starts nothing and shows a toast instead.
 */
package com.obvaren.base.ui.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.obvaren.base.PowerApplication;
import com.obvaren.base.ui.activity.WindowActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PowerMapTest {

    /** The root window, started and idle (shared by this part's tests). */
    static WindowActivity openRoot() {
        WindowActivity activity = Robolectric.buildActivity(WindowActivity.class).setup().get();
        // Idling the main looper runs the work posted during startup, so callers get a settled
        // window.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @SuppressWarnings("unchecked")
    static <T> T service(String id) {
        return (T) PowerApplication.getInstance().getServiceManager().getService(id);
    }

    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(PowerApplication.getInstance().getPackageManager()).installPackage(info);
    }

    @Test
    public void bd09ToGcj02UndoesGcj02ToBd09() {
        // gcj02ToBd09 takes longitude, then latitude, and moves 113.625, 34.75 to about 113.6315,
        // 34.756. bd09ToGcj02 must bring the point back within 1e-5 degrees.
        double[] bd = PowerMap.gcj02ToBd09(113.625, 34.75);
        assertEquals(113.6315, bd[0], 0.001);
        assertEquals(34.756, bd[1], 0.001);
        double[] back = PowerMap.bd09ToGcj02(bd[0], bd[1]);
        assertEquals(113.625, back[0], 1e-5);
        assertEquals(34.75, back[1], 1e-5);
    }

    @Test
    public void opensGaodeRoutePlan() {
        WindowActivity activity = openRoot();
        install("com.autonavi.minimap");
        PowerMap map = service("pexMap");
        map.openMap(activity.windowIndex, "gaode", "113.6", "34.7", "A", "113.7", "34.8", "B");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("com.autonavi.minimap", intent.getPackage());
        // Source and destination names and coordinates go into the query, with latitude given
        // before longitude for each point.
        assertEquals("amapuri://route/plan?sourceApplication=exampleapp&sname=A&slat=34.7&slon=113.6"
                + "&dlat=34.8&dlon=113.7&dname=B&dev=0&t=0", intent.getDataString());
    }

    @Test
    public void baiduGetsTheDestinationAndMissingAppsOnlyToast() {
        WindowActivity activity = openRoot();
        install("com.baidu.BaiduMap");
        PowerMap map = service("pexMap");
        map.openMap(activity.windowIndex, "baidu", "113.6", "34.7", "A", "113.7", "34.8", "B");
        assertEquals("baidumap://map/direction?mode=driving&origin=latlng:34.7,113.6|name:A"
                + "&destination=latlng:34.8,113.7|name:B", shadowOf(activity).getNextStartedActivity().getDataString());

        // Called with only the map type and no coordinates; since no app for this type is
        // installed, the service starts no activity and only shows a toast.
        map.openMap(activity.windowIndex, "tencent");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("检测手机没有安装相关第三方地图", ShadowToast.getTextOfLatestToast());
    }
}
