/*
 * Drives the pexCamera service through a MediaPage root window that has the camera permission.
 * Each test calls a service method and takes the activity it started, checking its request code: 1
 * for photo, 3 for crop, 4 for album, 5 for scan. It answers the way that screen would, then
 * checks the script sent to the page and the resulting image sizes. The identity-photo and QR
 * scanner screens are also built and run against the shadow camera. A stub media provider records
 * the path registered for camera output.
 */
package com.obvaren.base.ui.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obvaren.base.ui.activity.IdenPhotoActivity;
import com.obvaren.base.zxing.activity.GoCaptureActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PowerCameraTest {
    /**
     * A fresh folder for each test, removed afterwards, holds the photos and album picks.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private MediaPage page;
    private PowerCamera camera;

    @Before
    public void start() {
        page = new MediaPage(Manifest.permission.CAMERA);
        camera = page.service("pexCamera");
        // Registers the stub under the media store authority, so the camera request's provider
        // call reaches MediaScanner.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
    }

    /** The media store a camera request's file:// output is registered with (targetSdk < 30 on Android 11+). */
    public static class MediaScanner extends ContentProvider {
        /**
         * Static because Robolectric creates the provider; it holds the arg of the last call,
         * which the photo test compares with the output path.
         */
        static String scanned;
        @Override public Bundle call(String method, String arg, Bundle extras) {
            scanned = arg;
            Bundle out = new Bundle();
            // Answers with a fixed content URI under EXTRA_STREAM.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private static BitmapFactory.Options size(File file) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Bounds-only decoding reads just the header, so outWidth and outHeight give the stored
        // size.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), o);
        return o;
    }

    @Test
    public void photoFromCameraAppIsTurnedByExifScaledAndSent() throws Exception {
        File photo = new File(tmp.getRoot(), "shots/a.jpg");
        // The arguments are: window, output path, a flag (false here lets the service rewrite the
        // photo), quality 80 and scale 0.5.
        camera.open(page.sid, photo.getPath(), false, 80, 0.5f);
        Intent request = page.started(1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.getAction());
        assertEquals(photo.getPath(), MediaScanner.scanned);
        // The parent folder already exists at request time, before any picture is written.
        assertTrue(photo.getParentFile().isDirectory());
        // Writes a 40x20 picture tagged rotate-90 at the output path, as the camera app would.
        MediaPage.jpeg(photo, 40, 20, ExifInterface.ORIENTATION_ROTATE_90);
        page.answer(request, Activity.RESULT_OK, null);
        page.expectScript("PowerCamera.onPhoto(\"" + photo.getPath() + "\");");
        // Rotating 90 degrees turns 40x20 into 20x40, and scale 0.5 then gives 10x20.
        assertEquals(10, size(photo).outWidth);
        assertEquals(20, size(photo).outHeight);
    }

    @Test
    public void idPhotoScreenWritesSavePathAndLongEdgeScaleApplies() throws Exception {
        File photo = new File(tmp.getRoot(), "id/card/b.jpg");
        camera.openIdenPhoto(page.sid, photo.getPath(), false, 80, 30f);
        Intent request = page.started(1);
        assertEquals(IdenPhotoActivity.class.getName(), request.getComponent().getClassName());
        IdenPhotoActivity screen = Robolectric.buildActivity(IdenPhotoActivity.class, request).setup().get();
        // The identity-photo screen sets a 90-degree display orientation on its camera.
        assertEquals(90, shadowOf(screen.camera).getDisplayOrientation());
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // savePicture is given a 60x40 JPEG directly.
        assertTrue(screen.savePicture(jpeg.toByteArray()));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        page.answer(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        page.expectScript("PowerCamera.onPhoto(\"" + photo.getPath() + "\");");
        // Here 30 acts as a target long edge, not a factor: the long edge 60 becomes 30 and the
        // short edge 40 becomes 20, keeping the 3:2 ratio.
        assertEquals(30, size(photo).outWidth);
        assertEquals(20, size(photo).outHeight);
    }

    @Test
    public void photoResultKeepsOriginalOrSendsEmptyPathWhenUndecodable() throws Exception {
        File photo = MediaPage.jpeg(new File(tmp.getRoot(), "c.jpg"), 40, 20, ExifInterface.ORIENTATION_ROTATE_90);
        long length = photo.length();
        // With the flag true the original is kept: the file keeps its exact length despite quality
        // 10 and scale 0.1.
        camera.open(page.sid, photo.getPath(), true, 10, 0.1f);
        page.answer(page.started(1), Activity.RESULT_OK, null);
        page.expectScript("PowerCamera.onPhoto(\"" + photo.getPath() + "\");");
        assertEquals(length, photo.length());

        File broken = new File(tmp.getRoot(), "d.jpg");
        new FileOutputStream(broken).close();
        // With invalid data allowed, Robolectric would decode any bytes, so the empty file would
        // not fail to decode.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        camera.open(page.sid, broken.getPath(), false, 80, 0.5f);
        page.answer(page.started(1), Activity.RESULT_OK, null);
        // An undecodable photo is reported with an empty path.
        page.expectScript("PowerCamera.onPhoto(\"\");");
    }

    @Test
    public void albumPickIsDecodedScaledAndSavedToTheGivenPath() throws Exception {
        // The folder name contains a space, so the picked file URI carries an encoded space that
        // has to resolve back to this file.
        File picked = MediaPage.jpeg(new File(tmp.getRoot(), "my album/e.jpg"), 40, 20, ExifInterface.ORIENTATION_NORMAL);
        File out = new File(tmp.getRoot(), "f.jpg");
        camera.openAlbum(page.sid, 80, 0.5f, out.getPath());
        Intent request = page.started(4);
        assertEquals(Intent.ACTION_PICK, request.getAction());
        page.answer(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        page.expectScript("PowerCamera.onAlbum(\"" + out.getPath() + "\");");
        // With normal orientation, 40x20 scaled by 0.5 gives 20x10, written to the given output
        // path rather than to the picked file.
        assertEquals(20, size(out).outWidth);
        assertEquals(10, size(out).outHeight);
    }

    @Test
    public void cropAlwaysAnswersWithTheCroppedPath() throws Exception {
        camera.cut(page.sid, "/sdcard/g.jpg", 3, 4);
        Intent request = page.started(3);
        assertEquals("com.android.camera.action.CROP", request.getAction());
        assertEquals(Uri.parse("file:///sdcard/g.jpg"), request.getData());
        assertEquals(3, request.getIntExtra("aspectX", 0));
        // Even a canceled crop answers onCut with the source path.
        page.answer(request, Activity.RESULT_CANCELED, null);
        page.expectScript("PowerCamera.onCut(\"/sdcard/g.jpg\");");
    }

    /** The luminance plane of a 640x480 preview frame (the shadow camera's preview size) showing a QR code. */
    private static byte[] qrFrame(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 640, 480);
        // An NV21-sized buffer: a 640x480 luminance plane followed by half as many chroma bytes,
        // 460800 in all. Only the luminance plane is filled, with 0 for dark cells and 255 for
        // light ones.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        for (int y = 0; y < 480; y++)
            for (int x = 0; x < 640; x++) frame[y * 640 + x] = (byte) (m.get(x, y) ? 0 : 255);
        return frame;
    }

    @Test
    public void bothScanEntriesReturnTheDecodedTextToOnScanCode() throws Exception {
        // CaScanQrCode starts the same scanner with the same request code 5 as scanQrCode.
        camera.CaScanQrCode(page.sid);
        assertEquals(GoCaptureActivity.class.getName(), page.started(5).getComponent().getClassName());
        camera.scanQrCode(page.sid);
        Intent request = page.started(5);
        GoCaptureActivity scanner = Robolectric.buildActivity(GoCaptureActivity.class, request).setup().get();
        ShadowCamera shadowCamera = shadowOf(scanner.camera);
        // A blank frame holds no code, so the scanner stays open.
        shadowCamera.invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        assertFalse(scanner.isFinishing());
        shadowCamera.invokePreviewCallback(qrFrame("ID \"42\""));
        assertTrue(scanner.isFinishing());
        Intent result = shadowOf(scanner).getResultIntent();
        // The decoded text, quotes included, comes back under the result extra.
        assertEquals("ID \"42\"", result.getStringExtra("result"));
        page.answer(request, shadowOf(scanner).getResultCode(), result);
        // The page receives the text between double quotes, with its inner quotes
        // backslash-escaped: ID "42" becomes "ID \"42\"".
        page.expectScript("PowerCamera.onScanCode(\"ID \\\"42\\\"\");");
    }

    @Test
    public void scannedBackslashesAndLineBreaksStayInsideTheString() throws Exception {
        camera.scanQrCode(page.sid);
        // The extra holds a, backslash, quote, b, newline, c. The script must escape these as \\,
        // \" and \n so the string literal stays unbroken.
        page.answer(page.started(5), Activity.RESULT_OK, new Intent().putExtra("result", "a\\\"b\nc"));
        page.expectScript("PowerCamera.onScanCode(\"a\\\\\\\"b\\nc\");");
    }

    @Test
    public void undecodableAlbumPickSendsNothing() throws Exception {
        File broken = tmp.newFile("h.jpg");
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        camera.openAlbum(page.sid, 80, 0.5f, new File(tmp.getRoot(), "i.jpg").getPath());
        page.answer(page.started(4), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(broken)));
        // An album pick that cannot be decoded sends no onAlbum at all, unlike the camera path,
        // which sends an empty path.
        page.expectNoScript("onAlbum");
    }

    @Test
    public void scannerLeftWithoutAResultSendsNothing() throws Exception {
        camera.scanQrCode(page.sid);
        Intent request = page.started(5);
        GoCaptureActivity scanner = Robolectric.buildActivity(GoCaptureActivity.class, request).setup().get();
        // Canceling leaves no result intent, and answering with it must not send onScanCode.
        scanner.onCancel(null);
        assertNull(shadowOf(scanner).getResultIntent());
        page.answer(request, shadowOf(scanner).getResultCode(), null);
        page.expectNoScript("onScanCode");
    }
}
