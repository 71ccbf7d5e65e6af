/*
 * Opens the EsscSDK page for one card holder and records the SDK's signing outcomes on a backend.
 * onCreate reads person data and a command from the intent and picks a Biap page by command. It
 * signs the parameters through SignUtils, then starts the SDK with url?signedQuery; the activity
 * finishes at once unless the command is FaceServer. Outcomes come back through the static
 * esscCallBack. In onResult, actions 001 and 002 post SBK002 and cache signNo per ID card in
 * SharedPreferences, 003 posts SBK003, and 111 closes the SDK with result code 122. onSceneResult
 * finishes with code 12, but only for FaceServer.
 */
package com.landatra.hnrenshe.DZSBK;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.landatra.hnrenshe.Constants;
import com.landatra.hnrenshe.DZSBK.utils.SignUtils;
import com.landatra.hnrenshe.R;
import com.landatra.hnrenshe.util.StringUtil;
import zalvalin.pingan.ai.request.biap.Biap;
import zalvalin.pingan.ai.request.biap.net.LogUtils;
import zalvalin.pingan.ai.request.biap.net.OkHttpUtils;

import hc.mhis.paic.com.essclibrary.EsscSDK;
import hc.mhis.paic.com.essclibrary.listener.ESSCCallBack;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class SBKActivity extends AppCompatActivity implements ESSCCallBack {
    /**
     * Media type shared by the SBK002 and SBK003 POST bodies.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8"); //数据类型为json格式，
    /**
     * The underscored fields are filled in onCreate and read later in the SDK and network
     * callbacks.
     */
    private Context _context = null;
    private String _idCard = "";
    private String _name = "";
    private String _phone = "";
    private String _command = "";
    private String _pdfUrl = "";
    /**
     * The Biap page chosen from the command, read inside the asynchronous sign success callback.
     */
    private String url;
    private int f_result;

    /**
     * This handler is built together with the activity on the main thread, so OkHttp callbacks
     * running on background threads post toast text through it. Blank text is ignored.
     */
    private Handler showMsghandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String message = (String)msg.obj;
            if(!StringUtil.isBlank(message)) {
                Toast.makeText(_context, message, Toast.LENGTH_LONG).show();
            }
        }
    };
    /**
     * A fixed value, passed as the third argument of SignUtils.sign.
     */
    private static final String aab301Str = "430100";

    /**
     * Static, so the callback handed to startSdk points at this instance. Each new SBKActivity
     * overwrites it in onCreate.
     */
    private static ESSCCallBack esscCallBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sbk);

        esscCallBack = this;
        _context = this;
        // Every launch resets to the same base address BottomDialog uses for its second option,
        // replacing any earlier dialog choice.
        App.signUrl="https://ssc.mohrss.gov.cn/portal/token/sign";
        EsscSDK.init(App.getApp(),"https://ssc.mohrss.gov.cn");
        EsscSDK.getInstance().setTitleColor("#666F78");

        //个人基本信息
        String name = getIntent().getStringExtra("Name");      //姓名
        String idCard = getIntent().getStringExtra("NameCard");//身份证
        String signNo = getIntent().getStringExtra("signNo");  //绑定时候才需要传
        String command = getIntent().getStringExtra("command");
        String phone = getIntent().getStringExtra("phone");
        _pdfUrl = getIntent().getStringExtra("url");
        _idCard = idCard;              //身份证
        _name =name;
        _phone = phone;                //手机号
        _command = command;

        // The command extra must be present, since equals is called on it. QuerrySBK and unknown
        // commands both load the index page and blank out signNo. GetSBKQRcode and FaceServer keep
        // the signNo extra.
        if(command.equals("GetSBKQRcode")){          //GetSBKQRcode 领卡二维码
            url = Biap.getInstance().getQrCode();
        }else if(command.equals("QuerrySBK")) {      //QuerrySBK  社保卡查询
            url = Biap.getInstance().getIndexUrl();
            signNo = "";
        }else if(command.equals("FaceServer")) {      //FaceServer  人脸服务
            url = Biap.getInstance().getFaceValidate();
        }else{
            url = Biap.getInstance().getIndexUrl();
            signNo = "";
        }
        try{
            // The argument order is idCard, name, region, an empty signSeq, signNo, phone and an
            // empty historyFlag, the same order UserInfoActivity uses. On success the result is
            // appended after '?' on the chosen page.
            SignUtils.sign(idCard, name, aab301Str, "", signNo, phone, "",
                    new SignUtils.CallBackNet() {
                        @Override
                        public void onSuccess(String result) {
                            EsscSDK.getInstance()
                                    .startSdk(SBKActivity.this, url+"?"+result, esscCallBack);
                            // FaceServer stays open so onSceneResult can finish it with code 12
                            // and close the SDK.
                            if(!_command.equals("FaceServer")){
                                finish();
                            }
                        }
                        @Override
                        public void onFail(String errorMessage) {
                            // A sign failure is only logged; the activity stays on its own layout.
                            LogUtils.e(errorMessage);
                        }
                    });
        }catch(Exception e){
        }

    }

    /**
     * Sets the result with the original intent as data, closes the SDK, then finishes.
     */
    private void finish(int resultCode){
        setResult(resultCode,getIntent());
        EsscSDK.getInstance().closeSDK();
        finish();
    }

    @Override
    public void onResult(String result) {
        try{
            JSONObject jsonObject = new JSONObject(result);
            // JSONObject.get throws if actionType is absent; that is caught at the end and nothing
            // is sent.
            String actionType = String.valueOf(jsonObject.get("actionType"));
            //保存签发记录
            if("001".equals(actionType) || "002".equals(actionType)){
                String signSeq  = String.valueOf(jsonObject.get("signSeq"));    //签发操作流水号
                String signNo   = String.valueOf(jsonObject.get("signNo"));   //电子凭证唯一关联编号
                String signLevel = String.valueOf(jsonObject.get("signLevel")); //电子凭证关联等级
                String validDate= String.valueOf(jsonObject.get("validDate")); //电子凭证关联有效期至
                String aab301   = String.valueOf(jsonObject.get("aab301"));     //社保卡标识地区行政区划代码
                String signDate = String.valueOf(jsonObject.get("signDate"));   //电子凭证签发日期
                // The record is posted under cmd SBK002 with socialCard empty and signStatus "0".
                JSONObject dataObject = new JSONObject();
                dataObject.put("name", _name);  //姓名
                dataObject.put("idCard",_idCard);      //证件号
                dataObject.put("signSeq",signSeq);  //	签发操作流水号
                dataObject.put("socialCard","");             //社保卡号
                dataObject.put("tel",_phone);               //预留手机号
                dataObject.put("signNo",signNo);               //电子凭证唯一关联编号
                dataObject.put("signLevel",signLevel);               //电子凭证关联等级
                dataObject.put("signStatus","0");              //签发状态
                dataObject.put("areaCode",aab301);               //社保卡标识地区行政区划代码
                dataObject.put("signDate",signDate);               //电子凭证签发日期
                dataObject.put("validDate",validDate);               //电子凭证关联有效期至
                JSONObject object = new JSONObject();
                object.put("cmd","SBK002");
                object.put("data",dataObject);

                String json = object.toString();
                RequestBody body = RequestBody.create(JSON, json);
                // Both backend calls send the same cid and ver headers to Constants.HTDS_URL.
                Request request = new Request.Builder()
                        .url(Constants.HTDS_URL)
                        .post(body)
                        .addHeader("cid","600")
                        .addHeader("ver","1.0")
                        .build();

                //异步请求
                OkHttpUtils.getInstance().newCall(request)
                        .enqueue(new Callback() {
                            // OkHttp callbacks run off the main thread, so the toast goes through
                            // showMsghandler.
                            @Override
                            public void onFailure(Call call, IOException e) {
                                Message msg = new Message();
                                msg.obj = "保存签发记录异常，请解除关联后再重新领卡";
                                showMsghandler.sendMessage(msg);
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                // Only a successful HTTP status is parsed; otherwise the response
                                // is just closed.
                                if(response.isSuccessful()){
                                    String responseStr =response.body().string();
                                    try{
                                        JSONObject resultObject = new JSONObject(responseStr);
                                        // Code "0" means the backend stored the record. The new
                                        // signNo then replaces any cached one under this ID card
                                        // key.
                                        if("0".equals(String.valueOf(resultObject.get("code")))) {
                                            SharedPreferences sp = getSharedPreferences("UserSigNo", Context.MODE_PRIVATE);
                                            SharedPreferences.Editor et = sp.edit();

                                            //清除原有关联的签发凭证
                                            if(!sp.getString(_idCard, "empty").equals("empty")) {
                                                et.remove(_idCard);
                                            }
                                            // signNo is the local captured from onResult. commit
                                            // writes synchronously on this background thread.
                                            et.putString(_idCard, signNo);    //根据账号存储电子凭证编号
                                            et.commit();
                                        }else{
                                            Log.e("saveSignInfo", String.valueOf(resultObject.get("msg")));
                                            Message msg = new Message();
                                            msg.obj = "保存签发记录失败,请解除关联后再重新领卡";
                                            showMsghandler.sendMessage(msg);
                                        }
                                    }catch(Exception e){
                                        e.printStackTrace();
                                    }
                                }
                                response.close();
                            }
                        });
            }else if("003".equals(actionType)){//已签发
                //更新签发记录
                String signNo = String.valueOf(jsonObject.get("signNo"));   //电子凭证

                JSONObject dataObject = new JSONObject();
                dataObject.put("signNo",signNo);           //电子凭证唯一关联编号
                dataObject.put("idCard",_idCard);          //证件号
                JSONObject object = new JSONObject();
                object.put("cmd","SBK003");
                object.put("data",dataObject);

                String json = object.toString();
                RequestBody body = RequestBody.create(JSON, json);
                Request request = new Request.Builder()
                        .url(Constants.HTDS_URL)
                        .post(body)
                        .addHeader("cid","600")
                        .addHeader("ver","1.0")
                        .build();

                //异步请求
                OkHttpUtils.getInstance().newCall(request)
                        .enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                Message msg = new Message();
                                msg.obj = "更新签发记录为解约状态异常";
                                showMsghandler.sendMessage(msg);
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                if(response.isSuccessful()){
                                    String responseStr =response.body().string();
                                    try {
                                        JSONObject result = new JSONObject(responseStr);
                                        // Only a non-zero code is reported; success is silent.
                                        if(!"0".equals(String.valueOf(result.get("code")))) {    //更新签发记录状态失败
                                            String msg = String.valueOf(result.get("msg"));
                                            Log.e("updateSignInfo", msg);
                                            Message message = new Message();
                                            message.obj = "更新签发记录状态失败，错误信息：" + msg;
                                            showMsghandler.sendMessage(message);
                                        }
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                                response.close();
                            }
                        });

            }else if("006".equals(actionType)){//签发失败
            }else if("111".equals(actionType)){//关闭
                // Action 111 uses the plain finish(), so result 122 carries no intent data, unlike
                // finish(int).
                EsscSDK.getInstance().closeSDK();
                setResult(122);
                finish();
            }
        }catch (Exception e){
            // Any JSON or request-building error drops the whole result after printing the trace.
            e.printStackTrace();
        }
    }

    @Override
    public void onSceneResult(String result) {
       // Other commands already finished in onCreate, so only FaceServer reacts here, returning
       // code 12 through finish(int).
       if("FaceServer".equals(_command)){
           finish(12);
       }
    }

    private void sign(){

    }
}
