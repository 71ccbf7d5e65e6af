/*
 * Runs SbkServer's harness against SBK2Activity, sharing its replies, intent and preferences.
 * GetSBKQRcode is expected to sign with sdkSign and isIndep "1", and QuerrySBK with an empty
 * isIndep and sign number. The default and query page is main rather than index. The SBK002 save
 * carries device details and is logged under the signCardInfo tag. A face success finishes with
 * 12, and a later close result changes this to 122. SignUtil2.sign is also called directly to
 * check that a refusal reaches onFail.
 */
package com.landatra.hnrenshe.DZSDBK2;

import static com.landatra.hnrenshe.DZSBK.SbkServer.ID;
import static com.landatra.hnrenshe.DZSBK.SbkServer.ISSUED;
import static com.landatra.hnrenshe.DZSBK.SbkServer.SIGNED;
import static com.landatra.hnrenshe.DZSBK.SbkServer.card;
import static com.landatra.hnrenshe.DZSBK.SbkServer.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;

import com.landatra.hnrenshe.DZSBK.App;
import com.landatra.hnrenshe.DZSBK.SbkServer;
import com.landatra.hnrenshe.DZSDBK2.utils.SignUtil2;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SBK2ActivityTest {
    private MockWebServer server;

    /**
     * Frees the fixed port and clears stored sign numbers so each test starts with no record.
     */
    @After
    public void stop() throws Exception {
        server.shutdown();
        prefs().edit().clear().commit();
    }

    private SBK2Activity open(String command, String... replies) throws Exception {
        server = SbkServer.start(replies);
        return Robolectric.buildActivity(SBK2Activity.class, card(SBK2Activity.class, command)).setup().get();
    }

    @Test
    public void qrCodeSignsIndependentlyAndSavesTheRecordWithTheDeviceDetails() throws Exception {
        // Replies are, in order, the sign reply, the issue result, and an accepted save.
        SBK2Activity activity = open("GetSBKQRcode", SIGNED, ISSUED, "{\"code\":\"0\"}");
        SbkServer.await(() -> prefs().contains(ID));
        assertEquals("N9", prefs().getString(ID, null));
        assertTrue(activity.isFinishing());
        // Unlike SBKActivityTest, the sign body is also checked at top level for its cmd.
        JSONObject sign = SbkServer.json(server.takeRequest());
        assertEquals("sdkSign", sign.getString("cmd"));
        assertEquals(ID, sign.getJSONObject("data").getString("aac002"));
        assertEquals("N0", sign.getJSONObject("data").getString("signNo"));
        assertEquals("1", sign.getJSONObject("data").getString("isIndep"));
        assertEquals("/essc/qrCode?q=1", server.takeRequest().getPath());
        JSONObject save = SbkServer.json(server.takeRequest());
        assertEquals("SBK002", save.getString("cmd"));
        JSONObject data = save.getJSONObject("data");
        assertEquals("S1", data.getString("signSeq"));
        assertEquals("430100", data.getString("areaCode"));
        // Expected values come from Robolectric's Build fields. netReach is only required to be 1
        // or 2.
        assertEquals(Build.VERSION.RELEASE, data.getString("operatingSystemVersion"));
        assertEquals(Build.BRAND + Build.MODEL, data.getString("equipmentNumber"));
        assertTrue(data.getString("netReach").matches("[12]"));
        // root is expected to be false under Robolectric.
        assertFalse(data.getBoolean("root"));
        // The first entry logged under signCardInfo is expected to be the save command's name.
        assertEquals("SBK002", ShadowLog.getLogsForTag("signCardInfo").get(0).msg);
    }

    @Test
    public void anyOtherCommandOpensTheMainPage() throws Exception {
        open("Other", SIGNED);
        SbkServer.awaitRequests(server, 2);
        server.takeRequest();
        assertEquals("/essc/main?q=1", server.takeRequest().getPath());
    }

    @Test
    public void queryOpensTheMainPageAndAnOutSignPostsSbk003() throws Exception {
        // Code 1 on the update reply is expected to give the failure toast with msg "x".
        open("QuerrySBK", SIGNED, "{\"actionType\":\"003\",\"signNo\":\"N9\"}", "{\"code\":\"1\",\"msg\":\"x\"}");
        SbkServer.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("更新签发记录状态失败，错误信息：x", ShadowToast.getTextOfLatestToast());
        JSONObject sign = SbkServer.json(server.takeRequest()).getJSONObject("data");
        // For a query, both signNo and isIndep are sent empty.
        assertEquals("", sign.getString("signNo"));
        assertEquals("", sign.getString("isIndep"));
        assertEquals("/essc/main?q=1", server.takeRequest().getPath());
        JSONObject json = SbkServer.json(server.takeRequest());
        assertEquals("SBK003", json.getString("cmd"));
        assertEquals("N9", json.getJSONObject("data").getString("signNo"));
    }

    @Test
    public void faceSuccessReturns12AndCloseReturns122() throws Exception {
        SBK2Activity activity = open("FaceServer", SIGNED, "{\"actionType\":\"009\"}");
        // App.getRet serves as the wait condition, so the face result with actionType 009 is
        // expected to set it true.
        SbkServer.await(App::getRet);
        assertEquals(12, shadowOf(activity).getResultCode());
        server.takeRequest();
        assertEquals("/essc/faceValidate?q=1", server.takeRequest().getPath());
        // Delivers an actionType 111 result straight to the screen's SDK callback; the earlier 12
        // is expected to be overwritten with 122.
        activity.onESSCResult("{\"actionType\":\"111\"}");
        assertEquals(122, shadowOf(activity).getResultCode());
    }

    @Test
    public void aSignRefusalReachesOnFail() throws Exception {
        server = SbkServer.start("{\"code\":\"2\",\"msg\":\"refused\"}");
        BlockingQueue<String> answers = new LinkedBlockingQueue<>();
        // Only the card ID, the name and the last argument are non-empty. Code 2 is expected to
        // pass msg "refused" to onFail.
        SignUtil2.sign(ID, "张三", "", "", "", "", "", "1", new SignUtil2.CallBackNet() {
            @Override
            public void onSuccess(String query) {
                answers.add("ok:" + query);
            }

            @Override
            public void onFail(String msg) {
                answers.add("fail:" + msg);
            }
        });
        assertEquals("fail:refused", answers.poll(5, TimeUnit.SECONDS));
    }
}
