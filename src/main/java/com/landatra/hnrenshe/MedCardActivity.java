/*
 * Collects a head photo and both sides of an ID card, then submits them in one JSON request
 * together with the person's ID number, phone, user id and card expiry. The ID number, phone and
 * user id arrive as intent extras. Each picture comes from a camera activity started for result,
 * once camera and storage permissions are checked; onRequestPermissionsResult re-enters the same
 * request method when a grant arrives. Returned images are decoded, shown in their ImageView,
 * compressed to JPEG and kept as Base64 strings, and submitInfo requires all of them before
 * posting. A server code of "0" finishes the activity with result 100; other outcomes show a
 * toast.
 */
package com.landatra.hnrenshe;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.landatra.hnrenshe.DZSBK.App;
import com.landatra.hnrenshe.util.FileUtils;
import com.landatra.hnrenshe.util.SignUtil;
import com.landatra.hnrenshe.util.StringUtil;

import zalvalin.pingan.ai.request.biap.net.OkHttpUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class MedCardActivity extends AppCompatActivity {
    /**
     * Content type of the submitted body: a UTF-8 JSON document.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private ImageView headImg = null;
    private TextView submitView;
    private LinearLayout backBtView;
    private ImageView idcardImgA,idcardImgB;
    /**
     * Base64 strings of the compressed JPEGs. submitInfo refuses to post while any of headPhoto,
     * idCardAStr or idCardBStr is blank.
     */
    private String headPhoto;
    /**
     * _validDate is filled only from the back-of-card result in onActivityResult; the other three
     * come from the intent in onCreate.
     */
    private String _idCard,_tel,_userId,_validDate;
    private String idCardAStr,idCardBStr;
    private OkHttpClient httpInstance = null;
    /**
     * Created with the default constructor while the activity is built, so messages posted from
     * the network callback thread are handled on that thread's looper. A what of 0 means the
     * server answered code "0", so the activity returns result 100 and closes. A what of 1 carries
     * the server message or the HTTP status text in obj, which is shown in a toast.
     */
    private Handler uploadhandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 0){
                MedCardActivity.this.setResult(100);
                MedCardActivity.this.finish();
            }else if(msg.what == 1){
                String resultMsg = (String)msg.obj;
                Toast.makeText(MedCardActivity.this, "资料提交失败，"+resultMsg, Toast.LENGTH_LONG).show();
            }
        }
    };

    private Handler showMsghandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String resultMsg = (String)msg.obj;
            // Blank or null text shows nothing.
            if(StringUtil.isBlank(resultMsg)){//不处理
                return ;
            }else{
                Toast.makeText(MedCardActivity.this, resultMsg, Toast.LENGTH_LONG).show();
            }
        }
    };

    private View.OnClickListener objClick= new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatches by view id for the five views wired up in initView.
            switch (v.getId()){
                case R.id.submit_bt:
                    submitInfo();
                    break;
                case R.id.back_page:
                    MedCardActivity.this.finish();
                    break;
                case R.id.head_img:
                    reqHeadImg();
                    break;
                case R.id.idcard_img_a:
                    reqIdcardAImg();
                    break;
                case R.id.idcard_img_b:
                    reqIdcardBImg();
                    break;
            }
        }
    };


    /**
     * Runs after the head-photo camera returns. The picture bytes come through the static
     * App.headImg rather than the intent and are cleared once read. The -90 rotation turns the
     * frame a quarter turn counter-clockwise before it is shown, compressed and Base64-encoded.
     */
    private Handler proHeadImg = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            byte[] byePhoto = App.headImg;
            App.headImg = null;
            Bitmap bm = BitmapFactory.decodeByteArray(byePhoto, 0, byePhoto.length);
            Bitmap newBm = rotateBitmap(bm, -90);
            MedCardActivity.this.headImg.setImageBitmap(newBm);
            byePhoto = compressImage(newBm);
            headPhoto = Base64.encodeToString(byePhoto,Base64.NO_WRAP);
            App.headImg = null;
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature has to come before setContentView; the framework throws if the content is
        // already set.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_medcard);
        _idCard = getIntent().getStringExtra("idCard");
        _tel = getIntent().getStringExtra("tel");
        _userId = getIntent().getStringExtra("userId");
        initView();
        // If App returns null here, submitInfo falls back to OkHttpUtils.getInstance() before
        // posting.
        httpInstance = App.getHttpInstance();
    }

    public void initView(){
        submitView = (TextView)findViewById(R.id.submit_bt);
        submitView.setOnClickListener(objClick);

        backBtView = (LinearLayout)findViewById(R.id.back_page);
        backBtView.setOnClickListener(objClick);

        headImg = (ImageView)findViewById(R.id.head_img);
        headImg.setOnClickListener(objClick);

        idcardImgA = (ImageView)findViewById(R.id.idcard_img_a);
        idcardImgA.setOnClickListener(objClick);

        idcardImgB = (ImageView)findViewById(R.id.idcard_img_b);
        idcardImgB.setOnClickListener(objClick);
    }

    //WRITE_EXTERNAL_STORAGE
    private void getWritePermission(int requstCode){
        //判断安卓版本大于6.0才动态获取
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            // Runtime requests exist only from Android 6.0 (API 23); below that the manifest grant
            // is enough. The request carries the caller's code so onRequestPermissionsResult can
            // resume the matching picture flow.
            String [] mPermissionList = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            for(String permission : mPermissionList){
                if(checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED){
                    requestPermissions(mPermissionList,requstCode);
                }
            }
        }
    }

    /**
     * Returns true only when storage write is already granted. Otherwise it starts the request and
     * returns false, and the flow resumes from onRequestPermissionsResult.
     */
    private boolean hasWritePermission(int requstCode){
        String [] mPermissionList = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        for(String permission : mPermissionList){
            if(ContextCompat.checkSelfPermission(this,permission) != PackageManager.PERMISSION_GRANTED){
                getWritePermission(requstCode);
                return false;
            }
        }
        return true;
    }

    /**
     * Same pattern for the camera: false means a request has just been started with requstCode.
     */
    private boolean getPermission(int requstCode){
        if(ContextCompat.checkSelfPermission(this,Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, requstCode);
            return false;
        }
        return true;
    }

    //对照片进行压缩
    public static byte[] compressImage(Bitmap image) {
        // First encodes at quality 100, then, while the output is over 200 KB, re-encodes at
        // quality 90, 80 and so on down to 0. Because of integer division, 205,000 bytes (200 KB)
        // stops the loop, while 206,000 bytes (201 KB) tries again. If even quality 0 is over the
        // limit, options drops to -10 and the quality-0 bytes are returned.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);//质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        int options = 90;
        while (baos.toByteArray().length / 1024>200 && options >= 0) {  //循环判断如果压缩后图片是否大于200kb,大于继续压缩
            baos.reset();//重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;//每次都减少10
        }
        return baos.toByteArray();
    }

    //提交服务
    public void submitInfo(){
        // All three pictures must be present. Each missing one stops here with its own toast,
        // before any dialog or request is created.
        if(StringUtil.isBlank(headPhoto)){
            Toast.makeText(MedCardActivity.this,"请先选择上传头像",Toast.LENGTH_LONG).show();
            return ;
        }
        if(StringUtil.isBlank(idCardAStr)){
            Toast.makeText(MedCardActivity.this,"请先选择上传身份证正面照",Toast.LENGTH_LONG).show();
            return ;
        }
        if(StringUtil.isBlank(idCardBStr)){
            Toast.makeText(MedCardActivity.this,"请先选择上传身份证反面照",Toast.LENGTH_LONG).show();
            return ;
        }

        // The non-cancelable spinner stays up until one of the callbacks, or the catch below,
        // cancels it.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        try {
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置进度条风格风格，风格为圆形，旋转的
            progressDialog.setMessage("提交中，请稍候...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            JSONObject postJson = new JSONObject();
            JSONObject dataJson = new JSONObject();
            JSONArray  fileArray= new JSONArray();
            JSONObject fileA = new JSONObject();
            JSONObject fileB = new JSONObject();
            JSONObject fileC = new JSONObject();
            JSONObject tempJ = new JSONObject();
            // Each file entry gives the picture name, its suffix, its Base64 data and a filetype
            // code, and the three entries go into fileList in this order.
            fileA.put("oldname", "idcardfront");
            fileA.put("suffix", ".jpeg");
            fileA.put("base64", idCardAStr);
            fileA.put("filetype", "1042");
            fileB.put("oldname", "idcardback");
            fileB.put("suffix", ".jpeg");
            fileB.put("base64", idCardBStr);
            fileB.put("filetype", "1043");
            fileC.put("oldname","headphoto");
            fileC.put("suffix",".jpeg");
            fileC.put("base64", headPhoto);
            fileC.put("filetype", "1760");
            fileArray.put(fileA);
            fileArray.put(fileB);
            fileArray.put(fileC);
            dataJson.put("aac002", _idCard);
            dataJson.put("aae006", _tel);
            // _validDate is set by this point, because idCardBStr is only assigned after
            // _validDate has passed its blank check.
            dataJson.put("aae037",_validDate);
            dataJson.put("userid",_userId);
            dataJson.put("fileList",fileArray);

            postJson.put("cmd", "A002.003.002");
            postJson.put("data", dataJson);
            if(httpInstance == null){
                httpInstance = OkHttpUtils.getInstance();
            }
            RequestBody requestBody = RequestBody.create(JSON, postJson.toString());
            // The token and sign headers both derive from SignUtil.getToken(); sign is
            // SignUtil.encryption of that same token.
            Request post = new Request.Builder()
                    .url(Constants.HTDS_URL)
                    .post(requestBody)
                    .addHeader("cid", "600")
                    .addHeader("ver", "1.0")
                    .addHeader("token", SignUtil.getToken())
                    .addHeader("sign", SignUtil.encryption(SignUtil.getToken()))
                    .build();
            // enqueue returns at once, and the callbacks below run on an OkHttp worker thread, so
            // UI work goes through runOnUiThread or uploadhandler.
            httpInstance.newCall(post).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    final String errorMsg = e.getMessage();
                    // 回调不在主线程，Toast 需切回主线程
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MedCardActivity.this, "申请失败，请稍候再试"+errorMsg, Toast.LENGTH_LONG).show();
                        }
                    });
                    progressDialog.cancel();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    progressDialog.cancel();
                    if(response.isSuccessful()){
                        // OkHttp's string() reads the whole body and closes it, so the body can be
                        // read only once.
                        String resposValue = response.body().string();
                        try {
                            JSONObject jsonObject = new JSONObject(resposValue);
                            // The code is compared as text, so a numeric 0 and a string "0" both
                            // count as success. A missing code or msg key makes get throw, which
                            // leads to the generic submission-error toast.
                            String code = String.valueOf(jsonObject.get("code"));
                            Message msg = new Message();
                            if("0".equals(code)){
                                msg.what=0;
                            }else{
                                msg.what=1;
                                msg.obj = String.valueOf(jsonObject.get("msg"));
                            }
                            uploadhandler.sendMessage(msg);
                        } catch (Exception e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(MedCardActivity.this, "提交异常", Toast.LENGTH_LONG).show();
                                }
                            });
                            e.printStackTrace();
                        }
                    }else{
                        // For a non-2xx reply the body is closed unread, and text such as "HTTP
                        // 500" goes to uploadhandler as a failure.
                        response.close();
                        Message msg = new Message();
                        msg.what=1;
                        msg.obj = "HTTP " + response.code();
                        uploadhandler.sendMessage(msg);
                    }
                }
            });
        } catch (Exception e) {
            // Reached if building the JSON or the request throws before enqueue; the dialog is
            // dismissed and the error is only printed.
            progressDialog.cancel();
            e.printStackTrace();
        }
    }

    /***
     *  根据角度自定旋转图片
     * @param bm 位图
     * @param orientationDegree 角度
     * @return 位图对象
     */
    private Bitmap rotateBitmap(Bitmap bm, float orientationDegree) {

        // A null bitmap passes straight through.
        if (bm == null) {
            return null;
        }
        int bm_w = bm.getWidth();
        int bm_h = bm.getHeight();

        Matrix mt = new Matrix();
        mt.setRotate(orientationDegree);
        Bitmap newBm = Bitmap.createBitmap(bm, 0, 0, bm_w, bm_h, mt, false);
        // createBitmap can return the source object itself when the transform changes nothing. The
        // original is recycled only when a new bitmap was produced, so the returned bitmap is
        // never recycled.
        if (newBm.equals(bm)) {
            return newBm;
        }
        bm.recycle();
        return newBm;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first permission and its result are inspected, and a denial does nothing. Codes
        // 300, 301 and 302 map to the head photo, the card front and the card back. Whether the
        // camera or the storage permission was just granted, the same request method runs again
        // and re-checks both, so a camera grant followed by a storage grant leads on to the camera
        // activity.
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            if(Manifest.permission.CAMERA.equals(permissions[0])){
                if(requestCode == 300){
                    reqHeadImg();
                }else if(requestCode == 301){
                    reqIdcardAImg();
                }else if(requestCode == 302){
                    reqIdcardBImg();
                }
            }else if(Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[0])){
                if(requestCode == 300){
                    reqHeadImg();
                }else if(requestCode == 301){
                    reqIdcardAImg();
                }else if(requestCode == 302){
                    reqIdcardBImg();
                }
            }
        }
    }

    //请求获取头像
    private void  reqHeadImg(){
        // A missing camera grant shows a toast while the request dialog is also started. A missing
        // storage grant shows nothing and waits for the callback.
        boolean hasPer = getPermission(300);
        if(hasPer){
            if(hasWritePermission(300)){
                startActivityForResult(new Intent(MedCardActivity.this,CameraAct.class), 110);
            }
        }else{
            Toast.makeText(MedCardActivity.this,"请先开启摄像头权限",Toast.LENGTH_LONG).show();
        }
    }

    //身份证正面照
    private void reqIdcardAImg(){
        boolean hasPer = getPermission(301);
        if(hasPer){
            if(hasWritePermission(301)){

                // ACamera serves both sides of the card: the extra "a" or "b" tells it which side,
                // and request codes 111 and 112 route the result.
                Intent intent = new Intent(MedCardActivity.this,ACamera.class);
                intent.putExtra("flag","a");
                startActivityForResult(intent, 111);
            }
        }else{
            Toast.makeText(MedCardActivity.this,"请先开启摄像头权限",Toast.LENGTH_LONG).show();
        }
    }

    //身份证反面照
    private void reqIdcardBImg(){
        boolean hasPer = getPermission(302);
        if(hasPer){
            if(hasWritePermission(302)){
                Intent intent = new Intent(MedCardActivity.this,ACamera.class);
                intent.putExtra("flag","b");
                startActivityForResult(intent, 112);
            }
        }else{
            Toast.makeText(MedCardActivity.this,"请先开启摄像头权限",Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each camera activity reports success with result code 100; any other code leaves the
        // stored picture unchanged.
        switch (requestCode){
            case 110: //头像
                if(resultCode == 100){
                    // The worker thread only posts to proHeadImg, whose handler runs on the main
                    // looper, so decoding and the ImageView update happen there.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            proHeadImg.sendMessage(new Message());
                        }
                    }).start();
                }
                break;
            case 111: //身份证A
                if(resultCode == 100 && data != null){
                    try {
                        String idcardName = data.getStringExtra("fileName");
                        // The camera activity returns only a file name, and the image is read from
                        // the csrenshe folder under external storage.
                        File saveFile = new File(Environment.getExternalStorageDirectory()+"/csrenshe",idcardName);
                        byte[] byePhoto=FileUtils.file2byte(saveFile);
                        Bitmap bm = BitmapFactory.decodeByteArray(byePhoto , 0, byePhoto.length);
                        idcardImgA.setImageBitmap(bm);
                        byePhoto = compressImage(bm);
                        idCardAStr = Base64.encodeToString(byePhoto,Base64.NO_WRAP);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(MedCardActivity.this,"身份证正面照读取失败，请重新上传正面身份证",Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case 112: //身份证B
                if(resultCode == 100 && data != null){
                    String idcardName = data.getStringExtra("fileName");
                    File saveFile = new File(Environment.getExternalStorageDirectory()+"/csrenshe",idcardName);
                    byte[] byePhoto=FileUtils.file2byte(saveFile);
                    // The back-side camera also returns the recognised validity period. The part
                    // after the first dash, with dots turned into dashes, becomes _validDate; for
                    // example, "2015.01.01-2035.01.01" gives "2035-01-01". Without a dash,
                    // _validDate is not updated.
                    String validDate = data.getStringExtra("validDate");
                    // If the period is missing, the method returns before the image is shown or
                    // encoded, so idCardBStr keeps its previous value.
                    if(StringUtil.isBlank(validDate)){
                        Toast.makeText(MedCardActivity.this,"身份证有效期识别失败，请重新上传背面身份证",Toast.LENGTH_LONG).show();
                        return ;
                    }
                    if(validDate.split("-").length>1){
                        _validDate = validDate.split("-")[1].replaceAll("\\.","\\-");
                    }
                    if(StringUtil.isBlank(_validDate)){
                        Toast.makeText(MedCardActivity.this,"身份证有效期识别失败，请重新上传背面身份证",Toast.LENGTH_LONG).show();
                        return ;
                    }
                    Bitmap bm = BitmapFactory.decodeByteArray(byePhoto , 0, byePhoto.length);
                    idcardImgB.setImageBitmap(bm);
                    byePhoto = compressImage(bm);
                    idCardBStr = Base64.encodeToString(byePhoto,Base64.NO_WRAP);
                }
                break;
        }
    }
}
