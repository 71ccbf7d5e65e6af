package com.obvaren.base.ui.activity;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.platform.app.core.util.LogUtil;

import com.obvaren.base.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes an ID photo with the back camera in the app's own preview screen. PowerCamera.openIdenPhoto
 * starts it with the extra "SAVEPATH" (request code 1); the JPEG is written to that path and the
 * screen returns RESULT_OK, after which PowerCamera.sendPhotoResult rotates, scales and reports it.
 */
public class IdenPhotoActivity extends Activity implements SurfaceHolder.Callback {

    public static final String EXTRA_SAVE_PATH = "SAVEPATH";

    public Camera camera = null;
    public SurfaceHolder surfaceHolder;
    public boolean surfaceReady = false;
    public boolean taking = false;
    public String savePath = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        savePath = getIntent().getStringExtra(EXTRA_SAVE_PATH);
        setContentView(R.layout.iden_photo);
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.idenPreview);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        camera = CameraOpener.openPortrait(this);
        if (camera == null) return;
        // The JPEG is tagged upright for portrait, like the preview.
        Camera.Parameters param = camera.getParameters();
        param.setRotation(90);
        camera.setParameters(param);
        if (surfaceReady) {
            startPreview();
        }
    }

    @Override
    public void onPause() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
        taking = false;
        super.onPause();
    }

    private void startPreview() {
        if (camera == null) return;
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException e) {
            LogUtil.error("IdenPhotoActivity", "preview: " + e.getMessage());
        }
    }

    /**
     * 拍照
     */
    public void onTakePhoto(View view) {
        if (camera == null || taking) return;
        taking = true;
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera cam) {
                savePicture(data);
            }
        });
    }

    public void onCancel(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Writes the JPEG to SAVEPATH and closes the screen: RESULT_OK when written, RESULT_CANCELED otherwise.
     */
    public boolean savePicture(byte[] jpeg) {
        boolean saved = false;
        if (jpeg != null && savePath != null && savePath.length() > 0) {
            try {
                FileOutputStream out = new FileOutputStream(new File(savePath));
                try {
                    out.write(jpeg);
                } finally {
                    out.close();
                }
                saved = true;
            } catch (IOException e) {
                LogUtil.error("IdenPhotoActivity", "save " + savePath + ": " + e.getMessage());
            }
        }
        setResult(saved ? RESULT_OK : RESULT_CANCELED);
        finish();
        return saved;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        surfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        if (camera != null) {
            camera.stopPreview();
        }
    }
}
