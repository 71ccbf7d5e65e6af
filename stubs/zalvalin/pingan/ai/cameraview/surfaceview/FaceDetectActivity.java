// Stand-in for the PingAn face liveness SDK's detection screen (outside code that can't be had). It detects no
// face and no liveness: it shows the preview of the camera that the parameter "cameraId" names under DrawFaceView,
// and a tap takes a picture. The callback gets the picture (bestface) and the part of it inside DrawFaceView's
// circle (clipedBestface), both base64 JPEG, with code 0; leaving the screen without a picture (back, finish, a
// picture that cannot be read) answers CODE_CANCELED.
package zalvalin.pingan.ai.cameraview.surfaceview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.obvaren.base.ui.sysservice.FaceCallbackBean;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class FaceDetectActivity extends Activity implements SurfaceHolder.Callback, Camera.PictureCallback {
    public static final int CODE_CANCELED = 1;
    private static FaceDetectCallback pending;

    public Camera camera;
    public DrawFaceView faceView;
    private FaceDetectCallback callback;

    /** Opens the screen over the activity; of the parameters only "cameraId" (default 1, the front camera) is read. */
    public static void start(Activity activity, Bundle params, FaceDetectCallback callback) {
        pending = callback;
        activity.startActivity(new Intent(activity, FaceDetectActivity.class).putExtras(params));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callback = pending;
        pending = null;
        SurfaceView preview = new SurfaceView(this);
        preview.getHolder().addCallback(this);
        faceView = new DrawFaceView(this);
        faceView.setOnClickListener(v -> {
            v.setOnClickListener(null);
            camera.takePicture(null, null, this);
        });
        FrameLayout screen = new FrameLayout(this);
        screen.addView(preview);
        screen.addView(faceView);
        setContentView(screen);
        try {
            camera = Camera.open(getIntent().getIntExtra("cameraId", 1));
        } catch (RuntimeException e) {
            Log.e("FaceDetectActivity", "open camera", e);
            finish();
            return;
        }
        camera.setDisplayOrientation(90);
    }

    @Override
    public void onPictureTaken(byte[] data, Camera cam) {
        Bitmap picture = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (picture != null) {
            FaceCallbackBean result = new FaceCallbackBean();
            result.bestface = base64Jpeg(picture);
            result.clipedBestface = base64Jpeg(clip(picture));
            answer(result);
        }
        finish();
    }

    /** The part of the picture inside DrawFaceView's circle, the view's area stretched over the picture. */
    private Bitmap clip(Bitmap picture) {
        float sx = (float) picture.getWidth() / Math.max(1, faceView.getWidth());
        float sy = (float) picture.getHeight() / Math.max(1, faceView.getHeight());
        int x = faceView.getCircleX();
        int y = faceView.getCircleY();
        int r = faceView.getRadius();
        Rect circle = new Rect(Math.round((x - r) * sx), Math.round((y - r) * sy),
                Math.round((x + r) * sx), Math.round((y + r) * sy));
        if (!circle.intersect(0, 0, picture.getWidth(), picture.getHeight())) {
            return picture;
        }
        return Bitmap.createBitmap(picture, circle.left, circle.top, circle.width(), circle.height());
    }

    private static String base64Jpeg(Bitmap bitmap) {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        return Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP);
    }

    /** Hands the result to the callback, once. */
    private void answer(FaceCallbackBean result) {
        FaceDetectCallback c = callback;
        callback = null;
        if (c != null) {
            c.onResult(result);
        }
    }

    @Override
    public void finish() {
        FaceCallbackBean canceled = new FaceCallbackBean();
        canceled.code = CODE_CANCELED;
        answer(canceled);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (camera == null) return;
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            Log.e("FaceDetectActivity", "preview", e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            camera.stopPreview();
        }
    }
}
