/*
 * A service menu that lists SDK scenes. Tapping a row maps its position to a Biap page address and
 * opens UserInfoActivity with this activity as the callback. UserInfoActivity collects the user
 * fields, signs them and launches the SDK. SDK results come back to onResult and onSceneResult,
 * where each is shown as a long toast and logged.
 */
package com.landatra.hnrenshe.DZSBK;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.landatra.hnrenshe.R;
import zalvalin.pingan.ai.request.biap.Biap;
import zalvalin.pingan.ai.request.biap.net.LogUtils;

import hc.mhis.paic.com.essclibrary.listener.ESSCCallBack;

/**
 * 描述：服务首页
 */
public class SceneActivity extends AppCompatActivity implements ESSCCallBack{
    private ListView listView;

    /**
     * Each label is display text only; the row position selects the page. The order here must
     * therefore match switch cases 0 to 12.
     */
    private String[] datas = {"密码登陆/login","签发设置密码/step/setpwd ","开通支付/sign/checkcard ","密码解绑/pwd/validat ",
            "短信解绑/otp/validate","修改密码/changepwd ","重置密码短信验证/reset/otp ","身份二维码/qr ","支付码/qrcode","人脸服务/face/validate","实人认证/auth/face","授权登录/auth/login","独立卡面/Independentcard"
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.secene_activity);
        listView = findViewById(R.id.list_view);
        // simple_list_item_1 shows each string as one text row.
        listView.setAdapter(new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_1,datas));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With 13 rows, positions run from 0 to 12. The default branch would pass an empty
                // url.
                String url = "";
                switch (position){
                    case 0:
                        url = Biap.getInstance().getLoginUrl();
                        break;
                    case 1:
                        url = Biap.getInstance().getSetPwd();
                        break;
                    case 2:
                        url = Biap.getInstance().getCheckCard();
                        break;
                    case 3:
                        url = Biap.getInstance().getLogoutValidatePwd();
                        break;
                    case 4:
                        url = Biap.getInstance().getValidateOpt();
                        break;
                    case 5:
                        url = Biap.getInstance().getChangePwd();
                        break;
                    case 6:
                        url = Biap.getInstance().getResetOpt();
                        break;
                    case 7:
                        url = Biap.getInstance().getQrCode();
                        break;
                    case 8:
                        url = Biap.getInstance().getQr();
                        break;
                    case 9:
                        url = Biap.getInstance().getFaceValidate();
                        break;
                    case 10:
                        url = Biap.getInstance().getRealPerson();
                        break;
                    case 11:
                        url = Biap.getInstance().getImpowerLogin();
                        break;
                    case 12:
                        url = Biap.getInstance().getOwnCard();//独立卡面
                        break;
                    default:
                        break;
                }

                startSDk(url);
            }
        });
    }

    /**
     * This activity serves as both the launching context and the callback. UserInfoActivity keeps
     * the callback in a static field.
     */
    public void startSDk(String url){
        UserInfoActivity.start(this,url,this);
    }

    /**
     * The View parameter lets this act as a click handler for a view.
     */
    public void back(View view) {
        finish();
    }

    /**
     * Called for signing flow results. The raw result string is shown and logged with a signing
     * prefix.
     */
    @Override
    public void onResult(String result) {
        Toast.makeText(SceneActivity.this, result, Toast.LENGTH_LONG).show();
        LogUtils.e("callback","签发回调"+result);
    }

    @Override
    public void onSceneResult(String result) {
        Toast.makeText(SceneActivity.this, result, Toast.LENGTH_LONG).show();
        LogUtils.e("callback","独立服务回调"+result);
    }
}
