/*
 * Calls SignUtils.sign against the mock server with fixed holder fields. Each callback outcome
 * goes into a blocking queue as an "ok:" or "fail:" string, because callbacks arrive on another
 * thread. A code 0 reply is expected to hand its data string to onSuccess, and a refusal to hand
 * its msg to onFail. The first test also checks the path, the cid, ver, token and sign headers,
 * the sdkSign command, and the seven fields.
 */
package com.landatra.hnrenshe.DZSBK.utils;

import static org.junit.Assert.assertEquals;

import com.landatra.hnrenshe.DZSBK.SbkServer;
import com.landatra.hnrenshe.util.SignUtil;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignUtilsTest {
    private MockWebServer server;
    /**
     * poll waits up to five seconds; if no answer arrives it returns null, and the assertion then
     * fails.
     */
    private final BlockingQueue<String> answers = new LinkedBlockingQueue<>();

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    /**
     * The server starts with its single reply before sign is called. The arguments map to aac002,
     * aac003, aab301, signSeq, signNo, aac067 and historyFlag, as the body checks below show.
     */
    private void sign(String reply) throws Exception {
        server = SbkServer.start(reply);
        SignUtils.sign("430101199001011234", "张三", "430100", "seq", "N1", "13800000000", "1",
                new SignUtils.CallBackNet() {
                    @Override
                    public void onSuccess(String url) {
                        answers.add("ok:" + url);
                    }

                    @Override
                    public void onFail(String msg) {
                        answers.add("fail:" + msg);
                    }
                });
    }

    @Test
    public void postsSdkSignWithItsHeadersAndHandsTheSignedQueryToOnSuccess() throws Exception {
        sign("{\"code\":\"0\",\"data\":\"sign=abc&ts=1\"}");
        // The whole data string "sign=abc&ts=1" is expected to reach onSuccess unchanged.
        assertEquals("ok:sign=abc&ts=1", answers.poll(5, TimeUnit.SECONDS));
        RecordedRequest request = server.takeRequest();
        assertEquals("/htds/openapi/service", request.getPath());
        assertEquals("600", request.getHeader("cid"));
        assertEquals("1.0", request.getHeader("ver"));
        assertEquals(SignUtil.getToken(), request.getHeader("token"));
        // The sign header is expected to equal SignUtil.encryption applied to the token.
        assertEquals(SignUtil.encryption(SignUtil.getToken()), request.getHeader("sign"));
        JSONObject json = SbkServer.json(request);
        assertEquals("sdkSign", json.getString("cmd"));
        JSONObject data = json.getJSONObject("data");
        assertEquals("430100", data.getString("aab301"));
        assertEquals("430101199001011234", data.getString("aac002"));
        assertEquals("张三", data.getString("aac003"));
        assertEquals("seq", data.getString("signSeq"));
        assertEquals("N1", data.getString("signNo"));
        assertEquals("13800000000", data.getString("aac067"));
        assertEquals("1", data.getString("historyFlag"));
    }

    @Test
    public void aRefusalReachesOnFailWithTheServiceMessage() throws Exception {
        // Code -1 with a msg is expected to hand that msg, unchanged, to onFail.
        sign("{\"code\":\"-1\",\"msg\":\"签名失败\"}");
        assertEquals("fail:签名失败", answers.poll(5, TimeUnit.SECONDS));
    }
}
