/*
 * Builds the sdkSign request for the htds service: the person's and signing details go into a data
 * object, which is wrapped together with the command name and posted as JSON with SignUtil's token
 * header and the sign header derived from it. The call is asynchronous, so sign returns before any
 * answer and the outcome arrives later through CallBackNet on the HTTP client's callback thread,
 * not the caller's.
 */
package com.landatra.hnrenshe.DZSDBK2.utils;

import com.landatra.hnrenshe.Constants;
import com.landatra.hnrenshe.util.SignUtil;

import zalvalin.pingan.ai.request.biap.net.OkHttpUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 后台签名：sdkSign，签名后的参数交给回调
 */
public class SignUtil2 {
    /**
     * Content type of the request body; JSON text sent as UTF-8.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public static void sign(String idCard, String name, String aab301, String signNo, String phone,
                            String signSeq, String historyFlag, String isIndep, CallBackNet callBackNet) throws Exception {
        JSONObject data = new JSONObject();
        data.put("aab301", aab301);       //地区编码
        data.put("aac002", idCard);       //证件号码
        data.put("aac003", name);         //姓名
        data.put("signSeq", signSeq);     //签发流水号
        data.put("signNo", signNo);       //签发号
        data.put("aac067", phone);        //手机号码
        data.put("historyFlag", historyFlag);
        data.put("isIndep", isIndep);     //是否独立运行 1独立运行
        JSONObject json = new JSONObject();
        json.put("cmd", "sdkSign");
        json.put("data", data);
        // The sign header is the MD5 of the same token sent in the token header, so both come from
        // one SignUtil value.
        Request request = new Request.Builder().url(Constants.HTDS_URL)
                .post(RequestBody.create(JSON, json.toString())).addHeader("cid", "600").addHeader("ver", "1.0")
                .addHeader("token", SignUtil.getToken())
                .addHeader("sign", SignUtil.encryption(SignUtil.getToken())).build();
        OkHttpUtils.getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // String.valueOf makes a null exception message arrive as the text null rather
                // than null.
                callBackNet.onFail(String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is kept as text for both parsing and the
                // failure message.
                String retStr = response.body().string();
                JSONObject resultJson;
                try {
                    resultJson = new JSONObject(retStr);
                } catch (JSONException e) {
                    // A reply that is not JSON is handed to onFail as the raw body text.
                    callBackNet.onFail(retStr);
                    return;
                }
                // Only code "0" counts as success; data is passed as text, so a JSON object in it
                // arrives as its JSON string.
                if ("0".equals(resultJson.optString("code"))) {
                    callBackNet.onSuccess(resultJson.optString("data"));
                } else {
                    // Falls back to the whole reply text when the reply has no msg field.
                    callBackNet.onFail(resultJson.optString("msg", retStr));
                }
            }
        });
    }

    public interface CallBackNet {
        void onSuccess(String query);

        void onFail(String msg);
    }
}
