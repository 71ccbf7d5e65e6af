/*
 * Runs a VPN login for page script. login stores the server host, credentials and auth type, then
 * calls the window activity's requestStartVpn. connectVpn takes an Activity, registers this object
 * with c_2 once, resolves the host on a helper thread and passes the resolved address to c_2.
 * Later progress arrives through c, which calls startAuth to put the stored name and password
 * under the NamePasswordAuth keys and mark the login pending. Results go to PowerVpn.onReturn with
 * 1 or 0 and a JSON-encoded message, and always to the window from the latest login.
 */
package com.obvaren.base.ui.service;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.platform.app.core.service.BaseService;
import com.platform.app.core.util.LogUtil;
import c.o.a.b_2;
import c.o.a.c_2;

import com.google.gson.Gson;
import com.obvaren.base.PowerApplication;
import com.obvaren.base.ui.activity.WindowActivity;
import com.sangfor.ssl.SFException;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * vpn连接登陆
 */
public class PowerVpn extends BaseService implements b_2 {
    /*
    回调返回的窗口id.
     */
    public int windowId = 0;

    /*
    vpn组件已初始化
     */
    public boolean vpnInitialized = false;
    /*
    远程地址
     */
    public InetAddress serverAddress = null;

    /*
    vpn服务器域名
     */
    public String serverHost = "";
    /**
     * userName, password and authType hold the values from the last login call and are reused by
     * every later startAuth, which can run more than once per login.
     */
    public String userName = "";

    public String password = "";

    public int authType = 0;

    //是否已提交登录
    public boolean pendingLogin = false;

    public void connectVpn(Activity activity) {
        if (!vpnInitialized) {
            // The flag is set before the attempt so a second call skips setup, and reset in the
            // catch so the next call tries again.
            vpnInitialized = true;
            c_2 vpnClient = c_2.l();
            try {
                vpnClient.o(activity, this, 1);
                vpnClient.b("Auth.Connect.timeout", String.valueOf(25));
            } catch (SFException e) {
                // 初始化vpn组件失败,弹出提示
                LogUtil.printException(e);
                vpnInitialized = false;
                // Returns early so no address lookup runs after a failed setup.
                notifyResult(false, "初始化 vpn 组件失败:" + e.getMessage());
                return;
            }
        }
        // 解析vpn服务器地址
        c_2 vpnClient = c_2.l();

        // Cleared first so a failed lookup cannot reuse an address from an earlier call.
        serverAddress = null;

        // Keeps the DNS lookup off the calling thread, since Android rejects network access on the
        // main thread; join() still makes connectVpn wait for the result.
        Thread addressThread = new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            serverAddress = InetAddress.getByName(serverHost);
                        } catch (UnknownHostException e) {
                            LogUtil.printException(e);
                            notifyResult(false, "转换vpn地址失败，ip: " + serverHost);
                        }
                    }
                });
        addressThread.start();
        try {
            // 等待线程返回
            addressThread.join();
        } catch (InterruptedException e) {
            LogUtil.printException(e);
        }

        // Covers both a host that did not resolve and a wait that was interrupted before the
        // lookup finished.
        if (null == serverAddress || null == serverAddress.getHostAddress()) {
            notifyResult(false, "vpn服务器地址信息解析失败");
            return;
        }
        // Only a false return is reported here, with the value of vpnClient.e() appended;
        // otherwise the page hears nothing until c reports.
        if (!vpnClient.k(
                c.o.a.d.a_2.a(serverAddress.getHostAddress()),
                authType)) {
            // vpn初始化错误,弹出提示
            notifyResult(false, "vpn初始化失败，错误代码：" + vpnClient.e());
        }
    }

    /**
     * Builds a call such as javascript:PowerVpn.onReturn(1,"VPN登录成功"); Gson quotes and escapes the
     * message so it forms a valid JS string.
     */
    private void notifyResult(boolean success, String message) {
        StringBuffer callback = new StringBuffer();
        callback.append("javascript:PowerVpn.onReturn(");
        callback.append(success ? "1" : "0");
        callback.append(",");
        callback.append(new Gson().toJson(message));
        callback.append(");");

        //执行js脚本
        WebView webView = PowerApplication.getInstance().getServiceManager().getWebView(windowId);
        WindowActivity activity = (WindowActivity) getActivity(windowId);
        activity.requestExecScript(webView, callback.toString());
    }

    public void cancelLogin() {
        //已提交登录才能取消
        if (!pendingLogin) {
            return;
        }
        // The flag is cleared before calling i(), so a second cancel returns early.
        pendingLogin = false;
        c_2 vpnClient = c_2.l();
        vpnClient.i();
    }

    @JavascriptInterface
    public void login(
            int windowId,
            String ip,
            int authType,
            String userName,
            String password) {
        // Overwrites the shared state, so a second login before the first completes replaces both
        // the credentials and the window that gets results.
        this.windowId = windowId;
        this.serverHost = ip;
        this.userName = userName;
        this.password = password;
        this.authType = authType;
        WindowActivity activity = (WindowActivity) getActivity(windowId);
        //进行登陆
        activity.requestStartVpn();
    }

    @JavascriptInterface
    public void logout(int windowId) {
        WindowActivity activity = (WindowActivity) getActivity(windowId);
        //退出登陆
        activity.requestStopVpn();
    }

    // VPN组件回调消息
    @Override
    public void c(int result, int code) {
        c_2 vpnClient = c_2.l();
        // Results other than -3, -2, -1, 1, 2 and 4 are ignored.
        switch (result) {
            case -3:
                notifyResult(false, "VPN RESULT_VPN_L3VPN_FAIL" + vpnClient.e());
                break;

            case -2:
                // 初始化vpn组件失败,弹出提示
                notifyResult(false, "VPN 初始化失败，错误信息:" + vpnClient.e());
                break;

            case -1:

                // 此地需添加认证失败UI
                notifyResult(false, "VPN认证失败:" + vpnClient.e());
                break;

            case 1:
                // 提交用户名密码认证
                startAuth();
                break;

            case 2:
                // For result 2, code 17 reports success only when c_2.l().m() returns 1, and
                // otherwise sends nothing; code 2 is ignored; any other code runs startAuth again
                // with the stored credentials.
                if (code == 17) {
                    int totalResult = c_2.l().m();
                    if (totalResult == 1) {
                        notifyResult(true, "VPN登录成功");
                    }
                } else if (code != 2) {
                    // 提交用户名密码认证
                    startAuth();
                }
                break;

            case 4:
                // 取消认证
                notifyResult(false, "VPN 登录取消");
                break;
        }
    }

    private void startAuth() {
        c_2 vpnClient = c_2.l();
        //nameAuth认证
        vpnClient.b("NamePasswordAuth.name", userName);
        vpnClient.b("NamePasswordAuth.password", password);

        // 登录进vpn
        if (vpnClient.d(1)) {
            // This is the only place pendingLogin becomes true, and cancelLogin acts only after it
            // has.
            pendingLogin = true;
        } else {
            notifyResult(false, "VPN登录失败!");
        }
    }

    /**
     * The two remaining b_2 callbacks are empty, so these events cause no script call.
     */
    @Override
    public void a(int module, int code) {
    }

    @Override
    public void b(byte certBytes[]) {

    }
}
