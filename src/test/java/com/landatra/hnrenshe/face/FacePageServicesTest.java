/*
 * Calls the page services of the root WindowActivity the way the page does, fetching each one as
 * the JavaScript interface registered under its id on the window's WebView. Each test gets its own
 * root window and MockWebServer. It calls a service with the window's sid and waits for the reply
 * script, polling the WebView's last loaded URL while idling the main looper. Face recognition
 * runs through a real FaceDetectActivity with a shadow camera that returns a prepared JPEG; the
 * reply JSON is parsed back into FaceCallbackBean. The biap.url system property set by the essc
 * test is cleared after every test.
 */
package com.landatra.hnrenshe.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.landatra.hnrenshe.R;
import com.obvaren.base.PowerApplication;
import com.obvaren.base.ui.activity.WindowActivity;
import com.obvaren.base.ui.sysservice.FaceCallbackBean;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import zalvalin.pingan.ai.cameraview.surfaceview.FaceDetectActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/** The app's own page services, called as the page calls them on the root window. */
@RunWith(RobolectricTestRunner.class)
public class FacePageServicesTest {
    /**
     * Created with each test instance, started in openRoot and shut down in stop.
     */
    private final MockWebServer server = new MockWebServer();
    private WindowActivity root;
    private WebView webView;
    /**
     * The root window's index. It is the first argument of each service call, so replies go to
     * this window's WebView.
     */
    private int sid;

    @Before
    public void openRoot() throws Exception {
        server.start();
        root = Robolectric.buildActivity(WindowActivity.class).setup().get();
        // Runs the posts queued during setup, so the window index and WebView are ready before
        // they are read.
        shadowOf(Looper.getMainLooper()).idle();
        sid = root.windowIndex;
        webView = PowerApplication.getInstance().getServiceManager().getWebView(sid);
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
        System.clearProperty("biap.url");
    }

    @SuppressWarnings("unchecked")
    private <T> T service(String id) {
        // Returns the object added under the id; the unchecked cast fails only where the caller
        // assigns it to a type it is not.
        return (T) shadowOf(webView).getJavascriptInterface(id);
    }

