/*
 * Robolectric tests of PushService's lifecycle: who starts it, that a repeated start command
 * reuses the one TCP connection, and that destroying PushService or PushServiceKeeper asks for
 * PushService to be started again. assertRestartsPushService is shared with PushReceiversTest. It
 * pops the next started service and checks that the manifest resolves the service's package-scoped
 * action to PushService. tearDown works like PushServiceProcTest's, so the TcpClient singleton is
 * left with no listener and no connection.
 */
package com.obvaren.base.ui.sysservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.obvaren.base.PowerApplication;
import com.obvaren.base.R;

import common.mobile.base.core.activity.EntryActivity;
import common.mobile.base.core.tcp.TcpClient;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
    private final PowerApplication app = PowerApplication.getInstance();
    private PushService service;

    @After
    public void tearDown() {
        if (service != null && service.mPushServiceProc != null) {
            TcpClient.getInstance().removeListener(service.mPushServiceProc);
        }
        TcpClient.disconnect();
    }

    /** The restart intent was started and the manifest resolves it to PushService. */
    static void assertRestartsPushService(PowerApplication app) {
        // getNextStartedService removes the intent from the shadow's queue, so each call checks a
        // different start.
        Intent restart = shadowOf(app).getNextStartedService();
        // The restart names an action, not a class. The action is the package name plus
        // ".PushService", limited to this package.
        assertEquals(app.getPackageName() + ".PushService", restart.getAction());
        assertEquals(app.getPackageName(), restart.getPackage());
        // resolveService confirms the manifest maps that action to PushService.
        assertEquals(PushService.class.getName(),
                app.getPackageManager().resolveService(restart, 0).serviceInfo.name);
    }

    @Test
    public void theAppsStartStartsPushServiceAndItsKeeperInAProcessOfTheirOwn() throws Exception {
        // Creating EntryActivity starts PushService first and then its keeper, in that order.
        Robolectric.buildActivity(EntryActivity.class).create();
        assertEquals(PushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(PushServiceKeeper.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        PackageManager pm = app.getPackageManager();
        // Both services are expected to share one process that differs from the main app process.
        String push = pm.getServiceInfo(new ComponentName(app, PushService.class), 0).processName;
        assertNotEquals(app.getApplicationInfo().processName, push);
        assertEquals(push, pm.getServiceInfo(new ComponentName(app, PushServiceKeeper.class), 0).processName);
    }

    @Test
    public void anotherStartCommandKeepsTheOneConnection() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            server.setSoTimeout(5000);
            // The static settings may still hold entries left by another test class, so they are
            // cleared first.
            PushServiceProcTest.LocalPushService.SETTINGS.clear();
            PushServiceProcTest.LocalPushService.SETTINGS.put(R.string.push_port, String.valueOf(server.getLocalPort()));
            ServiceController<PushServiceProcTest.LocalPushService> controller =
                    Robolectric.buildService(PushServiceProcTest.LocalPushService.class).create().startCommand(0, 1);
            service = controller.get();
            PushServiceProc proc = service.mPushServiceProc;
            // Takes the connection made by the first start command; the socket is left open for
            // the test's duration.
            server.accept();
            // A second start command, with startId 2, to the same service instance.
            controller.startCommand(0, 2);
            // The same proc object must remain, so no second client is created.
            assertSame(proc, service.mPushServiceProc);
            // 300 ms without a new connection counts as no reconnect. The expected
            // SocketTimeoutException ends the check.
            server.setSoTimeout(300);
            try {
                server.accept();
                fail("a second connection");
            } catch (SocketTimeoutException expected) {
            }
        }
    }

    @Test
    public void destroyedPushServiceOrKeeperRestartsPushServiceThroughItsDeclaredAction() {
        // Destroying the service without a start command is enough to trigger the restart request.
        Robolectric.buildService(PushService.class).create().destroy();
        assertRestartsPushService(app);
        // The keeper is started before being destroyed, and its destroy must request the same
        // PushService restart.
        Robolectric.buildService(PushServiceKeeper.class).create().startCommand(0, 1).destroy();
        assertRestartsPushService(app);
    }
}
