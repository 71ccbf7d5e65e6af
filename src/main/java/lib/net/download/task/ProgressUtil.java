package lib.net.download.task;

public class ProgressUtil {

    /** Percent done, 0 while the total is unknown. */
    public static int toPercent(long current, long total) {
        if (total <= 0) {
            return 0;
        }
        return (int) (current * 100 / total);
    }
}