    /** Idles the main looper until the WebView is told to run a script containing the text. */
    private String awaitScript(String text) throws InterruptedException {
        // Up to 100 rounds of 50 ms, about 5 seconds. Only the latest loaded URL is looked at, so
        // a matching script replaced by a later one between polls is not seen.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String last = shadowOf(webView).getLastLoadedUrl();
            if (last != null && last.contains(text)) {
                return last;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no script with " + text + ", last: " + shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void esscStartAndScanHandTheSdksResultToThePage() throws Exception {
        EsscService essc = service("pexEssc");
        // scan as the page's first card call answers the window that called it
        System.setProperty("biap.url", server.url("/essc/").toString());
        server.enqueue(new MockResponse().setBody("{\"actionType\":\"005\"}"));
        essc.scan(sid, server.url("/essc/start").toString(), "token=T");
        // The server's actionType 005 must show up in the script sent to the page.
        awaitScript("005");
        assertEquals("/essc/scanCodeLogin?token=T", server.takeRequest(5, TimeUnit.SECONDS).getPath());

        server.enqueue(new MockResponse().setBody("{\"actionType\":\"001\",\"signNo\":\"S1\"}"));
        essc.startSDK(sid, server.url("/essc/start").toString());
        // The SDK's JSON reaches the page unchanged inside PowerEssc.onState('...').
        assertTrue(awaitScript("PowerEssc.onState('{\"actionType\":\"001").endsWith("PowerEssc.onState('{\"actionType\":\"001\",\"signNo\":\"S1\"}');"));
        assertEquals("/essc/start", server.takeRequest(5, TimeUnit.SECONDS).getPath());
    }

    @Test
    public void aliFaceExplainsThenVerifiesAndAnswersTheCallback() throws Exception {
        PowerAliFace face = service("pexAliFace");
        // An unknown window id gives an empty string; the root window gives FACE_SDK.
        assertEquals("", face.getBizCode(9999));
        assertEquals("FACE_SDK", face.getBizCode(sid));

        face.start(sid, "FACE_SDK", server.url("/verify").toString(), "C42", "onFace");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog explain = ShadowDialog.getLatestDialog();
        assertEquals(root.getString(R.string.permissionFace), shadowOf((AlertDialog) explain).getMessage().toString());
        // Without the camera permission, start only shows the explanation and sends nothing to the
        // server.
        assertEquals(0, server.getRequestCount());

        shadowOf(PowerApplication.getInstance()).grantPermissions(Manifest.permission.CAMERA);
        server.enqueue(new MockResponse().setBody("ok-C42"));
        // The same call with the permission now granted posts the form and passes the server's
        // body to the named callback with status 200.
        face.start(sid, "FACE_SDK", server.url("/verify").toString(), "C42", "onFace");
        String script = awaitScript("onFace(");
        assertTrue(script, script.contains("\"resultStatus\":\"200\"") && script.contains("\"result\":\"ok-C42\""));
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        String form = request.getBody().readUtf8();
        // The posted form carries the bizCode and certifyId that were given to start.
        assertTrue(form, form.contains("bizCode=FACE_SDK") && form.contains("certifyId=C42"));
    }

    @Test
    public void downloaderSavesTheFileWithProgressAndReportsFailure() throws Exception {
        PowerDownloader downloader = service("pexDownloader");
        File target = new File(root.getCacheDir(), "dl/app.apk");
        server.enqueue(new MockResponse().setBody("apk-bytes"));
        // The arguments are: window, download id 7 (echoed in the reply), source URL, target in a
        // dl subfolder of the cache, dialog text, and a flag that here brings up a ProgressDialog.
        downloader.download(sid, 7, server.url("/app.apk").toString(), target.getPath(), "Downloading", true);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // A reply of '1' reports success; the file content and the dismissed dialog are checked
        // after it.
        awaitScript("PowerNet.onDownloadRet(7,'1')");
        assertEquals("apk-bytes", new String(Files.readAllBytes(target.toPath())));
        assertFalse(progress.isShowing());

        server.enqueue(new MockResponse().setResponseCode(404));
        downloader.download(sid, 8, server.url("/missing.apk").toString(), target.getPath(), "Downloading", true);
        // The 404 is reported as '2' under the new download id 8.
        awaitScript("PowerNet.onDownloadRet(8,'2')");
    }

    @Test
    public void faceRecognizeKeepsItsParametersAndExplainsThePermissions() {
        PowerFaceRecognizeService recognize = service("pexFaceRecognize");
        // Twelve string parameters in the page's order: the third is stored in params as
        // fetchImageNum and the last as singleAliveMotionTime.
        recognize.startRecognize(sid, "1", "0", "3", "2", "1", "0", "5", "1", "1", "0", "8");
        assertEquals(sid, recognize.windowId);
        assertEquals("3", recognize.params.get("fetchImageNum"));
        assertEquals("8", recognize.params.get("singleAliveMotionTime"));

        // With no permissions granted, onColorfulFace shows the camera explanation rather than a
        // screen.
        recognize.onColorfulFace(sid);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog explain = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(root.getString(R.string.permissionCameraExplain), shadowOf(explain).getMessage().toString());
    }

    /** A camera whose picture is the JPEG the test gives it. */
    @Implements(Camera.class)
    public static class PictureCamera extends ShadowCamera {
        /**
         * Static because Robolectric creates the shadow instance itself; the test fills it before
         * the picture is taken.
         */
        static byte[] jpeg;
        @RealObject private Camera camera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpegCallback) {
            // Skips the shutter and raw callbacks and hands the prepared bytes straight to the
            // JPEG callback, synchronously.
            jpegCallback.onPictureTaken(jpeg, camera);
        }
    }

