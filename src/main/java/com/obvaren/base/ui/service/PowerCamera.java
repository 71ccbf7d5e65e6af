/*
 * Gives page script camera features through JavascriptInterface methods: taking a photo with the
 * system camera or IdenPhotoActivity, picking from the album, cropping and QR scanning. Each
 * request method stores its sid, paths, quality and scale in fields, and most of them first ask
 * for camera permission. The public result methods read those same fields to rotate, scale and
 * save the image, then call a PowerCamera.on* script function in that sid's WebView. The fields
 * are shared, so the latest request decides where each result goes, and a result method must run
 * after the request that set its fields.
 */
package com.obvaren.base.ui.service;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.JavascriptInterface;

import com.platform.app.core.service.BaseService;
import com.platform.app.core.util.LogUtil;
import com.platform.app.core.util.PermissionInterceptor;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.obvaren.base.PowerApplication;
import com.obvaren.base.R;
import com.obvaren.base.ui.activity.IdenPhotoActivity;
import com.obvaren.base.ui.activity.WindowActivity;
import com.obvaren.base.zxing.activity.GoCaptureActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 照相机服务
 *
 */
public class PowerCamera extends BaseService {

	/**
	 * Window id of the latest request; every result callback uses it to find the activity and
	 * WebView.
	 */
	public int sid = -1;
	public String savePath = "";
	/**
	 * When true, sendPhotoResult reports savePath as written by the camera and skips rotating,
	 * scaling and re-saving.
	 */
	public boolean keepOriginal = false;
	public String cutPath = "";
	public String albumPath = "";
	public int quality;
	/**
	 * A value of at most 1 is used directly as the scale factor; a value above 1 is the target
	 * pixel length of the longer side.
	 */
	public float scale;
	public String[] permissions = {Manifest.permission.CAMERA};
	
	/**
	 * Carries open's and openAlbum's arguments into their permission callbacks.
	 */
	public Map params = new HashMap();
	
	/**
	 * Creates the file if needed and writes bm as JPEG at the given quality (0-100). It returns
	 * false only on IOException, which is logged, and the stream is closed even when compress or
	 * flush fails.
	 */
	private boolean saveJpeg(Bitmap bm,String outPath,int quality){
		File myCaptureFile = new File(outPath);  
		boolean success = true;
		try {
			myCaptureFile.createNewFile();
	        FileOutputStream outStream = new FileOutputStream(myCaptureFile);  
			try {
				bm.compress(Bitmap.CompressFormat.JPEG,quality, outStream);  
				outStream.flush();  
			} finally {
				outStream.close();  
			}
		} catch (IOException e) {
			LogUtil.error("error", "压缩图片失败", e);
			success = false;
		}
        return success;
	}
	public void onQrScanResult(Intent data)
	{
		if (data != null) {
		    String result = data.getExtras().getString("result");
		    // Escaped because the text is put inside a double-quoted JavaScript string below.
		    result = WindowActivity.escapeScriptString(result);
		    LogUtil.debug("onActivityQrScan",result);

			WindowActivity activity = (WindowActivity) getActivity(sid);
			if (activity == null) {
				return;
			} 
			try {
				activity.requestExecScript(PowerApplication.getInstance().getServiceManager().getWebView(sid), 
					"javascript:PowerCamera.onScanCode(\"" + result + "\");");
			} catch (Exception e) {
			}
	    }
	}

