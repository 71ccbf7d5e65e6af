/*
 * Follows the app's start path in Robolectric. EntryActivity must start WindowActivity, which is
 * then built from that same intent. After two seconds of looper time, window 1's WebView must have
 * every service id in the ServiceManager map bound as a JavaScript interface and must have loaded
 * the index resource. What was found is printed to standard output.
 */
package com.obvaren.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.landatra.hnrenshe.DZSBK.App;
import com.obvaren.base.ui.activity.WindowActivity;
import com.obvaren.base.ui.core.ServiceManager;

import common.mobile.base.core.activity.EntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.TreeSet;

/** The app's start, as the README's start command runs it: prints what started. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void entryOpensTheRootWindowWhichLoadsTheIndexAndBindsEveryService() {
        // Only create is run; the intent for the next activity has been issued by then.
        EntryActivity entry = Robolectric.buildActivity(EntryActivity.class).create().get();
        Intent next = shadowOf(entry).getNextStartedActivity();
        assertEquals(WindowActivity.class.getName(), next.getComponent().getClassName());

        WindowActivity root = Robolectric.buildActivity(WindowActivity.class, next).setup().get();
        // idleFor also advances the looper clock, so posts delayed by up to two seconds run as
        // well.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        App app = App.getApp();
        ServiceManager services = app.getServiceManager();
        // The first root window is looked up under sid 1, the same id the printout reports.
        WebView webView = services.getWebView(1);
        assertNotNull(webView);
        TreeSet<String> bound = new TreeSet<>();
        for (String id : services.mMapServiceBean.keySet()) {
            if (shadowOf(webView).getJavascriptInterface(id) != null) {
                bound.add(id);
            }
        }
        // Comparing the whole sets shows every id missing from the WebView, not just the first
        // one.
        assertEquals(new TreeSet<>(services.mMapServiceBean.keySet()), bound);
        String loaded = shadowOf(webView).getLastLoadedUrl();
        assertEquals(app.getString(R.string.index), loaded);

        System.out.println("application: " + app.getClass().getName());
        System.out.println("root window: " + root.getClass().getName() + " (sid 1)");
        System.out.println("loaded URL: " + loaded);
        System.out.println("services bound to its WebView: " + bound);
    }
}
