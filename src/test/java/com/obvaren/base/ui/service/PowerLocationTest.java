/*
 * Checks that pexLocation's openLocation answers the page's callback with a position and a
 * geocoded address. setUp grants coarse and fine location. locate then starts the request, stubs
 * the Geocoder held in the service's locator, simulates one GPS fix at 34.75, 113.625 and polls
 * the main looper until the root WebView loads a script calling onLoc.
 */
package com.obvaren.base.ui.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.obvaren.base.PowerApplication;
import com.obvaren.base.ui.activity.WindowActivity;

import java.util.Arrays;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PowerLocationTest {
    private WindowActivity activity;
    private PowerLocation location;

    @Before
    public void setUp() {
        shadowOf(PowerApplication.getInstance()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        activity = PowerMapTest.openRoot();
        location = PowerMapTest.service("pexLocation");
    }

    /** Starts openLocation, lets the geocoder find the given addresses, delivers one GPS fix and waits for the answer. */
    private String locate(Address... found) throws InterruptedException {
        location.openLocation(activity.windowIndex, "onLoc");
        // The Geocoder is reached by reflection so its shadow can return the given addresses; they
        // are set before the fix is simulated.
        Geocoder geocoder = ReflectionHelpers.getField(location.locator, "geocoder");
        shadowOf(geocoder).setFromLocation(Arrays.asList(found));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(34.75);
        fix.setLongitude(113.625);
        fix.setTime(System.currentTimeMillis());
        // The wall-clock time and the elapsed-realtime stamp mark the fix as current.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(fix);
        // Runs up to 200 rounds of 20 ms, about four seconds, and returns null if onLoc never
        // appears.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String url = shadowOf(activity.webView).getLastLoadedUrl();
            if (url != null && url.contains("onLoc(")) {
                return url;
            }
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void openLocationAnswersPositionAndAddress() throws Exception {
        Address a = new Address(Locale.CHINA);
        a.setAddressLine(0, "河南省郑州市金水区花园路1号");
        a.setAdminArea("河南省");
        a.setLocality("郑州市");
        a.setPostalCode("450000");
        a.setSubLocality("金水区");
        a.setThoroughfare("花园路");
        // The arguments run latitude, longitude, address line, locality and postal code, then
        // longitude and latitude again, then admin area, sub-locality and thoroughfare.
        assertEquals("javascript:javascript:onLoc(34.75,113.625,'河南省郑州市金水区花园路1号','郑州市','450000',"
                + "113.625,34.75 ,'河南省','金水区','花园路');", locate(a));
    }

    @Test
    public void quotesAndBackslashesInTheAddressStayInsideTheStrings() throws Exception {
        Address a = new Address(Locale.CHINA);
        a.setAddressLine(0, "X's Rd\\1");
        a.setThoroughfare("');alert(1);//");
        // Each ' becomes \' and each \ becomes \\, so a value such as this thoroughfare cannot
        // close its string and run code. Fields that were never set come back as ''.
        assertEquals("javascript:javascript:onLoc(34.75,113.625,'X\\'s Rd\\\\1','','',"
                + "113.625,34.75 ,'','','\\');alert(1);//');", locate(a));
    }

    @Test
    public void withoutAnAddressThePositionStillComes() throws Exception {
        // With no address found, every text field is '' and both coordinate pairs are still sent.
        assertEquals("javascript:javascript:onLoc(34.75,113.625,'','','',113.625,34.75 ,'','','');", locate());
    }
}
