/*
 * Activity that reads identity and command extras, picks an SDK entry URL by command, has the
 * backend sign the request through SignUtil2, then opens the EsscSDK page with the returned query
 * string. It passes itself to the SDK as the result listener, and onESSCResult branches on the
 * action type. Sign finish or over posts an SBK002 record and saves the sign number in
 * SharedPreferences keyed by ID card, and out-sign posts SBK003. Face success sets App's ret flag
 * and result 12, and close finishes with result 122. Backend replies arrive off the main thread,
 * so toasts go through a Handler.
 */
package com.landatra.hnrenshe.DZSDBK2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.landatra.hnrenshe.Constants;
import com.landatra.hnrenshe.DZSBK.App;
import com.landatra.hnrenshe.DZSDBK2.bean.ActionTypeEnum;
import com.landatra.hnrenshe.DZSDBK2.bean.MoudleBean;
import com.landatra.hnrenshe.DZSDBK2.utils.SignUtil2;
import com.landatra.hnrenshe.R;
import com.landatra.hnrenshe.util.SignUtil;
import com.landatra.hnrenshe.util.StringUtil;
import com.landatra.hnrenshe.util.SystemUtil;

import zalvalin.pingan.ai.request.biap.Biap;
import zalvalin.pingan.ai.request.biap.net.OkHttpUtils;

