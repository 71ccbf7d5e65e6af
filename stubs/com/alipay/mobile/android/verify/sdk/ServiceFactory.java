// Stand-in for the real-person (face) verification SDK (an outside verification service that can't be
// had). The service asks the url it is given with the other parameters and answers, on the main thread,
// with what comes back: resultStatus (the HTTP status, or -1 when the url cannot be reached) and result.
package com.alipay.mobile.android.verify.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alipay.mobile.android.verify.sdk.interfaces.ICallback;
import com.alipay.mobile.android.verify.sdk.interfaces.IService;

import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;
import zalvalin.pingan.ai.request.biap.net.OkHttpUtils;

public class ServiceFactory {

    public static ServiceFactory create(Context context) {
        return new ServiceFactory();
    }

    public IService build() {
        return (params, flag, callback) -> new Thread(() -> {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (!"url".equals(e.getKey()) && e.getValue() != null) {
                    form.add(e.getKey(), e.getValue());
                }
            }
            Map<String, String> answer = new HashMap<>();
            try (Response response = OkHttpUtils.getInstance().newCall(
                    new Request.Builder().url(params.get("url")).post(form.build()).build()).execute()) {
                answer.put("resultStatus", String.valueOf(response.code()));
                answer.put("result", response.body().string());
            } catch (Exception e) {
                answer.put("resultStatus", "-1");
                answer.put("result", String.valueOf(e.getMessage()));
            }
            new Handler(Looper.getMainLooper()).post(() -> callback.onResponse(answer));
        }).start();
    }
}
