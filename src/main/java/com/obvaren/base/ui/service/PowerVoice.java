/*
 * Plays audio files and records microphone audio to a fixed 3GP file for page script, and reports
 * to the window that made the latest call. play and stopPlay share one MediaPlayer, and record and
 * stopRecord share one MediaRecorder; each new start releases the previous instance first. When
 * playback ends or fails, the page gets PowerVoice.onPlayEnd. When recording ends or fails, it
 * gets PowerVoice.onGetVoice with the file path, or with an empty string if nothing usable was
 * recorded.
 */
package com.obvaren.base.ui.service;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.platform.app.core.service.BaseService;
import com.platform.app.core.util.LogUtil;

import com.obvaren.base.PowerApplication;
import com.obvaren.base.ui.activity.WindowActivity;

import java.io.IOException;

@SuppressWarnings("unused")
public class PowerVoice extends BaseService {
    /**
     * Set by play, record and stopRecord; the async listeners read it when they fire, so they
     * report to whichever window called last.
     */
    public int windowId = -1;

    /**
     * Set by record to the recording window's external cache directory plus /record.3gp, so each
     * recording overwrites the last one; stopRecord empties it when stop fails.
     */
    public String recordPath = "";

    public MediaPlayer player = null; // 声音播放组件
    public MediaRecorder recorder = null; // 录音组件

    @JavascriptInterface
    public void play(int windowId, String voicePath) {
        // Releasing the old player first means a new play ends any current playback without
        // sending onPlayEnd for it.
        if (player != null) player.release();
        player = new MediaPlayer();
        player.setVolume(1.0f, 1.0f);
        this.windowId = windowId;

        try {
            player.setDataSource(voicePath);
            // prepare() runs synchronously, so a bad path or unreadable file reaches the
            // IOException branch before start is ever called.
            player.prepare();
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    mediaPlayer.release();
                    WindowActivity activity = (WindowActivity) getActivity(PowerVoice.this.windowId);
                    WebView wv = PowerApplication.getInstance().getServiceManager().getWebView(PowerVoice.this.windowId);
                    if (activity != null) {
                        // The callback is skipped when the window id no longer yields an activity.
                        activity.requestExecScript(wv, "javascript:PowerVoice.onPlayEnd();");
                    }
                }
            });
            player.start();
        } catch (IOException ex) {
            // A failure also sends onPlayEnd, so the page sees the same event for an unplayable
            // file as for a finished one.
            LogUtil.error("PowerVoice Play Error", "播放失败");
            player.release();

            WindowActivity activity = (WindowActivity) getActivity(windowId);
            if (activity != null) {
                WebView wv = PowerApplication.getInstance().getServiceManager().getWebView(windowId);
                activity.requestExecScript(wv, "javascript:PowerVoice.onPlayEnd();");
            }
        }
    }

    @JavascriptInterface
    public void stopPlay(int windowId) {
        MediaPlayer p = player;
        // Stopping with no player does nothing and sends no onPlayEnd.
        if (p == null) return;

        p.release();
        player = null;
    }

    @JavascriptInterface
    public void record(int windowId) {
        this.windowId = windowId;

        recordPath = getActivity(windowId).getExternalCacheDir().getAbsolutePath() + "/record.3gp";
        // A recorder left from an unfinished recording is released before the new one is built.
        if (recorder != null) recorder.release();
        recorder = null;
        recorder = new MediaRecorder();
        // MediaRecorder needs this order: audio source, then output format, then output file and
        // encoder, all before prepare.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setOutputFile(recordPath);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        recorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
            @Override
            public void onError(MediaRecorder recorder, int what, int extra) {
                // Releases the recorder handed to the listener, then clears the field so a later
                // stopRecord returns early without another callback.
                recorder.release();
                PowerVoice.this.recorder = null;

                WindowActivity activity = (WindowActivity) getActivity(PowerVoice.this.windowId);
                if (activity != null) {
                    WebView wv = PowerApplication.getInstance().getServiceManager().getWebView(PowerVoice.this.windowId);
                    activity.requestExecScript(wv, "javascript:PowerVoice.onGetVoice(\"\");");
                }
            }
        });

        try {
            recorder.prepare();
        } catch (IOException ex) {
            LogUtil.error("PowerVoice Error", "prepare() failed");

            WindowActivity activity = (WindowActivity) getActivity(windowId);

            if (activity != null) {
                WebView wv = PowerApplication.getInstance().getServiceManager().getWebView(windowId);
                activity.requestExecScript(wv, "javascript:PowerVoice.onGetVoice(\"\");");
            }
            // 准备失败时不能开始录音
            recorder.release();
            recorder = null;
            return;
        }

        recorder.start();
    }

    @JavascriptInterface
    public void stopRecord(int windowId) {
        this.windowId = windowId;
        // With no active recorder, for example after an error was already reported, nothing is
        // sent.
        if (recorder == null) return;
        try {
            recorder.stop();
        } catch (RuntimeException ex) {
            // 未录到数据时stop失败，录音文件无效
            recordPath = "";
        }
        // The recorder is released on both paths, and the page then gets either the file path or,
        // after a failed stop, an empty string.
        recorder.release();
        recorder = null;
        WindowActivity activity = (WindowActivity) getActivity(windowId);
        if (activity != null) {
            WebView wv = PowerApplication.getInstance().getServiceManager().getWebView(windowId);
            activity.requestExecScript(wv, "javascript:PowerVoice.onGetVoice(\"" + recordPath + "\");");
        }
    }
}
