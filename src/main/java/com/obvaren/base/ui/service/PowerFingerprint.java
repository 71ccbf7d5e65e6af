/*
 * Runs a fingerprint check for page script and reports each outcome by evaluating
 * fingerCallBack(n) in the window that started it. login stores that window's activity and fresh
 * cancellation signals in the fields, asks for the fingerprint permission with an explanation,
 * and, once it is fully granted, uses the platform FingerprintManager below Android 9 and
 * FingerprintManagerCompat from 9 on. cancel reads the same fields, so it acts on the most recent
 * login. The codes sent are 0 for a hard error, 1 for a help message, 2 for success, 3 for an
 * unrecognised finger, 4 when none is enrolled and 5 when there is no usable hardware.
 */
package com.obvaren.base.ui.service;

import android.app.Activity;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.webkit.JavascriptInterface;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import c.k.c.b_2;
import com.platform.app.core.service.BaseService;
import com.platform.app.core.util.LogUtil;
import com.platform.app.core.util.PermissionInterceptor;
import lib.power.common.module.view.ExplainPopup;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.obvaren.base.R;
import com.obvaren.base.ui.activity.WindowActivity;

import java.util.List;

/**
 * 指纹解锁.
 *
 */
public class PowerFingerprint extends BaseService {
    //Build.VERSION_CODES.P = android 9.0
    public WindowActivity activity;
    public final String tag = "Fingerprint";
    /**
     * Signal for the platform path below Android 9; replaced on every login and cancelled by
     * cancel().
     */
    public CancellationSignal signal;
    /**
     * Set just before a signal is cancelled, so the error callback that the cancellation raises
     * can tell a user-driven cancel from a real failure; login resets it to false.
     */
    public boolean cancelled = false;
    /**
     * Signal for the compat path from Android 9 on; login creates both signals, and cancel picks
     * the one that matches the running SDK.
     */
    public androidx.core.os.CancellationSignal compatSignal;

