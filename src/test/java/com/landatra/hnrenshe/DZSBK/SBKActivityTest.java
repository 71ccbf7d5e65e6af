/*
 * Opens SBKActivity with card holder extras and a command. A MockWebServer answers, in queue
 * order, the sign call, the card SDK page, and then the record save or update. Tests then take the
 * requests in the order they arrived. GetSBKQRcode signs, loads the qrCode page and, on an issue
 * result, posts SBK002 and keeps the new sign number in the UserSigNo preferences under the card
 * ID. QuerrySBK signs with an empty sign number, loads the index page and posts SBK003 for a
 * cancel result. FaceServer loads faceValidate and finishes with 12, and any other command loads
 * index.
 */
package com.landatra.hnrenshe.DZSBK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SBKActivityTest {
    private static final String ID = SbkServer.ID;
    private MockWebServer server;

    /**
     * Shuts the server so its fixed port is free for the next test. Also clears the stored sign
     * numbers, so contains(ID) in one test never sees an earlier test's record.
     */
    @After
    public void stop() throws Exception {
        server.shutdown();
        SbkServer.prefs().edit().clear().commit();
    }

    /**
     * Replies are served one per request, in the order given. Every test's first reply is SIGNED,
     * whose data q=1 shows up as the query of the page the SDK loads.
     */
    private SBKActivity open(String command, String... replies) throws Exception {
        server = SbkServer.start(replies);
        return Robolectric.buildActivity(SBKActivity.class, SbkServer.card(SBKActivity.class, command)).setup().get();
    }

    @Test
    public void qrCodeSignsOpensTheCardPageAndSavesTheSignRecord() throws Exception {
        SBKActivity activity = open("GetSBKQRcode", SbkServer.SIGNED, SbkServer.ISSUED, "{\"code\":\"0\"}");
        // The save completes from a network callback, so the test keeps idling the main looper
        // until the record appears.
        SbkServer.await(() -> SbkServer.prefs().contains(ID));
        assertEquals("N9", SbkServer.prefs().getString(ID, null));
        assertTrue(activity.isFinishing());
        // The first request is the sign call, and its signNo N0 is the one the launching intent
        // carried.
        JSONObject sign = SbkServer.json(server.takeRequest()).getJSONObject("data");
        assertEquals("430100", sign.getString("aab301"));
        assertEquals("N0", sign.getString("signNo"));
        assertEquals("/essc/qrCode?q=1", server.takeRequest().getPath());
        // The third request saves the record with a cid header of 600 and with S1, N9 and 430100
        // from the ISSUED result.
        RecordedRequest save = server.takeRequest();
        assertEquals("600", save.getHeader("cid"));
        JSONObject json = SbkServer.json(save);
        assertEquals("SBK002", json.getString("cmd"));
        JSONObject data = json.getJSONObject("data");
        assertEquals(ID, data.getString("idCard"));
        assertEquals("S1", data.getString("signSeq"));
        assertEquals("N9", data.getString("signNo"));
        assertEquals("430100", data.getString("areaCode"));
        assertEquals("0", data.getString("signStatus"));
    }

    @Test
    public void aRefusedSaveIsShownAndKeepsNoSignNo() throws Exception {
        // A save reply with a non-zero code is expected to produce a failure toast and leave no
        // preferences entry.
        open("GetSBKQRcode", SbkServer.SIGNED, SbkServer.ISSUED, "{\"code\":\"1\",\"msg\":\"no\"}");
        SbkServer.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("保存签发记录失败,请解除关联后再重新领卡", ShadowToast.getTextOfLatestToast());
        assertFalse(SbkServer.prefs().contains(ID));
    }

    @Test
    public void queryClearsTheSignNoAndACancelPostsSbk003() throws Exception {
        // Code 7 on the update reply is expected to yield a toast made of the fixed prefix
        // followed by the server's msg "x".
        open("QuerrySBK", SbkServer.SIGNED, "{\"actionType\":\"003\",\"signNo\":\"N9\"}", "{\"code\":\"7\",\"msg\":\"x\"}");
        SbkServer.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("更新签发记录状态失败，错误信息：x", ShadowToast.getTextOfLatestToast());
        // The query path signs with an empty sign number instead of the intent's N0.
        assertEquals("", SbkServer.json(server.takeRequest()).getJSONObject("data").getString("signNo"));
        assertEquals("/essc/index?q=1", server.takeRequest().getPath());
        JSONObject json = SbkServer.json(server.takeRequest());
        assertEquals("SBK003", json.getString("cmd"));
        assertEquals("N9", json.getJSONObject("data").getString("signNo"));
        assertEquals(ID, json.getJSONObject("data").getString("idCard"));
    }

    @Test
    public void anyOtherCommandOpensTheIndexPage() throws Exception {
        open("Other", SbkServer.SIGNED);
        // Neither a toast nor a preference marks the end of this path, so the test waits for two
        // requests and discards the first, which is the sign call.
        SbkServer.awaitRequests(server, 2);
        server.takeRequest();
        assertEquals("/essc/index?q=1", server.takeRequest().getPath());
    }

    @Test
    public void faceServerStaysOpenUntilTheFaceResultAndReturnsIt() throws Exception {
        // The screen stays open until the SDK result arrives and is then expected to finish with
        // 12, so the test waits on isFinishing.
        SBKActivity activity = open("FaceServer", SbkServer.SIGNED, "{\"actionType\":\"000\"}");
        SbkServer.await(activity::isFinishing);
        assertEquals(12, shadowOf(activity).getResultCode());
        server.takeRequest();
        assertEquals("/essc/faceValidate?q=1", server.takeRequest().getPath());
    }
}
