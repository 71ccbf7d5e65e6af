/*
 * Drives the ARecognize screen through Robolectric with a card picture file and a side flag, waits
 * until the screen finishes by itself, then reads the result code and extras it answered with. A
 * front picture is expected to give 113 with the card number in cardNo. A back picture under flag
 * "a", or a picture with no text under flag "b", is expected to give 104 and a toast asking for a
 * clearer picture.
 */
package com.landatra.hnrenshe;

import static com.landatra.hnrenshe.MedCardTestKit.cardPicture;
import static com.landatra.hnrenshe.MedCardTestKit.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ARecognizeTest {

    /**
     * Passes fileName and flag as extras and blocks in waitFor until isFinishing holds, so result
     * codes are only read after the screen has closed itself.
     */
    private ARecognize recognize(String fileName, String flag) throws Exception {
        Intent intent = new Intent().putExtra("fileName", fileName).putExtra("flag", flag);
        ARecognize activity = Robolectric.buildActivity(ARecognize.class, intent).setup().get();
        waitFor(activity::isFinishing);
        return activity;
    }

    @Test
    public void frontPictureAnswers113WithTheCardNumber() throws Exception {
        ARecognize activity = recognize(cardPicture("front.jpg", "43010219900101123X"), "a");
        assertEquals(113, shadowOf(activity).getResultCode());
        assertEquals("43010219900101123X", shadowOf(activity).getResultIntent().getStringExtra("cardNo"));
    }

    @Test
    public void wrongSideOrUnreadablePictureAnswers104AndAsksForAClearPicture() throws Exception {
        String blur = RuntimeEnvironment.getApplication().getString(R.string.reco_dialog_blur);
        // A back-side picture under flag "a" counts as the wrong side, just as an unreadable
        // picture does.
        ARecognize activity = recognize(cardPicture("back.jpg", "2016.05.01-2036.05.01"), "a");
        assertEquals(104, shadowOf(activity).getResultCode());
        assertEquals(blur, ShadowToast.getTextOfLatestToast());

        // Clears the toast record so the second case cannot pass on the toast left by the first.
        ShadowToast.reset();
        activity = recognize(cardPicture("plain.jpg", null), "b");
        assertEquals(104, shadowOf(activity).getResultCode());
        assertEquals(blur, ShadowToast.getTextOfLatestToast());
    }
}
