/*
 * Bridges page script in a WebView to the hosting activity. Each method is exposed with
 * @JavascriptInterface and forwards its arguments to a MainActivity method, casting the stored
 * context on every call, so the bridge must be built with a MainActivity or each call throws
 * ClassCastException. Most entry points first call getPermission(103) and then start the requested
 * native flow, such as face checks, PDF viewing, QR scanning, ID card and photo upload, or social
 * security card queries. Several calls put values on the activity or the App login flag before
 * triggering the action, so those values are in place when it starts.
 */
package com.landatra.hnrenshe;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.landatra.hnrenshe.DZSBK.App;
import com.landatra.hnrenshe.util.StringUtil;

import org.json.JSONObject;

public class JavaInterface {
    /**
     * Held as a plain Context, but every method casts it to MainActivity, so the object given to
     * the constructor decides which activity receives the calls.
     */
    Context mContxt;
    public JavaInterface(Context context){
        mContxt = context;
    }

    @JavascriptInterface
    public void clearWebViewCache(){
        ((MainActivity)mContxt).clearWebViewCache();
    }

    //扫脸登录
    @JavascriptInterface
    public void setScanFaceLogin(String type){
        // Stores the face-login mode on the activity before asking for permission with code 103;
        // getScanFaceLogin reads that same value back.
        MainActivity mainActivity =  (MainActivity)mContxt;
        mainActivity.setScanFaceLogin(type);
        mainActivity.getPermission(103);
    }

    @JavascriptInterface
    public String getScanFaceLogin(){
       return  ((MainActivity)mContxt).getScanFaceLogin();
    }

    @JavascriptInterface
    public void setToken(String token){
        MainActivity mainActivity =  (MainActivity)mContxt;
        // Here the permission request comes before the token is stored, the reverse of the order
        // in setScanFaceLogin.
        mainActivity.getPermission(103);
        mainActivity.setToken(token);
    }

    @JavascriptInterface
    public void showErrorVersion(){
        ((MainActivity)mContxt).showErrorVersion();
    }

    @JavascriptInterface
    public void StartIdentify(String aac147, String aac002, String phone){
        /*aac147 :身份信息
        aac002 :身份证号
        phone : 手机号*/
        MainActivity mainActivity =  (MainActivity)mContxt;
        // StartIdentify takes no arguments, so the name, ID number and user info reach it only
        // through these three setters, which must run first.
        mainActivity.setName(aac147);
        mainActivity.setIDCardNum(aac002);
        mainActivity.setUserinfo(phone);
        mainActivity.StartIdentify();
    }

    @JavascriptInterface
    public void StartIdentify(String aac147,String aac002){
        /*aac147 :身份信息
        aac002 :身份证号*/
        MainActivity mainActivity =  (MainActivity)mContxt;
        mainActivity.setName(aac147);
        mainActivity.setIDCardNum(aac002);
        // User info is reset to null, so a phone number left by an earlier three-argument call is
        // not carried into this identification.
        mainActivity.setUserinfo(null);
        mainActivity.StartIdentify();
    }

