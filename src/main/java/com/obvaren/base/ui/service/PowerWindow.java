/*
 * Exposes window, popover, dialog, picker and loading-indicator operations to page script through
 * the WebView JavaScript bridge. Most entry points take the caller's sid and resolve it to its
 * WindowActivity. When a window or frame id is non-empty, they look that window up in
 * WindowRegistry instead. The work is then handed to a request method on that activity, usually
 * while holding the activity's monitor. Results flow back to the page by running javascript: URLs
 * such as PowerWindow.cbConfirm in the calling WebView. Two queries block the bridge thread on a
 * fresh lock for up to 3000 ms until the activity answers through the NavigationCallback methods,
 * which store the answer in canGoBack or goBackResult.
 */
package com.obvaren.base.ui.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import core.shell.app.widget.PullRefreshWebView;
import lib.hybrid.core.ui.view.LayoutCalculator;
import core.shell.app.ui.support.callback.NavigationCallback;
import com.platform.app.core.service.BaseService;
import core.shell.app.ui.window.WindowRegistry;
import lib.hybrid.core.ui.support.PullRefreshListener;
import lib.hybrid.core.ui.support.callback.LoadingCallback;
import com.platform.app.core.util.LogUtil;
import lib.hybrid.core.ui.util.ThemedDatePickerDialog;
import lib.hybrid.core.ui.util.LoadingDialog;
import lib.hybrid.core.ui.util.ThemedTimePickerDialog;

import com.obvaren.base.PowerApplication;
import com.obvaren.base.ui.activity.PrivacyActivity;
import com.obvaren.base.ui.activity.WindowActivity;

import java.util.concurrent.ConcurrentHashMap;

public class PowerWindow extends BaseService implements NavigationCallback{
	
	/**
	 * Reused across calls while it belongs to the same activity; calculateLayout and
	 * cancelCalculateLayout replace it when the sid resolves to a different activity.
	 */
	public LayoutCalculator layoutCalculator;
	/**
	 * Holds at most one loading dialog per sid: showMessage adds it, and closeToast cancels and
	 * removes it. Check-then-act sequences on this map are done while holding lock.
	 */
	public ConcurrentHashMap<Integer, LoadingDialog> toasts=new ConcurrentHashMap<Integer, LoadingDialog>();
	public Object lock=new Object();
	/**
	 * Written by onCanGoBackOrForward and read by checkFrameCanGoBack once its wait ends; one
	 * field is shared by every caller of this instance.
	 */
	public boolean canGoBack=false;
	/**
	 * Same hand-off as canGoBack, but written by onHistoryUrl and read by getFrameGoBack; it
	 * starts as the empty string.
	 */
	public String goBackResult = "";
	
	/**
	 * Raises the caller's WebView within its activity, then runs the page's _PowerWindow.onResume
	 * hook in that same WebView.
	 */
	@JavascriptInterface
	public void bringToFront(final int sid) {
		final WindowActivity activity = (WindowActivity) getActivity(sid);
		if (activity == null) {
			return;
		}
		synchronized (activity) {
			activity.requestBringToFront(PowerApplication.getInstance()
					.getServiceManager().getWebView(sid));
			activity.requestExecScript(
					PowerApplication.getInstance().getServiceManager()
							.getWebView(sid), "javascript:window._PowerWindow.onResume()");
		}
	};

	@JavascriptInterface
	public void calculateLayout(final int sid) {
		final WindowActivity activity = (WindowActivity) getActivity(sid);
		// The cached calculator is kept only while it belongs to this activity; otherwise a new
		// one replaces it before calculate runs.
		if (layoutCalculator == null || layoutCalculator.getActivity() != activity) {
			layoutCalculator = new LayoutCalculator(activity);
		}
		layoutCalculator.calculate();
	}

	@JavascriptInterface
	public void cancelCalculateLayout(final int sid){
		final WindowActivity activity = (WindowActivity) getActivity(sid);
		// Same reuse rule as calculateLayout, so cancel reaches a calculator bound to the current
		// activity.
		if(layoutCalculator==null || layoutCalculator.getActivity()!=activity){
			layoutCalculator= new LayoutCalculator(activity);
		}
		layoutCalculator.cancel();
	}

