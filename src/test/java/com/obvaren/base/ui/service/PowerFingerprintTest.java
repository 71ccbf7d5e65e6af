/*
 * Drives the pexFingerprint service against Robolectric's fingerprint manager shadow and checks
 * the number it reports to the root page as javascript:fingerCallBack(n). setUp grants the
 * fingerprint permission, declares the hardware feature and enrolls one finger, so each test
 * starts from a working sensor and changes only what it needs. Results reach the WebView through
 * the main looper, so lastScript idles the looper before reading the last loaded URL. pending gets
 * the callback that login registered, letting tests raise help and error events for which the
 * shadow has no direct method.
 */
package com.obvaren.base.ui.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Looper;
import android.view.ViewGroup;

import com.obvaren.base.PowerApplication;
import com.obvaren.base.ui.activity.WindowActivity;

import lib.power.common.module.view.ExplainPopup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PowerFingerprintTest {
    private WindowActivity activity;
    private PowerFingerprint fingerprint;
    private ShadowFingerprintManager sensor;

    @Before
    public void setUp() {
        PowerApplication app = PowerApplication.getInstance();
        shadowOf(app).grantPermissions("android.permission.USE_FINGERPRINT");
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        // openRoot from PowerMapTest builds the root window and idles the main looper, so its
        // WebView is ready to receive scripts.
        activity = PowerMapTest.openRoot();
        fingerprint = PowerMapTest.service("pexFingerprint");
    }

    private String lastScript() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity.webView).getLastLoadedUrl();
    }

    private FingerprintManager.AuthenticationCallback pending() {
        // The shadow keeps the callback of the latest authenticate call in a static field, which
        // is read here by reflection.
        return ReflectionHelpers.getStaticField(ShadowFingerprintManager.class, "pendingCallback");
    }

    @Test
    public void loginAnswersSuccess() {
        fingerprint.login(activity.windowIndex);
        sensor.authenticationSucceeds();
        // A matching finger is answered with 2.
        assertEquals("javascript:fingerCallBack(2)", lastScript());
    }

    @Test
    public void noHardwareAndNoneEnrolledAreAnsweredAtOnce() {
        // Zero enrolled fingers is answered with 4 without waiting for the sensor. Once the
        // hardware is also undetected, the answer is 5, so the hardware check takes precedence
        // over the enrollment check.
        sensor.setDefaultFingerprints(0);
        fingerprint.login(activity.windowIndex);
        assertEquals("javascript:fingerCallBack(4)", lastScript());

        sensor.setIsHardwareDetected(false);
        fingerprint.login(activity.windowIndex);
        assertEquals("javascript:fingerCallBack(5)", lastScript());
    }

    @Test
    public void withoutAFingerprintServiceBeforeAndroid9NoHardwareIsAnswered() {
        // Forcing the SDK level to O_MR1 and removing the fingerprint system service shows that,
        // below Android 9, a missing manager is reported as no hardware (5).
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.O_MR1);
        ShadowContextImpl context = Shadow.extract(activity.getBaseContext());
        context.removeSystemService(Context.FINGERPRINT_SERVICE);
        fingerprint.login(activity.windowIndex);
        assertEquals("javascript:fingerCallBack(5)", lastScript());
    }

    @Test
    public void noMatchRetryAndErrorEachAnswer() {
        fingerprint.login(activity.windowIndex);
        sensor.authenticationFails();
        assertEquals("javascript:fingerCallBack(3)", lastScript());
        // A failed match maps to 3, a help message such as too-fast acquisition maps to 1, and an
        // error such as lockout maps to 0.
        pending().onAuthenticationHelp(FingerprintManager.FINGERPRINT_ACQUIRED_TOO_FAST, "too fast");
        assertEquals("javascript:fingerCallBack(1)", lastScript());
        pending().onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_LOCKOUT, "locked");
        assertEquals("javascript:fingerCallBack(0)", lastScript());
    }

    @Test
    public void cancelledLoginReportsNoError() {
        fingerprint.login(activity.windowIndex);
        FingerprintManager.AuthenticationCallback callback = pending();
        sensor.authenticationFails();
        // cancel cancels compatSignal. The later CANCELED error leaves the page's last answer
        // unchanged, so it stays at the 3 from the failed attempt.
        fingerprint.cancel();
        assertTrue(fingerprint.compatSignal.isCanceled());
        callback.onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_CANCELED, "cancelled");
        assertEquals("javascript:fingerCallBack(3)", lastScript());
    }

    @Test
    public void explainDialogShowsThePopup() {
        // showExplainDialog shows a dialog, and the first child of that dialog's content view is
        // an ExplainPopup.
        fingerprint.showExplainDialog(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ViewGroup content = dialog.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof ExplainPopup);
    }
}
