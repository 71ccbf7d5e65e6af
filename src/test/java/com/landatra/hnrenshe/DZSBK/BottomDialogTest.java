/*
 * Shows BottomDialog inside a SceneActivity host and records in chosen every name the dialog
 * passes to its listener. Choosing the test radio button and then OK is expected to report the
 * environment name, replace the EsscSDK singleton, set App.signUrl to the test signing address and
 * dismiss the dialog. OK with nothing chosen should only show a toast, leaving the singleton, the
 * list and the dialog as they were.
 */
package com.landatra.hnrenshe.DZSBK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.landatra.hnrenshe.R;

import hc.mhis.paic.com.essclibrary.EsscSDK;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BottomDialogTest {
    /**
     * JUnit creates a new instance for each test method, so every test starts with an empty list.
     */
    private final List<String> chosen = new ArrayList<>();

    private BottomDialog show() {
        SceneActivity host = Robolectric.buildActivity(SceneActivity.class).setup().get();
        BottomDialog dialog = new BottomDialog();
        dialog.setOnDialogListener(chosen::add);
        dialog.show(host.getSupportFragmentManager(), "env");
        // Idling the main looper commits the pending fragment transaction, so getView returns the
        // dialog's view afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void choosingTestReinitialisesTheSdkAndTheSignUrlAndOkDismisses() {
        BottomDialog dialog = show();
        View view = dialog.getView();
        view.findViewById(R.id.rb_test).performClick();
        // Captured after the radio click but before OK, so assertNotSame shows that OK rebuilt the
        // SDK and the choice alone did not.
        EsscSDK before = EsscSDK.getInstance();
        view.findViewById(R.id.but_ok).performClick();
        // Idles again so the dismissal commits before isAdded is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("测试环境"), chosen);
        assertNotSame(before, EsscSDK.getInstance());
        assertEquals("https://test-ssc.mohrss.gov.cn/portal/token/sign", App.signUrl);
        assertFalse(dialog.isAdded());
    }

    @Test
    public void okWithoutAChoiceOnlyAsksForOne() {
        BottomDialog dialog = show();
        EsscSDK before = EsscSDK.getInstance();
        dialog.getView().findViewById(R.id.but_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请选择接入环境", ShadowToast.getTextOfLatestToast());
        assertTrue(chosen.isEmpty());
        assertSame(before, EsscSDK.getInstance());
        assertTrue(dialog.isAdded());
    }
}
