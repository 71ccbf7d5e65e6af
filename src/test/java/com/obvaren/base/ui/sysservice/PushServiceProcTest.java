/*
 * Robolectric tests of the push path. PushService either logs in over TCP to a local ServerSocket
 * or polls an HTTP endpoint served by MockWebServer, and PushServiceProc turns each pushed message
 * into a notification whose tap intent the tests inspect. LocalPushService points chosen string
 * resources (port, URL, sleep) at the test's servers through a static map that setUp clears; setUp
 * also stores the device id that appears in the login and poll bodies. Notifications arrive from
 * other threads, so the tests poll for them. tearDown detaches the proc from the TcpClient
 * singleton and disconnects it, so the next test starts with no connection.
 */
package com.obvaren.base.ui.sysservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obvaren.base.PowerApplication;
import com.obvaren.base.R;
import com.obvaren.base.ui.activity.WindowActivity;
import com.obvaren.base.ui.net.TcpPack;
import com.obvaren.base.ui.service.PowerStorage;

import common.mobile.base.core.activity.EntryActivity;
import common.mobile.base.core.tcp.TcpClient;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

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

@RunWith(RobolectricTestRunner.class)
public class PushServiceProcTest {

    /** PushService whose settings (string resources) named in SETTINGS read as the test's servers. */
    public static class LocalPushService extends PushService {
        /**
         * Keys are string resource ids. The map is static, so PushServiceTest fills it too, and
         * each user must clear it first.
         */
        static final Map<Integer, String> SETTINGS = new HashMap<>();
        private Resources resources;