import hc.mhis.paic.com.essclibrary.EsscSDK;
import hc.mhis.paic.com.essclibrary.listener.ESSCCallBack;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class SBK2Activity extends AppCompatActivity implements ESSCCallBack {
    private String _idCard = "";//证件号码
    private String _name = "";//姓名
    private String _phone = "";//手机号码
    private String _command = "";//命令类型
    /**
     * SDK entry address chosen in onCreate from the command; the signed query is appended after a
     * question mark.
     */
    private String url;
    private int f_result;
    private String _pdfUrl = "";
    private String _isIndep = "";//是否独立运行 1独立运行

    private Context _context = null;//当前Context
    private static final String aab301Str = "";//地区编码

    private Intent retIntent = null;
    /**
     * Static reference to this activity, set in onCreate and handed to startSdk so SDK results
     * reach onESSCResult.
     */
    private static ESSCCallBack esscCallBack;

    /**
     * Finishes with RESULT_OK and a code extra when sent a non-blank String; null or blank
     * messages are ignored.
     */
    private Handler overHandle = new Handler() {
        public void handleMessage(Message msg) {
            String ret = (String) msg.obj;
            if (!StringUtil.isBlank(ret)) {
                Intent tmp_intent = new Intent();
                tmp_intent.putExtra("code", "back first activity");
                setResult(RESULT_OK, tmp_intent);
                finish();
            }
        }
    };
    /**
     * Created on the main thread with the no-argument constructor, so it is bound to the main
     * looper; the OkHttp callbacks below post String messages here to show a long toast, and blank
     * text is dropped.
     */
    private Handler showMsghandler = new Handler() {
        public void handleMessage(Message msg) {
            String ret = (String) msg.obj;
            if (!StringUtil.isBlank(ret)) {
                Toast.makeText(_context, ret, Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must run before setContentView, because Android rejects window features
        // requested after the content is set.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_sbk);
        //做了个引用使用
        esscCallBack = this;

        _context = this;
        // Clears the shared face result so a true value left from an earlier run is not read; only
        // the face-success branch sets it back to true.
        App.setRet(false);
        retIntent = getIntent();
        String name = getIntent().getStringExtra("Name");//名称
        String nameCard = getIntent().getStringExtra("NameCard");
        String signNo = getIntent().getStringExtra("signNo");//签发号
        String command = getIntent().getStringExtra("command");//命令号
        String phone = getIntent().getStringExtra("phone");
        String url = getIntent().getStringExtra("url");
        _pdfUrl = url;
        _idCard = nameCard;//身份证
        _name = name;//名称
        _phone = phone; //手机号
        _command = command;//命令

        _isIndep = "";//默认非独立运行
        // The command extra must be present, since equals is called on it directly. For example,
        // FaceServer selects the face URL, sets independent mode to 1 and keeps the passed signNo.
        if (command.equals("GetSBKQRcode")) {//独立运行
            this.url = Biap.getInstance().getQrCode();//二维码地址
            _isIndep = "1";//独立运行
        } else if (command.equals("QuerrySBK")) {
            this.url = Biap.getInstance().getMainUrl();//主地址
            _isIndep = "";//非独立运行
            signNo = "";//签发号为空
        } else if (command.equals("FaceServer")) {//人脸认证，独立运行
            this.url = Biap.getInstance().getFaceValidate();//人脸认证地址
            _isIndep = "1";//独立运行
        } else {
            // Unknown commands fall back to the main URL with independent mode left empty from the
            // default above.
            this.url = Biap.getInstance().getMainUrl();//主地址
            signNo = "";//其余情况，签发号为空
        }

        try {
            //后台签名后，回调返回
            SignUtil2.sign(nameCard, _name, "", signNo,
                    phone, "", "",_isIndep , new SignUtil2.CallBackNet() {
                        // Opens the SDK at url plus "?" plus query, for example mainUrl?abc for
                        // query abc. Every command except FaceServer finishes this activity right
                        // away, so only face authentication keeps it open while the SDK runs.
                        @Override
                        public void onSuccess(String query) {
                            //收到后台返回后跳转到相应的sdk界面
                            EsscSDK.getInstance().startSdk(SBK2Activity.this, SBK2Activity.this.url + "?" + query, esscCallBack);
                            if (!"FaceServer".equals(_command)) {//人脸认证等待回调
                                finish();
                            }
                        }

                        @Override
                        public void onFail(String msg) {
                        }
                    });
        } catch (Exception e) {
        }
    }

    @Override
    public void onESSCResult(String returnData) {
        // fastjson maps the SDK's JSON into MoudleBean, and its actionType selects one branch;
        // types that match none of them are ignored.
        MoudleBean moudleBean = JSONObject.parseObject(returnData, MoudleBean.class);//当前模块
        String type = moudleBean.getActionType();//回调状态参数
        // Both the finished and the over states save the sign record the same way.
        if (ActionTypeEnum.SIGN_FINISH.getKey().equals(type)||ActionTypeEnum.SIGN_OVER.getKey().equals(type)) {//签发结束状态
            try {
                signFinish(moudleBean);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("test-e",e.getMessage());
            }
        } else if (ActionTypeEnum.OUT_SIGN.getKey().equals(type)) {//注销状态
            signOut(moudleBean);
        } else if (ActionTypeEnum.D_FACESUCCESS.getKey().equals(type)) {//人脸成功
            // Closes the SDK first, then sets App's ret flag to true so the caller can read the
            // result, and finishes with result code 12 and no data intent.
            EsscSDK.getInstance().closeSDK();
            App.setRet(true);
            setResult(12);
            finish();
        } else if(ActionTypeEnum.CLOSE.getKey().equals(type)){//关闭，返回原界面
            // Calls the private overload, which returns code 122 with the launching intent as
            // data.
            finish(122);
        }
    }

    //签发结束
    private void signFinish(MoudleBean moudleBean) throws Exception {
        // Copies the SDK's sign fields into an SBK002 record together with device details, then
        // posts it. On code 0 the returned signNo is stored for this ID card, and any other reply
        // or a network failure shows a toast.
        String busiSeq = moudleBean.getBusiSeq();//业务流水号
        final String signNo = moudleBean.getSignNo();//签发号
        String signLevel = moudleBean.getSignLevel();//签发级别
        String validDate = moudleBean.getValidDate();//有效期
        String aab301 = moudleBean.getAab301();//地区编码
        String signDate = moudleBean.getSignDate();//签发时间
        org.json.JSONObject data = new org.json.JSONObject();
        data.put("name", _name);
        data.put("idCard", _idCard);
        data.put("signSeq", busiSeq);
        data.put("socialCard", "");
        data.put("tel", _phone);
        data.put("signNo", signNo);
        data.put("signLevel", signLevel);
        data.put("signStatus", "0");
        data.put("areaCode", aab301);//地区编码 从回调参数aab301里面来
        data.put("signDate", signDate);
        data.put("validDate", validDate);
        data.put("operatingSystemVersion", SystemUtil.getSystemVersion());//手机操作系统版本
        data.put("equipmentNumber", SystemUtil.getDeviceBrand() + SystemUtil.getSystemModel());//手机型号（品牌+型号）
        data.put("uuid", SystemUtil.getIMEI(this));
        data.put("devicMAC", SystemUtil.getLocalMacAddressFromWifiInfo(this));
        // Sends "2" on WiFi and "1" on any other network.
        data.put("netReach", SystemUtil.isWifi(this) ? "2" : "1");//2：WiFi 1：其他网络
        data.put("root", SystemUtil.isRoot(this));
        org.json.JSONObject json = new org.json.JSONObject();
        json.put("cmd", "SBK002");
        json.put("data", data);
        String cardInfo = json.toString();
        Log.e("signCardInfo", json.getString("cmd"));

        RequestBody body = RequestBody.create(JSON, cardInfo);

        Request request = new Request.Builder().url(Constants.HTDS_URL)
                .post(body).addHeader("cid", "600").addHeader("ver", "1.0").addHeader("token", SignUtil.getToken())
                .addHeader("sign", SignUtil.encryption(SignUtil.getToken())).build();
        OkHttpClient cl = OkHttpUtils.getInstance();
        Call call = cl.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Runs on OkHttp's background thread, so the toast is posted through the
                // main-thread handler instead of being shown here.
                Message msg = new Message();
                msg.obj = "保存签发记录异常，请解除关联后再重新领卡";
                showMsghandler.sendMessage(msg);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String retStr = response.body().string();
                    try {
                        org.json.JSONObject resultJson = new org.json.JSONObject(retStr);
                        // Compared as text, so numeric 0 and "0" are treated alike.
                        String code = String.valueOf(resultJson.get("code"));
                        if ("0".equals(code)) {
                            SharedPreferences sp = getSharedPreferences("UserSigNo", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp.edit();
                            // The "empty" default marks a missing key. An existing value is
                            // removed and then put again in the same edit, so the key ends up
                            // holding the new signNo.
                            String signNoval = sp.getString(_idCard,"empty");
                            if(!signNoval.equals("empty")) {
                                editor.remove(_idCard);
                            }
                            editor.putString(_idCard,signNo);
                            // commit writes to disk synchronously, which is acceptable here
                            // because this callback runs off the UI thread.
                            editor.commit();
                        } else {
                            String msg = String.valueOf(resultJson.get("msg"));
                            Message msg2 = new Message();
                            // The server's msg is appended with no separator, so a msg of X
                            // produces the fixed text followed directly by X.
                            msg2.obj = "保存签发记录失败,请解除关联后再重新领卡" + msg;
                            showMsghandler.sendMessage(msg2);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Closes the response even when the status was not successful and the body was
                // never read, which releases the connection.
                response.close();
            }
        });
    }


    //注销
    private void signOut(MoudleBean moudleBean) {
        // Posts SBK003 with the sign number and ID card to mark the record as revoked. Only
        // failures show a toast, and success is silent.
        try {
            final String signNo = moudleBean.getSignNo();//签发号
            org.json.JSONObject data = new org.json.JSONObject();
            data.put("signNo", signNo);
            data.put("idCard", _idCard);
            org.json.JSONObject json = new org.json.JSONObject();
            json.put("cmd", "SBK003");
            json.put("data", data);
            String signCdCardInfo = json.toString();
            RequestBody body = RequestBody.create(JSON, signCdCardInfo);

            Request request = new Request.Builder().url(Constants.HTDS_URL)
                    .post(body).addHeader("cid", "600").addHeader("ver", "1.0").addHeader("token", SignUtil.getToken())
                    .addHeader("sign", SignUtil.encryption(SignUtil.getToken())).build();
            OkHttpClient cl = OkHttpUtils.getInstance();
            Call call = cl.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Message msg = new Message();
                    msg.obj = "更新签发记录为解约状态异常";
                    showMsghandler.sendMessage(msg);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        String retStr = response.body().string();
                        try {
                            org.json.JSONObject resultJson = new org.json.JSONObject(retStr);
                            String code = String.valueOf(resultJson.get("code"));
                            if (!"0".equals(code)) {
                                String msg = String.valueOf(resultJson.get("msg"));
                                Message msg2 = new Message();
                                msg2.obj = "更新签发记录状态失败，错误信息：" + msg;
                                showMsghandler.sendMessage(msg2);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    response.close();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * setResult must come before finish so the caller receives this code and the original intent.
     * The SDK is closed before the activity ends.
     */
    private void finish(int type) {
        setResult(type, getIntent());
        EsscSDK.getInstance().closeSDK();
        finish();
    }

    /**
     * JSON content type shared by the SBK002 and SBK003 request bodies.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
}
