// Stand-in for the PingAn request SDK's HTTP helper (outside SDK): one shared okhttp3 client.
package zalvalin.pingan.ai.request.biap.net;

import okhttp3.OkHttpClient;

public class OkHttpUtils {
    private static OkHttpClient client;

    public static synchronized OkHttpClient getInstance() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }
}
