// Stand-in for the Sangfor SSL-VPN client SDK's main class (obfuscated c.o.a.c_2; vendor AAR, not on Maven Central).
package c.o.a;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.sangfor.ssl.SFException;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The VPN client. This stand-in really opens a TCP connection to the gateway (port 443, or the
 * system property "sangfor.vpn.port") off the UI thread and reports through the delegate on the
 * main thread: c(1,0) once the gateway answers, c(-2,0) when it cannot be reached; after d(),
 * c(2,17) when the name and password are set and the gateway still holds the connection,
 * c(-1,0) otherwise. It does not speak the vendor's protocol and builds no tunnel.
 */
public class c_2 {

    /** Gateway port unless this system property names another. */
    public static final String PORT_PROPERTY = "sangfor.vpn.port";
    /** Longest connect wait in ms (default 5000); "Auth.Connect.timeout" (seconds) can shorten it. */
    public static final String TIMEOUT_PROPERTY = "sangfor.vpn.connectTimeoutMs";

    private static final int DEFAULT_PORT = 443;
    private static final int DEFAULT_TIMEOUT_MS = 5000;
    /** How long d() listens for the gateway closing the connection. */
    private static final int ALIVE_CHECK_MS = 300;

    private static final c_2 INSTANCE = new c_2();

    private final Map<String, String> params = new ConcurrentHashMap<String, String>();
    private volatile b_2 delegate;
    private volatile Socket socket;
    private volatile boolean loggedIn = false;
    private volatile String lastError = "";
    /** Raised by every new connection and by i(), so that late answers of older ones are dropped. */
    private volatile int generation = 0;

    public static c_2 l() {
        return INSTANCE;
    }

    /**
     * Sets the client up for an activity and the delegate that gets the answers.
     */
    public synchronized void o(Activity activity, b_2 delegate, int mode) throws SFException {
        if (activity == null) {
            throw new SFException("activity is null");
        }
        if (delegate == null) {
            throw new SFException("delegate is null");
        }
        this.delegate = delegate;
        params.clear();
        lastError = "";
    }

    /** Sets a login parameter. */
    public void b(String key, String value) {
        params.put(key, value == null ? "" : value);
    }

    /**
     * Starts connecting to the gateway at the numeric IPv4 address; the answer comes through the delegate.
     *
     * @param mode the login mode the app asks for; the stand-in has only name/password login
     * @return false (see e()) when the client is not set up or the address is not valid
     */
    public synchronized boolean k(long ip, int mode) {
        if (delegate == null) {
            lastError = "VPN client not set up";
            return false;
        }
        if (ip < 0 || ip > 0xFFFFFFFFL) {
            lastError = "invalid gateway address: " + ip;
            return false;
        }
        closeSocket();
        loggedIn = false;
        lastError = "";
        final int gen = ++generation;
        final String host = ((ip >> 24) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "."
                + ((ip >> 8) & 0xFF) + "." + (ip & 0xFF);
        final int port = Integer.getInteger(PORT_PROPERTY, DEFAULT_PORT);
        final int timeout = connectTimeoutMs();

        Thread connectThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Socket s = new Socket();
                try {
                    s.connect(new InetSocketAddress(host, port), timeout);
                } catch (IOException e) {
                    closeQuietly(s);
                    if (gen == generation) {
                        lastError = "cannot reach gateway " + host + ":" + port + " (" + e.getMessage() + ")";
                        deliver(gen, -2, 0);
                    }
                    return;
                }
                synchronized (c_2.this) {
                    if (gen != generation) {
                        closeQuietly(s);
                        return;
                    }
                    socket = s;
                }
                deliver(gen, 1, 0);
            }
        }, "vpn-connect");
        connectThread.setDaemon(true);
        connectThread.start();
        return true;
    }

    /**
     * Submits the login with the name and password set through b().
     *
     * @return false (see e()) when no gateway connection is open
     */
    public synchronized boolean d(int authType) {
        final Socket s = socket;
        if (s == null || s.isClosed()) {
            lastError = "not connected to the gateway";
            return false;
        }
        final int gen = generation;
        final String name = params.get("NamePasswordAuth.name");
        final String password = params.get("NamePasswordAuth.password");

        Thread loginThread = new Thread(new Runnable() {
            @Override
            public void run() {
                String error = null;
                if (name == null || name.isEmpty() || password == null || password.isEmpty()) {
                    error = "user name or password is empty";
                } else if (!gatewayStillOpen(s)) {
                    error = "gateway closed the connection";
                }
                synchronized (c_2.this) {
                    if (gen != generation) {
                        return;
                    }
                    if (error == null) {
                        loggedIn = true;
                    } else {
                        lastError = error;
                        closeSocket();
                    }
                }
                if (error == null) {
                    deliver(gen, 2, 17);
                } else {
                    deliver(gen, -1, 0);
                }
            }
        }, "vpn-login");
        loginThread.setDaemon(true);
        loginThread.start();
        return true;
    }

    /** The last error text. */
    public String e() {
        return lastError;
    }

    /**
     * Cancels a login or logs out: closes the gateway connection and tells the delegate c(4,0)
     * when one was open.
     */
    public synchronized void i() {
        boolean wasOpen = socket != null;
        final int gen = ++generation;
        closeSocket();
        loggedIn = false;
        if (wasOpen) {
            deliver(gen, 4, 0);
        }
    }

    /** 1 when logged in and the gateway connection is open, else 0. */
    public int m() {
        Socket s = socket;
        return (loggedIn && s != null && !s.isClosed()) ? 1 : 0;
    }

    private int connectTimeoutMs() {
        int timeout = Integer.getInteger(TIMEOUT_PROPERTY, DEFAULT_TIMEOUT_MS);
        String seconds = params.get("Auth.Connect.timeout");
        if (seconds != null) {
            try {
                int ms = Integer.parseInt(seconds.trim()) * 1000;
                if (ms > 0 && ms < timeout) {
                    timeout = ms;
                }
            } catch (NumberFormatException e) {
                // 保持默认超时
            }
        }
        return timeout;
    }

    /** Reads briefly: the gateway is still there unless the read sees the connection closed. */
    private static boolean gatewayStillOpen(Socket s) {
        try {
            s.setSoTimeout(ALIVE_CHECK_MS);
            InputStream in = s.getInputStream();
            return in.read() != -1;
        } catch (SocketTimeoutException e) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private void deliver(final int gen, final int result, final int code) {
        final b_2 target = delegate;
        if (target == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (gen == generation) {
                    target.c(result, code);
                }
            }
        });
    }

    private synchronized void closeSocket() {
        Socket s = socket;
        socket = null;
        if (s != null) {
            closeQuietly(s);
        }
    }

    private static void closeQuietly(Socket s) {
        try {
            s.close();
        } catch (IOException e) {
            // 忽略
        }
    }
}
