/*
 * Gets a single location fix and reports it once. The caller sets the callback, then calls start,
 * which registers one shared listener on each enabled provider, with fixes delivered on the main
 * looper. The first fix removes the listener and passes the Location to a worker thread, where
 * report looks up the address and builds the JSON, so the callback runs on that worker thread and
 * not on the UI thread. If neither GPS nor network is enabled, no updates are requested and the
 * callback is never called.
 */
package lib.power.common.location;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.platform.app.core.util.LogUtil;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets one location from Android's LocationManager (GPS or network, whichever answers first) and
 * its address from Geocoder, and hands both to the callback as JSON. Android has one coordinate
 * system, so bLongitude/bLatitude repeat longitude/latitude; cityCode is the postal code.
 */
public class LocationHelper {
    private static final String TAG = "LocationHelper";

    private LocationCallback callback;
    /**
     * Set anew on each start call and read later by report on the worker thread.
     */
    private Geocoder geocoder;

    public void setCallback(LocationCallback callback) {
        this.callback = callback;
    }

    public void start(Activity activity) {
        final LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        geocoder = new Geocoder(activity, Locale.getDefault());
        LocationListener listener = new LocationListener() {
            // Guard for each listener: a fix already queued from the other provider can still
            // arrive after removeUpdates, and this turns it into a no-op.
            private boolean done;

            @Override
            public void onLocationChanged(final Location location) {
                // Removes this listener from both providers at once, so no further fixes are
                // requested.
                manager.removeUpdates(this);
                if (done) {
                    return;
                }
                done = true;
                // Geocoder may ask a server: not on the main thread
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        report(location);
                    }
                }, TAG).start();
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        // Both providers share one listener with zero minimum time and distance, so whichever
        // reports first wins.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (manager.isProviderEnabled(provider)) {
                // Delivering on the main looper keeps every listener call, and the done flag, on
                // one thread.
                manager.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
            }
        }
    }

    private void report(Location location) {
        Address address = null;
        // A geocoder failure is only logged: address stays null and every address field becomes an
        // empty string.
        try {
            List<Address> found = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (found != null && !found.isEmpty()) {
                address = found.get(0);
            }
        } catch (Exception e) {
            LogUtil.error(TAG, "geocoder: " + e.getMessage());
        }
        JSONObject json = new JSONObject();
        try {
            json.put("longitude", location.getLongitude());
            json.put("latitude", location.getLatitude());
            json.put("bLongitude", location.getLongitude());
            json.put("bLatitude", location.getLatitude());
            // text turns a null address part into an empty string, so the key is still written.
            json.put("address", address == null ? "" : text(address.getAddressLine(0)));
            json.put("province", address == null ? "" : text(address.getAdminArea()));
            json.put("city", address == null ? "" : text(address.getLocality()));
            json.put("cityCode", address == null ? "" : text(address.getPostalCode()));
            json.put("region", address == null ? "" : text(address.getSubLocality()));
            json.put("street", address == null ? "" : text(address.getThoroughfare()));
        } catch (JSONException e) {
            LogUtil.error(TAG, "json: " + e.getMessage());
        }
        // Called even after a JSON error, with whatever keys were put before it.
        callback.onResult(json.toString());
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }
}
