/*
 * Opens camera 0 in onCreate and shows its preview, turned 90 degrees, once the SurfaceView's
 * surface exists. Each shutter tap writes the JPEG under a name built from the flag and the
 * current time. The photo's name and the flag then go to ARecognize, whose reply decides whether
 * this screen finishes with result 100 or the preview restarts for another shot. The camera stays
 * open for the activity's whole life and is released in onDestroy.
 */
package com.landatra.hnrenshe;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 拍摄身份证（extra flag：a 正面，b 反面），照片存入外部存储的 csrenshe 目录，交 ARecognize 识别；
 * 识别成功返回 100，extras fileName，反面另带 validDate（yyyy.MM.dd-yyyy.MM.dd）。识别失败可重拍。
 */
public class ACamera extends AppCompatActivity implements SurfaceHolder.Callback {
    /**
     * Request code for the ARecognize screen; onActivityResult ignores results for any other code.
     */
    private static final int REQ_RECOGNIZE = 1;
    private Camera mCamera;
    private SurfaceHolder mHolder;
    /**
     * Card side from the starting intent; it goes into the photo name, is passed on to ARecognize
     * and decides whether validDate is returned.
     */
    private String flag;
    /**
     * Name of the last written photo, without its directory; it is set only after the write
     * succeeded.
     */
    private String fileName;

    private final Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // mkdirs returns false when the directory already exists, so its result is not
            // checked; a real failure surfaces as the IOException of the stream below.
            File dir = new File(Environment.getExternalStorageDirectory() + "/csrenshe");
            dir.mkdirs();
            // The millisecond timestamp keeps retakes apart, e.g. flag b gives idcard_b_ followed
            // by the current millis and .jpg.
            String name = "idcard_" + flag + "_" + System.currentTimeMillis() + ".jpg";
            try {
                FileOutputStream out = new FileOutputStream(new File(dir, name));
                try {
                    out.write(data);
                } finally {
                    out.close();
                }
            } catch (IOException e) {
                Toast.makeText(ACamera.this, "照片保存失败，请重拍", Toast.LENGTH_LONG).show();
                // The preview stops after takePicture, so it is restarted here for the retake.
                mCamera.startPreview();
                return;
            }
            fileName = name;
            Intent intent = new Intent(ACamera.this, ARecognize.class);
            intent.putExtra("fileName", fileName);
            intent.putExtra("flag", flag);
            // The answer arrives in onActivityResult; the camera stays open meanwhile.
            startActivityForResult(intent, REQ_RECOGNIZE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acamera);
        flag = getIntent().getStringExtra("flag");
        // Opened once here and kept until onDestroy; the preview itself waits for surfaceCreated.
        mCamera = Camera.open(0);
        SurfaceView preview = (SurfaceView) findViewById(R.id.acamera_preview);
        mHolder = preview.getHolder();
        mHolder.addCallback(this);
        findViewById(R.id.acamera_take).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCamera.takePicture(null, null, jpegCallback);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQ_RECOGNIZE) {
            return;
        }
        // Only result code 113 with non-null data finishes this screen; a cancel or any other code
        // falls through to a retake.
        if (resultCode == 113 && data != null) {
            Intent result = new Intent();
            result.putExtra("fileName", fileName);
            // Only the back side (flag b) passes on the validity dates that ARecognize returned.
            if ("b".equals(flag)) {
                result.putExtra("validDate", data.getStringExtra("validDate"));
            }
            setResult(100, result);
            finish();
        } else {
            mCamera.startPreview();//ARecognize 已提示识别失败，重拍
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            mCamera.setPreviewDisplay(holder);
            // Turns only the on-screen preview for portrait; the JPEG data written later is not
            // rotated by this call.
            mCamera.setDisplayOrientation(90);
            mCamera.startPreview();
        } catch (IOException e) {
            Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field is cleared after release so nothing can reach the released camera.
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }
}