    /** The page asks the root window for face recognition with camera 0, the permissions granted: the face screen. */
    private FaceDetectActivity openFaceScreen() {
        shadowOf(PowerApplication.getInstance()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PowerFaceRecognizeService recognize = service("pexFaceRecognize");
        // Differs from the parameter test only in the first value, "0" instead of "1".
        recognize.startRecognize(sid, "0", "0", "3", "2", "1", "0", "5", "1", "1", "0", "8");
        recognize.onColorfulFace(sid);
        // Robolectric records started activities without launching them, so the recorded intent is
        // built into a real FaceDetectActivity here.
        Intent face = shadowOf(root).getNextStartedActivity();
        FaceDetectActivity screen = Robolectric.buildActivity(FaceDetectActivity.class, face).setup().get();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        return screen;
    }

    /** The FaceCallbackBean of the page's PowerFaceRecognize.onState('<json>'). */
    private FaceCallbackBean faceAnswer() throws InterruptedException {
        String script = awaitScript("PowerFaceRecognize.onState('");
        // Keeps the text between the first (' and the last '). For example,
        // PowerFaceRecognize.onState('{"code":0}'); yields {"code":0}.
        return JSON.parseObject(script.substring(script.indexOf("('") + 2, script.lastIndexOf("')")), FaceCallbackBean.class);
    }

    private static Bitmap decode(String base64) {
        byte[] jpeg = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    @Test
    @Config(shadows = PictureCamera.class)
    public void faceRecognizeAnswersThePictureAndItsCircle() throws Exception {
        FaceDetectActivity screen = openFaceScreen();
        // The picture is twice the view's size in each direction, so an answered best face of that
        // size shows the full camera picture is returned rather than a view-sized one.
        int width = 2 * screen.faceView.getWidth();
        int height = 2 * screen.faceView.getHeight();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        PictureCamera.jpeg = jpeg.toByteArray();
        // Clicking the face view takes the picture, which the shadow camera answers immediately.
        screen.faceView.performClick();

        FaceCallbackBean answer = faceAnswer();
        assertEquals(0, answer.code);
        Bitmap best = decode(answer.bestface);
        assertEquals(width + "x" + height, best.getWidth() + "x" + best.getHeight());
        Bitmap circle = decode(answer.clipedBestface);
        // The circle's side is twice its diameter, in line with the picture being twice the view's
        // size. For radius 100 it is 400, with a tolerance of 2 pixels for rounding.
        int side = 2 * 2 * screen.faceView.getRadius();
        assertEquals(side, circle.getWidth(), 2);
        assertEquals(side, circle.getHeight(), 2);
    }

    @Test
    public void leavingTheFaceScreenAnswersItsCanceledCode() throws Exception {
        openFaceScreen().finish();
        // Finishing the screen without a picture still answers the page, with CODE_CANCELED.
        assertEquals(FaceDetectActivity.CODE_CANCELED, faceAnswer().code);
    }

    @Test
    public void pathAndVersionReachThePage() throws Exception {
        PowerPath path = service("pexPath");
        assertEquals(root.getString(R.string.index), path.getWebViewLoadPath());

        PowerUpdate update = service("pexUpdate");
        update.getCurVersionCode(sid);
        // The version values are sent to the page as quoted strings, the code first and then the
        // name.
        awaitScript("PowerUpdate.onStateVersionCode('1')");
        update.getCurVersionName(sid);
        awaitScript("PowerUpdate.onStateVersionName('1.0')");
    }

    @Test
    public void shareLogsAndAppletRequestsGoThroughTheWeChatSdk() {
        PowerShare share = service("pexShare");
        share.share(sid, "http://127.0.0.1/i.png", "T", "D", "http://127.0.0.1/s", "txt");
        // One entry under the share---img tag is expected for a single share call.
        assertEquals(1, ShadowLog.getLogsForTag("share---img").size());

        // WeChat is not installed here, so the SDK refuses each request it is handed
        share.onOpenApplet(sid, "pages/index", "gh_1");
        share.onOpenApplet(sid, "pages/index", "gh_1", 2);
        // Only entries starting with "sendReq failed" are counted, one for each onOpenApplet
        // overload called.
        long refused = ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream()
                .filter(log -> log.msg.startsWith("sendReq failed")).count();
        assertEquals(2, refused);
    }
}
