// Stand-in for the PingAn request SDK's logger (outside SDK).
package zalvalin.pingan.ai.request.biap.net;

import android.util.Log;

public class LogUtils {

    public static void e(String msg) {
        Log.e("Biap", String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
