/*
 * Two helpers for the medical-card tests. waitFor polls a condition while draining the Robolectric
 * main looper, so callbacks that background work posts back get to run. cardPicture renders a
 * white 240x240 bitmap, optionally overlaid with a QR code, and saves it as a JPEG in a csrenshe
 * folder under external storage.
 */
package com.landatra.hnrenshe;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/** Shared by the medical-card screens' tests: waiting on work done off the main thread, card pictures. */
final class MedCardTestKit {

    /**
     * The condition is checked before any idling, so one that already holds returns at once.
     * Otherwise it idles the main looper and then sleeps 20 ms, repeating until the condition
     * holds; past about 10 seconds it throws AssertionError.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** A JPEG under external storage/csrenshe carrying the QR code {@code code} (none when null); its file name. */
    static String cardPicture(String name, String code) throws Exception {
        Bitmap bm = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        bm.eraseColor(Color.WHITE);
        if (code != null) {
            // The encoder sizes the matrix to the full 240x240, so each matrix cell maps to
            // exactly one pixel; unset cells stay white from eraseColor.
            BitMatrix m = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 240, 240);
            for (int y = 0; y < 240; y++) {
                for (int x = 0; x < 240; x++) {
                    if (m.get(x, y)) {
                        bm.setPixel(x, y, Color.BLACK);
                    }
                }
            }
        }
        File dir = new File(Environment.getExternalStorageDirectory(), "csrenshe");
        // The result of mkdirs is ignored, so an existing folder is simply reused.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            // Quality 100 is the highest JPEG setting.
            bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // Returns only the bare name, not the full path.
        return name;
    }
}
