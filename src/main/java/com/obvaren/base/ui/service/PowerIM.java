/*
 * Bridges a shared TcpClient to page script. connect registers this service as a listener and
 * records the window id, and sendPack wraps action, method and JSON text in a TcpPack. Every TCP
 * event is replayed into that window as PowerIM.onIMEvent with escaped string arguments.
 */
package com.obvaren.base.ui.service;

import android.webkit.JavascriptInterface;

import com.platform.app.core.service.BaseService;
import common.mobile.base.core.tcp.TcpClient;
import common.mobile.base.core.tcp.TcpEventListener;

import com.obvaren.base.PowerApplication;
import com.obvaren.base.ui.activity.WindowActivity;
import com.obvaren.base.ui.net.TcpPack;

/**
 * 即时通讯接口.
 *
 */

public class PowerIM extends BaseService implements TcpEventListener {
    public int windowId = 0;

    @JavascriptInterface
    public void connect(int windowId, String host, int port) {
        // Removing before adding lets connect be called again without registering this listener
        // twice.
        TcpClient.getInstance().removeListener(this);
        TcpClient.getInstance().addListener(this);
        // Events go to the window of the latest connect, whatever window id later calls pass.
        this.windowId = windowId;
        TcpClient.connect(host, port);
    }


    @JavascriptInterface
    public void disconnect(int windowId) {
        TcpClient.disconnect();
    }

    @JavascriptInterface
    public void sendPack(int windowId, String action, String method, String pack) {
        TcpPack tcpPack = new TcpPack();
        tcpPack.setAction(action);
        tcpPack.setMethod(method);
        tcpPack.setJsonParam(pack);
        TcpClient.getInstance().send(tcpPack);
    }

    @Override
    public void onTcpEvent(String pack, String info) {
        WindowActivity activity = (WindowActivity) getActivity(windowId);
        // Both values sit inside single quotes, so each passes through escapeJs first; a pack of
        // it's becomes 'it\'s'.
        String url = "javascript:PowerIM.onIMEvent('" + escapeJs(pack) + "', '" + escapeJs(info) + "');";
        activity.requestExecScript(PowerApplication.getInstance().getServiceManager().getWebView(windowId), url);
    }

    // 转义单引号字符串中的特殊字符，防止服务端数据注入脚本
    private static String escapeJs(String value) {
        // A null value comes back null, and concatenation then writes the text null inside the
        // quotes.
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r")
                .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }
}
