/*
 * Tests the "pexVoice" playback and recording against Robolectric's MediaPlayer shadow and the
 * page's script log. Playback must end with PowerVoice.onPlayEnd only when a sound runs to its end
 * or cannot be read, while a second play or stopPlay releases the current player first. Recording
 * goes to record.3gp in the external cache and sends its path through onGetVoice exactly once.
 * Playback time moves only when the tests idle the main looper.
 */
package com.obvaren.base.ui.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import com.obvaren.base.ui.activity.WindowActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PowerVoiceTest {
    private MediaPage page;
    private PowerVoice voice;

    @Before
    public void start() {
        page = new MediaPage();
        voice = page.service("pexVoice");
    }

    @Test
    public void playedSoundEndsWithOnPlayEnd() throws Exception {
        // Registers the path with a 500 ms duration and no preparation delay, so that play can run
        // it without a real file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/a.amr"), new ShadowMediaPlayer.MediaInfo(500, 0));
        voice.play(page.sid, "/sdcard/a.amr");
        MediaPlayer first = voice.player;
        // Playing again while the first sound runs must release the first player (state END)
        // before the new one starts.
        voice.play(page.sid, "/sdcard/a.amr");
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        // At 100 ms the new sound is not over, so no end script yet; after 500 ms more (600 ms in
        // all) it has passed its 500 ms duration.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        page.expectNoScript("onPlayEnd");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        page.expectScript("PowerVoice.onPlayEnd();");
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(voice.player).getState());
    }

    @Test
    public void soundOutlivingItsWindowEndsQuietly() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/c.amr"), new ShadowMediaPlayer.MediaInfo(500, 0));
        ActivityController<WindowActivity> other = Robolectric.buildActivity(WindowActivity.class).setup();
        // The sound belongs to a second window that is destroyed before the sound ends; the player
        // must still end up released.
        voice.play(other.get().windowIndex, "/sdcard/c.amr");
        other.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(voice.player).getState());
    }

    @Test
    public void stopPlayReleasesThePlayerBeforeTheEnd() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/b.amr"), new ShadowMediaPlayer.MediaInfo(500, 0));
        voice.play(page.sid, "/sdcard/b.amr");
        // stopPlay drops the player at once, so the 600 ms later brings no onPlayEnd.
        voice.stopPlay(page.sid);
        assertNull(voice.player);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        page.expectNoScript("onPlayEnd");
        // A repeated stopPlay with no player left must not fail.
        voice.stopPlay(page.sid);
    }

    @Test
    public void unreadableSoundEndsAtOnce() throws Exception {
        // The shadow throws this IOException when the path is set, so play must end at once with
        // onPlayEnd and a released player.
        ShadowMediaPlayer.addException(DataSource.toDataSource("/sdcard/missing.amr"), new IOException("no file"));
        voice.play(page.sid, "/sdcard/missing.amr");
        page.expectScript("PowerVoice.onPlayEnd();");
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(voice.player).getState());
    }

    @Test
    public void stopRecordSendsTheRecordingPathOnce() throws Exception {
        voice.record(page.sid);
        String path = new File(page.activity.getExternalCacheDir(), "record.3gp").getAbsolutePath();
        assertEquals(path, voice.recordPath);
        voice.stopRecord(page.sid);
        page.expectScript("PowerVoice.onGetVoice(\"" + path + "\");");
        assertNull(voice.recorder);
        // Loading a blank page first means that an earlier onGetVoice script can't satisfy the
        // check, so the repeated stopRecord must itself send nothing.
        page.activity.webView.loadUrl("about:blank");
        voice.stopRecord(page.sid);
        page.expectNoScript("onGetVoice");
    }
}
