/*
 * Lets page script write to the app log under the JAVASCRIPT tag, with one method per level; log
 * and info both go to the info level, so the two cannot be told apart in the output.
 */
package com.obvaren.base.ui.service;

import android.webkit.JavascriptInterface;

import com.platform.app.core.service.BaseService;
import com.platform.app.core.util.LogUtil;

/**
 * 日志类，把网页传来的调试信息输出到日志.
 *
 */
public class PowerLog extends BaseService {

    @JavascriptInterface
    public void log(String msg) {
        LogUtil.info("JAVASCRIPT", msg);
    }

    @JavascriptInterface
    public void info(String msg) {
        LogUtil.info("JAVASCRIPT", msg);
    }

    @JavascriptInterface
    public void warn(String msg) {
        LogUtil.warn("JAVASCRIPT", msg);
    }

    @JavascriptInterface
    public void error(String msg) {
        LogUtil.error("JAVASCRIPT", msg);
    }

    @JavascriptInterface
    public void debug(String msg) {
        LogUtil.debug("JAVASCRIPT", msg);
    }
}
