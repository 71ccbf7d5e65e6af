/*
 * Gives JavaScript running in the app's web views access to device and app functions: dialing,
 * SMS, URLs, settings, app install and restart, unzip, push status, device ID, proxy, emulator and
 * root checks, a secure on-screen keyboard and the screenshot-blocking flag. Most methods take a
 * sessionId, which the inherited getActivity resolves to the activity hosting that session; they
 * then start a system intent from that activity or read state through it. Several methods cast
 * that activity to WindowActivity, so those calls expect sessions hosted by that class. Results go
 * back as "1"/"0" strings, booleans or ints; the secure keyboard instead calls a named JavaScript
 * function through evaluateScriptOnUi. The device ID is shared state, kept under the
 * "USER_DEVICE_ID" preference in the storage service registered as "pexStorage".
 */
package com.obvaren.base.ui.service;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Proxy;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.EditText;

import androidx.core.content.FileProvider;

import androidx.appcompat.app.AppCompatActivity;

import core.shell.app.AppConfig;
import sdk.core.base.config.PathConfig;
import sdk.core.base.module.keyboard.EditTextVirtualKeyboard;
import sdk.core.base.module.system.NotificationHelper;
import sdk.core.base.module.system.emulator.EmulatorDetector;
import com.platform.app.core.util.LogUtil;
import com.platform.app.core.util.PermissionInterceptor;
import sdk.core.base.module.util.ZipUtil;
import com.platform.app.core.service.BaseService;
import sdk.core.base.module.widget.WidgetPathUtil;
import core.bridge.app.api.ServiceLocator;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.obvaren.base.PowerApplication;
import com.obvaren.base.R;
import com.obvaren.base.ui.activity.WindowActivity;

import java.io.File;
import java.util.List;
import java.util.UUID;

@SuppressWarnings("ALL")
public class PowerWidgetOne extends BaseService {

    public String logTag = "PowerWidgetOne";

    /**
     * Static helper that resolves a session to its activity through the given instance's
     * getActivity, for code that holds a PowerWidgetOne rather than extending it.
     */
    public static AppCompatActivity activityOf(PowerWidgetOne one, int sessionId) {
        return one.getActivity(sessionId);
    }

    @JavascriptInterface
    public String getPlatform(int sessionId) {
        // The same constant is returned for every session.
        return "1";
    }

    @JavascriptInterface
    public void dial(int sessionId, String phoneNumber) {
        Uri mobileUri = Uri.parse("tel:" + phoneNumber);
        // ACTION_DIAL only opens the dialer with the number filled in; the user must still place
        // the call, so no call permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL, mobileUri);
        getActivity(sessionId).startActivity(intent);
    }

    @JavascriptInterface
    public void exit(int sessionId) {
        // 关闭所有Activiy
        for (Activity ac : PowerApplication.getInstance().getServiceManager().getAllActivity()) {
            // Every activity tracked by the service manager is finished before System.exit ends
            // the process.
            ac.finish();
        }

        // 强制退出App
        System.exit(0);
    }

    @JavascriptInterface
    public String getAppBasePath(int sessionId) {
        // In mode 0 the base path is the empty string; any other mode asks WidgetPathUtil using
        // the session's activity.
        if ( 0 == AppConfig.getMode()) {
            return "";
        } else  {
            return WidgetPathUtil.getAppBasePath(getActivity(sessionId));
        }
    }

    @JavascriptInterface
    public String getBasePath(int sessionId, String storageType) {
        // The storageType argument is not read, so every storage type gets the same configured
        // path.
        return PathConfig.basePath;
    }

    /**
     * 获取deviceId
     */
    @JavascriptInterface
    public String getDeviceID(int sessionId) {
        WindowActivity windowActivity = (WindowActivity)getActivity(sessionId);
        // Same lookup as loadOrCreateDeviceId, using the session's WindowActivity as the Context.
        return loadOrCreateDeviceId(windowActivity);
    }

