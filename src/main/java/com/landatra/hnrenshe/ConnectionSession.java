/*
 * Collects ID-card front, back and head-photo images from broadcasts as Base64 text and sends
 * them, with an ID and a phone number, in one JSON request. onReceive fills the three fields,
 * CreatSession and DestroySession clear them, and UploadSession reads whatever they hold when it
 * is called. Text messages in the same broadcasts go to the UpdateUI callback.
 */
package com.landatra.hnrenshe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionSession extends BroadcastReceiver{
	String mPhoto = null;
    String mIDCardFront = null;
    String mIDCardBack = null;
	UpdateUI ImUpdateUI = null;
	Context mContext = null;
	public ConnectionSession(UpdateUI UI,Context context){
		 ImUpdateUI = UI;
		 mContext = context;
	}
    public interface UpdateUI {
        public void updateUI(String msg);
    }
	@Override
	public void onReceive(Context context, Intent intent) {
        // Only the first matching extra of each intent is handled, in the order front, back,
        // photo, message. NO_WRAP keeps the Base64 text on one line for the JSON body.
        if (intent.getByteArrayExtra("IDcardFront") != null) {
        	
        	mIDCardFront = Base64.encodeToString(intent.getByteArrayExtra("IDcardFront"), Base64.NO_WRAP);
        } else	if (intent.getByteArrayExtra("IDcardBack") != null) {
        	mIDCardBack = Base64.encodeToString(intent.getByteArrayExtra("IDcardBack"), Base64.NO_WRAP);
        } else 	if (intent.getByteArrayExtra("headPhoto") != null) {
        	mPhoto = Base64.encodeToString(intent.getByteArrayExtra("headPhoto"), Base64.NO_WRAP);
        }
        else 	if (intent.getStringExtra("IdentifyMsg") != null) {
        	// With no callback set, the message is dropped.
        	if(ImUpdateUI!= null)
        	ImUpdateUI.updateUI(intent.getStringExtra("IdentifyMsg"));
        } 
	}
	public void CreatSession(){
		mPhoto = null;
		mIDCardFront = null;
		mIDCardBack = null;


	}

	/**
	 * Builds cmd, token and data with a three-entry fileList and posts the result to
	 * Constants.HTDS_URL. A field that is still null leaves its entry without a base64 key,
	 * because org.json's put removes the key for a null value. Returns true in every case,
	 * including after a swallowed JSONException.
	 */
	public boolean UploadSession(String idNo,String phoneNo, String signNo){
   	try{
   		JSONObject jsonObjectAll = new JSONObject();
   		JSONObject connect = new JSONObject();
  		JSONArray fileList = new JSONArray();
  		JSONObject fileA=new JSONObject();
  		JSONObject fileB=new JSONObject();
  		JSONObject fileC=new JSONObject();

  		JSONObject data=new JSONObject();

  		fileA.put("oldname", "idcardfront");
  		fileA.put("suffix", ".jpeg");
  		fileA.put("base64", mIDCardFront);
  		fileA.put("filetype", "1042");
  		fileB.put("oldname", "idcardback");
  		fileB.put("suffix", ".jpeg");
  		fileB.put("base64", mIDCardBack);
  		fileB.put("filetype", "1043");
  		fileC.put("oldname", "headphoto");
  		fileC.put("suffix", ".jpeg");
  		fileC.put("base64", mPhoto);
  		fileC.put("filetype", "1760");
  		fileList.put(fileA);
  		fileList.put(fileB);
  		fileList.put(fileC);
  		data.put("aac002", idNo);
  		data.put("aae006", phoneNo);
  		data.put("aae037", "2017-03-06");
  		data.put("userid", "656556");
  		data.put("fileList", fileList);
        
        jsonObjectAll.put("cmd",  "A002.003.002");
        jsonObjectAll.put("token", signNo);
        jsonObjectAll.put("data", data);
        WebConnection httpConnection = new WebConnection(mContext);
        httpConnection.doJsonPost(Constants.HTDS_URL, jsonObjectAll.toString());
   	}catch(JSONException ex){
   	}
		return true;
	}
	/**
	 * Clears the same three fields as CreatSession.
	 */
	public void DestroySession(int intType){
		mPhoto = null;
		mIDCardFront = null;
		mIDCardBack = null;
	}
}
