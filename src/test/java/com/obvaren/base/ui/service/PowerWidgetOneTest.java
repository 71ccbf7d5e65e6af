/*
 * Exercises the "pexWidgetOne" device-helper service on a root WindowActivity. It checks the
 * intents the service starts for dialling, links, settings, SMS, app install, reboot and exit, and
 * the values it returns for platform, paths, device id, push state, proxy, and emulator and root
 * checks. The static root and service helpers are also used by the VPN test: they give a started,
 * idle window and the page-side object registered under an id. Each test calls start first, and
 * tearDown resets the proxy properties and AppConfig.mode that some tests change.
 */
package com.obvaren.base.ui.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import com.obvaren.base.PowerApplication;
import com.obvaren.base.R;
import com.obvaren.base.ui.activity.WindowActivity;

import core.shell.app.AppConfig;
import sdk.core.base.config.PathConfig;
import sdk.core.base.module.system.emulator.EmulatorDetector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.security.Permission;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PowerWidgetOneTest {

    /** The root window, started and idle. */
    static WindowActivity root(Intent intent) {
        // setup runs the activity through create, start and resume, and idling afterwards lets
        // work the window posted while starting run before the test looks.
        WindowActivity a = Robolectric.buildActivity(WindowActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** The service object the page reaches under id on the root window's WebView. */
    static Object service(WindowActivity a, String id) {
        // Reads the object registered as a JavaScript interface, which is the same instance that
        // page scripts call.
        return shadowOf(a.webView).getJavascriptInterface(id);
    }

    private WindowActivity a;
    private PowerWidgetOne w;
    private int sid;

    private void start() {
        a = root(new Intent());
        w = (PowerWidgetOne) service(a, "pexWidgetOne");
        // The root window's index is passed as the sid on every service call.
        sid = a.windowIndex;
    }

    private Intent next() {
        // Each call returns the oldest started intent not yet read, or null once none are left, so
        // the tests check the intents in the order they were started.
        return shadowOf(a).getNextStartedActivity();
    }

    @After
    public void tearDown() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        AppConfig.mode = 0;
    }

    @Test
    public void platformDialOpenUrlSettingsAndSms() {
        start();
        assertEquals("1", w.getPlatform(sid));
        w.dial(sid, "10086");
        Intent i = next();
        assertEquals(Intent.ACTION_DIAL, i.getAction());
        assertEquals("tel:10086", i.getDataString());
        w.openUrl(sid, "http://127.0.0.1/x");
        i = next();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("http://127.0.0.1/x", i.getDataString());
        assertEquals("1", w.openSysSetting(sid));
        assertEquals(Settings.ACTION_SETTINGS, next().getAction());
        w.sendSms(sid, "10086", "hi");
        i = next();
        assertEquals(Intent.ACTION_SENDTO, i.getAction());
        assertEquals("smsto:10086", i.getDataString());
        assertEquals("hi", i.getStringExtra("sms_body"));
        // With an empty number, the SMS falls back to a plain ACTION_VIEW of the mms-sms type, and
        // the body is kept.
        w.sendSms(sid, "", "hello");
        i = next();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("vnd.android-dir/mms-sms", i.getType());
        assertEquals("hello", i.getStringExtra("sms_body"));
    }

    @Test
    public void exitFinishesEveryKnownWindowThenQuits() {
        start();
        // A second window with its own winid, so that exit has two windows to finish.
        WindowActivity second = root(new Intent().putExtra("winid", "w2"));
        SecurityManager old = System.getSecurityManager();
        // System.exit is turned into a SecurityException so the test JVM keeps running, and
        // checkPermission allows everything else so that installing this manager does not fail.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        String exit = null;
        try {
            w.exit(sid);
        } catch (SecurityException e) {
            exit = e.getMessage();
        } finally {
            // Restored in finally so that a failed assertion cannot leave exit blocked for later
            // tests.
            System.setSecurityManager(old);
        }
        assertEquals("exit 0", exit);
        // Both windows are finishing even though exit threw, so exit was reached only after both
        // had been finished.
        assertTrue(a.isFinishing());
        assertTrue(second.isFinishing());
    }

    @Test
    public void appBasePathFollowsModeAndBasePathIsStorage() {
        start();
        // In the default mode 0 the app base path is empty; mode 1 gives files/app plus a trailing
        // separator and creates that directory.
        assertEquals("", w.getAppBasePath(sid));
        AppConfig.mode = 1;
        String path = w.getAppBasePath(sid);
        assertEquals(new File(a.getFilesDir(), "app").getAbsolutePath() + File.separator, path);
        assertTrue(new File(path).isDirectory());
        assertEquals(PathConfig.basePath, w.getBasePath(sid, "any"));
        assertTrue(PathConfig.basePath.endsWith(File.separator));
    }

    @Test
    public void deviceIdIsStoredElsePhoneIdElseUuid() {
        start();
        PowerStorage storage = (PowerStorage) service(a, "pexStorage");
        // no phone id (permission denied): a UUID, stored and then kept
        String uuid = w.getDeviceID(sid);
        // 36 is the length of a UUID string in its 8-4-4-4-12 form; the next call returns the
        // stored value instead of making a new one.
        assertEquals(36, uuid.length());
        assertEquals(uuid, storage.getPrefItem(a, "USER_DEVICE_ID"));
        assertEquals(uuid, w.getDeviceID(sid));
        // a stored id of zeros is replaced by the phone's id
        storage.setPrefString(a, "USER_DEVICE_ID", "000");
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = (TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE);
        // The spaces around the phone id are trimmed both in the answer and in what is stored.
        shadowOf(tm).setDeviceId(" 864000000000001 ");
        assertEquals("864000000000001", w.getDeviceID(sid));
        assertEquals("864000000000001", storage.getPrefItem(a, "USER_DEVICE_ID"));
        // a phone id of zeros gives a UUID
        storage.setPrefString(a, "USER_DEVICE_ID", " ");
        shadowOf(tm).setDeviceId("0000");
        assertEquals(36, w.getDeviceID(sid).length());
    }

    @Test
    public void startUrlGetsTheDeviceId() {
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // The id is written into the PowerAppBS preferences before the window exists, so it is
        // there when the start URL is built.
        app.getSharedPreferences("PowerAppBS", Context.MODE_PRIVATE).edit()
                .putString("USER_DEVICE_ID", "dev-1").commit();
        WindowActivity win = root(new Intent().putExtra("winurl", "http://127.0.0.1:8080/i.html?deviceId=DEVICEID"));
        // The extra 300 ms lets the delayed load run, and the DEVICEID placeholder in winurl is
        // replaced by the stored dev-1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("http://127.0.0.1:8080/i.html?deviceId=dev-1", shadowOf(win.webView).getLastLoadedUrl());
    }

    @Test
    public void installAppGivesTheApkThroughTheFileProvider() throws Exception {
        start();
        // With the install permission granted, the apk is handed over at once; the next test shows
        // the path without it.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.REQUEST_INSTALL_PACKAGES);
        File apk = new File(a.getCacheDir(), "new.apk");
        // An empty file is enough, because only the intent is checked.
        new FileOutputStream(apk).close();
        w.installApp(sid, apk.getPath());
        Intent i = next();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("application/vnd.android.package-archive", i.getType());
        assertEquals("content", i.getData().getScheme());
        assertEquals(a.getPackageName() + ".fileprovider", i.getData().getAuthority());
        assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue((i.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void installAppExplainsBeforeAskingForThePermission() {
        start();
        w.installApp(sid, "/nowhere.apk");
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // Nothing is requested until the explanation's positive button is clicked; idling then
        // lets the permission request go out.
        assertEquals(a.getString(R.string.permissionInstallExplain), shadowOf(d).getMessage().toString());
        assertNull(shadowOf(a).getLastRequestedPermission());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.REQUEST_INSTALL_PACKAGES,
                shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void pushEnabledAndProxy() {
        start();
        NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        // Push reads as "1" until the notification manager reports notifications disabled.
        assertEquals("1", w.isPushEnabled(sid));
        shadowOf(nm).setNotificationsEnabled(false);
        assertEquals("0", w.isPushEnabled(sid));
        // A proxy counts only when both http.proxyHost and http.proxyPort are set.
        assertFalse(w.isWifiProxy(sid));
        System.setProperty("http.proxyHost", "127.0.0.1");
        assertFalse(w.isWifiProxy(sid));
        System.setProperty("http.proxyPort", "8888");
        assertTrue(w.isWifiProxy(sid));
    }

    @Test
    public void rebootStartsTheLauncherActivity() {
        start();
        w.reboot(sid);
        Intent i = next();
        assertEquals("common.mobile.base.core.activity.EntryActivity", i.getComponent().getClassName());
        assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void pushUserCallsOnlyLog() {
        start();
        w.regPushUser(sid, "user-7");
        w.unRegPushUser(sid);
        // Registration only writes the user id under the push log tag, and neither call starts an
        // activity.
        assertEquals("user-7", ShadowLog.getLogsForTag("JPush").get(0).msg);
        assertNull(next());
    }

    @Test
    public void safeKeyboardTypesAndCallsBackEscaped() {
        start();
        // The starting text holds a quote and a backslash, to check that the callback argument is
        // escaped.
        w.showSafeKeyBoard(sid, "onPwd", "a\"b\\");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        View root = d.getWindow().getDecorView();
        key(root, "5").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After typing 5 the text is a"b\5, and onPwd gets it quoted with the quote and the
        // backslash escaped.
        assertEquals("javascript:onPwd(\"a\\\"b\\\\5\");", shadowOf(a.webView).getLastLoadedUrl());
        // Two backspaces remove the 5 and then the backslash, which leaves a"b.
        key(root, "⌫").performClick();
        key(root, "⌫").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:onPwd(\"a\\\"b\");", shadowOf(a.webView).getLastLoadedUrl());
    }

    /**
     * Depth-first search of the view tree for the first Button whose tag equals the key label;
     * returns null when there is none.
     */
    private static Button key(View v, String tag) {
        if (v instanceof Button && tag.equals(v.getTag())) {
            return (Button) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = key(((ViewGroup) v).getChildAt(i), tag);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    @Test
    public void emulatorCheckReadsTheDevice() {
        start();
        // A user build fingerprint signed with release keys must not look like an emulator; the
        // generic userdebug fingerprint set later must.
        ShadowBuild.setFingerprint("brand/phone/phone:13/TQ1A/1:user/release-keys");
        assertFalse(EmulatorDetector.checkBuildProps());
        assertFalse(EmulatorDetector.checkActivitySigns(a));
        assertFalse(EmulatorDetector.checkTelephony(a));
        // An installed package that the detector looks for makes the activity check true, and an
        // operator name of Android does the same for the telephony check.
        shadowOf(a.getPackageManager()).installPackage(pkg("com.bluestacks.home"));
        assertTrue(EmulatorDetector.checkActivitySigns(a));
        TelephonyManager tm = (TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setNetworkOperatorName("Android");
        assertTrue(EmulatorDetector.checkTelephony(a));
        ShadowBuild.setFingerprint("generic/sdk_gphone/generic:13/TQ1A/1:userdebug/dev-keys");
        assertTrue(EmulatorDetector.checkBuildProps());
        // Once these checks report true, the service's checkEmulator reports true as well.
        assertTrue(w.checkEmulator(sid));
    }

    private static android.content.pm.PackageInfo pkg(String name) {
        android.content.pm.PackageInfo p = new android.content.pm.PackageInfo();
        p.packageName = name;
        return p;
    }

    @Test
    public void rootCheckSecureFlagAndUnzip() throws Exception {
        start();
        assertFalse(w.checkRoot());
        w.setSecureFlag(sid);
        // The secure flag is applied through the main looper, so the looper is idled before the
        // window flags are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);

        File dir = new File(a.getCacheDir(), "z");
        dir.mkdirs();
        File zip = new File(dir, "pack.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("www/index.html"));
            out.write("hi".getBytes("UTF-8"));
            out.closeEntry();
        }
        // unzip returns 1 after extracting beside the archive (www/index.html holds the 2 bytes of
        // "hi"), and 0 for a missing file or a file that is not a zip.
        assertEquals(1, w.unzip(sid, zip.getPath()));
        assertEquals(2, new File(dir, "www/index.html").length());
        assertEquals(0, w.unzip(sid, new File(dir, "missing.zip").getPath()));
        assertEquals(0, w.unzip(sid, new File(dir, "www/index.html").getPath()));
    }
}