	@JavascriptInterface
	public boolean checkFrameCanGoBack(final int sid,final String winId,final String frameName,final int frameIndex){
		final WindowActivity activity;
		// An empty winId means the caller's own window; otherwise the window is looked up by id,
		// and an unknown id ends the call with false.
		if("".equals(winId)){
			activity = (WindowActivity) getActivity(sid);
		}else{
			activity = (WindowActivity)WindowRegistry.getInstance().findWindow(winId);
		}
		if (activity == null) {
			return false;
		}
		// A fresh lock per call, passed to the activity together with this instance as the
		// callback. The reply can then come back through onCanGoBackOrForward, which sets
		// canGoBack and notifies the lock it is given.
		final Object lock=new Object();
		synchronized(lock){
			activity.requestCanGoBack(frameName, frameIndex, lock,this);
			try{
				// Waiting releases the lock, so the reply path can enter its own synchronized
				// block on it. The wait gives up after 3000 ms, and canGoBack is then returned as
				// it stands.
				lock.wait(3000);
			}
			catch(InterruptedException e){
				LogUtil.error("PowerWindow","wait for activity check webview can go back Exception:"+e.getMessage());
				return false;
			}
		}
		return canGoBack;
	}
	
	@JavascriptInterface
	public void close(final int sid,final int code) {
		final WindowActivity activity = (WindowActivity) getActivity(sid);
		if (activity == null) {
			return;
		}
		// The window whose id is root is never closed by script; the call just returns.
		if("root".equals(activity.windowId)){
			return;
		}
		synchronized (activity) {
			activity.requestFinish(code);
		}
	}

	@JavascriptInterface
	public void closeAll(final int sid){
		// Closes every registered window; the sid argument plays no part.
		WindowRegistry.getInstance().closeAll();
	}
	
	@JavascriptInterface
	public void closePopover(final int sid, final String id) {
		final WindowActivity activity = (WindowActivity) getActivity(sid);
		if (activity == null) {
			return;
		}
		synchronized (activity) {
			activity.requestRemoveView(id);
		}
	};

	@JavascriptInterface
	public void closeToast(final int sid) {
		synchronized(lock){
			// Nothing to do when no loading dialog is registered for this sid.
			if(!toasts.containsKey(sid)){
				return;
			}
			LoadingDialog toast = toasts.get(sid);
			final WindowActivity activity = toast.windowActivity;
			toast.cancel();
			toasts.remove(sid);
			// Clears paused under the activity's own lock, the same lock showMessage holds when it
			// sets paused to true.
			synchronized(activity.lock){
				activity.paused= false;
			}
			// A finish that was requested while the dialog was showing is carried out now, with
			// result code 0.
			if(activity.pendingFinish){
				activity.paused=false;
				activity.requestFinish(0);
			}
		}
	}

