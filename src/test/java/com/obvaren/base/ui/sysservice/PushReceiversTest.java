/*
 * Robolectric tests of the app's broadcast receivers, run by sending real broadcasts through the
 * application. The TIME_TICK test fakes the running-service list that ActivityManager reports, so
 * whether PushService gets restarted depends only on whether it appears in that list. The boot and
 * phone test first checks that the manifest declares the receivers, then sends their broadcasts.
 * Each test checks the outcome through the shadow application's queues of started services and
 * activities.
 */
package com.obvaren.base.ui.sysservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.obvaren.base.PowerApplication;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushReceiversTest {
    private final PowerApplication app = PowerApplication.getInstance();

    /**
     * Broadcasts are delivered on the main looper, so idling it makes every receiver run before
     * the caller's assertions.
     */
    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void timeTickRestartsPushServiceOnlyWhenItIsNotRunning() {
        // PushService registers the watchdog for TIME_TICK
        Robolectric.buildService(PushService.class).create();
        // The shadow's service list replaces what ActivityManager reports as running, here a
        // single entry naming PushService.
        ActivityManager am = app.getSystemService(ActivityManager.class);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, PushService.class);
        shadowOf(am).setServices(Collections.singletonList(running));
        broadcast(Intent.ACTION_TIME_TICK);
        // PushService is listed as running, so the tick must start nothing.
        assertNull(shadowOf(app).getNextStartedService());

        // Only the component of the same RunningServiceInfo changes; the test expects the shadow
        // to report the changed entry without calling setServices again.
        running.service = new ComponentName(app, PushServiceKeeper.class);
        broadcast(Intent.ACTION_TIME_TICK);
        PushServiceTest.assertRestartsPushService(app);
    }

    @Test
    public void bootAndPhoneBroadcastsReachTheirDeclaredReceiversAndStartNothing() {
        // Each row pairs a broadcast action with the receiver class the manifest should resolve it
        // to.
        String[][] declared = {{Intent.ACTION_BOOT_COMPLETED, BootBroadcastReceiver.class.getName()},
                {"android.intent.action.PHONE_STATE", PhoneBroadcastReceiver.class.getName()}};
        for (String[] d : declared) {
            // setPackage limits the query to this app's receivers, so exactly one match is
            // expected per action.
            List<ResolveInfo> receivers = app.getPackageManager()
                    .queryBroadcastReceivers(new Intent(d[0]).setPackage(app.getPackageName()), 0);
            assertEquals(1, receivers.size());
            assertEquals(d[1], receivers.get(0).activityInfo.name);
            broadcast(d[0]);
        }
        // Neither broadcast may start a service or an activity.
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
