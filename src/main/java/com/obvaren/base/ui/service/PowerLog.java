package com.obvaren.base.ui.service;

import android.webkit.JavascriptInterface;

import com.platform.app.core.service.BaseService;
import com.platform.app.core.util.Logger;

/**
 * 日志类，把网页传来的调试信息输出到日志.
 *
 */
public class PowerLog extends BaseService {

    @JavascriptInterface
    public void log(String msg) {
        Logger.info("JAVASCRIPT", msg);
    }

    @JavascriptInterface
    public void info(String msg) {
        Logger.info("JAVASCRIPT", msg);
    }

    @JavascriptInterface
    public void warn(String msg) {
        Logger.warn("JAVASCRIPT", msg);
    }

    @JavascriptInterface
    public void error(String msg) {
        Logger.error("JAVASCRIPT", msg);
    }

    @JavascriptInterface
    public void debug(String msg) {
        Logger.debug("JAVASCRIPT", msg);
    }
}
