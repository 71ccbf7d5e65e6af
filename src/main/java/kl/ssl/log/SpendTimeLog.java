/*
 * Measures elapsed milliseconds under a tag and logs them through LogUtil.d. It does nothing
 * unless both LogFactory.enableLog and LogFactory.enableTimeConsumingLog are true.
 */
package kl.ssl.log;

import kl.ssl.util.LogUtil;

public class SpendTimeLog {

    public String tag;
    public long start = 0;

    public SpendTimeLog(String tag) {
        this.tag = tag;
    }

    public void start() {
        if (!LogFactory.enableTimeConsumingLog || !LogFactory.enableLog) {
            return;
        }
        start = System.currentTimeMillis();
    }

    /**
     * Reports the current time minus the last recorded start. If start was skipped because logging
     * was off, the old value is used, which is 0 before any recorded start.
     */
    public void end(String msg) {
        if (!LogFactory.enableTimeConsumingLog || !LogFactory.enableLog) {
            return;
        }
        LogUtil.d(tag, msg + " spend: " + (System.currentTimeMillis() - start));
    }

    public static void d(String tag, String msg) {
        if (!LogFactory.enableTimeConsumingLog || !LogFactory.enableLog) {
            return;
        }
        LogUtil.d(tag, msg);
    }
}
