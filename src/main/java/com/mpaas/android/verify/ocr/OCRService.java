/*
 * Starts mPaaS OCR scans of ID card fronts, ID card backs and bank cards, then checks each
 * successful scan against a server. Each start method wraps the caller's OCRCallback in a
 * DetectCallback tagged with a card type. On result code 0, that callback posts the OCR result,
 * certifyId and callback as one Message to ComputeHandler, which runs on its own HandlerThread.
 * There the labels become a card bean serialized to JSON, the full bitmap becomes JPEG bytes, and
 * OCRNetwork.verify's sub-code picks between onComplete and onError. Cancel and other non-zero
 * codes are reported directly from DetectCallback.
 */
package com.mpaas.android.verify.ocr;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alipay.bis.common.service.facade.gw.zim.ZimOCRResponse;
import com.alipay.face.log.RecordService;
import com.alipay.mobile.common.rpc.RpcException;
import com.mpaas.ocr.api.IDetectCallback;
import com.mpaas.ocr.api.MPOCR;
import com.mpaas.ocr.api.MPOCRConfig;
import com.mpaas.ocr.api.OCRResult;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OCRService {

    public final RecordService recordService = RecordService.getInstance();
    public final OCRNetwork network;
    /**
     * Holds the DetectCallbacks of the frame-based starts so they stay reachable from this service
     * until onResult removes them; the built-in UI starts never add to it.
     */
    public final Set<IDetectCallback> refs = new HashSet<>();
    /**
     * Backed by the OCR-Computing-Thread looper, so building the JSON, compressing the JPEG and
     * calling verify all happen off the thread that delivered the OCR result.
     */
    public final Handler computeHandler;
    public final Activity activity;

    public static final int TYPE_ID_FRONT = 1;//身份证正面
    public static final int TYPE_ID_BACK = 2;//身份证反面
    public static final int TYPE_BANK = 3;//银行卡正面

    /**
     * A null ocrServerUrl falls back to the same literal that from passes, so OCRNetwork always
     * receives a non-null URL.
     */
    public OCRService(Activity activity, String ocrServerUrl) {
        if (ocrServerUrl == null){
            //线上
            ocrServerUrl = "future_cloud_online";
        }
        this.activity = activity;
        network = new OCRNetwork(activity, ocrServerUrl);
        // The thread must be started before getLooper, which waits until the looper exists; the
        // handler then takes messages one at a time, so overlapping scans are verified in the
        // order their results arrived.
        HandlerThread handlerThread = new HandlerThread("OCR-Computing-Thread");
        handlerThread.start();
        computeHandler = new ComputeHandler(handlerThread.getLooper());
    }

    public static OCRService from(Activity activity) {
        //线上
        String url = "future_cloud_online";
        return new OCRService(activity, url);
    }

    /**
     * 执行银行卡识别，内置UI
     * @param certifyId 认证ID
     * @param callback 识别结果回调
     */
    public void startDetectBankCard(String certifyId, final OCRCallback callback) {
        MPOCR.startDetectBankCard(activity, new DetectCallback(TYPE_BANK,certifyId, callback),
		new MaskView(activity));
    }
	
	/**
     * 执行银行卡图像帧识别，自定义UI
     * @param certifyId 认证ID
     * @param config ocr相关配置信息
     * @param callback 识别结果回调
     */
	public void startDetectBankCardImage(String certifyId, MPOCRConfig config, final OCRCallback callback) {
        IDetectCallback detectCallback = new DetectCallback(TYPE_BANK, certifyId, callback);
        // The callback is added before the scan starts, so even a result delivered during the
        // start call finds it in the set to remove.
        refs.add(detectCallback);
        MPOCR.startDetectBankCardFrame(activity, config, detectCallback);
    }

    /**
     * 执行身份证正面识别，内置UI
     * @param certifyId 认证ID
     * @param callback 识别结果回调
     */
    public void startDetectIDCard(String certifyId, final OCRCallback callback) {
        MPOCR.startDetectIDCardFront(activity, new DetectCallback(TYPE_ID_FRONT,certifyId, callback),new MaskView(activity));
    }
	
	/**
     * 执行身份证背面图像帧识别，自定义UI
     * @param certifyId 认证ID
     * @param config ocr相关配置信息
     * @param callback 识别结果回调
     */
	public void startDetectIDCardBackImage(String certifyId, MPOCRConfig config, final OCRCallback callback) {
        IDetectCallback detectCallback = new DetectCallback(TYPE_ID_BACK, certifyId, callback);
        refs.add(detectCallback);
        MPOCR.startDetectIDCardBackFrame(activity, config, detectCallback);
    }
	
	/**
     * 执行身份证正面图像帧识别，自定义UI
     * @param certifyId 认证ID
     * @param config ocr相关配置信息
     * @param callback 识别结果回调
     */
	public void startDetectIDCardFrontImage(String certifyId, MPOCRConfig config, final OCRCallback callback) {
        IDetectCallback detectCallback = new DetectCallback(TYPE_ID_FRONT, certifyId, callback);
        refs.add(detectCallback);
        MPOCR.startDetectIDCardFrontFrame(activity, config, detectCallback);
    }

    /**
     * 识别结果回调，成功时转交计算线程处理
     */
    public class DetectCallback implements IDetectCallback {
        public final String certifyId;
        public final OCRCallback callback;
        public final int type;

        public DetectCallback(int type, String certifyId, OCRCallback callback) {
            this.type = type;
            this.certifyId = certifyId;
            this.callback = callback;
        }

        @Override
        public void onResult(OCRResult ocrResult) {
            int resultCode = ocrResult.code;
            // Removed for every result code, so refs only holds scans still awaiting a result.
            refs.remove(this);

            // Message.obj carries a single object, so the three values travel in one map; what =
            // type tells ComputeHandler which label layout to read.
            if (resultCode == 0) {
                HashMap<String, Object> forward = new HashMap<>();
                forward.put("ocrResult", ocrResult);
                forward.put("certifyId", certifyId);
                forward.put("callback", callback);
                Message message = computeHandler.obtainMessage();
                message.obj = forward;
				//Message 的类型由 type 决定
                message.what = type;
                computeHandler.sendMessage(message);
            } else if (4 == resultCode) {
                // 取消
                if (null != callback) {
                    callback.onCancel();
                }
            } else {
                // Any code other than 0 and 4 becomes error 9999 with the raw code in the message;
                // for example, code 2 gives "OCR Init Error: 2".
                if (null != callback) {
                    callback.onError("9999", new RuntimeException("OCR Init Error: " + resultCode));
                }
            }
        }
    }

    /**
     * 证件识别后，进行客户端上解析整理和上报
     */
    public class ComputeHandler extends Handler {

        public ComputeHandler(Looper looper) {
            super(looper);
        }
		
        @Override
        public void handleMessage(Message msg) {
            // These casts assume the map and keys built in DetectCallback.onResult.
            Map<String, Object> forward = (Map<String, Object>) msg.obj;
			//Message 的类型由 type 决定
            int type = msg.what;
			
            String certifyId = (String) forward.get("certifyId");
            OCRResult ocrResult = (OCRResult) forward.get("ocrResult");
            OCRCallback callback = (OCRCallback) forward.get("callback");

            final Bitmap cutBmp = ocrResult.fullBitmap;
            final List<OCRResult.LabelInfo> labelInfos = ocrResult.labels;

			//bizName 对应证件类型，分别为 BankCardFront，IDCardBack，IDCardFront
            String bizName = type == TYPE_BANK ? "BankCardFront"
                    : type == TYPE_ID_BACK ? "IDCardBack"
                    : type == TYPE_ID_FRONT ? "IDCardFront" : "";

            String jsonData;
			
			//jsonData 是证件信息的 json 字符串，其类型也由 type 决定
            if (type == TYPE_ID_FRONT) {
                // Labels are read by position, so a front scan needs at least six labels in the
                // order name, gender, nationality, birth date, address, number; a back scan needs
                // three and a bank card one.
                IDCardFront idCardFront = new IDCardFront();
                idCardFront.setCertName(labelInfos.get(0).mLabel);
                idCardFront.setGender(labelInfos.get(1).mLabel);
                idCardFront.setNationality(labelInfos.get(2).mLabel);
                idCardFront.setBirthDate(labelInfos.get(3).mLabel);
                idCardFront.setAddress(labelInfos.get(4).mLabel);
                idCardFront.setCertNo(labelInfos.get(5).mLabel);
                jsonData = JSON.toJSONString(idCardFront);

            } else if (type == TYPE_ID_BACK) {
                IDCardBack idCardBack = new IDCardBack();
                idCardBack.setAuthority(labelInfos.get(0).mLabel);
                idCardBack.setStartDate(labelInfos.get(1).mLabel);
                idCardBack.setEndDate(labelInfos.get(2).mLabel);
                jsonData = JSON.toJSONString(idCardBack);

            } else {
                // Any type other than the two ID-card types is read as a bank card here, while
                // bizName for an unknown type is the empty string.
                BankCard bankCard = new BankCard();
                bankCard.setCardNum(labelInfos.get(0).mLabel);
                jsonData = JSON.toJSONString(bankCard);
            }

            // Any Throwable inside this block, such as a null bitmap or a null response, reaches
            // onError as 9999, except an RpcException.
            try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
				//图像压缩是证件信息上传到网络服务器的预备工作(压缩成 JPG质量系数为80的格式)
                cutBmp.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
                final byte[] jpgBytes = outputStream.toByteArray();
				//调起 ocr 验证
                ZimOCRResponse ocrResponse = network.verify(certifyId, jsonData, bizName, jpgBytes);

                // verify is called synchronously on the compute thread, so every callback outcome
                // below is delivered on that thread, not the UI thread.
                if (null != callback) {
                    String resultCodeSub = ocrResponse.getResultCodeSub();
                    // Only sub-code Z8500 counts as success, and onComplete gets the locally built
                    // JSON rather than response data; any other sub-code, null included, goes to
                    // onError with the whole response serialized as the message.
                    if ("Z8500".equals(resultCodeSub)) {
                        callback.onComplete(jsonData);
                    } else {
                        RpcException e = new RpcException(JSON.toJSONString(ocrResponse));
                        callback.onError(resultCodeSub, e);
                    }
                }
            } catch (RpcException e) {
                // Caught before Throwable so the code comes from String.valueOf(e.c()) instead of
                // 9999.
                if (null != callback) {
                    callback.onError(String.valueOf(e.c()), e);
                }
            } catch (Throwable throwable) {
                if (null != callback) {
                    callback.onError("9999", throwable);
                }
            }
        }
    }

}