    @JavascriptInterface
    public void scanFaceLogin(String fullname, String aac002, String phone, String aae011){
        //发起登录请求
        try {
            MainActivity activity =  (MainActivity)mContxt;
            activity.getPermission(103);
            activity.setIDCardNum(aac002);
            // The user info handed to the activity is a JSON string holding fullname, aac002 and
            // phone. Any exception from building it or from the activity calls is caught and only
            // printed, so the page gets no error back.
            JSONObject object = new JSONObject();
            object.put("fullname",fullname);
            object.put("aac002",aac002);
            object.put("phone",phone);
            String userinfo = object.toString();
            activity.setUserinfo(userinfo);
            activity.getLoginKey(); //发起请求
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void identifyFaceModifyTel(String aac147){
        // A blank value returns before any permission request or face check is started.
        if(StringUtil.isBlank(aac147))
            return;

        MainActivity mainActivity =  (MainActivity)mContxt;
        mainActivity.getPermission(103);
        // The code 230 here and 231 in ylrz are the only difference between the two flows; both
        // pass the same value as the first argument.
        mainActivity.faceAuth(aac147,230);
    }

    @JavascriptInterface
    public void  ylrz(String aac147){
        if(StringUtil.isBlank(aac147))
            return;

        MainActivity mainActivity =  (MainActivity)mContxt;
        mainActivity.getPermission(103);
        mainActivity.faceAuth(aac147,231);
    }

    //展示PDF
    @JavascriptInterface
    public void displayPDFFromSy(String url){
        MainActivity activity =  (MainActivity)mContxt;
        try {
            activity.getPermission(103);
            // Passes the fixed second argument "QRcode", where DisplayPDF passes the page's cid
            // instead.
            activity.ViewPDF(url,"QRcode");
        }catch (Exception exception){
            exception.printStackTrace();
        }
    }

    //获取签发卡信息
    @JavascriptInterface
    public void querySignCardInfo(String idCard){
        MainActivity activity =  (MainActivity)mContxt;
        activity.getPermission(103);
        activity.querySignCardInfo(idCard);
    }

    /**
     * 调起扫一扫功能
     */
    @JavascriptInterface
    public void ScanQRCode(){
        MainActivity activity =  (MainActivity)mContxt;
        activity.getPermission(103);
        activity.StartScanCode();
    }

    /**
     * 调起身份证上传点击界面
     */
    @JavascriptInterface
    public void UploadIDcard(int type){
        MainActivity activity =  (MainActivity)mContxt;
        activity.getPermission(103);
        activity.IdCardIdentify();
    }

    @JavascriptInterface
    public void UploadHeaderPhoto(){
        MainActivity activity =  (MainActivity)mContxt;
        activity.getPermission(103);
        activity.UploadHeaderPhoto();
    }

    //上传身份证信息
    @JavascriptInterface
    public void uploadIdCardInfo(String idCard,String tel,String userId){
        MainActivity activity =  (MainActivity)mContxt;
        activity.getPermission(103);
        activity.uploadMedCard(idCard,tel,userId);
    }

    /**
     * 上传确认信息，确认信息封装在param里面
     */
    @JavascriptInterface
    public void ConfirmUpload(String param,String idCard,String tel){
        MainActivity activity =  (MainActivity)mContxt;
        activity.getPermission(103);
        activity.UploadConfirm(param,idCard,tel);
    }

    //展示PDF
    @JavascriptInterface
    public void DisplayPDF(String url,String cid){
        MainActivity activity =  (MainActivity)mContxt;
        try {
            activity.getPermission(103);
            activity.ViewPDF(url,cid);
        }catch (Exception exception){
            exception.printStackTrace();
        }
    }

    //社保卡签发
    @JavascriptInterface
    public void GetSBKQRcode(String AppId) throws Exception {
        MainActivity activity =  (MainActivity)mContxt;
        activity.getPermission(103);
        // Forwards AppId to the same activity method that querySignCardInfo uses.
        activity.querySignCardInfo(AppId);
    }

    //获取社保卡信息-从外部直接请求
    @JavascriptInterface
    public void QuerrySBKcode(String code) throws Exception {
        // The App login flag is cleared before the query, so QuerrySBK1 starts with it already
        // false; getSbkFromLogin sets it to true before making the same call.
        App.getApp().setIsNeedLogin(false);
        MainActivity activity =  (MainActivity)mContxt;
        activity.getPermission(103);
        activity.QuerrySBK1(code);
    }

    //获取社保卡信息-登录后请求
    @JavascriptInterface
    public void getSbkFromLogin(String codeType)throws Exception {
        MainActivity activity =  (MainActivity)mContxt;
        activity.getPermission(103);
        App.getApp().setIsNeedLogin(true);
        activity.QuerrySBK1(codeType);
    }

    @JavascriptInterface
    public void openKeyBoard(){
        ((MainActivity)mContxt).openKeyBoard();
    }

    @JavascriptInterface
    public void hiddenKeyBoard(){
        ((MainActivity)mContxt).hiddenKeyBoard();
    }
}
