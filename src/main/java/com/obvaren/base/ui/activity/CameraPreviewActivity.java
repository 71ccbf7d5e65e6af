/*
 * Base for full-screen portrait camera screens: a subclass calls setPreviewContent from onCreate
 * and implements onCameraOpened to set up each newly opened camera. The camera opening in onResume
 * and the surface being created can happen in either order, so surfaceReady records the surface
 * and whichever comes second starts the preview. onPause clears the camera field, so every resume
 * opens a fresh camera.
 */
package com.obvaren.base.ui.activity;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.platform.app.core.util.LogUtil;

import com.obvaren.base.R;

import java.io.IOException;

/**
 * The app's own portrait camera screens (IdenPhotoActivity, GoCaptureActivity): a full-screen layout whose
 * SurfaceView shows the back camera's preview; the camera is opened in onResume and released in onPause.
 */
public abstract class CameraPreviewActivity extends Activity implements SurfaceHolder.Callback {

    /**
     * Null while paused or when opening failed; each use checks it first.
     */
    public Camera camera = null;
    public SurfaceHolder surfaceHolder;
    /**
     * True between surfaceCreated and surfaceDestroyed; onResume starts the preview only then.
     */
    public boolean surfaceReady = false;

    /** Shows the full-screen layout and listens to its preview surface. */
    protected void setPreviewContent(int layoutId, int previewId) {
        // requestWindowFeature has to come before setContentView, so this method must run before
        // any content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(layoutId);
        surfaceHolder = ((SurfaceView) findViewById(previewId)).getHolder();
        surfaceHolder.addCallback(this);
    }

    /** Sets up the opened camera before its preview starts. */
    protected abstract void onCameraOpened(Camera camera);

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Camera.open() opens the first back-facing camera and returns null when there is
            // none; an exception here leaves camera null as well.
            camera = Camera.open();
        } catch (Exception e) {
            LogUtil.error(getClass().getSimpleName(), "open camera: " + e.getMessage());
        }
        if (camera == null) {
            Toast.makeText(this, R.string.camera_unavailable, Toast.LENGTH_SHORT).show();
            return;
        }
        // Turns the preview for portrait before the subclass sets up the camera.
        camera.setDisplayOrientation(90);
        onCameraOpened(camera);
        // When the surface is not ready yet, surfaceCreated starts the preview later.
        if (surfaceReady) {
            startPreview();
        }
    }

    @Override
    public void onPause() {
        if (camera != null) {
            // Clears any preview callback so no frame arrives for a released camera.
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    private void startPreview() {
        if (camera == null) return;
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException e) {
            LogUtil.error(getClass().getSimpleName(), "preview: " + e.getMessage());
        }
    }

    /**
     * Leaves with RESULT_CANCELED and no data.
     */
    public void onCancel(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The holder given here replaces the one taken from the view in setPreviewContent.
        surfaceHolder = holder;
        surfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera stays open; only the preview stops, and it starts again on the next
        // surfaceCreated.
        surfaceReady = false;
        if (camera != null) {
            camera.stopPreview();
        }
    }
}
