/*
 * Keeps one current socket in the singleton: connect replaces it and starts a reader thread that
 * connects, publishes the output stream, then reads header and body frames and fires each body as
 * a data event. The socket and output stream are shared between that thread and callers and
 * guarded by the instance lock. Each reader thread compares its own socket with the current one,
 * so a socket dropped by disconnect or a newer connect never becomes the send target and never
 * reports going offline. Listeners receive online, data and offline events.
 */
package common.mobile.base.core.tcp;

import com.platform.app.core.util.LogUtil;

import com.obvaren.base.ui.net.TcpPack;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's one TCP connection (push channel and PowerIM share it). Packets go out as
 * TcpPack.toBytes(); incoming ones are a TcpPack.HEADER_LENGTH header read back with TcpPack.parse,
 * then bodyLength bytes of UTF-8 JSON. Listeners are called on the connection's own thread.
 */
public class TcpClient {
    private static final String TAG = "TcpClient";
    private static final TcpClient instance = new TcpClient();

    /**
     * Copy-on-write, so fire iterates a snapshot: a listener added or removed during an event does
     * not disturb the loop.
     */
    private final List<TcpEventListener> listeners = new CopyOnWriteArrayList<TcpEventListener>();
    /**
     * The current socket; a reader thread whose socket no longer equals this one treats itself as
     * dropped.
     */
    private Socket socket;
    /**
     * Set only after the connection succeeded and is still current; null means send drops the
     * packet.
     */
    private OutputStream out;

    public static TcpClient getInstance() {
        return instance;
    }

    public void addListener(TcpEventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(TcpEventListener listener) {
        listeners.remove(listener);
    }

    /** Drops any current connection and connects in the background. */
    public static void connect(final String host, final int port) {
        // Closing the old socket makes its blocked read fail, so its thread ends without an
        // offline event.
        disconnect();
        final Socket s = new Socket();
        synchronized (instance) {
            // Recorded before the thread starts, so a disconnect during the connect already sees
            // and closes this socket.
            instance.socket = s;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                instance.read(s, host, port);
            }
        }, TAG).start();
    }

    public static void disconnect() {
        Socket s;
        synchronized (instance) {
            s = instance.socket;
            instance.socket = null;
            instance.out = null;
        }
        close(s);
    }

    /**
     * Synchronized so packets from several threads never interleave and out cannot be cleared
     * midway; a failed write is only logged and does not end the connection.
     */
    public synchronized void send(TcpPack pack) {
        if (out == null) {
            LogUtil.error(TAG, "not connected, pack dropped: " + pack.getAction());
            return;
        }
        try {
            out.write(pack.toBytes());
            out.flush();
        } catch (IOException e) {
            LogUtil.error(TAG, "send failed: " + e.getMessage());
        }
    }

    private void read(Socket s, String host, int port) {
        try {
            // Connects with no timeout of its own, so this blocks until the system gives up or the
            // socket is closed.
            s.connect(new InetSocketAddress(host, port));
            InputStream in = s.getInputStream();
            synchronized (this) {
                // The socket was replaced while connecting, so it must not become the send target;
                // the code below closes it without an offline event.
                if (socket != s) {
                    return;
                }
                out = s.getOutputStream();
            }
            fire("online", host + ":" + port);
            // One header buffer is reused for every frame.
            byte[] header = new byte[TcpPack.HEADER_LENGTH];
            while (readFully(in, header)) {
                TcpPack pack = TcpPack.parse(new String(header, "utf-8"));
                if (pack == null) {
                    LogUtil.error(TAG, "bad header: " + new String(header, "utf-8"));
                    break;
                }
                // A length of 0 gives an empty body that readFully fills at once; a negative
                // length throws, which ends the connection like any read error.
                byte[] body = new byte[pack.getBodyLength()];
                if (!readFully(in, body)) {
                    break;
                }
                // The body is decoded as UTF-8 and handed to listeners on this thread, so a slow
                // listener delays reading the next frame.
                fire("data", new String(body, "utf-8"));
            }
        } catch (Exception e) {
            LogUtil.error(TAG, host + ":" + port + " " + e);
        }
        boolean current;
        synchronized (this) {
            // Only the thread whose socket is still current clears the shared state; a replaced
            // thread must not clear the newer connection's fields.
            current = socket == s;
            if (current) {
                socket = null;
                out = null;
            }
        }
        close(s);
        // a connection dropped by disconnect() or a newer connect() is not reported
        if (current) {
            fire("offline", host + ":" + port);
        }
    }

    private void fire(String state, String data) {
        // the push channel and PowerIM share the connection: one failing listener stops neither
        for (TcpEventListener listener : listeners) {
            try {
                listener.onTcpEvent(state, data);
            } catch (RuntimeException e) {
                LogUtil.error(TAG, "listener failed on " + state + ": " + e);
            }
        }
    }

    /**
     * Loops because read may return fewer bytes than asked, e.g. 4 then 6 bytes for a 10-byte
     * buffer; end of stream before the buffer is full returns false and the partial bytes are
     * dropped.
     */
    private static boolean readFully(InputStream in, byte[] buf) throws IOException {
        int got = 0;
        while (got < buf.length) {
            int n = in.read(buf, got, buf.length - got);
            if (n < 0) {
                return false;
            }
            got += n;
        }
        return true;
    }

    private static void close(Socket s) {
        // disconnect passes null when there was no connection.
        if (s == null) {
            return;
        }
        try {
            s.close();
        } catch (IOException e) {
            LogUtil.error(TAG, "close: " + e.getMessage());
        }
    }
}