    // 获取DeviceId，若无，则分配
    public String loadOrCreateDeviceId(Context context) {
        // The stored ID is reused as long as it is not null, empty, only spaces (" *") or only
        // zeros ("[0]+"); otherwise a new one is made and saved.
        PowerStorage powerStorage = (PowerStorage) ServiceLocator.getService("pexStorage");
        String deviceId = powerStorage.getPrefItem(context, "USER_DEVICE_ID");
        if (deviceId == null || deviceId.matches(" *") || deviceId.matches("[0]+")) {
            //系统api获取imei
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);

            try {
                // Any failure here, such as a SecurityException without phone-state permission or
                // a null TelephonyManager, falls through to the catch and a random UUID.
                deviceId = tm.getDeviceId();
                if (deviceId == null) {
                    throw new Exception();
                } else {
                    deviceId = deviceId.trim();

                    // Example: "000000000000000" is trimmed, matches "[0]+" and is rejected, so a
                    // UUID is used instead.
                    if ("".equals(deviceId) || deviceId.matches("[0]+")) {
                        throw new Exception();
                    }
                }
            } catch (Exception e1) {
                // 如果没有获取到deviceId则生成个uid
                deviceId = UUID.randomUUID().toString();
            }

            // Only saved when a new ID was made, so later calls return the stored value without
            // touching the telephony API.
            powerStorage.setPrefString(context, "USER_DEVICE_ID", deviceId);
        }
        return deviceId;
    }

    /**
     * 安装应用
     */
    @JavascriptInterface
    @SuppressLint("WrongConstant")
    public void installApp(int sessionId, String filePath) {
        XXPermissions.with(getActivity(sessionId))
                .permission(Manifest.permission.REQUEST_INSTALL_PACKAGES)
                .interceptor(new PermissionInterceptor().withExplanation(R.string.permissionInstallExplain))
                .request(new OnPermissionCallback() {

                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        // The installer is opened only when every requested permission is granted;
                        // partial or denied grants do nothing.
                        if (all) {
                            WindowActivity activity = (WindowActivity)getActivity(sessionId);
                            File file = new File(filePath);
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(
                                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                            // FileProvider needs a provider with this authority whose paths
                            // include the file, or getUriForFile throws IllegalArgumentException.
                            Uri fileUri = FileProvider.getUriForFile(PowerApplication.getInstance(),
                                    PowerApplication.getInstance().getPackageName() + ".fileprovider", file);
                            // The package-archive MIME type sends the content URI to the system
                            // package installer, which can read it through the read-URI grant.
                            intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
                            activity.startActivity(intent);
                        }
                    }
                });
    }

    @JavascriptInterface
    public String isPushEnabled(int sessionId) {
        // 获取推送是否启用
        if (NotificationHelper.isNotificationEnabled(getActivity(sessionId))) {
            return "1";
        } else {
            return "0";
        }
    }

    @SuppressWarnings("Deprecated")
    @JavascriptInterface
    public boolean isWifiProxy(int sessionId) {
        WindowActivity activity = (WindowActivity)getActivity(sessionId);
        if (activity == null) {
            return false;
        }

        final boolean IS_ICS_OR_LATER =
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
        String proxyAddress;
        int proxyPort;

        // On ICS and later the proxy comes from the http.proxyHost and http.proxyPort system
        // properties; a missing port becomes -1.
        if (IS_ICS_OR_LATER) {
            proxyAddress = System.getProperty("http.proxyHost");
            String portStr = System.getProperty("http.proxyPort");
            proxyPort = Integer.parseInt((portStr != null ? portStr : "-1"));
        } else {
            proxyAddress = Proxy.getHost(activity);
            proxyPort = Proxy.getPort(activity);
        }
        return (!TextUtils.isEmpty(proxyAddress)) && (proxyPort != -1);
    }

    @JavascriptInterface
    public String openSysSetting(int sessionId) {
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        getActivity(sessionId).startActivity(intent);
        return "1";
    }

    @JavascriptInterface
    public void openUrl(int sessionId, String url) {
        Intent intent = new Intent();
        // Whichever app handles the URL's scheme opens it, e.g. a browser for https.
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        getActivity(sessionId).startActivity(intent);
    }
    /**
     * 重启App
     */
    @JavascriptInterface
    public void reboot(int sessionId) {
        Intent intent = getActivity(sessionId).getPackageManager().getLaunchIntentForPackage(
                getActivity(sessionId).getPackageName());
        // CLEAR_TOP finishes activities above the launcher activity when it is already in the
        // task, so the app restarts from its entry screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getActivity(sessionId).startActivity(intent);
    }

    @JavascriptInterface
    public void regPushUser(int sessionId, String userId) {
        WindowActivity activity = (WindowActivity)getActivity(sessionId);

        // Only the user ID is logged here; nothing is registered with a push service.
        LogUtil.info("JPush", userId);

    }

    @JavascriptInterface
    public void sendSms(int sessionId, String recipient, String message) {
        /* 先指定电话号码，再传递我们要编辑的信息 */
        if("".equals(recipient)){
            // With an empty recipient the generic messaging composer is opened by MIME type, with
            // only the body filled in.
            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
            sendIntent.putExtra("sms_body", message);
            sendIntent.setType("vnd.android-dir/mms-sms");
            getActivity(sessionId).startActivity(sendIntent);
        } else{
            // With a recipient the smsto URI fills in the number, and sms_body carries the message
            // in both branches.
            Uri uri = Uri.parse("smsto:" + recipient);
            Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri);
            sendIntent.putExtra("sms_body", message);
            getActivity(sessionId).startActivity(sendIntent);
        }

    }

    @JavascriptInterface
    public void showSafeKeyBoard(int sessionId, String callback, String originPwd) {
        LogUtil.info("showSafeKeyBoard", callback);
        final WindowActivity activity = (WindowActivity) getActivity(sessionId);
        if (activity == null) {
            return;
        }
        //1.创建一个绑定EditText
        final EditText editText = new EditText(activity);
        // Concatenating with "" turns a null originPwd into the text "null" instead of throwing.
        editText.setText("" + originPwd);
        // The field stays hidden; it only holds the text the virtual keyboard edits, and each
        // change is pushed to JavaScript.
        editText.setVisibility(View.GONE);
        editText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                String str = editText.getText().toString();
                LogUtil.debug("afterTextChanged", "length: " + str.length());
                // 转义反斜杠和双引号，以便拼入JS字符串
                if (str.contains("\"") || str.contains("\\")) {
                    // Backslashes are doubled before quotes are escaped, so the backslashes added
                    // for quotes are not doubled again. Example: a"b\c becomes a\"b\\c, and the
                    // call is cb("a\"b\\c");.
                    str = str.replaceAll("\\\\", "\\\\\\\\");
                    str = str.replace("\"", "\\\"");
                }
                // Runs after every change, so the callback receives the whole current text each
                // time, not a single keystroke.
                activity.evaluateScriptOnUi(callback + "(\"" + str + "\");");
            }
        });
        //2.创建一个EditTextVirtualKeyboard
        EditTextVirtualKeyboard etk = new EditTextVirtualKeyboard(activity);
        //3.绑定我们的edittext
        etk.bindEditText(editText);
        //4.将键盘使用的edittext显示在屏幕上
        etk.showEditText(editText);

    }

    /**
     * 取消注册推送用户
     */
    @JavascriptInterface
    public void unRegPushUser(int sessionId) {
        WindowActivity activity =  (WindowActivity) getActivity(sessionId);

    }
    @JavascriptInterface
    public boolean checkEmulator(int sessionId) {
        LogUtil.info("checkEmulator", "checkEmulator");
        AppCompatActivity activity = getActivity(sessionId);
        if (activity == null) {
            return false;
        }

        // The || chain stops at the first check that reports an emulator; later checks run only
        // while earlier ones return false.
        boolean result = EmulatorDetector.checkActivitySigns(activity)
                || EmulatorDetector.checkBuildProps()
                || EmulatorDetector.checkFiles()
                || EmulatorDetector.checkTelephony(activity)
                || EmulatorDetector.checkCpu()
                || EmulatorDetector.checkQemuDrivers()
                || EmulatorDetector.checkPipes();

        return result;
    }

    @JavascriptInterface
    public boolean checkRoot() {
        try {
            // Root is reported when an "su" file exists in any of these five directories; any
            // exception is logged and the result is false.
            String[] paths = {"/system/bin/", "/system/xbin/", "/system/sbin/",
                    "/sbin/", "/vendor/bin/"};
            for (String path : paths) {
                File file = new File(path + "su");
                if (file.exists()) {
                    return true;
                }
            }
        } catch (Exception e) {
            LogUtil.printException(e);
        }

        return false;
    }
    @JavascriptInterface
    public void setSecureFlag(int sessionId) {
        Activity activity = getActivity(sessionId);
        if (activity == null) {
            return;
        }
        // JavaScript interface calls arrive on a background thread, so the window flag is set on
        // the UI thread. FLAG_SECURE blocks screenshots and display on non-secure screens.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_SECURE,
                        WindowManager.LayoutParams.FLAG_SECURE);
            }
        });
    }
    /**
     * 解压文件
     *
     * @return 1: 成功，0:失败
     */
    @JavascriptInterface
    public int unzip(int sessionId, String filePath) {
        try {
            ZipUtil.unzip(filePath);
            return 1;
        } catch (Exception e) {
            LogUtil.printException(e);
            // Any exception from ZipUtil is logged and reported to the caller as 0.
            return 0;
        }
    }
}
