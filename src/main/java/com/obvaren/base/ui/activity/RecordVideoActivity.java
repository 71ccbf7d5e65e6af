/*
 * Records a video from the device camera into an mp4 in the app's external cache and returns its
 * path to the caller as the activity result. Opening and closing the camera both go through
 * setCameraActive; surfaceCreated and onRestart open it, onPause and surfaceDestroyed close it,
 * and the previewing flag keeps it from being opened twice. The buttons move through start, then
 * stop, then ok or cancel by switching their visibility. onStartRecord hands the unlocked camera
 * to a MediaRecorder, and onStopRecord or the recorder's error listener stops and releases it.
 * Views and layout are found by resource name through getRService().getRID.
 */
package com.obvaren.base.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import com.platform.app.core.util.LogUtil;

import com.obvaren.base.PowerApplication;

import java.io.File;

@SuppressLint("NewApi") 
public class RecordVideoActivity extends Activity implements SurfaceHolder.Callback {

    public SurfaceHolder surfaceHolder;
    public SurfaceView surfaceView;
    public Camera camera = null;
    /**
     * Starts as the front camera; onCreate may replace it from a string resource, and
     * onChangeCamera flips it with 1-cameraId, which only alternates between ids 0 and 1.
     */
    public int cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
    public MediaRecorder mediaRecorder;
    public ImageButton startButton, stopButton, recOkButton, recCancelButton;
    public boolean recording = false;
    public boolean previewing = false;
    /**
     * Set once in initViews; every recording overwrites this same file.
     */
    public String videoPath = "";
    /**
     * Read each time a camera opens; it sizes the SurfaceView and, at quality 3, sets the recorded
     * video size.
     */
    public Camera.Size previewSize;
    /**
     * Comes from the "quality" intent extra; 3 and 2 change the bit rate, and any other value
     * keeps the recorder's defaults.
     */
    public int quality = 0;

    private void setCameraActive(Boolean active){
    	if (active){//开启摄像头
    		// Guards against opening the camera twice, since surfaceCreated, onRestart and
    		// onChangeCamera all call this method. Without a surface (onRestart after it was
    		// destroyed) the camera waits for surfaceCreated.
    		if (previewing || surfaceHolder == null) return;
    		try {
    			camera = Camera.open(cameraId);
    			camera.setPreviewDisplay(surfaceHolder);
    			camera.setDisplayOrientation(90); //camera竖直显示
                Camera.Parameters param = camera.getParameters();
                previewSize = param.getPreviewSize();
    			DisplayMetrics dm = new DisplayMetrics();
    			getWindowManager().getDefaultDisplay().getMetrics(dm);
    			int width = dm.widthPixels;
    	        ViewGroup.LayoutParams para = surfaceView.getLayoutParams();
    	        // Preview sizes are landscape while the display is rotated 90 degrees, so the
    	        // height is screen width times previewWidth/previewHeight; a 1080-pixel-wide
    	        // screen with a 640x480 preview gives 1080*640/480 = 1440. Multiplying before
    	        // dividing keeps integer truncation small.
    	        para.height = width*previewSize.width/previewSize.height;
    	        surfaceView.setLayoutParams(para);
    	        surfaceView.invalidate();
    			camera.startPreview();
    			previewing = true;
    		} catch (Exception e) {
    			LogUtil.error("error", e.getMessage());
    			// A camera that opened but failed later is released so a later open does not find
    			// it still in use.
    			if (camera != null) camera.release();
    			camera = null;
    		}
    	}else{//关闭摄像头
    		// A running recording is stopped first, since the recorder records from this camera.
    		if (recording) onStopRecord(null);
    		// previewing stays false after a failed open, so this also covers a camera that never
    		// started.
    		if (!previewing) return;
    		if (camera==null) return;
    		camera.release();
    		camera = null;
    		previewing = false;
    	}
    	
    }

	
    private void initViews() {
        File cacheDir = this.getExternalCacheDir();
        videoPath = cacheDir.getAbsolutePath()+"/"+"powervideo.mp4";
        
        startButton = (ImageButton)findViewById(PowerApplication.getInstance().getRService().getRID("R.id.start"));
        stopButton = (ImageButton)findViewById(PowerApplication.getInstance().getRService().getRID("R.id.stop"));
        recOkButton = (ImageButton)findViewById(PowerApplication.getInstance().getRService().getRID("R.id.recOk"));
        recCancelButton = (ImageButton)findViewById(PowerApplication.getInstance().getRService().getRID("R.id.recCancel"));
        stopButton.setVisibility(View.INVISIBLE);
        surfaceView = (SurfaceView) this.findViewById(PowerApplication.getInstance().getRService().getRID("R.id.surfaceview"));   
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
        
    }
    
