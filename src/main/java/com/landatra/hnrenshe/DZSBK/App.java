/*
 * Application subclass that, at startup, stores itself in a static field, loads a native library,
 * initializes EsscSDK with the fixed server address and caches a shared OkHttp client. Other
 * screens pass a result across activities through the static ret flag, and onCreate resets both
 * ret and isNeedLogin to false.
 */
package com.landatra.hnrenshe.DZSBK;

import com.obvaren.base.PowerApplication;

import zalvalin.pingan.ai.request.biap.net.OkHttpUtils;

import hc.mhis.paic.com.essclibrary.EsscSDK;

import okhttp3.OkHttpClient;

public class App extends PowerApplication {
    public static String signUrl = "https://ssc.mohrss.gov.cn";
    private static App instance;
    public static  byte[] headImg;
    private boolean isNeedLogin = false;
    private static boolean ret;
    private static OkHttpClient httpInstance;

    public boolean isIsNeedLogin() {
        return isNeedLogin;
    }

    public void setIsNeedLogin(boolean isNeedLogin) {
        this.isNeedLogin = isNeedLogin;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        System.loadLibrary("nllvm1624117532");
        EsscSDK.init(this, "https://ssc.mohrss.gov.cn");
        httpInstance = OkHttpUtils.getInstance();
        ret = false;
        isNeedLogin = false;
    }

    public static void setRet(boolean ret) {
        App.ret = ret;
    }

    public static boolean getRet() {
        return ret;
    }

    /**
     * Creates the client lazily if it is still null, for example when this is called before
     * onCreate has run.
     */
    public static OkHttpClient getHttpInstance() {
        if(httpInstance == null){
            httpInstance = OkHttpUtils.getInstance();
        }
        return httpInstance;
    }

    public static synchronized App getApp() {
        return instance;
    }

}
