package com.obvaren.base.ui.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.os.Looper;

import com.obvaren.base.ui.activity.WindowActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The root window as the page sees it: its services, the screens they start and the scripts they send back. */
final class MediaPage {
    final WindowActivity activity;
    final int sid;

    MediaPage(String... granted) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
        activity = Robolectric.buildActivity(WindowActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the start page is loaded after a delay
        sid = activity.windowIndex;
    }

    @SuppressWarnings("unchecked")
    <T> T service(String id) {
        return (T) shadowOf(activity.webView).getJavascriptInterface(id);
    }

    /** The screen the last call started, checked against the request code WindowActivity routes by. */
    Intent started(int requestCode) {
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, next.requestCode);
        return next.intent;
    }

    void answer(Intent request, int resultCode, Intent data) {
        shadowOf(activity).receiveResult(request, resultCode, data);
    }

    /** Waits (services may answer from their own thread) until the page is told to run a script ending so. */
    void expectScript(String end) throws InterruptedException {
        String last = null;
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            last = shadowOf(activity.webView).getLastLoadedUrl();
            if (last != null && last.endsWith(end)) return;
            Thread.sleep(20);
        }
        fail("page got " + last + ", expected ..." + end);
    }

    /** Runs what is due on the main thread and checks that the page was told nothing containing the text. */
    void expectNoScript(String part) {
        shadowOf(Looper.getMainLooper()).idle();
        String last = shadowOf(activity.webView).getLastLoadedUrl();
        assertFalse(last, last != null && last.contains(part));
    }

    static File jpeg(File file, int width, int height, int orientation) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        return file;
    }
}