    /**
	 * 关闭窗口
	 */
	public void onButtonClose(View view) {
		this.finish();
	}

	public void onChangeCamera(View view){
		if (recording){
			Toast.makeText(this, "录像中无法切换", Toast.LENGTH_SHORT).show();
		}
		else{
			// The old camera must be released and previewing cleared first, otherwise the guard in
			// setCameraActive(true) would return without opening the new id.
			setCameraActive(false);
			cameraId = 1-cameraId;
			setCameraActive(true);
		}
		
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Integer ires=PowerApplication.getInstance().getRService().getRID("R.string.cameratype");
        if(ires!=null) {
        	String scameratype = this.getString(ires);	
        	// Only "0" or "1" is taken as given; any other value selects id 1, and a missing
        	// resource id keeps the front-camera default.
        	if("0".equals(scameratype)||"1".equals(scameratype))cameraId=Integer.parseInt(scameratype);
        	else cameraId=1;
        	
        }
        // Window features must be requested before setContentView, which comes later in this
        // method.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
                WindowManager.LayoutParams.FLAG_FULLSCREEN);  
        quality = getIntent().getIntExtra("quality", 0);
        WindowManager.LayoutParams wl = getWindow().getAttributes();   
        // 1.0 is the highest brightness a window can request.
        wl.screenBrightness = new Float(1.0);    //强制屏幕最亮   
        getWindow().setAttributes(wl);  
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(PowerApplication.getInstance().getRService().getRID("R.layout.record_video"));
        initViews();
    }
	
	@Override
	public void onPause() {
		// Releases the camera, stopping a running recording, while in the background. onRestart
		// or a new surfaceCreated reopens it, and the previewing flag keeps the two from both
		// opening it.
		setCameraActive(false);
		super.onPause();
	}
	
	/**
	 * Only resets the buttons; the recorded file stays until the next start deletes it.
	 */
	public void onRecCancel(View view){
		recCancelButton.setVisibility(View.INVISIBLE);
		recOkButton.setVisibility(View.INVISIBLE);
		stopButton.setVisibility(View.INVISIBLE);
		startButton.setVisibility(View.VISIBLE);
	}
	
	public void onRecOK(View view){
		Intent intent = new Intent();
		// The caller reads the file path from the "videopath" extra.
		intent.putExtra("videopath", videoPath);
		this.setResult(RESULT_OK, intent);
		this.finish();
	}
	
	@Override
	public void onRestart() {
		setCameraActive(true);
		super.onRestart();
	}
	
    public void onStartRecord(View view) {
        try {
            File file = new File(videoPath);
            // The previous file is removed so the recorder writes a fresh one.
            if (file.exists()) {
                file.delete();
            }
            mediaRecorder = new MediaRecorder();
            mediaRecorder.reset();
            // The preview is stopped and the camera unlocked so MediaRecorder can take it over;
            // the catch block locks it again.
            camera.stopPreview();
            camera.unlock();
            // The hint rotates playback to match the 90-degree portrait preview; the front camera
            // needs 270 because it faces the other way.
            if (cameraId==Camera.CameraInfo.CAMERA_FACING_FRONT) {
                mediaRecorder.setOrientationHint(270);
            }
            else{
                mediaRecorder.setOrientationHint(90);
            }
            mediaRecorder.setCamera(camera);
            // 设置从麦克风采集声音
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // 设置从摄像头采集图像
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            // 设置视频文件的输出格式
            // 必须在设置声音编码格式、图像编码格式之前设置
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
            // 设置图像编码格式
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            // Quality 3 asks for 3 Mbit/s at the preview size, and quality 2 for 750 kbit/s at the
            // default size.
            if (quality==3){
                mediaRecorder.setVideoEncodingBitRate(3000000); //设置比特率
                mediaRecorder.setVideoSize(previewSize.width, previewSize.height);
            }
            else if (quality==2){
                mediaRecorder.setVideoEncodingBitRate(750000); //设置比特率
            }
            mediaRecorder.setOutputFile(file.getAbsolutePath()); // 设置视频文件输出的路径
            // 指定使用SurfaceView来预览视频
            mediaRecorder.setPreviewDisplay(surfaceView.getHolder().getSurface()); // 预览
            // The listener reaches the field through the static accessors and clears it so
            // onStopRecord skips the released recorder.
            mediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener(){
				@Override
				public void onError(MediaRecorder mr, int what, int extra) {
					try {
						getRecorder(RecordVideoActivity.this).stop(); // 停止刻录
					} catch (RuntimeException e) {
						// A recorder in its error state refuses stop; it is released all the same.
						LogUtil.printException(e);
					}
					getRecorder(RecordVideoActivity.this).release(); // 释放刻录
					setRecorder(RecordVideoActivity.this, null); // 刻录完成一定要释放资源
					Toast.makeText(RecordVideoActivity.this, "录制出错", Toast.LENGTH_SHORT).show();
				}
            });
            // prepare must follow every setter above and precede start.
            mediaRecorder.prepare();
            // 让录制器开始录像
            mediaRecorder.start();
            Toast.makeText(this, "开始录像", Toast.LENGTH_SHORT).show();
            startButton.setVisibility(View.INVISIBLE);
            stopButton.setVisibility(View.VISIBLE);
            // Set only after start succeeds; a failure jumps to the catch and leaves recording
            // false.
            recording = true;
        } catch (Exception e) {
        	LogUtil.printException(e);
        	// The recorder is released and the camera taken back, so the preview runs again.
        	if (mediaRecorder != null) mediaRecorder.release();
        	mediaRecorder = null;
        	if (camera != null) {
        		camera.lock();
        		camera.startPreview();
        	}
        	Toast.makeText(this, "录像失败", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * view is null when setCameraActive calls this while closing the camera.
     */
    public void onStopRecord(View view) {
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop(); // 停止刻录
            } catch (RuntimeException e) {
                // stop throws when no frame was written yet, e.g. a tap on stop right after start.
                LogUtil.printException(e);
            }
            mediaRecorder.release(); // 释放刻录
            mediaRecorder = null; // 刻录完成一定要释放资源
            Toast.makeText(this, "录像完毕", Toast.LENGTH_SHORT).show();
        }
        stopButton.setVisibility(View.INVISIBLE);
        recCancelButton.setVisibility(View.VISIBLE);
        recOkButton.setVisibility(View.VISIBLE);
        recording = false;
    }
	/**
	 * Left empty because setCameraActive sizes the view when the camera opens.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		
	}
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		this.surfaceHolder = holder;
		setCameraActive(true);
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		setCameraActive(false);
		// The holder is dropped with the surface, and a later surfaceCreated supplies it again.
		// surfaceView stays, since setCameraActive sizes it when the camera opens again.
		surfaceHolder = null;
		mediaRecorder = null;
		
	}
	/**
	 * Static accessors let the error listener read and clear the recorder field of a given
	 * activity.
	 */
	public static MediaRecorder getRecorder(RecordVideoActivity activity) {
		return activity.mediaRecorder;
	}
	public static MediaRecorder setRecorder(RecordVideoActivity activity, MediaRecorder rec){
		activity.mediaRecorder = rec;
		return rec;
	}
}
