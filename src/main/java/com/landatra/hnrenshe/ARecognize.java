/*
 * Runs ID-card OCR on a stored image and returns the result to the calling activity. onCreate
 * builds the layout and starts run on a new thread. run reads the image named by the fileName
 * extra, calls OcrEngine.recognize, stores the IDCard in the idCard field and posts a status code
 * to mOcrHandler. The handler runs on the main thread and finishes the activity: result 113 with
 * card-number and validity extras on success, result 104 with a toast otherwise. The idCard field
 * is set before any message that reads it is posted.
 */
package com.landatra.hnrenshe;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.landatra.hnrenshe.util.FileUtils;
import com.yunmai.android.base.BaseActivity;
import com.yunmai.android.engine.OcrEngine;
import com.yunmai.android.vo.IDCard;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ARecognize extends BaseActivity implements Runnable{
    private TextView mRecoResult;
    private ImageView  iv_head;
    private RelativeLayout rl_result;
    private IDCard     idCard;
    
    /**
     * Maps each status code posted by run to a way of finishing. Code 1 returns result 113; codes
     * 5 to 10, -2 and every other code show a string resource as a toast and return result 104.
     * Code 3 and unknown codes share the blur message.
     */
    private Handler    mOcrHandler  = new Handler() {
        
        public void handleMessage(Message msg) {
            

            switch (msg.what) {
                case 1:
                    // Reads the field written on the worker thread; code 1 is posted only after
                    // recognize has returned this card.
                    String card = idCard.getCardNo();
                    String date = idCard.getPeriod();

                    Intent mIntent = new Intent();
                    mIntent.putExtra("cardNo", card);
                    mIntent.putExtra("validDate", date);
                    ARecognize.this.setResult(113, mIntent);

                    ARecognize.this.finish();
                    break;

                case 5:
                    Toast.makeText(ARecognize.this, R.string.reco_dialog_imei, Toast.LENGTH_SHORT).show();
                    ARecognize.this.setResult(104);
                    ARecognize.this.finish();
                    break;
                    
                case 6:
                    Toast.makeText(ARecognize.this, R.string.reco_dialog_cdma, Toast.LENGTH_SHORT).show();
                    ARecognize.this.setResult(104);
                    ARecognize.this.finish();
                    break;
                case 7:
                    Toast.makeText(ARecognize.this, R.string.reco_dialog_time_out, Toast.LENGTH_SHORT).show();
                    ARecognize.this.setResult(104);
                    ARecognize.this.finish();
                    break;
                case 8:
                    Toast.makeText(ARecognize.this, R.string.reco_dialog_licens, Toast.LENGTH_SHORT).show();
                    ARecognize.this.setResult(104);
                    ARecognize.this.finish();
                    break;
                case 9:
                    Toast.makeText(ARecognize.this, R.string.reco_dialog_engine_init, Toast.LENGTH_SHORT).show();
                    ARecognize.this.setResult(104);
                    ARecognize.this.finish();
                    break;
                case 10:
                    Toast.makeText(ARecognize.this, R.string.reco_dialog_fail_copy, Toast.LENGTH_SHORT).show();
                    ARecognize.this.setResult(104);
                    ARecognize.this.finish();
                    break;
                // -2 is what run posts for a rejected side, an empty number or any exception, and
                // it is the only case shown as a long toast.
                case -2:
                    Toast.makeText(ARecognize.this, R.string.reco_dialog_blur, Toast.LENGTH_LONG).show();
                    ARecognize.this.setResult(104);
                    ARecognize.this.finish();
                    break;
                case 3:
                default:
                    Toast.makeText(ARecognize.this, R.string.reco_dialog_blur, Toast.LENGTH_SHORT).show();
                    ARecognize.this.setResult(104);
                    ARecognize.this.finish();
                    break;
            }

        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bcr_recognize);
        mRecoResult = (TextView) findViewById(R.id.reco_result);
        iv_head=(ImageView)findViewById(R.id.iv_result);
        rl_result=(RelativeLayout)findViewById(R.id.rl_result);
        // Recognition runs off the main thread, and results come back only through mOcrHandler, so
        // run never touches views.
        new Thread(this).start();
    }

    @Override
    public void run() {
        OcrEngine mOcrEngine = new OcrEngine();
        
        try {
            String fileName = getIntent().getStringExtra("fileName");
            String cardSide = getIntent().getStringExtra("flag");
            // The image is read from the csrenshe folder on external storage, under the name in
            // the fileName extra; a null extra throws here and ends in the catch block with code
            // -2.
            byte[] picture = FileUtils.file2byte(new File(Environment.getExternalStorageDirectory()+"/csrenshe",fileName));
            // A fresh timestamped path is made on every call and passed to recognize as its last
            // argument.
            String headPath=newHeadPath();
            
            idCard = mOcrEngine.recognize(ARecognize.this, picture, null,headPath);
        	String card = idCard.getCardNo();
            
            // Only status 1 goes on to the side checks. Any other status is forwarded unchanged as
            // the message code, so codes 5 to 10 get their own toasts and the rest fall to the
            // default blur message.
            if (idCard.getRecogStatus() == 1) {
                // A card of the first type needs a non-empty number and a flag other than "b"; a
                // card of the second type is accepted unless the flag is "a". For example, flag
                // "b" with a first-type card posts -2, while flag "a" with the same card and a
                // number posts 1.
                if (idCard.getType().equals("正面")) {
                    if ("".equals(card) || card == null) {
                        mOcrHandler.sendEmptyMessage(-2);
                    } else if("b".equals(cardSide)){
                        mOcrHandler.sendEmptyMessage(-2);
                    }else {
                    	
                        mOcrHandler.sendMessage(mOcrHandler.obtainMessage(1, headPath));
                    }
                } else if(idCard.getType().equals("背面")){
                    if ("a".equals(cardSide)) {
                        mOcrHandler.sendEmptyMessage(-2);
                    } else {
                        mOcrHandler.sendMessage(mOcrHandler.obtainMessage(1, headPath));
                    }
                }
            } else {
                mOcrHandler.sendEmptyMessage(idCard.getRecogStatus());
            }

        } catch (Exception ex) {
            mOcrHandler.sendEmptyMessage(-2);
        }
    }
    
    /**
     * Decodes the bytes and writes them as a JPEG at quality 50 under ccidimg on external storage,
     * creating that folder first so the stream can open. Any failure is swallowed, and the bitmap
     * is recycled in finally whether or not the write worked.
     */
    private void saveImg(byte[] picture) {
        Bitmap bm = null;
        try {
            bm = BitmapFactory.decodeByteArray(picture, 0, picture.length);
            
            File f = new File(Environment.getExternalStorageDirectory().getPath() + "/ccidimg/" + newImageName());
            File file = new File(Environment.getExternalStorageDirectory().getPath() + "/ccidimg/");
            
            if (!file.exists()) {
                file.mkdirs();
            }
            
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(f));

            bm.compress(Bitmap.CompressFormat.JPEG, 50, bos);
            bos.flush();
            bos.close();

        } catch (Exception e) {
            
        } finally {
            if (bm != null) {
                bm.recycle();
            }
        }
    }
    
    /**
     * Names are stamped to the second, so two calls within one second give the same name.
     */
    public String newImageName() {
        SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss");
        String key = format.format(new Date());
        return "ccyx" + key + ".jpg";
    }
    
    /**
     * Creates the idheadimg folder if needed and returns a path in it named by a 15-digit
     * millisecond stamp plus .jpg; two calls in the same millisecond return the same path.
     */
    public static String newHeadPath(){
    	File file=new File(Environment.getExternalStorageDirectory().getPath() + "/idheadimg/");
    	if (!file.exists()) {
    		file.mkdirs();
    	}
    	return Environment.getExternalStorageDirectory().getPath() + "/idheadimg/" + getTime("yyMMddHHmmssSSS")+ ".jpg";
    }
    
    /**
     * Builds a new SimpleDateFormat on each call, using the device's default time zone and locale.
     */
    private static String getTime(String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        return dateFormat.format(new Date());
    }
    
}
