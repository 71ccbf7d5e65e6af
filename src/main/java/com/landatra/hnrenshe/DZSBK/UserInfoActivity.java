/*
 * A form that collects the identity fields used to sign an SDK entry address. start() stores the
 * callback in a static field and passes the page address as an intent extra, since an Intent
 * cannot carry the callback object. onCreate binds the seven inputs. startSdk requires the first
 * two inputs, signs all seven through SignUtils, launches EsscSDK with url?signedQuery, then
 * finishes.
 */
package com.landatra.hnrenshe.DZSBK;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.landatra.hnrenshe.DZSBK.utils.SignUtils;
import com.landatra.hnrenshe.R;
import zalvalin.pingan.ai.request.biap.net.LogUtils;

import hc.mhis.paic.com.essclibrary.EsscSDK;
import hc.mhis.paic.com.essclibrary.listener.ESSCCallBack;

/**
 * 描述：输入用户信息
 */

public class UserInfoActivity extends AppCompatActivity {

    private String url;
    /**
     * These inputs feed SignUtils.sign in this order: aac002, aac003, aab301, signSeq, signNo,
     * aac067, historyFlag.
     */
    private EditText aac002,aac003,aab301,signSeq,signNo,aac067,historyFlag;
    /**
     * Holds the callback from the most recent start() call.
     */
    private static ESSCCallBack esscCallBack;

    /**
     * Launch through here rather than a plain intent, or esscCallBack keeps a previous caller's
     * value or stays null.
     */
    public static void start(Context context, String url, ESSCCallBack esscCallBack){
        UserInfoActivity.esscCallBack = esscCallBack;
        Intent intent = new Intent(context,UserInfoActivity.class);
        intent.putExtra("url",url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_info_activity);
        aac002 = findViewById(R.id.aac002);
        aac003 = findViewById(R.id.aac003);
        aab301 = findViewById(R.id.aab301);
        signSeq = findViewById(R.id.signseq);
        signNo = findViewById(R.id.signno);
        aac067 = findViewById(R.id.aac067);
        historyFlag = findViewById(R.id.historyFlag);
        url = getIntent().getStringExtra("url");
    }

    public void back(View view) {
        finish();
    }

    /**
     * Takes a View so it can be bound as the submit click handler.
     */
    public void startSdk(View view) {
        String acc002 = aac002.getText().toString();
        String acc003 = aac003.getText().toString();
        String _aab301 = aab301.getText().toString();
        String _signSeq = signSeq.getText().toString();
        String _signNo = signNo.getText().toString();
        String _aac067 = aac067.getText().toString();
        String _historyFlag = historyFlag.getText().toString();

        // Only these two inputs are required; the others may be passed as empty strings.
        if(TextUtils.isEmpty(acc002)||TextUtils.isEmpty(acc003)){
            Toast.makeText(UserInfoActivity.this, "社会保障号和姓名不能为空", Toast.LENGTH_LONG).show();
            return;
        }
        try{
            SignUtils.sign(acc002, acc003, _aab301, _signSeq, _signNo, _aac067, _historyFlag,
                    new SignUtils.CallBackNet() {
                        @Override
                        public void onSuccess(String result) {
                            // The signed query goes after '?' on the page from the intent, and
                            // finishing removes the form from the back stack.
                            EsscSDK.getInstance().startSdk(UserInfoActivity.this, url+"?"+result,esscCallBack);
                            finish();
                        }
                        @Override
                        public void onFail(String errorMessage) {
                            // A failure is only logged and the form stays open for another try.
                            LogUtils.e(errorMessage);
                        }
                    });
        }catch(Exception e){
        }
    }
}
