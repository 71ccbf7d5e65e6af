/*
 * Checks the "pexVpn" login and logout against a local ServerSocket used as the gateway. The
 * socket's port goes into a system property before the root window and its service are created.
 * Replies reach the page as PowerVpn.onReturn scripts loaded into the root WebView, and answer
 * polls for them with a time limit. Success, cancel by logout, an unreachable gateway and an empty
 * password each give their own code and message.
 */
package com.obvaren.base.ui.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.obvaren.base.ui.activity.WindowActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class PowerVpnTest {

    private WindowActivity a;
    private PowerVpn vpn;

    private void start(int port) {
        // Set before start builds the window and fetches the service; tearDown clears it so that
        // later tests don't inherit it.
        System.setProperty("sangfor.vpn.port", String.valueOf(port));
        a = PowerWidgetOneTest.root(new Intent());
        vpn = (PowerVpn) PowerWidgetOneTest.service(a, "pexVpn");
    }

    /** Idles the main looper until the root WebView is told to run a PowerVpn answer other than last. */
    private String answer(String last) throws InterruptedException {
        // Polls every 20 ms for up to 10 s and idles the main looper each round so posted scripts
        // get loaded; null means no new reply came.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            String url = shadowOf(a.webView).getLastLoadedUrl();
            // Comparing with last skips the previous reply, which is still the last loaded URL,
            // e.g. when waiting for the logout reply after the login one.
            if (url != null && url.contains("PowerVpn.onReturn(") && !url.equals(last)) {
                return url;
            }
            Thread.sleep(20);
        }
        return null;
    }

    @After
    public void tearDown() {
        System.clearProperty("sangfor.vpn.port");
    }

    @Test
    public void loginReachesTheGatewayThenLogoutCancels() throws Exception {
        try (ServerSocket gateway = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            start(gateway.getLocalPort());
            vpn.login(a.windowIndex, "127.0.0.1", 1, "user", "secret");
            String ok = answer(null);
            assertEquals("javascript:javascript:PowerVpn.onReturn(1,\"VPN登录成功\");", ok);
            vpn.logout(a.windowIndex);
            assertEquals("javascript:javascript:PowerVpn.onReturn(0,\"VPN 登录取消\");", answer(ok));
        }
    }

    @Test
    public void loginFailsWhenTheGatewayCannotBeReached() throws Exception {
        // Binding and then closing gives a free port with nothing listening on it, so the
        // connection is refused.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        int port = closed.getLocalPort();
        closed.close();
        start(port);
        vpn.login(a.windowIndex, "127.0.0.1", 1, "user", "secret");
        String url = answer(null);
        assertTrue(url, url.startsWith("javascript:javascript:PowerVpn.onReturn(0,\"VPN 初始化失败，错误信息:cannot reach gateway 127.0.0.1:" + port));
    }

    @Test
    public void emptyPasswordFailsAuthAndLogoutWithoutLoginSaysNothing() throws Exception {
        try (ServerSocket gateway = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            start(gateway.getLocalPort());
            // Logout comes before any login; because answer(null) returns the first onReturn it
            // sees, the auth-failure match proves that this logout sent none.
            vpn.logout(a.windowIndex);
            vpn.login(a.windowIndex, "127.0.0.1", 1, "user", "");
            assertEquals("javascript:javascript:PowerVpn.onReturn(0,\"VPN认证失败:user name or password is empty\");",
                    answer(null));
        }
    }
}
