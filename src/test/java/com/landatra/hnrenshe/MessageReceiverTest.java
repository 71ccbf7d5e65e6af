/*
 * Checks through Robolectric that MessageReceiver is registered for both push actions. It then
 * sends one push-message broadcast, plus one feedback broadcast for each type from TYPE_REGISTER
 * through TYPE_SHOWED, and lets the main looper deliver them. The delivery part has no assertions:
 * it passes as long as no receiver call throws.
 */
package com.landatra.hnrenshe;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Looper;

import com.tencent.android.tpush.XGPushBaseReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessageReceiverTest {

    @Test
    public void thePushBroadcastsReachTheDeclaredReceiver() {
        Application app = RuntimeEnvironment.getApplication();
        for (String action : new String[] {XGPushBaseReceiver.ACTION_PUSH_MESSAGE, XGPushBaseReceiver.ACTION_FEEDBACK}) {
            boolean declared = false;
            // A single matching MessageReceiver among the receivers registered for the action is
            // enough to set declared.
            for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(new Intent(action))) {
                declared |= receiver instanceof MessageReceiver;
            }
            assertTrue(action, declared);
        }
        app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE));
        // The loop covers every integer from TYPE_REGISTER to TYPE_SHOWED inclusive, each sent
        // with tag "t".
        for (int type = XGPushBaseReceiver.TYPE_REGISTER; type <= XGPushBaseReceiver.TYPE_SHOWED; type++) {
            app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_FEEDBACK)
                    .putExtra(XGPushBaseReceiver.EXTRA_TYPE, type).putExtra(XGPushBaseReceiver.EXTRA_TAG, "t"));
        }
        // Broadcasts are delivered on the main looper, so this idle is what actually runs the
        // receiver; an exception there fails the test.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
