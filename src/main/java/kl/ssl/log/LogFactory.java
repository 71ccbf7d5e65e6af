/*
 * Holds process-wide static logging switches, plus the single ILog implementation that createLog
 * installs and getLog returns.
 */
package kl.ssl.log;

public class LogFactory {
    public static ILog logImpl;
    public static boolean enableLog = true;
    public static boolean enableTimeConsumingLog = false;
    public static void createLog(ILog log) {
        logImpl = log;
    }

    public static ILog getLog() {
        return logImpl;
    }
}
