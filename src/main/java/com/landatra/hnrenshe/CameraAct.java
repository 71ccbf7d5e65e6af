/*
 * Shows a live camera preview, takes one JPEG and hands its bytes back through the static
 * App.headImg field. onCreate opens the camera through initCamera before initView binds the
 * preview surface, so the surface callbacks and the capture button find an open camera. The
 * capture button calls takePicture, and jpegCallback keeps the bytes in retData and swaps the
 * button for the save view. Saving releases the camera, stores retData in App.headImg and finishes
 * with result 100, so the caller reads the image from that field rather than from the intent.
 */
package com.landatra.hnrenshe;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import androidx.appcompat.app.AppCompatActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.landatra.hnrenshe.DZSBK.App;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class CameraAct extends AppCompatActivity implements SurfaceHolder.Callback {
    public static int      Horizontal_Type =0;
    public static int      Vertical_Type = 90;
    private SurfaceView    mSurface;
    private SurfaceHolder  mHolder;
    private Camera         mCamera;
    private byte[]         mFdata          = null;
    private int            ScreenType;
    private int            FlashType;
    private int            FocusType;
    private byte[]         retData         = null;
    private TextView       savePicView;
    
    /**
     * Each message shows a new non-cancelable spinner; no reference to it is kept, so nothing here
     * dismisses it.
     */
    private Handler        querySignInfohandler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		ProgressDialog progress = new ProgressDialog(CameraAct.this);
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setMessage("处理中1，请稍候...");
            progress.setCancelable(false);
            progress.show();
    	}
    };
    
    /**
     * Does nothing when called; takePicture receives it only to fill its first argument.
     */
    private Camera.ShutterCallback      shutterCallback  = new Camera.ShutterCallback() {
        public void onShutter() {
        }
    };
   
    private Bitmap         mtakephoto;
    
    private Camera.PictureCallback      rawCallback      = new Camera.PictureCallback() {
        public void onPictureTaken(byte[] data, Camera camera) {
        }
    };

    /**
     * Runs once takePicture delivers the JPEG. The bytes are kept for saving and a decoded copy
     * goes to mtakephoto. Hiding fab blocks a second capture while the save view is shown.
     */
    private Camera.PictureCallback      jpegCallback     = new Camera.PictureCallback() {
        public void onPictureTaken(byte[] data, Camera camera) {
            retData = data;
            mtakephoto = BitmapFactory.decodeByteArray(data, 0, data.length);
            
            fab.setVisibility(View.GONE);
            savePicView.setVisibility(View.VISIBLE);
        }
    };
    
    private FloatingActionButton fab; 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        
        // screenType 1 gives 1 % 2 = 1, so camera id 1 is opened. This must run before initView,
        // which binds the preview to mCamera.
        initCamera(1);

        initView();
        
        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                mCamera.takePicture(shutterCallback, rawCallback, jpegCallback);
            }
        });
    }

    public void initCamera(int screenType) {
        // An odd screenType picks camera id 1 and an even one picks 0, for example 2 % 2 = 0. A
        // camera already held is kept and the argument is then ignored.
        int num = screenType % 2;
        if (mCamera == null) {
            mCamera = Camera.open(num);
        }
    }

    private void initView() {
        mSurface = (SurfaceView) findViewById(R.id.cameraAct);
        savePicView = (TextView) findViewById(R.id.save_pic);
        savePicView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
			    // The spinner is shown and dismissed inside this same handler, just before finish.
			    ProgressDialog progress = new ProgressDialog(CameraAct.this);
	            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	            progress.setMessage("处理中，请稍候...");
	            progress.setCancelable(false);
	            progress.show();
            // The camera is stopped and released before leaving, and mCamera is cleared so
            // onDestroy does not release it a second time.
            if (mCamera != null) {
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
            }
			    Intent intent = new Intent();
	            // The image goes back through the shared static field; the result intent itself
	            // carries no extras.
	            App.headImg = retData;
	            setResult(100, intent);
	            progress.dismiss();
	            finish();
				
			}
        });
        mHolder = mSurface.getHolder();
        mHolder.addCallback(this);
        try {
            // Binds the preview at once; surfaceCreated binds and starts it again once the surface
            // exists.
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
        } catch (Exception e) {
            Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Returns null for null input. createBitmap can return the same instance when nothing changes,
     * so the source is recycled only when a new bitmap was made; recycling it in the equal case
     * would recycle the result as well.
     */
    private Bitmap rotateBitmap(Bitmap bitmap, float rotateDegree) {
        if (bitmap == null) {
            return null;
        } else {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            Matrix mtx = new Matrix();
            mtx.setRotate(rotateDegree);
            Bitmap rotatedBmp = Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, false);
            if (rotatedBmp.equals(bitmap)) {
                return rotatedBmp;
            }
            bitmap.recycle();
            return rotatedBmp;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            mCamera.setPreviewDisplay(mHolder);
            mCamera.setDisplayOrientation(90);
            mCamera.startPreview();
        } catch (Exception e) {
            Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Rebinds and restarts the preview on every size or format change. Continuous-picture
        // focus is chosen only when the camera lists it, otherwise the current mode stays, and the
        // parameters are written back either way.
        try {
            mCamera.setPreviewDisplay(mHolder);
            mCamera.setDisplayOrientation(90);
            mCamera.startPreview();
            Camera.Parameters parameters = mCamera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            mCamera.setParameters(parameters);
        } catch (Exception e) {
            Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    protected void onDestroy() {
        // Releases only if the camera is still held, since the save path has already released and
        // cleared it.
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        mCamera.stopPreview();
        mCamera.release();
        super.onBackPressed();
    }

    /**
     * Encodes at full JPEG quality with no size limit.
     */
    public static byte[] compressImage1(Bitmap image) {
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
    	return baos.toByteArray();
    }

    /**
     * Starts at quality 100, then re-encodes at 90, 80 and so on while the result is over 200 KB
     * in whole kilobytes; 205,000 bytes is 200 after integer division and passes. Quality 0 is the
     * last try, since options becomes -10 after it, so the result can still exceed 200 KB.
     */
    public byte[] compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 90;
        while (baos.toByteArray().length / 1024 > 200 && options >= 0) { // 循环判断如果压缩后图片是否大于200kb,大于继续压缩
            baos.reset(); // 重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, options, baos); // 这里压缩options%，把压缩后的数据存放到baos中
            options -= 10; // 每次都减少10
        }
        return baos.toByteArray();
    }
    
    public byte[] getBytesByBitmap(Bitmap bitmap){ 
        // The buffer starts at the bitmap's uncompressed pixel size, then receives a quality-100
        // JPEG.
        ByteArrayOutputStream out = new ByteArrayOutputStream(bitmap.getByteCount());
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out); 
        return out.toByteArray();
    }
}
