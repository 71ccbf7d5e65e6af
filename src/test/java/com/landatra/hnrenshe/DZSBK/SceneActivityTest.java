/*
 * Covers the path from SceneActivity's list into UserInfoActivity. Clicking a list row should
 * start the form with that row's SDK page in the url extra. The form signs with its typed fields,
 * opens the SDK page, and the SDK result comes back as a toast before the form finishes. Buttons
 * are reached by their position in the form's root layout: the last child submits and the first
 * child closes.
 */
package com.landatra.hnrenshe.DZSBK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.landatra.hnrenshe.R;

import okhttp3.mockwebserver.MockWebServer;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import zalvalin.pingan.ai.request.biap.Biap;

/** SceneActivity's scene list and the UserInfoActivity form it opens. */
@RunWith(RobolectricTestRunner.class)
public class SceneActivityTest {

    /**
     * Robolectric records the started intent without launching it, so tests build the target
     * screen themselves from the returned intent.
     */
    private static Intent openScene(SceneActivity scene, int position) {
        ListView list = scene.findViewById(R.id.list_view);
        shadowOf(list).performItemClick(position);
        return shadowOf(scene).getNextStartedActivity();
    }

    /**
     * The first child of the content frame is the form's root layout, and tests press buttons by
     * their index within it.
     */
    private static ViewGroup form(Activity activity) {
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void aSceneOpensTheFormWithItsPage() {
        SceneActivity scene = Robolectric.buildActivity(SceneActivity.class).setup().get();
        // Row 9 is expected to carry Biap's face-validation page.
        Intent next = openScene(scene, 9);
        assertEquals(UserInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Biap.getInstance().getFaceValidate(), next.getStringExtra("url"));
    }

    @Test
    public void theFormSignsAndStartsTheSdkWhoseResultReachesTheScene() throws Exception {
        // Replies are the sign reply, then an SDK result with actionType 006, which should reach
        // the scene and show up verbatim as a toast.
        MockWebServer server = SbkServer.start(SbkServer.SIGNED, "{\"actionType\":\"006\"}");
        try {
            SceneActivity scene = Robolectric.buildActivity(SceneActivity.class).setup().get();
            // Row 7 is expected to lead to the qrCode page, as the second request path checks.
            UserInfoActivity form = Robolectric.buildActivity(UserInfoActivity.class, openScene(scene, 7))
                    .setup().get();
            type(form, R.id.aac002, SbkServer.ID);
            type(form, R.id.aac003, "张三");
            type(form, R.id.aab301, "430100");
            type(form, R.id.signseq, "S1");
            type(form, R.id.signno, "N1");
            type(form, R.id.aac067, "13800000000");
            type(form, R.id.historyFlag, "0");
            ViewGroup views = form(form);
            // The last child of the form layout is the submit button.
            views.getChildAt(views.getChildCount() - 1).performClick();
            SbkServer.await(() -> ShadowToast.getLatestToast() != null);
            assertEquals("{\"actionType\":\"006\"}", ShadowToast.getTextOfLatestToast());
            assertTrue(form.isFinishing());
            // The sign body carries each typed field under the id of the field it was typed into.
            JSONObject data = SbkServer.json(server.takeRequest()).getJSONObject("data");
            assertEquals(SbkServer.ID, data.getString("aac002"));
            assertEquals("张三", data.getString("aac003"));
            assertEquals("430100", data.getString("aab301"));
            assertEquals("S1", data.getString("signSeq"));
            assertEquals("N1", data.getString("signNo"));
            assertEquals("13800000000", data.getString("aac067"));
            assertEquals("0", data.getString("historyFlag"));
            assertEquals("/essc/qrCode?q=1", server.takeRequest().getPath());
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void aFormWithoutNumberAndNameIsRefusedAndBackCloses() {
        // Any url extra is enough to build the form directly, without going through the scene.
        UserInfoActivity form = Robolectric.buildActivity(UserInfoActivity.class,
                new Intent().putExtra("url", "u")).setup().get();
        type(form, R.id.aac003, "张三");
        ViewGroup views = form(form);
        // With the card number empty, submit is refused with a toast and the form stays open.
        views.getChildAt(views.getChildCount() - 1).performClick();
        assertEquals("社会保障号和姓名不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        // The first child closes the form.
        views.getChildAt(0).performClick();
        assertTrue(form.isFinishing());
    }
}
