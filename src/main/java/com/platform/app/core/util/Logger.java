package com.platform.app.core.util;

/**
 * The logger under its second name: the same static methods as LogUtil.
 */
public class Logger extends LogUtil {
}
