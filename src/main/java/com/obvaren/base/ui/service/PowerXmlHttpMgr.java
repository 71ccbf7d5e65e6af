package com.obvaren.base.ui.service;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import lib.hybrid.core.ui.service.JsService;
import lib.hybrid.core.ui.support.HttpRequest;
import lib.hybrid.core.ui.util.LogUtil;

import com.obvaren.base.PowerApplication;
import com.obvaren.base.ui.activity.WindowActivity;
import com.obvaren.base.ui.service.utils.NetClient;

import java.util.HashMap;
import java.util.Map;

public class PowerXmlHttpMgr extends JsService implements Runnable {
	public Map< Integer, HttpRequest> requests=new HashMap< Integer, HttpRequest> ();
	public int requestId;
	public int windowId;
	public HttpRequest request;
	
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
		HttpRequest m;
		m=requests.get(id);
		if(m==null){
			LogUtil.error("error", "错误，PowerXmlHttpMgr getData找不到数据，id:"+id);
			return "";
		}
		String retStr;
		retStr=m.response.toString();
		return retStr;
	};
	
	@Override
	public void run(){
		int cbid;
		int sid;

		cbid=this.requestId;
		sid=this.windowId;
		NetClient nc = new NetClient();
		final WebView wsv = PowerApplication.getInstance()
				.getServiceManager().getWebView(sid);
		final WindowActivity activity = (WindowActivity) getActivity(sid);
		final StringBuffer jscmd = new StringBuffer();
		this.request.response=new StringBuffer();
		try {
			if("get".equalsIgnoreCase(this.request.method)){
				nc.doGet(this.request.url, this.request.getHeaderMap() , this.request.timeout, this.request.response);
			}else{
				nc.doPost(this.request.url, this.request.getHeaderMap() , this.request.postData, this.request.timeout, this.request.response);
			}
			
			// ok
            jscmd.append("javascript:PowerNet.onData(").append(cbid).append(",").append(1).append(");");  
            activity.requestExecScript(wsv, jscmd.toString());
		} catch (RuntimeException e) {
			// failed
            jscmd.append("javascript:PowerNet.onData(").append(cbid).append(",").append(-1).append(");");  
             try {
				activity.requestExecScript(wsv, jscmd.toString());
			} catch (Exception e1) {
				// 通知失败时不再处理
			}
		}
		
	};
	

	@JavascriptInterface
	public void send(final int sid, final int cbid) {
		PowerXmlHttpMgr r = new PowerXmlHttpMgr(); 
		r.requestId=cbid;
		r.windowId=sid;
		r.request = requests.get(cbid);
		Thread th = new Thread(r);
		th.start();
	};
	
	@JavascriptInterface
	public void setHeaders(final int sid, final int id, String str) {
		HttpRequest m;
		m=requests.get(id);
		m.headers=str;
	};

	@JavascriptInterface
	public void setPostData(final int sid, final int id, String str, String value1, String value2) {
		HttpRequest m;
		m=requests.get(id);
		m.postData.put(value1, value2);
	};
	
	@JavascriptInterface
	public void open(final int sid,  final int id, final String method,
			final String url, final int timeout) {
	};
}
