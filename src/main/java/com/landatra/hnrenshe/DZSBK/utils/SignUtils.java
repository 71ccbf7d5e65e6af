/*
 * Builds an sdkSign request, wraps it as {cmd, data} and posts it as JSON to Constants.HTDS_URL
 * with cid, ver, token and sign headers. The data object carries the ID card, the name and
 * optional area, sign sequence, sign number, phone and history fields. The call is asynchronous,
 * and the CallBackNet listener gets the response's data field as a string when code is 0, or its
 * msg otherwise.
 */
package com.landatra.hnrenshe.DZSBK.utils;

import android.util.Log;

import com.landatra.hnrenshe.Constants;
import com.landatra.hnrenshe.util.SignUtil;

import zalvalin.pingan.ai.request.biap.net.OkHttpUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class SignUtils {
    public static void sign(String idCard, String name, CallBackNet callBackNet) throws Exception {
        // Passes null for every optional field. Because org.json drops a key whose value is null,
        // the data object then holds only aac002 and aac003.
        sign(idCard,name,null,null,null,null,null,callBackNet);
    }
    public static void sign(String idCard, String name, String aab301,
                            String signSeq, String signNo, String phone, String historyFlag, CallBackNet callBackNet) throws Exception {

        JSONObject data = new JSONObject();
        data.put("aab301", aab301);
        data.put("aac002", idCard);
        data.put("aac003", name);
        data.put("signSeq", signSeq);
        data.put("signNo", signNo);
        data.put("aac067", phone);
        data.put("historyFlag", historyFlag);
        JSONObject json = new JSONObject();
        json.put("cmd", "sdkSign");
        json.put("data", data);
        String requestBodyJson = json.toString();
        RequestBody body = RequestBody.create(JSON,requestBodyJson);
        Request request = new Request.Builder().url(Constants.HTDS_URL)
                .post(body).addHeader("cid","600").addHeader("ver","1.0").addHeader("token", SignUtil.getToken())
                .addHeader("sign", SignUtil.encryption(SignUtil.getToken())).build();
        OkHttpClient cl = OkHttpUtils.getInstance();
        Call call = cl.newCall(request);
        // enqueue returns at once, and OkHttp runs onFailure and onResponse on its own background
        // thread, so listeners must switch to the main thread before they touch any views.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()){
                    String retStr = response.body().string();
                    try {
                        JSONObject resultJson = new JSONObject(retStr);
                        // code is compared as text, so a numeric 0 and the string "0" both count
                        // as success.
                        String code = String.valueOf(resultJson.get("code"));
                        if("0".equals(code)) {
                            String data = String.valueOf(resultJson.get("data"));
                            if (callBackNet!=null){
                                callBackNet.onSuccess(data);
                                Log.d("", "onResponse: ");
                            }
                        } else if (callBackNet != null) {
                            // optString gives an empty string when the response has no msg field.
                            callBackNet.onFail(resultJson.optString("msg"));
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }
    /**
     * Result listener for sign; on success it receives the response's data value converted with
     * String.valueOf.
     */
    public interface CallBackNet {
        void onSuccess(String query);
        void onFail(String msg);
    }
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
}