        @Override
        public Resources getResources() {
            // The wrapper is built once per service and reuses the real assets, metrics and
            // configuration.
            final Resources base = super.getResources();
            if (resources == null) {
                resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        // An id missing from the map falls back to the real resource, so a test
                        // overrides only what it names. Only getString(int) is redirected.
                        return SETTINGS.containsKey(id) ? SETTINGS.get(id) : base.getString(id);
                    }
                };
            }
            return resources;
        }
    }

    private final PowerApplication app = PowerApplication.getInstance();
    private PushService service;

    @Before
    public void setUp() {
        LocalPushService.SETTINGS.clear();
        // "dev-1" becomes the imei in the trigger and poll bodies and the suffix of the login
        // userCode ("hnrenshe-dev-1").
        PowerStorage storage = (PowerStorage) app.getServiceManager().getService("pexStorage");
        storage.setPrefString(app, "USER_DEVICE_ID", "dev-1");
    }

    @After
    public void tearDown() {
        // The service field stays null in tests that fail before building a service, hence the
        // guard.
        if (service != null && service.mPushServiceProc != null) {
            TcpClient.getInstance().removeListener(service.mPushServiceProc);
        }
        TcpClient.disconnect();
    }

    /**
     * Polls up to 250 times, 20 ms apart (about 5 s in all), and returns null if nothing is
     * posted. The tests pass the message's notifytype as the id, e.g. notifytype "7" is looked up
     * as id 7.
     */
    static Notification awaitNotification(int id) throws InterruptedException {
        NotificationManager nm = PowerApplication.getInstance().getSystemService(NotificationManager.class);
        for (int i = 0; i < 250; i++) {
            Notification n = shadowOf(nm).getNotification(id);
            if (n != null) {
                return n;
            }
            Thread.sleep(20);
        }
        return null;
    }

    private String text(Notification n, int viewId) {
        // The RemoteViews are inflated into a throwaway FrameLayout parent so their TextViews can
        // be read.
        View v = n.contentView.apply(app, new FrameLayout(app));
        return ((TextView) v.findViewById(viewId)).getText().toString();
    }

    private static Intent tapped(Notification n) {
        // Returns the intent wrapped by the notification's PendingIntent, which is what a tap
        // would send.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    /**
     * Reads a fixed-length header and takes the body length from it through TcpPack.parse. It then
     * reads exactly that many bytes as a JSON body. readFully blocks until the bytes arrive, or
     * throws if the peer closes first.
     */
    private static JSONObject readPack(DataInputStream in) throws Exception {
        byte[] header = new byte[TcpPack.HEADER_LENGTH];
        in.readFully(header);
        byte[] body = new byte[TcpPack.parse(new String(header, StandardCharsets.UTF_8)).getBodyLength()];
        in.readFully(body);
        return new JSONObject(new String(body, StandardCharsets.UTF_8));
    }

    /**
     * Builds a server-to-client packet: the header text carries the body length in UTF-8 bytes,
     * not characters, and is space-padded to HEADER_LENGTH. For example, body "{}" gives
     * "[[@#$%]]/1.0/2/" followed by spaces.
     */
    private static byte[] frame(String body) {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        StringBuilder header = new StringBuilder("[[@#$%]]/1.0/" + b.length + "/");
        while (header.length() < TcpPack.HEADER_LENGTH) {
            header.append(' ');
        }
        byte[] out = new byte[TcpPack.HEADER_LENGTH + b.length];
        // The padded header is ASCII, so its byte count equals its length and exactly
        // HEADER_LENGTH bytes are copied.
        System.arraycopy(header.toString().getBytes(StandardCharsets.US_ASCII), 0, out, 0, TcpPack.HEADER_LENGTH);
        System.arraycopy(b, 0, out, TcpPack.HEADER_LENGTH, b.length);
        return out;
    }

    @Test
    public void logsInOverTcpAndShowsEachPushedMessage() throws Exception {
        // push_ip must already be loopback, so only the port needs redirecting.
        assertEquals("127.0.0.1", app.getString(R.string.push_ip));
        // Port 0 lets the OS pick a free port. The accept timeout makes a missing connection fail
        // after 5 s instead of hanging.
        try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            server.setSoTimeout(5000);
            LocalPushService.SETTINGS.put(R.string.push_port, String.valueOf(server.getLocalPort()));
            // The start command makes the service open its TCP connection to the redirected port.
            service = Robolectric.buildService(LocalPushService.class).create().startCommand(0, 1).get();
            Socket peer = server.accept();
            DataInputStream in = new DataInputStream(peer.getInputStream());
            // The login packet must arrive first and the triggerPush request second; each is read
            // in that order.
            JSONObject login = readPack(in);
            assertEquals("login", login.getString("action"));
            assertEquals("{\"userCode\":\"hnrenshe-dev-1\"}", login.getString("jsonParam"));
            JSONObject trigger = readPack(in);
            assertEquals("pushService", trigger.getString("action"));
            assertEquals("triggerPush", trigger.getString("method"));
            assertEquals("{\"appcode\":\"hnrenshe\",\"imei\":\"dev-1\"}", trigger.getString("jsonParam"));

            OutputStream out = peer.getOutputStream();
            // msgparam is a JSON string nested inside the message JSON, hence the doubled
            // escaping. Its title and message are multi-byte in UTF-8, which frame counts
            // correctly.
            out.write(frame("{\"msgtitle\":\"社保卡\",\"msg\":\"已制卡\",\"notifytype\":\"7\","
                    + "\"msgparam\":\"{\\\"cmd\\\":\\\"BROWSE_WEB\\\",\\\"param\\\":\\\"https://127.0.0.1/card\\\"}\"}"));
            // The message's notifytype "7" is the id the notification is expected under.
            Notification n = awaitNotification(7);
            assertNotNull(n);
            assertEquals(R.layout.powerapp_notifybar, n.contentView.getLayoutId());
            assertEquals("社保卡", text(n, R.id.textViewTitle));
            assertEquals("已制卡", text(n, R.id.textViewInfo));
            assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
            // A BROWSE_WEB command with an https URL makes the tap open that URL with ACTION_VIEW.
            Intent browse = tapped(n);
            assertEquals(Intent.ACTION_VIEW, browse.getAction());
            assertEquals(Uri.parse("https://127.0.0.1/card"), browse.getData());
        }
    }

    @Test
    public void tappingAMessageWithoutAWebPageHandsItsParamToTheRootPage() throws Exception {
        // No start command, so no connection is made; the proc is fed a "data" event directly.
        service = Robolectric.buildService(PushService.class).create().get();
        new PushServiceProc(service).onTcpEvent("data",
                "{\"msgtitle\":\"t\",\"msg\":\"m\",\"notifytype\":\"3\",\"msgparam\":\"{\\\"cmd\\\":\\\"OPEN_WIN\\\"}\"}");
        Intent tap = tapped(awaitNotification(3));
        // A command other than BROWSE_WEB sends the tap to EntryActivity.
        assertEquals(EntryActivity.class.getName(), tap.getComponent().getClassName());

        // Follows the tap chain: EntryActivity starts WindowActivity, and idling lets the queued
        // script load into its web view.
        EntryActivity entry = Robolectric.buildActivity(EntryActivity.class, tap).create().get();
        Intent window = shadowOf(entry).getNextStartedActivity();
        WindowActivity root = Robolectric.buildActivity(WindowActivity.class, window).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The message's msgparam reaches the page as the argument of onShellCommand.
        assertEquals("javascript:javascript:window._PowerWindow.onShellCommand('{\\\"cmd\\\":\\\"OPEN_WIN\\\"}')",
                shadowOf(root.webView).getLastLoadedUrl());

        // a later plain start of the app runs no old command
        Robolectric.buildActivity(EntryActivity.class).create();
        root = Robolectric.buildActivity(WindowActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // String.valueOf turns a null last URL into "null", so the check also passes when nothing
        // was loaded.
        assertFalse(String.valueOf(shadowOf(root.webView).getLastLoadedUrl()).contains("onShellCommand"));
    }

    @Test
    public void onlyABrowseWebParamWithAnHttpUrlOpensTheBrowser() throws Exception {
        service = Robolectric.buildService(PushService.class).create().get();
        PushServiceProc proc = new PushServiceProc(service);
        // Four params: empty, not JSON, BROWSE_WEB with a file URL, and a lowercase command with
        // an uppercase HTTP scheme. They are sent with notifytypes 20 to 23.
        String[] params = {"", "not json", "{\\\"cmd\\\":\\\"BROWSE_WEB\\\",\\\"param\\\":\\\"file:///sdcard/a.html\\\"}",
                "{\\\"cmd\\\":\\\"browse_web\\\",\\\"param\\\":\\\"HTTP://127.0.0.1/a\\\"}"};
        for (int i = 0; i < params.length; i++) {
            proc.onTcpEvent("data", "{\"msgtitle\":\"t\",\"msg\":\"m\",\"notifytype\":\"" + (20 + i)
                    + "\",\"msgparam\":\"" + params[i] + "\"}");
        }
        // The first three must fall back to EntryActivity. The extra is expected to hold the param
        // with its JSON escaping removed; "" and "not json" are unchanged by replace.
        for (int i = 0; i < 3; i++) {
            Intent tap = tapped(awaitNotification(20 + i));
            assertEquals(EntryActivity.class.getName(), tap.getComponent().getClassName());
            assertEquals(params[i].replace("\\", ""), tap.getStringExtra("POWER_NOTIFY_MESSAGE_PARAM"));
        }
        // The fourth opens the browser, so the command and the scheme are matched regardless of
        // case. The param is still attached as an extra.
        Intent browse = tapped(awaitNotification(23));
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("{\"cmd\":\"browse_web\",\"param\":\"HTTP://127.0.0.1/a\"}",
                browse.getStringExtra("POWER_NOTIFY_MESSAGE_PARAM"));
    }

    @Test
    public void pollSkipsFailedRepliesAndNotifiesEachMessageWithTheCountSummary() throws Exception {
        // The configured poll URL must already be on loopback before it is replaced with the mock
        // server's URL.
        assertEquals("127.0.0.1", Uri.parse(app.getString(R.string.push_url)).getHost());
        MockWebServer server = new MockWebServer();
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        try {
            // Three replies in order: not JSON, retCode "0", then retCode "1" with two messages.
            // The test expects only the last reply to produce notifications.
            server.enqueue(new MockResponse().setBody("not json"));
            server.enqueue(new MockResponse().setBody(
                    "{\"retCode\":\"0\",\"data\":{\"delay\":3600,\"msglist\":[{\"msgtitle\":\"x\",\"notifytype\":\"9\"}]}}"));
            server.enqueue(new MockResponse().setBody("{\"retCode\":\"1\",\"data\":{\"delay\":3600,\"msglist\":["
                    + "{\"msgtitle\":\"办事\",\"msg\":\"one\",\"notifytype\":\"4\",\"typename\":\"待办\",\"jsq\":3},"
                    + "{\"msgtitle\":\"通知\",\"msg\":\"已办结\",\"notifytype\":\"5\",\"jsq\":1}]}}"));
            LocalPushService.SETTINGS.put(R.string.push_url, server.url("/pushService/pullNotify").toString());
            // A sleep of "0" lets the service retry straight after a failed reply, so all three
            // requests happen within the test.
            LocalPushService.SETTINGS.put(R.string.default_sleep, "0");
            // the service's start runs the poll; after the last reply it waits the reply's delay (an hour)
            service = Robolectric.buildService(LocalPushService.class).create().startCommand(0, 1).get();

            Notification summary = awaitNotification(4);
            assertNotNull(summary);
            assertEquals("办事", text(summary, R.id.textViewTitle));
            // The summary joins the message's jsq count and typename: jsq 3 with typename 待办 gives
            // "您收到了(3)条待办消息". The message without a typename shows its msg instead.
            assertEquals("您收到了(3)条待办消息", text(summary, R.id.textViewInfo));
            assertEquals("已办结", text(awaitNotification(5), R.id.textViewInfo));
            NotificationManager nm = app.getSystemService(NotificationManager.class);
            // Exactly two notifications, so the retCode "0" reply's message "x" was not shown.
            assertEquals(2, shadowOf(nm).size());
            // takeRequest blocks until each of the three requests has been recorded.
            for (int i = 0; i < 3; i++) {
                RecordedRequest request = server.takeRequest();
                // The first 28 characters cover the method and path ("POST " plus the 23-character
                // path), ignoring the rest of the request line.
                assertEquals("POST /pushService/pullNotify", request.getRequestLine().substring(0, 28));
                assertEquals("PowerApp Mobile", request.getHeader("User-Agent"));
                String body = request.getBody().readUtf8();
                // The body is form-encoded. It is passed as the failure message so a mismatch
                // shows what was sent.
                assertTrue(body, body.contains("appcode=hnrenshe") && body.contains("imei=dev-1"));
            }
        } finally {
            // Shuts the server down even when an assertion fails, freeing its port and thread.
            server.shutdown();
        }
    }
}
