package com.obvaren.base.ui.activity;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;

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
public class IdenPhotoActivity extends CameraPreviewActivity {

    public static final String EXTRA_SAVE_PATH = "SAVEPATH";

    public boolean taking = false;
    public String savePath = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        savePath = getIntent().getStringExtra(EXTRA_SAVE_PATH);
        setPreviewContent(R.layout.iden_photo, R.id.idenPreview);
    }

    @Override
    protected void onCameraOpened(Camera camera) {
        // The JPEG is tagged upright for portrait, like the preview.
        Camera.Parameters param = camera.getParameters();
        param.setRotation(90);
        camera.setParameters(param);
    }

    @Override
    public void onPause() {
        taking = false;
        super.onPause();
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
}
