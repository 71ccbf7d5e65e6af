/*
 * Tests the pexIM service against a real TCP server socket bound to a random local port, using the
 * packet framing of TcpPack. TcpClient is a shared singleton, so setUp adds a recording listener
 * that turns each event into a "state data" string in a blocking queue. tearDown removes that
 * listener and the service, disconnects the client and closes the server, so no connection leaks
 * into the next test. Events arrive on the client's own thread, so tests read the queue with a
 * five-second poll and wait for WebView scripts by idling the main looper in a loop.
 */
package com.obvaren.base.ui.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obvaren.base.ui.activity.WindowActivity;
import com.obvaren.base.ui.net.TcpPack;

import common.mobile.base.core.tcp.TcpClient;
import common.mobile.base.core.tcp.TcpEventListener;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PowerIMTest {
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private final TcpEventListener recorder = new TcpEventListener() {
        @Override
        public void onTcpEvent(String state, String data) {
            events.add(state + " " + data);
        }
    };
    private ServerSocket server;
    private WindowActivity activity;
    private PowerIM im;

    @Before
    public void setUp() throws Exception {
        server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        // accept waits at most five seconds, so a client that never connects fails the test
        // instead of hanging it.
        server.setSoTimeout(5000);
        activity = PowerMapTest.openRoot();
        im = PowerMapTest.service("pexIM");
        TcpClient.getInstance().addListener(recorder);
    }

    @After
    public void tearDown() throws Exception {
        TcpClient.getInstance().removeListener(recorder);
        TcpClient.getInstance().removeListener(im);
        TcpClient.disconnect();
        server.close();
    }

    /**
     * Builds one packet as the peer expects it: the header carries the body's UTF-8 byte count,
     * not its character count, and is padded with spaces to HEADER_LENGTH and written as ASCII.
     * For {"t":"中文"} the body is 10 characters but 14 bytes (8 ASCII bytes plus 3 for each Chinese
     * character), so the header says 14.
     */
    private static byte[] frame(String body) {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        StringBuilder header = new StringBuilder("[[@#$%]]/1.0/" + b.length + "/");
        while (header.length() < TcpPack.HEADER_LENGTH) {
            header.append(' ');
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(header.toString().getBytes(StandardCharsets.US_ASCII));
        out.writeBytes(b);
        return out.toByteArray();
    }

    private String next() throws InterruptedException {
        return events.poll(5, TimeUnit.SECONDS);
    }

    /** The script PowerIM had the root WebView run, once it contains part (it comes from the client's thread). */
    private String awaitScript(String part) throws InterruptedException {
        // Runs up to 250 rounds of 20 ms, about five seconds. On timeout it returns null, so the
        // caller's assertEquals shows what was expected.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String url = shadowOf(activity.webView).getLastLoadedUrl();
            if (url != null && url.contains(part)) {
                return url;
            }
            Thread.sleep(20);
        }
        return null;
    }

    private Socket connect() throws Exception {
        im.connect(activity.windowIndex, "127.0.0.1", server.getLocalPort());
        Socket peer = server.accept();
        // The listener reports online with host:port once the socket connects.
        assertEquals("online 127.0.0.1:" + server.getLocalPort(), next());
        return peer;
    }

    @Test
    public void connectSendReceiveAndDisconnect() throws Exception {
        Socket peer = connect();
        im.sendPack(activity.windowIndex, "chat", "say", "{\"to\":\"b\"}");
        DataInputStream in = new DataInputStream(peer.getInputStream());
        byte[] header = new byte[TcpPack.HEADER_LENGTH];
        in.readFully(header);
        // The header is read and parsed first to learn how many body bytes follow.
        byte[] body = new byte[TcpPack.parse(new String(header, StandardCharsets.UTF_8)).getBodyLength()];
        in.readFully(body);
        JSONObject sent = new JSONObject(new String(body, StandardCharsets.UTF_8));
        assertEquals("chat", sent.getString("action"));
        assertEquals("say", sent.getString("method"));
        assertEquals("{\"to\":\"b\"}", sent.getString("jsonParam"));

        peer.getOutputStream().write(frame("{\"msg\":\"it's\"}"));
        assertEquals("data {\"msg\":\"it's\"}", next());
        // The single quote in the data is escaped as \' so it stays inside the JavaScript string
        // literal.
        assertEquals("javascript:javascript:PowerIM.onIMEvent('data', '{\"msg\":\"it\\'s\"}');",
                awaitScript("'data'"));

        im.disconnect(activity.windowIndex);
        // After disconnect the peer reads end of stream, and no further event, not even offline,
        // arrives within 300 ms.
        assertEquals(-1, in.read());
        assertNull(events.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test
    public void packetsAreFramedByByteLengthAcrossAndWithinReads() throws Exception {
        OutputStream out = connect().getOutputStream();
        byte[] a = frame("{\"t\":\"中文\"}");
        byte[] b = frame("{\"n\":2}");
        // These ten bytes end inside the header, and the pause lets the client read them alone, so
        // it must hold a partial header until the rest arrives. The next write carries the end of
        // one packet and a whole second packet, which must come out as two separate events.
        out.write(a, 0, 10);
        out.flush();
        Thread.sleep(100);
        ByteArrayOutputStream rest = new ByteArrayOutputStream();
        rest.write(a, 10, a.length - 10);
        rest.writeBytes(b);
        out.write(rest.toByteArray());
        assertEquals("data {\"t\":\"中文\"}", next());
        assertEquals("data {\"n\":2}", next());
    }

    @Test
    public void refusedClosedOrUnframedConnectionsGoOffline() throws Exception {
        int port = server.getLocalPort();
        Socket peer = connect();
        // A peer that closes, a peer that sends bytes without a valid header, and a refused
        // connection each produce offline. Sending while disconnected produces no event at all.
        peer.close();
        assertEquals("offline 127.0.0.1:" + port, next());

        connect().getOutputStream().write("not a TcpPack header at all".getBytes(StandardCharsets.UTF_8));
        assertEquals("offline 127.0.0.1:" + port, next());

        server.close();
        TcpClient.connect("127.0.0.1", port);
        assertEquals("offline 127.0.0.1:" + port, next());
        TcpClient.getInstance().send(new TcpPack());
        assertTrue(events.isEmpty());
    }
}
