/*
 * Drives MedCardActivity. Its head picture, front and back card views each start a capture or
 * recognition screen, and the test feeds that screen's result straight back. Submit then posts an
 * A002.003.002 request to the mock service with three base64 files and the card's end date. Tests
 * check this request, and that code 0 answers 100 and finishes. They also check that a refusal
 * shows the server's msg and that a large back picture is still sent. Missing pictures or an
 * unrecognised date should stop submission with a toast. setUp grants camera and storage
 * permissions before building the screen.
 */
package com.landatra.hnrenshe;

import static com.landatra.hnrenshe.MedCardTestKit.cardPicture;
import static com.landatra.hnrenshe.MedCardTestKit.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.util.Base64;
import android.widget.ImageView;

import com.landatra.hnrenshe.DZSBK.App;
import com.landatra.hnrenshe.util.SignUtil;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Random;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MedCardActivityTest {

    /**
     * One server per test; tearDown shuts it so the same port is free for the next test.
     */
    private MockWebServer server;
    private MedCardActivity activity;

    /** Constants.HTDS_URL is read once per sandbox: set htds.url if no test did, then serve on its port. */
    @Before
    public void setUp() throws Exception {
        // This follows the same property rule as SbkServer.start, so whichever runs first in a
        // sandbox fixes the port for both.
        if (System.getProperty("htds.url") == null) {
            try (ServerSocket free = new ServerSocket(0)) {
                System.setProperty("htds.url", "http://127.0.0.1:" + free.getLocalPort() + "/htds/openapi/service");
            }
        }
        server = new MockWebServer();
        server.start(InetAddress.getByName("127.0.0.1"), new URL(Constants.HTDS_URL).getPort());
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The idCard extra is later expected as aac002 in the request body.
        Intent intent = new Intent().putExtra("idCard", "43010219900101123X").putExtra("tel", "13800000000")
                .putExtra("userId", "u1");
        activity = Robolectric.buildActivity(MedCardActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** Taps the view, then answers the screen it started with resultCode and data. */
    private Intent tapAndAnswer(int viewId, int resultCode, Intent data) {
        activity.findViewById(viewId).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // receiveResult delivers the answer to the activity as the result for the intent just
        // started, so no real capture or recognition screen runs.
        shadowOf(activity).receiveResult(started, resultCode, data);
        return started;
    }

    private void takeAllPictures(String validDate) throws Exception {
        // A 30x40 JPEG placed in App.headImg plays the part of the picture the camera screen would
        // have stored.
        Bitmap head = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        head.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        App.headImg = jpeg.toByteArray();
        assertEquals(CameraAct.class.getName(), tapAndAnswer(R.id.head_img, 100, null).getComponent().getClassName());
        ImageView headView = activity.findViewById(R.id.head_img);
        // The head view may fill in after the answer, so the test waits for a drawable.
        waitFor(() -> headView.getDrawable() != null);
        // The front answer has no validDate. The front tap is expected to start recognition with
        // flag "a".
        Intent a = tapAndAnswer(R.id.idcard_img_a, 100, new Intent().putExtra("fileName", cardPicture("a.jpg", null)));
        assertEquals("a", a.getStringExtra("flag"));
        // The back answer carries validDate, which the screen turns into the end date.
        tapAndAnswer(R.id.idcard_img_b, 100,
                new Intent().putExtra("fileName", cardPicture("b.jpg", null)).putExtra("validDate", validDate));
    }

    @Test
    public void submitsTheThreePicturesAndValidToDateThenAnswers100() throws Exception {
        // The success reply sends code as a number, while the refusal test sends code as the
        // string "1".
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"msg\":\"ok\"}"));
        takeAllPictures("2016.05.01-2036.05.01");
        activity.findViewById(R.id.submit_bt).performClick();

        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("/htds/openapi/service", request.getPath());
        assertEquals("600", request.getHeader("cid"));
        assertEquals(SignUtil.encryption(request.getHeader("token")), request.getHeader("sign"));
        JSONObject body = new JSONObject(request.getBody().readUtf8());
        assertEquals("A002.003.002", body.getString("cmd"));
        JSONObject data = body.getJSONObject("data");
        // For "2016.05.01-2036.05.01", aae037 is expected to be "2036-05-01": the part after the
        // dash, with its dots turned into dashes.
        assertEquals("2036-05-01", data.getString("aae037"));
        assertEquals("43010219900101123X", data.getString("aac002"));
        assertEquals(3, data.getJSONArray("fileList").length());
        // Entry 2 of fileList must carry a non-empty base64 string.
        assertTrue(data.getJSONArray("fileList").getJSONObject(2).getString("base64").length() > 0);

        waitFor(activity::isFinishing);
        assertEquals(100, shadowOf(activity).getResultCode());
    }

    @Test
    public void aRefusalShowsTheServersMessage() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":\"1\",\"msg\":\"照片不清晰\"}"));
        takeAllPictures("2016.05.01-2036.05.01");
        activity.findViewById(R.id.submit_bt).performClick();
        waitFor(() -> "资料提交失败，照片不清晰".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void aBackPictureStillOver200KbAtTheLowestQualityIsSent() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":0}"));
        takeAllPictures("2016.05.01-2036.05.01");
        // 1200 by 1200 pixels of seeded black and white noise compress poorly. Random(1) makes the
        // picture the same on every run.
        int side = 1200;
        int[] noise = new int[side * side];
        Random random = new Random(1);
        for (int i = 0; i < noise.length; i++) {
            noise[i] = random.nextBoolean() ? Color.BLACK : Color.WHITE;
        }
        // Written under csrenshe in external storage, because the back answer's fileName "n.jpg"
        // is expected to be resolved inside that folder.
        try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "csrenshe/n.jpg"))) {
            Bitmap.createBitmap(noise, side, side, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        tapAndAnswer(R.id.idcard_img_b, 100, new Intent().putExtra("fileName", "n.jpg").putExtra("validDate", "2016.05.01-2036.05.01"));
        activity.findViewById(R.id.submit_bt).performClick();

        JSONObject body = new JSONObject(server.takeRequest(10, TimeUnit.SECONDS).getBody().readUtf8());
        // Entry 1 of fileList holds the back picture.
        String back = body.getJSONObject("data").getJSONArray("fileList").getJSONObject(1).getString("base64");
        // Over 200 * 1024 = 204800 decoded bytes shows the picture was still sent after quality
        // could drop no further.
        assertTrue(Base64.decode(back, Base64.NO_WRAP).length > 200 * 1024);
    }

    @Test
    public void missingPicturesOrAnUnrecognisedDateAreToldAndNothingIsSent() throws Exception {
        // Before any picture has been taken, submit is expected to ask for the head picture first.
        activity.findViewById(R.id.submit_bt).performClick();
        assertEquals("请先选择上传头像", ShadowToast.getTextOfLatestToast());

        // An empty validDate is expected to show the re-upload toast as soon as the back answer
        // arrives. The back picture is then not kept, so submit asks for it.
        takeAllPictures("");
        assertEquals("身份证有效期识别失败，请重新上传背面身份证", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.submit_bt).performClick();
        assertEquals("请先选择上传身份证反面照", ShadowToast.getTextOfLatestToast());
        // None of these refusals sent a request to the server.
        assertEquals(0, server.getRequestCount());
    }
}
