// Stand-in for the electronic social security card SDK, an outside sign-in platform that can't
// be had. startSdk asks the URL it is given and hands the answer to the callback on the main thread.
package hc.mhis.paic.com.essclibrary;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;

import hc.mhis.paic.com.essclibrary.listener.ESSCCallBack;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import zalvalin.pingan.ai.request.biap.net.OkHttpUtils;

public class EsscSDK {
    private static EsscSDK instance;
    private final String baseUrl;
    private String titleColor;
    private Call call;

    private EsscSDK(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public static void init(Context context, String baseUrl) {
        instance = new EsscSDK(baseUrl);
    }

    public static EsscSDK getInstance() {
        return instance;
    }

    public void setTitleColor(String color) {
        titleColor = color;
    }

    public void startSdk(Context context, String url, ESSCCallBack callBack) {
        Handler main = new Handler(Looper.getMainLooper());
        call = OkHttpUtils.getInstance().newCall(new Request.Builder().url(url).build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                Log.e("EsscSDK", "startSdk " + url, e);
            }

            @Override
            public void onResponse(Call c, Response response) throws IOException {
                String result = response.body().string();
                main.post(() -> {
                    callBack.onESSCResult(result);
                    callBack.onResult(result);
                    callBack.onSceneResult(result);
                });
            }
        });
    }

    public void closeSDK() {
        if (call != null) {
            call.cancel();
            call = null;
        }
    }
}
