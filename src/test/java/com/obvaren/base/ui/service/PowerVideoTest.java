/*
 * Drives the "pexVideo" service under Robolectric. A record request starts RecordVideoActivity,
 * and the recorder's result is handed back to the page, which must then get the file path through
 * a PowerVideo.onGetVideo script; a cancelled recording must produce no such script. Playback is
 * checked only through the view intent it starts. The last test takes the recorder activity
 * through the background and back, and checks that the MediaRecorder is released and the camera
 * preview restarted.
 */
package com.obvaren.base.ui.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.net.Uri;
import android.view.SurfaceHolder;

import com.obvaren.base.ui.activity.RecordVideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PowerVideoTest {

    @Test
    public void recordedVideoPathReachesOnGetVideo() throws Exception {
        // The page is built with the camera and audio permissions; the playback test builds its
        // page with none.
        MediaPage page = new MediaPage(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        PowerVideo video = page.service("pexVideo");
        video.open(page.sid, 3, 10);
        Intent request = page.started(2);
        assertEquals(RecordVideoActivity.class.getName(), request.getComponent().getClassName());
        // The recorder is built from the very intent PowerVideo started, so that intent's extras
        // decide the quality (3) and the starting camera.
        RecordVideoActivity recorder = Robolectric.buildActivity(RecordVideoActivity.class, request).setup().get();
        assertEquals(3, recorder.quality);
        // strings_camera.xml: cameratype "1" starts with the front camera
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, recorder.cameraId);
        // Finishing a recording writes the result intent with the path of powervideo.mp4 in the
        // external cache directory.
        recorder.onRecOK(null);
        Intent result = shadowOf(recorder).getResultIntent();
        String path = new File(recorder.getExternalCacheDir(), "powervideo.mp4").getAbsolutePath();
        assertEquals(path, result.getStringExtra("videopath"));
        // Passing the recorder's result code and intent back to the page is what leads to the
        // onGetVideo script carrying that path.
        page.answer(request, shadowOf(recorder).getResultCode(), result);
        page.expectScript("PowerVideo.onGetVideo(\"" + path + "\");");
    }

    @Test
    public void playOpensTheSystemPlayer() {
        MediaPage page = new MediaPage();
        PowerVideo video = page.service("pexVideo");
        // The file need not exist, because only the action, the file URI and the video/mp4 type of
        // the started intent are checked.
        video.play(page.sid, "/sdcard/v.mp4");
        Intent player = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        assertEquals(Uri.fromFile(new File("/sdcard/v.mp4")), player.getData());
        assertEquals("video/mp4", player.getType());
    }

    @Test
    public void closingTheRecorderSendsNothing() {
        MediaPage page = new MediaPage(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        PowerVideo video = page.service("pexVideo");
        video.open(page.sid, 2, 10);
        Intent request = page.started(2);
        RecordVideoActivity recorder = Robolectric.buildActivity(RecordVideoActivity.class, request).setup().get();
        // Closing leaves RESULT_CANCELED, and handing that back must not reach onGetVideo.
        recorder.onButtonClose(null);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(recorder).getResultCode());
        page.answer(request, shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());
        page.expectNoScript("onGetVideo");
    }

    @Test
    public void leavingWhileRecordingReleasesTheRecorderAndReturningShowsThePreviewAgain() {
        ActivityController<RecordVideoActivity> screen = Robolectric.buildActivity(RecordVideoActivity.class).setup();
        RecordVideoActivity recorder = screen.get();
        SurfaceHolder holder = recorder.surfaceHolder;
        // surfaceCreated and surfaceDestroyed are called by hand so that the surface events come
        // in the same order as on a device.
        recorder.surfaceCreated(holder);
        recorder.onStartRecord(null);
        // Kept so that its shadow state can still be read after the surface is gone.
        MediaRecorder media = recorder.mediaRecorder;
        assertTrue(recorder.recording);
        // the app goes to the background: pause, stop, then the surface goes
        screen.pause().stop();
        recorder.surfaceDestroyed(holder);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(media).getState());
        screen.restart().resume();
        // After the restart, a new surfaceCreated must restart the preview on the same holder.
        recorder.surfaceCreated(holder);
        assertTrue(recorder.previewing);
        assertSame(holder, shadowOf(recorder.camera).getPreviewDisplay());
        assertTrue(shadowOf(recorder.camera).isPreviewing());
    }
}
