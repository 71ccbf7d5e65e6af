package com.obvaren.base.zxing.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.obvaren.base.ui.activity.CameraPreviewActivity;

import com.obvaren.base.R;

/**
 * QR code scanner. PowerCamera.scanQrCode / CaScanQrCode start it with request code 5; it decodes
 * the back camera's preview frames with ZXing and returns the text in the extra "result"
 * (RESULT_OK), or RESULT_CANCELED with no data when the user leaves.
 */
public class GoCaptureActivity extends CameraPreviewActivity implements Camera.PreviewCallback {

    public static final String EXTRA_RESULT = "result";

    public Camera.Size previewSize;
    private final MultiFormatReader reader = new MultiFormatReader();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPreviewContent(R.layout.go_capture, R.id.capturePreview);
    }

    @Override
    protected void onCameraOpened(Camera camera) {
        previewSize = camera.getParameters().getPreviewSize();
        // One frame at a time: the next one is asked for only after this one failed to decode.
        camera.setOneShotPreviewCallback(this);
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
}
