/*
 * Exercises pexDownloaderMgr, pexUploaderMgr and pexXmlHttpMgr, plus NetClient directly, against
 * an OkHttp MockWebServer that is started and shut down around each test. Each service works in
 * the background and reports to the window's page with a script such as
 * PowerNet.onDownloadRet(id,'code'). Tests therefore wait in awaitScript, which idles the main
 * looper and polls the WebView's last URL. The request id is chosen by the test and echoed in the
 * answer. Download and upload answer '1' on success and '2' on the failures shown. The request
 * manager answers 1 or -1 to onData and then serves the body through getData.
 */
package com.obvaren.base.ui.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.obvaren.base.PowerApplication;
import com.obvaren.base.ui.activity.WindowActivity;
import com.obvaren.base.ui.service.utils.NetClient;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PowerNetTest {
    /**
     * Gives download targets and upload sources a fresh folder for each test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final MockWebServer server = new MockWebServer();
    private WindowActivity activity;
    private int sid;

    @Before
    public void setUp() throws Exception {
        server.start();
        activity = Robolectric.buildActivity(WindowActivity.class).setup().get();
        sid = activity.windowIndex;
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @SuppressWarnings("unchecked")
    private <T> T service(String id) {
        return (T) PowerApplication.getInstance().getServiceManager().getService(id);
    }

    // Runs the main looper until the page is told to run a script containing call; returns it from there.
    private String awaitScript(String call) throws InterruptedException {
        // Runs 500 rounds of 20 ms, about ten seconds, before failing with the expected call in
        // the message.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String url = shadowOf(activity.webView).getLastLoadedUrl();
            if (url != null && url.contains(call)) return url.substring(url.indexOf(call));
            Thread.sleep(20);
        }
        throw new AssertionError("the page was not told " + call);
    }

    @Test
    public void downloadSavesTheFileThenAnswersOne() throws Exception {
        server.enqueue(new MockResponse().setBody("file body"));
        File target = new File(tmp.getRoot(), "d/e/f.txt");
        PowerDownloaderMgr mgr = service("pexDownloaderMgr");
        // The folders d/e do not exist beforehand. With the last argument set to true, a dialog is
        // shown while the download runs.
        mgr.download(sid, 3, server.url("/f.txt").toString(), target.getPath(), "下载", true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("PowerNet.onDownloadRet(3,'1');", awaitScript("PowerNet.onDownloadRet(3,"));
        assertEquals("file body", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
        // The dialog is checked only after another idle of the main looper, which lets posted work
        // run first.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        mgr.closeDownload(sid, 3);
        // closeDownload removes the entry for id 3 from the downloads map.
        assertFalse(mgr.downloads.containsKey(3));
    }

    @Test
    public void downloadOfAMissingFileAnswersTwo() throws Exception {
        // A 404 response counts as failure, and no dialog is requested here.
        server.enqueue(new MockResponse().setResponseCode(404));
        PowerDownloaderMgr mgr = service("pexDownloaderMgr");
        mgr.download(sid, 4, server.url("/none").toString(), new File(tmp.getRoot(), "n.txt").getPath(), "", false);
        assertEquals("PowerNet.onDownloadRet(4,'2');", awaitScript("PowerNet.onDownloadRet(4,"));
    }

    @Test
    public void downloadProgressIsAPercentageAndCancelAnswersTwo() throws Exception {
        // 4096 bytes sent 1024 at a time every 300 ms take about 1.2 s. That leaves time to catch
        // the dialog between 0 and 100 percent, for example 25 after the first chunk (1024 of
        // 4096).
        server.enqueue(new MockResponse().setBody(new okio.Buffer().write(new byte[4096]))
                .throttleBody(1024, 300, TimeUnit.MILLISECONDS));
        PowerDownloaderMgr mgr = service("pexDownloaderMgr");
        mgr.download(sid, 6, server.url("/big").toString(), new File(tmp.getRoot(), "big").getPath(), "", true);
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        // Waits up to about two seconds for the first progress update from the download.
        for (int i = 0; i < 200 && dialog.getProgress() == 0; i++) Thread.sleep(10);
        assertTrue(String.valueOf(dialog.getProgress()), dialog.getProgress() > 0 && dialog.getProgress() < 100);
        // The positive button cancels the download, and a cancelled download reports '2' like the
        // other failures.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("PowerNet.onDownloadRet(6,'2');", awaitScript("PowerNet.onDownloadRet(6,"));
    }

    @Test
    public void downloadCutOffMidwayAnswersTwo() throws Exception {
        server.enqueue(new MockResponse().setBody(new okio.Buffer().write(new byte[8192]))
                .setSocketPolicy(okhttp3.mockwebserver.SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        PowerDownloaderMgr mgr = service("pexDownloaderMgr");
        mgr.download(sid, 10, server.url("/cut").toString(), new File(tmp.getRoot(), "cut").getPath(), "", false);
        assertEquals("PowerNet.onDownloadRet(10,'2');", awaitScript("PowerNet.onDownloadRet(10,"));
    }

    @Test
    public void uploadSendsFileHeadersAndFieldsThenAnswersTheResponse() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"ok\":\"好\"}"));
        File file = tmp.newFile("up.txt");
        Files.write(file.toPath(), "file data".getBytes(StandardCharsets.UTF_8));
        PowerUploaderMgr mgr = service("pexUploaderMgr");
        // Headers and form fields are passed as JSON object strings. The file goes into a
        // multipart part named uploadFile, with its own name as the filename.
        mgr.upload(sid, 5, server.url("/up").toString(), file.getPath(), "{\"X-Token\":\"t1\"}", "{\"name\":\"张三\"}", "上传", false);
        // After the '1' code, the server's body is passed as a double-quoted JavaScript string
        // with its inner quotes escaped.
        assertEquals("PowerNet.onUploadRet(5,'1',\"{\\\"ok\\\":\\\"好\\\"}\");", awaitScript("PowerNet.onUploadRet(5,"));
        RecordedRequest request = server.takeRequest();
        assertEquals("t1", request.getHeader("X-Token"));
        String body = request.getBody().readUtf8();
        assertTrue(body.contains("name=\"uploadFile\"; filename=\"up.txt\""));
        assertTrue(body.contains("file data"));
        assertTrue(body.contains("name=\"name\"") && body.contains("张三"));
    }

    @Test
    public void uploadToNoServerAnswersTwo() throws Exception {
        String url = server.url("/up").toString();
        server.shutdown();
        PowerUploaderMgr mgr = service("pexUploaderMgr");
        mgr.upload(sid, 6, url, tmp.newFile("x.txt").getPath(), "", "", "", false);
        // With the server gone, the answer is '2' followed by an empty '' body.
        assertEquals("PowerNet.onUploadRet(6,'2','');", awaitScript("PowerNet.onUploadRet(6,"));
    }

    @Test
    public void xhrGetSendsHeadersAndGetDataReturnsTheBodyUntilClosed() throws Exception {
        server.enqueue(new MockResponse().setBody("hello 你好"));
        PowerXmlHttpMgr xhr = service("pexXmlHttpMgr");
        xhr.open(sid, 7, "GET", server.url("/get").toString(), 5000);
        // Headers are set between open and send, as a JSON object string.
        xhr.setHeaders(sid, 7, "{\"X-A\":\"1\"}");
        xhr.send(sid, 7);
        assertEquals("PowerNet.onData(7,1);", awaitScript("PowerNet.onData(7,"));
        assertEquals("hello 你好", xhr.getData(sid, 7));
        RecordedRequest request = server.takeRequest();
        assertEquals("GET", request.getMethod());
        assertEquals("1", request.getHeader("X-A"));
        xhr.close(sid, 7);
        // After close the stored body is gone, and getData answers an empty string.
        assertEquals("", xhr.getData(sid, 7));
    }

    @Test
    public void xhrPostSendsTheFormFields() throws Exception {
        server.enqueue(new MockResponse().setBody("posted"));
        PowerXmlHttpMgr xhr = service("pexXmlHttpMgr");
        xhr.open(sid, 8, "POST", server.url("/post").toString(), 5000);
        // The first argument is left empty here. The key and value that follow are sent as the
        // form body k=v.
        xhr.setPostData(sid, 8, "", "k", "v");
        xhr.send(sid, 8);
        assertEquals("PowerNet.onData(8,1);", awaitScript("PowerNet.onData(8,"));
        assertEquals("posted", xhr.getData(sid, 8));
        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        assertEquals("k=v", request.getBody().readUtf8());
    }

    @Test
    public void xhrToABadAddressAnswersMinusOne() throws Exception {
        PowerXmlHttpMgr xhr = service("pexXmlHttpMgr");
        // A URL that cannot be parsed fails without any request reaching the server and gives -1.
        xhr.open(sid, 9, "GET", "no address", 5000);
        xhr.send(sid, 9);
        assertEquals("PowerNet.onData(9,-1);", awaitScript("PowerNet.onData(9,"));
    }

    @Test
    public void xhrAnsweredWithAnHttpErrorAnswersMinusOne() throws Exception {
        // A 500 response also counts as failure, even though it has a body.
        server.enqueue(new MockResponse().setResponseCode(500).setBody("broken"));
        PowerXmlHttpMgr xhr = service("pexXmlHttpMgr");
        xhr.open(sid, 10, "GET", server.url("/err").toString(), 5000);
        xhr.send(sid, 10);
        assertEquals("PowerNet.onData(10,-1);", awaitScript("PowerNet.onData(10,"));
    }

    @Test
    public void netClientReturnsTheRealStatusAndBody() throws Exception {
        server.enqueue(new MockResponse().setBody("ok"));
        server.enqueue(new MockResponse().setResponseCode(404).setBody("missing"));
        NetClient nc = new NetClient();
        Map<String, String> none = new HashMap<>();
        StringBuffer ok = new StringBuffer();
        // doGet and doPost return the HTTP status. The 200 body is appended to the buffer, but the
        // 404 body is not, and an unreachable server returns -1.
        assertEquals(200, nc.doGet(server.url("/a").toString(), none, 0, ok));
        assertEquals("ok", ok.toString());
        StringBuffer missing = new StringBuffer();
        assertEquals(404, nc.doPost(server.url("/b").toString(), none, none, 0, missing));
        assertEquals("", missing.toString());
        String url = server.url("/c").toString();
        server.shutdown();
        assertEquals(-1, nc.doGet(url, none, 0, new StringBuffer()));
    }
}
