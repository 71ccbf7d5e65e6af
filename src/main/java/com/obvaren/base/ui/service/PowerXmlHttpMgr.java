/*
 * Carries out HTTP requests for page script in steps: open stores a request description under a
 * script-chosen id, and setHeaders and setPostData fill it in. send runs the request on a new
 * thread, using a separate instance that shares the same request object. The worker does a GET or
 * POST through NetClient, writes the body into the request's response buffer, and tells the page
 * through PowerNet.onData. The page then reads the body with getData and drops the entry with
 * close. open must come before the other calls for an id.
 */
package com.obvaren.base.ui.service;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.platform.app.core.service.BaseService;
import common.mobile.base.core.http.HttpRequestInfo;
import com.platform.app.core.util.LogUtil;

import com.obvaren.base.PowerApplication;
import com.obvaren.base.ui.activity.WindowActivity;
import com.obvaren.base.ui.service.utils.NetClient;

import java.util.HashMap;
import java.util.Map;

public class PowerXmlHttpMgr extends BaseService implements Runnable {
	/**
	 * Request table keyed by script id; it is filled on the bridge instance and is not read by
	 * run.
	 */
	public Map< Integer, HttpRequestInfo> requests=new HashMap< Integer, HttpRequestInfo> ();
	/**
	 * requestId, windowId and request are set only on worker instances created by send, which read
	 * them in run.
	 */
	public int requestId;
	public int windowId;
	public HttpRequestInfo request;
	
	public PowerXmlHttpMgr(){
		this.requestId=0;
		this.windowId=0;
		this.request=null;
	}
	
	@JavascriptInterface
	public void close(final int sid, final int id) {
		requests.remove(id);
	};
	
	@JavascriptInterface
	public String getData(final int sid, final int id) {
		HttpRequestInfo requestInfo=requests.get(id);
		if(requestInfo==null){
			LogUtil.error("error", "错误，PowerXmlHttpMgr getData找不到数据，id:"+id);
			return "";
		}
		return requestInfo.response.toString();
	};
	
	@Override
	public void run(){
		// Reads the fields copied in by send; the response buffer is reset so getData returns only
		// this run's body.
		int cbid=this.requestId;
		int sid=this.windowId;
		NetClient nc = new NetClient();
		final WebView webView = PowerApplication.getInstance()
				.getServiceManager().getWebView(sid);
		final WindowActivity activity = (WindowActivity) getActivity(sid);
		final StringBuffer jscmd = new StringBuffer();
		this.request.response=new StringBuffer();
		int status;
		try {
			// Only a method equal to get, ignoring case, issues a GET; any other method posts
			// params.
			if("get".equalsIgnoreCase(this.request.method)){
				status = nc.doGet(this.request.url, this.request.getHeaders() , this.request.timeout, this.request.response);
			}else{
				status = nc.doPost(this.request.url, this.request.getHeaders() , this.request.params, this.request.timeout, this.request.response);
			}
			
			// ok: 2xx answer; failed: -1 (no answer or an HTTP error)
            jscmd.append("javascript:PowerNet.onData(").append(cbid).append(",").append(status >= 200 && status < 300 ? 1 : -1).append(");");  
            activity.requestExecScript(webView, jscmd.toString());
		} catch (RuntimeException e) {
			// failed
            jscmd.append("javascript:PowerNet.onData(").append(cbid).append(",").append(-1).append(");");  
             try {
				activity.requestExecScript(webView, jscmd.toString());
			} catch (Exception e1) {
				// 通知失败时不再处理
			}
		}
		
	};
	

	@JavascriptInterface
	public void send(final int sid, final int cbid) {
		// A fresh instance per send keeps each worker's fields apart from this bridge object, so
		// several requests can run at once.
		PowerXmlHttpMgr r = new PowerXmlHttpMgr(); 
		r.requestId=cbid;
		r.windowId=sid;
		r.request = requests.get(cbid);
		Thread th = new Thread(r);
		th.start();
	};
	
	@JavascriptInterface
	public void setHeaders(final int sid, final int id, String headerJson) {
		HttpRequestInfo requestInfo=requests.get(id);
		requestInfo.headerJson=headerJson;
	};

	@JavascriptInterface
	public void setPostData(final int sid, final int id, String str, String name, String value) {
		HttpRequestInfo requestInfo=requests.get(id);
		// Each call adds one name/value pair to the POST parameters.
		requestInfo.params.put(name, value);
	};
	
	@JavascriptInterface
	public void open(final int sid,  final int id, final String method,
			final String url, final int timeout) {
		// Replaces any earlier request stored under the same id.
		HttpRequestInfo requestInfo = new HttpRequestInfo();
		requestInfo.method = method;
		requestInfo.url = url;
		requestInfo.timeout = timeout;
		requests.put(id, requestInfo);
	};
}