	@JavascriptInterface
	public void confirm(final int sid, final String title,final String message,final String[] buttons){
		final WindowActivity activity = (WindowActivity) getActivity(sid);
		if (activity == null) {
			return;
		}	
		final WebView webView = PowerApplication.getInstance().getServiceManager().getWebView(sid);
		AlertDialog.Builder builder=new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setMessage(message);
		// Up to three labels are used, mapped in order to the positive, neutral and negative
		// buttons, and each button reports its index 0, 1 or 2 to cbConfirm. Extra labels are
		// ignored, and an empty array gives a dialog with no buttons.
		if(buttons.length>=1){
			builder.setPositiveButton(buttons[0],new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which){
					activity.requestExecScript(webView,"javascript:PowerWindow.cbConfirm(0);");
				}
			});
		}
		if(buttons.length>=2){
			builder.setNeutralButton(buttons[1], new DialogInterface.OnClickListener(){
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				activity.requestExecScript(webView,"javascript:PowerWindow.cbConfirm(1);");
    			}
    		});
		}
		if(buttons.length>=3){
			builder.setNegativeButton(buttons[2],new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
    				activity.requestExecScript(webView,"javascript:PowerWindow.cbConfirm(2);");
				}
			});
		}
		AlertDialog dialog=builder.create();
		dialog.show();
	}

	/**
	 * Reply path for checkFrameCanGoBack: the value is stored before notify, so it is already set
	 * when the waiting thread wakes and reads it.
	 */
	@Override
	public void onCanGoBackOrForward(boolean retValue,Object lock){
		canGoBack=retValue;
		synchronized(lock){
			LogUtil.verbose("", "debug 20150618: try notify"+lock);
			lock.notify();
			LogUtil.verbose("", "debug 20150618: try notify ok"+lock);
		}
	}
	
	/**
	 * Reply path for getFrameGoBack; it stores the history URL before waking the waiter.
	 */
	@Override
	public void onHistoryUrl(String retValue,Object lock){
		goBackResult=retValue;
		synchronized(lock){
			lock.notify();
		}
	}
	
	@JavascriptInterface
	public void evaluatePopoverScript(final int sid,final String frmId,final String viewId, final String script){
		final WindowActivity activity;
		// An empty frmId targets the caller's window, otherwise the window registered under frmId;
		// the script then runs in that window's view named viewId.
		if("".equals(frmId)){
			activity =(WindowActivity) getActivity(sid);
		}else{
			activity = (WindowActivity)WindowRegistry.getInstance().findWindow(frmId);
		}
		if (activity == null) {
			return;
		}
		synchronized(activity){
			activity.requestScriptByViewId(viewId, script);
		}
		
	};

	@JavascriptInterface
	public void evaluateScript(final int sid,final String frmId,final int frmIndex,final String script){
		// Looks the window up only by frmId and runs the script in its view named root; an unknown
		// id does nothing.
		final WindowActivity activity = (WindowActivity)WindowRegistry.getInstance().findWindow(frmId);
		if (activity!= null) {
			activity.requestScriptByViewId("root", script);
		}
	}
	
	@JavascriptInterface
	public void frameGoBack(final int sid,final String frameId,final String name,final int steps){
		final WindowActivity activity;
		// Same window selection as checkFrameCanGoBack; name and steps are passed through to move
		// within that frame's history.
		if("".equals(frameId)){
			activity = (WindowActivity) getActivity(sid);
		}else{
			activity = (WindowActivity)WindowRegistry.getInstance().findWindow(frameId);
		}
		if (activity == null) {
			return;
		}	
		activity.requestNavigateSteps(name, steps);
	}

	/**
	 * Converts dp to px, rounding to nearest: 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px.
	 * Because the cast truncates toward zero, the + 0.5 rounds half up only for non-negative
	 * values.
	 */
	public  int dpToPx(Context context, float dp) {  
	    final float scale = context.getResources().getDisplayMetrics().density;  
	    return (int) (dp * scale + 0.5f);  
	} 
	
	@JavascriptInterface
	public String getFrameGoBack(final int sid,final String frameId,final String name,final int frameIndex){
		final WindowActivity activity;
		if("".equals(frameId)){
			activity = (WindowActivity) getActivity(sid);
		}else{
			activity = (WindowActivity)WindowRegistry.getInstance().findWindow(frameId);
		}
		if (activity == null) {
			return "";
		}
		// Same blocking hand-off as checkFrameCanGoBack, with onHistoryUrl filling goBackResult;
		// an unknown window or an interrupted wait yields the empty string.
		final Object lock=new Object();
		synchronized(lock){
			activity.requestGetHistoryUrl(name, frameIndex, lock,this);
			try{
				lock.wait(3000);
			}
			catch(InterruptedException e){
				LogUtil.error("PowerWindow","wait for activity check webview can go back Exception:"+e.getMessage());
				return "";
			}
		}
		return goBackResult;
	}
	
	/**
	 * Inverse of dpToPx: 28 px at density 2.75 gives about 10.18 + 0.5, which truncates to 10 dp.
	 */
	public int pxToDp(Context context, float pxValue){
		final float scale = context.getResources().getDisplayMetrics().density;  
		return (int) (pxValue / scale + 0.5f);  
	}
	
	@JavascriptInterface
	public void hide(final int sid) {
		final WindowActivity activity = (WindowActivity) getActivity(sid);
		if (activity == null) {
			return;
		}
		synchronized (activity) {
			activity.requestHideView(PowerApplication.getInstance()
					.getServiceManager().getWebView(sid));
		}
	};

	@JavascriptInterface
	public boolean isWindowOpened(final int sid, final String windowId){
		// True only when WindowRegistry holds a window under windowId; sid is not consulted.
		final WindowActivity activity = (WindowActivity) WindowRegistry.getInstance().findWindow(windowId);
		if(activity!=null)
			return true;
		else
			return false;
	}
	
	@JavascriptInterface
	public void open(final int sid, final String windowId,
			final String windowUrl, final int reserved1, final int reserved2) {
		LogUtil.error("open1",sid+"/");
		final WindowActivity activity = (WindowActivity) getActivity(sid);
		if (activity == null) {
			return;
		}
		// The new window receives its URL and id through the winurl and winid extras, and
		// reserved1 goes to requestStartActivity with the intent.
		final Intent intent = new Intent(activity.getApplicationContext(), WindowActivity.class);
		intent.putExtra("winurl", windowUrl);
		intent.putExtra("winid", windowId);
		activity.requestStartActivity(intent, reserved1);
	}

	@JavascriptInterface
	public void open(final int sid, final String windowId,
			final String windowUrl, final int reserved1, final int reserved2,Boolean isToolBarVisible) {
		LogUtil.error("open2",sid+"/");
		final WindowActivity activity = (WindowActivity) getActivity(sid);
		if (activity == null) {
			return;
		}
		final Intent intent = new Intent(activity.getApplicationContext(), WindowActivity.class);
		intent.putExtra("winurl", windowUrl);
		intent.putExtra("winid", windowId);
		// Same as the five-argument open, plus the toolbar visibility flag under WIN_TOOLBAR_VIS.
		intent.putExtra("WIN_TOOLBAR_VIS", isToolBarVisible);
		activity.requestStartActivity(intent, reserved1);
	}

	@JavascriptInterface
	public void open(final int sid, final String windowId,
					 final String windowUrl, final int reserved1, final int reserved2,String progressColor,String titleBarColor) {
		LogUtil.error("open3",sid+"/"+progressColor+"/"+titleBarColor+"/");
		final WindowActivity activity = (WindowActivity) getActivity(sid);
		if (activity == null) {
			return;
		}
		final Intent intent = new Intent(activity.getApplicationContext(), WindowActivity.class);
		intent.putExtra("winurl", windowUrl);
		intent.putExtra("winid", windowId);
		// Same as the five-argument open, plus the title bar and progress colors as string extras.
		intent.putExtra("window_title_bar_color", titleBarColor);
		intent.putExtra("window_progress_color",progressColor);
		activity.requestStartActivity(intent, reserved1);
	}


	@JavascriptInterface
	public void openDatePicker(final int sid,final int year,final int monthOfYear,final int dayOfMonth){
		final WindowActivity activity = (WindowActivity) getActivity(sid);
		if (activity == null) {
			return;
		}
		final WebView webView = PowerApplication.getInstance().getServiceManager().getWebView(sid);
		// The picker reports a zero-based month, so 1 is added. Month and day are padded to two
		// digits, so month index 2 and day 5 become 03 and 05. The year is not padded, and the
		// text goes to cbOpenDatePicker as year-month-day.
		DatePickerDialog.OnDateSetListener callBack=new DatePickerDialog.OnDateSetListener(){
			@Override
    		public void onDateSet(DatePicker view, int year_p,
    				int monthOfYear_p, int dayOfMonth_p) {
    			String strYear=Integer.toString(year_p);
    			String strMonthOfYear=Integer.toString(monthOfYear_p+1);
    			if(strMonthOfYear.length()==1){
    				strMonthOfYear="0"+strMonthOfYear;
    			}
    			String strDayOfMonth=Integer.toString(dayOfMonth_p);
    			if(strDayOfMonth.length()==1){
    				strDayOfMonth="0"+strDayOfMonth;
    			}
        		String date=strYear+"-"+strMonthOfYear+"-"+strDayOfMonth;
    			activity.requestExecScript(webView,"javascript:PowerWindow.cbOpenDatePicker('"+date+"');");
    		}
		};
		// monthOfYear goes to the dialog unchanged, so callers pass it in the dialog's zero-based
		// form while the callback reports it one-based.
		ThemedDatePickerDialog pickerDialog=new ThemedDatePickerDialog(activity,DatePickerDialog.THEME_HOLO_LIGHT,callBack,year, monthOfYear,dayOfMonth);
		pickerDialog.show();
	}

	@JavascriptInterface
	public void openPopover(final int sid, String title,
			String search1, final String name, String search2,
			int leftMargin, int topMargin, int width, int height,
			int reserved1, int reserved2) {
		final WindowActivity activity = (WindowActivity) getActivity(sid);
		if (activity == null) {
			return;
		}
		
		
		// The popover is placed relative to the caller's WebView, so that view's position is read
		// first and added to the converted margins.
		final WindowActivity.ViewPosition pos = activity.getViewPosition(PowerApplication
				.getInstance().getServiceManager().getWebView(sid));

		//debugs 控件尺寸
		LogUtil.debug("debug", "sizeerr: create popwnd, name: "+title+",width:"+dpToPx(activity.getApplicationContext(),width)+", height: "+dpToPx(activity.getApplicationContext(),height));
		
		synchronized (activity) {
			// Margins and size arrive in dp and are converted to px. For leftMargin 10 at density
			// 2 with pos.left 100, absLeft becomes 20 + 100 = 120.
			int absLeft = dpToPx(activity.getApplicationContext(), leftMargin);
			absLeft += pos.left;
			int absTop = dpToPx(activity.getApplicationContext(), topMargin);
			absTop += pos.top;
			activity.requestCreateView(title, name, absLeft,
					absTop,
					dpToPx(activity.getApplicationContext(), width),
					dpToPx(activity.getApplicationContext(), height));
		}
	}

	/**
	 * Shows the same toast once per second, repeated times, on a new thread, then cancels it. With
	 * repeated 0 the loop is skipped and the toast is only cancelled.
	 */
	private void showToastRepeatedly(final Toast toast,final int repeated){
    	Thread thread=new Thread(new Runnable(){
			public int count=0;
			@Override
			public void run() {
				while(count<repeated){
					toast.show();
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
					}
					count+=1;
				}
				toast.cancel();
			}
    	});
    	thread.start();
	}
	
	/**
	 * 显示提示消息
	 * 
	 * @param sid
	 *            WEBVIEW的序号
	 * @param activity
	 *            消息发起的VIEW所在的WindowActivity,消息显示在此ACTIVITY上面
	 * @param cancelable
	 *            消息是否可取消
	 * @param delayed
	 *            true为延迟1秒显示，false为直接显示
	 * @param messageType
	 *            类型，1为进度转轮，其他为TOAST气泡
	 * @param message
	 *            提示消息内容
	 * @param timeout
	 *            超时时间,单位为毫秒,0表示不需要自动超时
	 */
	public void showMessage(final int sid, Activity activity,final boolean cancelable,boolean delayed,
			final int messageType, final String message, final int timeout,LoadingCallback callback) {
		if(messageType==1){		// 1 对应进度转轮
			LoadingDialog pd=new LoadingDialog(activity,message,PowerApplication.getInstance().getRService().getRID("R.drawable.frame"),sid,callback);
			pd.windowActivity=(WindowActivity)activity;
			pd.setMessage(message);
			pd.setIndeterminate(true);
			pd.setCancelable(cancelable);
			pd.setOwnerActivity(activity);
			// Registering before showing lets closeToast and the delayed and timeout runnables
			// find this dialog by sid. A dialog already stored for the sid is replaced in the map.
			toasts.put(sid, pd);
			if(delayed==true){
				// The dialog appears a second later only if it is still registered for this sid,
				// so a closeToast in the meantime keeps it hidden; exceptions from show are
				// swallowed. new Handler() posts to the looper of the calling thread.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						synchronized (lock) {
							if (toasts.containsKey(sid)) {
								LoadingDialog toast = toasts.get(sid);
								try {
									toast.show();
								} catch (Exception e) {
								}
							}
						}
					}
				}, 1000);
			}else{
				// Checks and sets the activity's state under its lock. If a finish was already
				// requested, the dialog is not shown; otherwise paused becomes true until
				// closeToast sets it back to false.
				synchronized(lock){
					if(toasts.containsKey(sid)){
						LoadingDialog toast = toasts.get(sid);
						final WindowActivity activity2 = (WindowActivity)activity;
						synchronized(activity2.lock){
							if(activity2.finishRequested){
								return;
							}
							activity2.paused=true;
							toast.show();
						}
					}
				}
				
			}
			// Closes the dialog after timeout ms, but only if the map still holds this exact
			// dialog, so an older timer never closes a newer dialog for the same sid. A timeout of
			// 0 or less leaves it open.
			if(timeout>0){
				new Handler().postDelayed(new Runnable() {
					public void run() {
						if (toasts.get(sid) == pd) {
							closeToast(sid);
						}
					}
				}, timeout);
			}
		}
		else{		// 其他对应 toast气泡提示框
			Toast toast = Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_SHORT);
			// Up to 2000 ms, a single short toast is shown. Longer timeouts repeat it once per
			// whole second, so 4500 ms gives 4500 / 1000 = 4 shows.
			if(timeout<=2000){
				toast.show();
			}	
			else{
				int lastTime = timeout/1000;
				showToastRepeatedly(toast,lastTime);
			}
		}
	}
	
	@JavascriptInterface
	public void resetPullState(final int sid, final String state) {
		final WindowActivity activity = (WindowActivity) getActivity(sid);
		if (activity == null) {
			return;
		}
		final WebView webView = PowerApplication.getInstance().getServiceManager().getWebView(sid);
		synchronized (activity) {
			// The caller's WebView and the state string are passed on unchanged.
			activity.requestRefreshView(webView,state);
		}
	}

	@JavascriptInterface
	public void sendToBack(final int sid){
		
	}

	@JavascriptInterface
	public void setFrameUrl(final int sid, final String winId,final String frmId,final String url) {
		final WindowActivity activity;
		// An empty winId targets the caller's window; the URL is loaded into that window's frame
		// named frmId.
		if("".equals(winId)){
			activity = (WindowActivity) getActivity(sid);
		}else{
			activity = (WindowActivity)WindowRegistry.getInstance().findWindow(winId);
		}
		if (activity == null) {
			return;
		}
		synchronized (activity) {
			activity.requestLoadUrl(frmId, url);
		}

	}

	@JavascriptInterface
	public void setEnablePullScreen(final int sid,final String type){
		final WindowActivity activity = (WindowActivity) getActivity(sid);
		if(activity == null){
			return;
		}
		final WebView webView = PowerApplication.getInstance().getServiceManager().getWebView(sid);
		// The WebView's pull-refresh container comes from the activity's view-to-container map.
		PullRefreshWebView contentView=activity.getContainersByView().get(webView);
		// Type 1 enables pull-down refresh and type 2 pull-up loading. Other values enable
		// neither, yet the listener below is still installed.
		if("1".equals(type)){//下拉刷新
			contentView.setPullRefreshEnabled(true);
		}
		if("2".equals(type)){//上拉加载
			contentView.setPullLoadEnabled(true);
		}
		// The listener keeps only the sid and resolves the activity and WebView again on each
		// pull, so a pull after the window is gone does nothing. The page's onPullScreen receives
		// '1' for a pull down and '2' for a pull up.
		PullRefreshListener listener = new PullRefreshListener(){
			@Override
			public void onPullDownToRefresh(PullRefreshWebView refreshView) {
				final WindowActivity activity = (WindowActivity) PowerWindow.this.getActivity(getSid());
				if (activity == null) {
					return;
				}
				activity.requestExecScript(PowerApplication.getInstance().getServiceManager().getWebView(getSid()),"javascript:window._PowerWindow.onPullScreen('1')");
			}

			@Override
			public void onPullUpToRefresh(PullRefreshWebView refreshView) {
				final WindowActivity activity = (WindowActivity) PowerWindow.this.getActivity(getSid());
				if (activity == null) {
					return;
				}
				activity.requestExecScript(PowerApplication.getInstance().getServiceManager().getWebView(getSid()),"javascript:window._PowerWindow.onPullScreen('2')");
			}
		};
		listener.setSid(sid);
		
		contentView.setOnRefreshListener(listener);
	}
	
	@JavascriptInterface
	public void setPopoverFrame(final int sid, final String frmId,
			int leftMargin, int topMargin, int width, int height) {

		final WindowActivity activity = (WindowActivity) getActivity(sid);
		if (activity == null) {
			return;
		}
		synchronized (activity) {
			// Same coordinate conversion as openPopover, but it moves and resizes the existing
			// popover named frmId; the inner synchronized block re-enters the same monitor.
			final WindowActivity.ViewPosition pos = activity.getViewPosition(PowerApplication
					.getInstance().getServiceManager().getWebView(sid));
			
			//debugs 控件尺寸
			LogUtil.debug("debug", "sizeerr: resize popwnd, name:"+frmId+",width:"+dpToPx(activity.getApplicationContext(),width)+", height: "+dpToPx(activity.getApplicationContext(),height));
			
			synchronized (activity) {
				int absLeft = dpToPx(activity.getApplicationContext(),
						leftMargin);
				absLeft += pos.left;
				int absTop = dpToPx(activity.getApplicationContext(), topMargin);
				absTop += pos.top;

				activity.requestResizeView(frmId, absLeft,
						absTop,
						dpToPx(activity.getApplicationContext(), width),
						dpToPx(activity.getApplicationContext(),
								height));
			}
		}
	};
	
	@JavascriptInterface    
	public void setReportKey(final int sid, final int inKeyCode,
			final int inEnable) {
		// 上报按键信息
		LogUtil.debug("setReportKey", "sid:" + sid + "  inKeyCode:" + inKeyCode
				+ " inEnable:" + inEnable);

		// Turns reporting of key code inKeyCode on or off in the caller's activity, with inEnable
		// passed through as given.
		final WindowActivity activity = (WindowActivity) getActivity(sid);
		if (activity == null) {
			return;
		}
		synchronized (activity) {
			activity.setKeyListening(inKeyCode, inEnable);
		}
	};

	@JavascriptInterface
	public void setTitleBarColor(final int sid,final String color,final boolean isStyle){
		final WindowActivity activity = (WindowActivity) getActivity(sid);
		if (activity == null) {
			return;
		}
		// Bridge calls arrive on a background thread, so status bar changes are posted to the UI
		// thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.applyStatusBarColor(color, isStyle);
			}
		});
	}

	@JavascriptInterface
	public void setTitleFontColor(final int sid,final boolean lightColor){
		final WindowActivity activity = (WindowActivity) getActivity(sid);
		if (activity == null) {
			return;
		}
		// Same UI-thread posting as setTitleBarColor.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.setLightStatusBar(lightColor);
			}
		});
	}

	@JavascriptInterface
	public void setStatusBarDarkTheme(final int sid, final int theme){
		final WindowActivity activity = (WindowActivity) getActivity(sid);
		if (activity == null) {
			return;
		}
		synchronized (activity) {
			activity.requestApplyStatusBar(theme);
		}
	}

	@JavascriptInterface
	public void toast(final int sid, final int messageType, final String message,
			final int timeout) {
		
		final AppCompatActivity activity = getActivity(sid);
		if (activity == null) {
			return;
		}
		// A loading dialog still registered for the sid is closed first, so the new message
		// replaces it. It is then shown at once, not cancelable, with no callback.
		if(toasts.containsKey(sid)){
			closeToast(sid);
		}
		showMessage(sid,activity,false,false,messageType,message,timeout,null);
		
	}
	
	@JavascriptInterface
	public void toPrivacyWindow(final int sid, int proviceType){
		final WindowActivity activity = (WindowActivity) getActivity(sid);
		if (activity == null) {
			return;
		}
		// Opens the privacy screen with the given proviceType extra and a fade-in and fade-out
		// transition in place of the default animation.
		Intent intent=new Intent(activity, PrivacyActivity.class);
		intent.putExtra("proviceType", proviceType);
		activity.startActivity(intent);
		activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	@JavascriptInterface
	public void openTimePicker(final int sid,final int hourOfDay,final int minute){
		final WindowActivity activity = (WindowActivity) getActivity(sid);
		if (activity == null) {
			return;
		}
		final WebView webView = PowerApplication.getInstance().getServiceManager().getWebView(sid);
		TimePickerDialog.OnTimeSetListener callBack=new TimePickerDialog.OnTimeSetListener() {
    		@Override
    		public void onTimeSet(TimePicker view, int hourOfDay_p, int minute_p) {
    			// Hours and minutes are zero-padded, so 9 and 5 become 09:05; the dialog is opened
    			// in 24-hour mode.
    			String strHourOfDay=(hourOfDay_p<10?"0":"")+hourOfDay_p;
    			String strMinute=(minute_p<10?"0":"")+minute_p;
    			String time=strHourOfDay+":"+strMinute;
    			activity.requestExecScript(webView,"javascript:PowerWindow.cbOpenTimePicker('"+time+"');");
    		}
    	};
		new ThemedTimePickerDialog(activity, TimePickerDialog.THEME_HOLO_LIGHT, callBack, hourOfDay, minute,true).show();
	}
}
