/*
 * Checks CameraAct in Robolectric. Tapping the fab takes a picture and swaps the fab for the save
 * button. Save is expected to put the picture bytes in App.headImg, answer 100 and finish. A
 * second test reads the private mCamera field, runs the screen through pause, stop and destroy,
 * and expects that camera to be released.
 */
package com.landatra.hnrenshe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.View;

import com.landatra.hnrenshe.DZSBK.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CameraActTest {

    @Test
    public void takeThenSaveAnswers100WithThePictureInApp() {
        // Clears the static picture first, so assertNotNull below proves this run stored it rather
        // than an earlier test.
        App.headImg = null;
        CameraAct activity = Robolectric.setupActivity(CameraAct.class);
        View fab = activity.findViewById(R.id.fab);
        View save = activity.findViewById(R.id.save_pic);
        assertEquals(View.GONE, save.getVisibility());

        fab.performClick();
        assertEquals(View.GONE, fab.getVisibility());
        assertEquals(View.VISIBLE, save.getVisibility());

        save.performClick();
        assertNotNull(App.headImg);
        assertEquals(100, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingOtherwiseThanByBackReleasesTheCamera() {
        ActivityController<CameraAct> screen = Robolectric.buildActivity(CameraAct.class).setup();
        // Read by reflection before teardown because the field is private; the shadow keeps the
        // camera's released state after the screen is destroyed.
        Camera camera = ReflectionHelpers.getField(screen.get(), "mCamera");
        screen.pause().stop().destroy();
        assertTrue(shadowOf(camera).isReleased());
    }
}
