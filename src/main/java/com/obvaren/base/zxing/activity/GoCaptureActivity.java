package com.obvaren.base.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.platform.app.core.util.LogUtil;
import com.obvaren.base.ui.activity.CameraOpener;

import com.obvaren.base.R;

import java.io.IOException;

/**
 * QR code scanner. PowerCamera.scanQrCode / CaScanQrCode start it with request code 5; it decodes
 * the back camera's preview frames with ZXing and returns the text in the extra "result"
 * (RESULT_OK), or RESULT_CANCELED with no data when the user leaves.
 */
public class GoCaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    public static final String EXTRA_RESULT = "result";

    public Camera camera = null;
    public Camera.Size previewSize;
    public SurfaceHolder surfaceHolder;
    public boolean surfaceReady = false;
    private final MultiFormatReader reader = new MultiFormatReader();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.go_capture);
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.capturePreview);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        camera = CameraOpener.openPortrait(this);
        if (camera == null) return;
        previewSize = camera.getParameters().getPreviewSize();
        // One frame at a time: the next one is asked for only after this one failed to decode.
        camera.setOneShotPreviewCallback(this);
        if (surfaceReady) {
            startPreview();
        }
    }

    @Override
    public void onPause() {
        if (camera != null) {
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
            LogUtil.error("GoCaptureActivity", "preview: " + e.getMessage());
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        String text = previewSize == null ? null : decode(data, previewSize.width, previewSize.height);
        if (text != null) {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_RESULT, text);
            setResult(RESULT_OK, intent);
            finish();
        } else if (camera != null) {
            camera.setOneShotPreviewCallback(this);
        }
    }

    /**
     * Decodes one preview frame (NV21/YV12: the luminance plane comes first), or returns null.
     */
    public String decode(byte[] frame, int width, int height) {
        if (frame == null || frame.length < width * height) return null;
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(frame, width, height,
                    0, 0, width, height, false);
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    public void onCancel(View view) {
        setResult(RESULT_CANCELED);
        finish();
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