	/**
	 * 发送拍照结果
	 *
	 */
	public void sendPhotoResult() {
		// Decoding, rotating and compressing a full photo is slow, so it runs off the calling
		// thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				WindowActivity activity = (WindowActivity) getActivity(sid);

				if (null == activity){
					return;
				}
				if (!keepOriginal) {
				    // If the file cannot be decoded, the page gets onPhoto with an empty path, and
				    // the return below stops any further processing.
				    Bitmap bm = BitmapFactory.decodeFile(savePath, null);
				    if (bm == null) {
				    	try {
				    		activity.requestExecScript(PowerApplication.getInstance().getServiceManager().getWebView(sid),"javascript:PowerCamera.onPhoto(\"\");");
						} catch (Exception e) {
						}
				    }
				    
				    if (bm == null) {
				    	return;
				    }
				    
					//获取图片的旋转角度，有些系统把拍照的图片旋转了，有的没有旋转

					ExifInterface exif = null;
					try {
						exif = new ExifInterface(savePath);
					} catch (IOException e) {
						LogUtil.printException(e);
					}

					int degree = 0;
					
					if (exif != null) {
						// 读取图片中相机方向信息
						int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_UNDEFINED);
						
						

						// Only the three pure rotation EXIF values are mapped; mirrored or
						// undefined orientations keep 0 degrees.
						switch (ori) {
							case ExifInterface.ORIENTATION_ROTATE_90:
								degree = 90;
								break;
							case ExifInterface.ORIENTATION_ROTATE_180:
								degree = 180;
								break;
							case ExifInterface.ORIENTATION_ROTATE_270:
								degree = 270;
								break;
							default:
								degree = 0;
								break;
						}
					}

					
					Matrix matrix = new Matrix();
					if (degree != 0) {
						// 旋转图片
						
						matrix.postRotate(degree);
					}
					 
					// Example: scale 1024 on a 4000x3000 bitmap gives 1024/4000 = 0.256, so the
					// output is 1024x768. The result is written back to the scale field.
					if (scale > 1) {
						//大于1时视为长边的目标像素数，等比压缩
						if(bm.getWidth() > bm.getHeight()){
							scale = scale / bm.getWidth();
						}else{
							scale = scale / bm.getHeight();
						}
				
					}
					matrix.postScale(scale, scale); 
					
					// Rotation and scaling are applied together in one pass; the filter flag
					// smooths the scaled pixels.
					Bitmap dstbmp = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix,
							true);
					// The processed image overwrites the original at savePath; if saving fails,
					// the page is not notified.
					if (!saveJpeg(dstbmp, savePath, quality)) {
						return;
					}
				}
				activity.requestExecScript(PowerApplication.getInstance().getServiceManager().getWebView(sid), 
						"javascript:PowerCamera.onPhoto(\"" + savePath + "\");");
			}
		}).start();
	}
	
	@JavascriptInterface
	public void CaScanQrCode(final int sid) {		
        this.sid = sid;
        
        // The scanner screen opens only when every requested permission is granted; its result
        // comes back under REQUEST_CODE_CAMERA_SCAN_CODE.
        XXPermissions.with(getActivity(sid)).permission(Manifest.permission.CAMERA)
                .interceptor(new PermissionInterceptor().withExplanation(R.string.permissionCameraExplain))
                .request(new OnPermissionCallback() {

            @Override
            public void onGranted(List<String> permissions, boolean all) {
                if (all) {
                    Intent intent = new Intent(getActivity(sid), GoCaptureActivity.class);
                    getActivity(sid).startActivityForResult(intent, WindowActivity.REQUEST_CODE_CAMERA_SCAN_CODE);
                }
            }
        });
	}

	@JavascriptInterface
	public void cut(final int sid,String path,int mlWidth,int mlHeight){
		this.sid = sid;
		cutPath = path;
		// The crop output goes back to the same file URI, so cutPath is also the path of the
		// cropped result.
		Uri uri = Uri.parse("file://"+path);
        //启动裁剪程序
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // Aspect ratio extras are set only when the width plus height is positive; otherwise the
        // crop is free-form.
        if((mlWidth+mlHeight)>0){
        	intent.putExtra("aspectX", mlWidth);
            intent.putExtra("aspectY", mlHeight);
        }
        intent.putExtra("output", uri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", false);
        intent.putExtra("return-data", false);
        getActivity(sid).startActivityForResult(intent, WindowActivity.REQUEST_CODE_CUT);
	}

	@JavascriptInterface
	public void open(final int sid,String strSavePath,boolean bOrgImg,int iQuality,float iScale) {
        // The arguments are stored in params rather than fields until permission is granted, so a
        // denied request leaves the previous photo's settings in place.
        params.put("sid",sid);
        params.put("activity",getActivity(sid));
        params.put("savePath",strSavePath);
        params.put("bOrgImg",bOrgImg);
        params.put("quality",iQuality);
        params.put("scale",iScale);

        XXPermissions.with(getActivity(sid))
                 .permission(Manifest.permission.CAMERA)
                 .interceptor(new PermissionInterceptor().withExplanation(R.string.permissionCameraExplain))
                 .request(new OnPermissionCallback() {

                     @Override
                     public void onGranted(List<String> permissions, boolean all) {
                         if (all) {
							 int sid = (int)params.get("sid");
							 Activity activity = (Activity)params.get("activity");
							 String strSavePath = (String)params.get("savePath");
							 boolean bOrgImg = (boolean)params.get("bOrgImg");
							 int iQuality = (int)params.get("quality");
							 float scale = (float)params.get("scale");

							 // Creates each parent folder in order, so every mkdir finds its
							 // parent. For "/sdcard/a/b.jpg" it tries "/", "/sdcard/" and
							 // "/sdcard/a/"; the last segment is the file and is not created.
							 int ind = strSavePath.indexOf(File.separator);
                             while(ind >= 0){
                                 ind = ind+1;
                                 String attachPath = strSavePath.substring(0, ind);
                                 File dir = new File(attachPath);
                                 if(!dir.isDirectory()){
                                     dir.mkdir();
                                 }
                                 ind = strSavePath.indexOf(File.separator,ind);
                             }
							 Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							 File imgFile = new File(strSavePath);
							 // The camera writes the full-size photo to this file, and
							 // sendPhotoResult later reads it from savePath.
							 intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(imgFile));
							 PowerCamera.this.sid = sid;
							 savePath = strSavePath;
							 keepOriginal = bOrgImg;
							 quality = iQuality;
							 PowerCamera.this.scale = scale;
							 activity.startActivityForResult(intent, WindowActivity.REQUEST_CODE_CAMERA);
                         }
                     }
                 });
	}
	
	@JavascriptInterface
	public void openAlbum(final int sid, int quality, float scale, String strPath) {
		// The fields are set before the permission request, so onAlbumResult uses these values
		// even if this request is denied.
		this.sid = sid;
		albumPath = strPath;
		this.quality = quality;
		this.scale = scale;
        params.put("sid",sid);
        params.put("activity",getActivity(sid));

		XXPermissions.with(getActivity(sid))
				.permission(Manifest.permission.CAMERA)
				.interceptor(new PermissionInterceptor().withExplanation(R.string.permissionCameraExplain))
				.request(new OnPermissionCallback() {

					@Override
					public void onGranted(List<String> permissions, boolean all) {

					if (all) {
						Activity activity = (Activity)params.get("activity");
						// The picked image comes back under REQUEST_CODE_ALBUM as a content URI in
						// the result data.
						Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						activity.startActivityForResult(intent, WindowActivity.REQUEST_CODE_ALBUM);
					}
				}
		});
    }
	
	@JavascriptInterface
	public void openBarCamera(final int sid,String strSavePath) {
		
		LogUtil.info("openBarCamera", "sid:"+sid);
        XXPermissions.with(getActivity(sid))
                 .permission(Manifest.permission.CAMERA)
                 .interceptor(new PermissionInterceptor().withExplanation(R.string.permissionCameraExplain))
                 .request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
            }
        });
    }
	
	@JavascriptInterface
	public void openIdenPhoto(int sid, String strSavePath, boolean bOrgImg,
			int iQuality, float iScale) {
		// Same parent-folder creation as in open, but no permission is requested before
		// IdenPhotoActivity starts.
		int ind = strSavePath.indexOf(File.separator);
		while (ind >= 0) {
			ind=ind+1;
			String attachPath = strSavePath.substring(0, ind);
			File dir = new File(attachPath);
			if(!dir.isDirectory()){
				dir.mkdir();
			}
			ind = strSavePath.indexOf(File.separator, ind);
		}
		Intent it=new Intent(getActivity(sid), IdenPhotoActivity.class);
		
		
		it.putExtra("SAVEPATH", strSavePath);
		
		this.sid = sid;
		this.savePath = strSavePath;
		this.keepOriginal = bOrgImg;
		this.quality = iQuality;
		this.scale = iScale;
		
		// Uses the same request code as open, so its result follows the same path and the fields
		// set just above.
		getActivity(sid).startActivityForResult(it, WindowActivity.REQUEST_CODE_CAMERA);
	}
	
	@JavascriptInterface
	public void scanQrCode(final int sid) {		
        this.sid = sid;
        
        XXPermissions.with(getActivity(sid))
                .permission(Manifest.permission.CAMERA)
                .interceptor(new PermissionInterceptor().withExplanation(R.string.permissionCameraExplain))
                .request(new OnPermissionCallback() {

            @Override
            public void onGranted(List<String> permissions, boolean all) {
                if (all) {
                    Intent intent = new Intent(getActivity(sid), GoCaptureActivity.class);
                    getActivity(sid).startActivityForResult(intent, WindowActivity.REQUEST_CODE_CAMERA_SCAN_CODE);
                }
            }
        });
	}
	
	/**
	 * Reports cutPath from the latest cut call; the crop wrote its output to that same file.
	 */
	public void sendCutResult() {
		WindowActivity activity = (WindowActivity) getActivity(sid);
		activity.requestExecScript(PowerApplication.getInstance().getServiceManager().getWebView(sid),
				"javascript:PowerCamera.onCut(\"" + cutPath + "\");");
	}
	
	/**
	 * Each early return leaves the page without an onAlbum call.
	 */
	public void onAlbumResult(Intent data) {
		if (null == data) {
			return;
		}
		String fileName = "";
		Uri uri = data.getData();
		if (uri == null) {
			return;
		}
		// A content URI is resolved to a file path through the MediaStore DATA column, and only
		// its first row is used; a file URI just has its scheme removed.
		if (!uri.toString().startsWith("file")) {
			String[] projection = {MediaStore.Images.Media.DATA};
			ContentResolver cr = PowerApplication.getInstance().getContentResolver();
			Cursor cursor = cr.query(uri, projection, null, null, null);
			if (cursor == null) {
				return;
			}
			if (cursor.moveToFirst())
				fileName = cursor.getString(cursor.getColumnIndex(projection[0]));
			cursor.close();
		} else
			fileName = uri.toString().replaceFirst("file://", "");
		if (fileName == null) {
			return;
		}

		try {
			// Decodes percent-escapes, since a path taken from a file URI string can contain them.
			fileName = URLDecoder.decode(fileName, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			LogUtil.printException(e);
		}

		Bitmap bm = BitmapFactory.decodeFile(fileName, null);
		if (bm == null) {
			return;
		}
		ExifInterface exif = null;
		try {
			exif = new ExifInterface(fileName);
		} catch (IOException e) {
			LogUtil.printException(e);
		}

		int degree = 0;
		if (exif != null) {
			// 读取图片中相机方向信息
			int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_UNDEFINED);
			switch (ori) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			default:
				degree = 0;
				break;
			}

		}

		Matrix matrix = new Matrix();
		if (degree != 0) {
			// 旋转图片

			matrix.postRotate(degree);
		}

		// Same long-side scaling as in sendPhotoResult, e.g. 800 on a 600x1200 image gives
		// 800/1200 ≈ 0.667.
		if (this.scale > 1) {
			// 大于1时视为长边的目标像素数，等比压缩
			if (bm.getWidth() > bm.getHeight()) {
				this.scale = this.scale / bm.getWidth();
			} else {
				this.scale = this.scale / bm.getHeight();
			}

		}
		matrix.postScale(this.scale, this.scale);
		Bitmap dstbmp = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
				bm.getHeight(), matrix, true);

		// The result is saved to albumPath, not over the picked source, and the page gets that
		// path.
		if (!saveJpeg(dstbmp, albumPath, this.quality)) {
			return;
		} else {
			WindowActivity activity = (WindowActivity) getActivity(sid);
			activity.requestExecScript(PowerApplication.getInstance().getServiceManager().getWebView(sid),
					"javascript:PowerCamera.onAlbum(\"" + albumPath
							+ "\");");
		}
	}
}
