/*
 * Test fixture shared by the SBK tests. It holds canned card data and replies, the preferences
 * file where sign numbers are kept, and the launching intent. Its MockWebServer stands for both
 * the htds service and the card SDK pages. start binds the server to the port in htds.url and
 * points biap.url at its /essc/ path, so the sign call and page loads arrive as requests on one
 * server in order. await lets a test wait for work that completes from network threads.
 */
package com.landatra.hnrenshe.DZSBK;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.landatra.hnrenshe.Constants;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** One server on this machine for the htds service (htds.url) and the card SDK's pages (biap.url). */
public final class SbkServer {
    /**
     * Card number used as the preferences key and expected in request bodies.
     */
    public static final String ID = "430101199001011234";
    /**
     * Sign reply with code 0; its data is the query string the tests expect on SDK page paths.
     */
    public static final String SIGNED = "{\"code\":\"0\",\"data\":\"q=1\"}";
    /**
     * SDK issue result, actionType 001. Its signSeq, signNo and aab301 are what the SBK002 save
     * bodies are expected to carry.
     */
    public static final String ISSUED = "{\"actionType\":\"001\",\"signSeq\":\"S1\",\"busiSeq\":\"S1\",\"signNo\":\"N9\","
            + "\"signLevel\":\"3\",\"validDate\":\"20300101\",\"aab301\":\"430100\",\"signDate\":\"20240101\"}";

    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("UserSigNo", Context.MODE_PRIVATE);
    }

    /**
     * Every launch uses the same holder, card number, phone and starting sign number N0, plus the
     * given command.
     */
    public static Intent card(Class<?> screen, String command) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("Name", "张三")
                .putExtra("NameCard", ID).putExtra("signNo", "N0").putExtra("command", command)
                .putExtra("phone", "13800000000");
    }

    /** Constants.HTDS_URL is read once per sandbox: set htds.url only if unset, then listen on its port. */
    public static MockWebServer start(String... bodies) throws IOException {
        if (System.getProperty("htds.url") == null) {
            // Port 0 lets the operating system pick a free port. The socket closes at the end of
            // the try block so MockWebServer can bind that port.
            try (ServerSocket free = new ServerSocket(0)) {
                System.setProperty("htds.url", "http://127.0.0.1:" + free.getLocalPort() + "/htds/openapi/service");
            }
        }
        MockWebServer server = new MockWebServer();
        for (String body : bodies) {
            server.enqueue(new MockResponse().setBody(body));
        }
        // The port comes from the constant rather than the property. For example, if HTDS_URL was
        // loaded while the property held port 5123, every later start listens on 5123.
        server.start(InetAddress.getByName("127.0.0.1"), HttpUrl.get(Constants.HTDS_URL).port());
        // Page loads by the SDK then reach this server as paths such as /essc/qrCode?q=1.
        System.setProperty("biap.url", server.url("/essc/").toString());
        return server;
    }

    /** Runs the main looper until done holds (network callbacks arrive from other threads). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // 500 rounds with a 10 ms sleep give roughly five seconds, plus idle time, before the test
        // fails.
        for (int i = 0; i < 500; i++) {
            // Idles first so callbacks posted to the main thread run before the condition is
            // checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    public static void awaitRequests(MockWebServer server, int count) throws InterruptedException {
        // getRequestCount counts every request over the server's whole life, so count is a total,
        // not a number of new requests.
        await(() -> server.getRequestCount() >= count);
    }

    /** The next request's JSON body ({cmd, data}). */
    public static JSONObject json(RecordedRequest request) throws Exception {
        return new JSONObject(request.getBody().readUtf8());
    }
}
