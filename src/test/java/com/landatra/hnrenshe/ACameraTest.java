/*
 * Robolectric tests that drive the camera screen by clicking its take button and then feeding
 * results back from the recognition screen it starts. They check the extras passed on, that result
 * code 113 ends the screen with code 100 and the file name, and that 104 leaves the screen open
 * for another try.
 */
package com.landatra.hnrenshe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ACameraTest {

    private ACamera activity;
    private Intent recognize;

    /**
     * Builds the activity with the given flag, takes a picture and keeps the recognition intent it
     * launched for later receiveResult calls.
     */
    private void takePicture(String flag) {
        activity = Robolectric.buildActivity(ACamera.class, new Intent().putExtra("flag", flag)).setup().get();
        activity.findViewById(R.id.acamera_take).performClick();
        recognize = shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void backPictureIsSavedReadAndAnswered100WithFileNameAndValidDate() {
        takePicture("b");
        assertEquals(ARecognize.class.getName(), recognize.getComponent().getClassName());
        assertEquals("b", recognize.getStringExtra("flag"));
        String fileName = recognize.getStringExtra("fileName");
        // The picture must exist as a file under csrenshe in external storage, named by the
        // fileName extra.
        assertTrue(new File(Environment.getExternalStorageDirectory() + "/csrenshe", fileName).isFile());

        // The reading carries a null cardNo; the checks below look only at the file name and
        // validDate.
        shadowOf(activity).receiveResult(recognize, 113,
                new Intent().putExtra("cardNo", (String) null).putExtra("validDate", "2016.05.01-2036.05.01"));
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(100, shadow.getResultCode());
        assertEquals(fileName, shadow.getResultIntent().getStringExtra("fileName"));
        assertEquals("2016.05.01-2036.05.01", shadow.getResultIntent().getStringExtra("validDate"));
    }

    @Test
    public void frontAnswersNoDateAndAFailedReadingKeepsTheCameraOpen() {
        takePicture("a");
        // Code 104 with no data must not finish the activity, so a second picture can be taken.
        shadowOf(activity).receiveResult(recognize, 104, null);
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.acamera_take).performClick();
        recognize = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(recognize, 113, new Intent().putExtra("cardNo", "43010219900101123X"));
        assertEquals(100, shadowOf(activity).getResultCode());
        // The front reading carried no validDate, and the answer holds none either.
        assertFalse(shadowOf(activity).getResultIntent().hasExtra("validDate"));
    }
}