    /**
     * 取消指纹登陆.
     */
    @JavascriptInterface
    public void cancel() {
        // Only the signal for the running SDK is cancelled, matching the branch login took. Before
        // any login both signals are null and the call does nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            if (signal != null) {
                LogUtil.error(tag, "取消");
                // Raised before cancel() because the cancellation reaches onAuthenticationError,
                // which checks this flag to skip fingerCallBack(0).
                cancelled = true;
                signal.cancel();
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (compatSignal != null) {
                cancelled = true;
                LogUtil.error(tag, "取消");
                compatSignal.cancel();
            }
        }
    }

    /**
     * 启动指纹登陆.
     */
    @JavascriptInterface
    public void login(int windowId) {
        WindowActivity activity = (WindowActivity) getActivity(windowId);
        // Fresh signals each time, because a CancellationSignal stays cancelled once cancelled and
        // could not be used to start a new check.
        signal = new CancellationSignal();
        compatSignal = new androidx.core.os.CancellationSignal();
        if (activity == null) return;
        this.cancelled = false;
        // Stored for the callbacks below, which reach the window through getActivity() rather than
        // through windowId.
        this.activity = activity;
        LogUtil.error(tag, "Fingerprint");
        String[] fingerprintPermissions = {"android.permission.USE_FINGERPRINT"};
        // The interceptor shows the fingerprint explanation text alongside the request; the check
        // itself only starts from onGranted.
        XXPermissions.with(activity).permission(fingerprintPermissions)
                .interceptor(new PermissionInterceptor().withExplanation(R.string.permissionFingerprintExplain))
                .request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                // A partial grant stops here, and the page gets no callback at all.
                if (!all) {
                    return;
                }
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                    LogUtil.error(tag, "" + Build.VERSION.SDK_INT);
                    FingerprintManager fingerprintManager = getActivity().getSystemService(FingerprintManager.class);
                    // A null manager and missing hardware both lead to fingerCallBack(5).
                    if (fingerprintManager != null && fingerprintManager.isHardwareDetected()) {
                        if (fingerprintManager.hasEnrolledFingerprints()) {
                            LogUtil.error(tag, "有录入指纹");
                            // Passes no crypto object, flags 0 and a null handler; the signal is
                            // the one that cancel() targets on this path.
                            fingerprintManager.authenticate(null, signal, 0, new FingerprintManager.AuthenticationCallback() {
                                @Override
                                public void onAuthenticationError(int errMsgId, CharSequence errString) {
                                    super.onAuthenticationError(errMsgId, errString);
                                    //主动取消时 不需要回调js
                                    if (!isCancelled()) {
                                        getActivity().evaluateScriptOnUi("fingerCallBack(0)");
                                    }
                                    LogUtil.error(tag, "多次指纹密码验证错误后");
                                }

                                @Override
                                public void onAuthenticationFailed() {
                                    super.onAuthenticationFailed();
                                    //识别失败，指纹识别失败，可再验，该指纹不是系统录入的指纹。
                                    getActivity().evaluateScriptOnUi("fingerCallBack(3)");
                                    LogUtil.error(tag, "指纹验证失败，指纹识别失败，可再验，错误原因为：该指纹不是系统录入的指纹。");
                                }

                                @Override
                                public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                                    super.onAuthenticationHelp(helpMsgId, helpString);
                                    //指纹验证失败，可再验，可能手指过脏，或者移动过快等原因。
                                    getActivity().evaluateScriptOnUi("fingerCallBack(1)");
                                    LogUtil.error(tag, "指纹验证失败，可再验，可能手指过脏，或者移动过快等原因。");
                                }

                                @Override
                                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                                    super.onAuthenticationSucceeded(result);
                                    //指纹验证成功
                                    getActivity().evaluateScriptOnUi("fingerCallBack(2)");
                                    LogUtil.error(tag, "指纹验证成功");
                                }
                            }, null);
                        } else {
                            // 没有录入指纹
                            getActivity().evaluateScriptOnUi("fingerCallBack(4)");
                            LogUtil.error(tag, "没有录入指纹");
                        }
                    } else {
                        // 硬件不支持指纹
                        getActivity().evaluateScriptOnUi("fingerCallBack(5)");
                        LogUtil.error(tag, "硬件不支持指纹");
                    }

                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    LogUtil.error(tag, "" + Build.VERSION.SDK_INT);
                    // From Android 9 the compat manager is used, built from the stored activity.
                    FingerprintManagerCompat fingerprintCompat = FingerprintManagerCompat.from(getActivity());
                    if (fingerprintCompat.isHardwareDetected()) {
                        LogUtil.error(tag, " 28 硬件支持指纹");
                        if (fingerprintCompat.hasEnrolledFingerprints()) {
                            LogUtil.error(tag, "有录入指纹");

                            // Argument order differs from the platform call: flags come before the
                            // signal, and compatSignal is the one cancel() targets here.
                            fingerprintCompat.authenticate(null, 0, compatSignal, new FingerprintManagerCompat.AuthenticationCallback() {
                                @Override
                                public void onAuthenticationError(int errMsgId, CharSequence errString) {
                                    super.onAuthenticationError(errMsgId, errString);
                                    //主动取消时 不需要回调js
                                    if (!isCancelled()) {
                                        getActivity().evaluateScriptOnUi("fingerCallBack(0)");
                                    }
                                    LogUtil.error(tag, "多次指纹密码验证错误后");
                                }

                                @Override
                                public void onAuthenticationFailed() {
                                    super.onAuthenticationFailed();
                                    //识别失败，指纹识别失败，可再验，该指纹不是系统录入的指纹。
                                    getActivity().evaluateScriptOnUi("fingerCallBack(3)");
                                    LogUtil.error(tag, "指纹验证失败，指纹识别失败，可再验，错误原因为：该指纹不是系统录入的指纹。");
                                }

                                @Override
                                public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                                    super.onAuthenticationHelp(helpMsgId, helpString);
                                    //指纹验证失败，可再验，可能手指过脏，或者移动过快等原因。
                                    getActivity().evaluateScriptOnUi("fingerCallBack(1)");
                                    LogUtil.error(tag, "指纹验证失败，可再验，可能手指过脏，或者移动过快等原因。");
                                }

                                @Override
                                public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                                    super.onAuthenticationSucceeded(result);
                                    //指纹验证成功
                                    getActivity().evaluateScriptOnUi("fingerCallBack(2)");
                                    LogUtil.error(tag, "指纹验证成功");
                                }
                            }, null);
                        } else {
                            // 没有录入指纹
                            getActivity().evaluateScriptOnUi("fingerCallBack(4)");
                            LogUtil.error(tag, "没有录入指纹");
                        }
                    } else {
                        // 硬件不支持指纹
                        getActivity().evaluateScriptOnUi("fingerCallBack(5)");
                        LogUtil.error(tag, "硬件不支持指纹");
                    }
                } else {
                    LogUtil.error(tag, "" + Build.VERSION.SDK_INT);
                }
            }
        });
    }

    /**
     * 指纹提示.
     */
    public void showExplainDialog(Activity activity) {
        // Builds an ExplainPopup on the given activity and passes it to the builder; login does
        // not call it.
        new b_2.a_2(activity).o(new ExplainPopup(activity)).B();
    }

    /**
     * Returns the activity saved by the last login, not one looked up by window id, so callbacks
     * from any pending check go to the window of the most recent login.
     */
    private WindowActivity getActivity() {
        return activity;
    }

    /**
     * Read by both error callbacks; it is true only between cancel() and the next login.
     */
    private boolean isCancelled() {
        return cancelled;
    }
}
