/*
 * Hosts one web-driven app window: a main WebView under an optional toolbar, plus extra positioned
 * WebViews that page scripts can create, move, hide, refresh and remove at runtime. Callers on any
 * thread use the request methods. Each pushes a parameter map onto messageQueue and sends a
 * Message with a matching code. The Handler built in onCreate polls one map per message on the
 * main thread and dispatches to a private worker. Views are tracked by id in webViewsById, with
 * containers, layout params and positions in parallel maps keyed by WebView; lifecycle, key and
 * activity results go to page scripts or ServiceLocator services.
 */
package com.obvaren.base.ui.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import androidx.appcompat.app.AppCompatActivity;

import com.obvaren.base.PowerApplication;
import com.obvaren.base.R;
import com.obvaren.base.ui.service.PowerCamera;
import com.obvaren.base.ui.service.PowerStorage;
import com.obvaren.base.ui.service.PowerVideo;
import com.obvaren.base.ui.service.PowerVpn;
import com.obvaren.base.ui.service.PowerWidgetOne;
import com.obvaren.base.ui.service.PowerWindow;

import core.bridge.app.api.ServiceLocator;
import core.shell.app.AppConfig;
import core.shell.app.ui.fragment.RootFragment;
import core.shell.app.ui.support.ActivityHelper;
import core.shell.app.ui.support.LoadUrlTask;
import core.shell.app.ui.support.StatusBarHelper;
import core.shell.app.ui.support.callback.NavigationCallback;
import core.shell.app.ui.tracker.PageTracker;
import core.shell.app.ui.util.DensityUtil;
import com.platform.app.core.util.LogUtil;
import core.shell.app.ui.util.ResourceHelper;
import core.shell.app.ui.web.WebViewConfigurator;
import core.shell.app.ui.window.WindowRegistry;
import core.shell.app.widget.PullRefreshWebView;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

/**
 * Android 顶层窗口
 */
public class WindowActivity extends AppCompatActivity
{
    /**
     * Request codes matched in onActivityResult. Camera, cut, album and scan results go to the
     * pexCamera service, video results to pexVideo, and barcode results are passed to a page
     * function.
     */
    public static final int REQUEST_CODE_CAMERA = 1;
    public static final int REQUEST_CODE_VIDEO = 2;
    public static final int REQUEST_CODE_CUT = 3;
    public static final int REQUEST_CODE_ALBUM = 4;
    public static final int REQUEST_CODE_CAMERA_SCAN_CODE = 5;
    public static final int REQUEST_CODE_BARCODE = 6;
    /**
     * Message codes for messageHandler. Each request method sends exactly one of these together
     * with exactly one map on messageQueue, and handleMessage switches on the code to pick the
     * worker.
     */
    public static final int MSG_CREATE_VIEW = 1;
    public static final int MSG_RESIZE_VIEW = 2;
    public static final int MSG_START_ACTIVITY = 3;
    public static final int MSG_EXEC_SCRIPT = 4;
    public static final int MSG_BRING_TO_FRONT = 5;
    public static final int MSG_HIDE_VIEW = 6;
    public static final int MSG_REFRESH_VIEW = 7;
    public static final int MSG_REMOVE_VIEW = 8;
    public static final int MSG_VPN_START = 9;
    public static final int MSG_VPN_STOP = 10;
    public static final int MSG_LOAD_URL = 11;
    public static final int MSG_CAN_GO_BACK = 12;
    public static final int MSG_NAVIGATE_STEPS = 13;
    public static final int MSG_GET_HISTORY_URL = 14;
    public static final int MSG_SET_STATUS_BAR = 15;
    /**
     * URL sets are read from string resources once per process and shared by every window. Keys
     * and values are the same URL, so only containsKey matters.
     */
    public static Map<String, String> hardwareGuiUrls;

    /**
     * When the resource value is exactly "*", softInputResizeAll is set instead and this map stays
     * empty.
     */
    public static Map<String, String> softInputResizeUrls;
    public static boolean softInputResizeAll;

    public static Map<String, String> transparentUrls;

    /**
     * Replaced in onCreate by the dispatching Handler; the request methods send to whichever
     * instance is current.
     */
    public Handler messageHandler = new Handler();
    public String windowName = "";

    /**
     * Set to "root" when the launching intent has no winid extra. The root id also enables the
     * fragment layer and the double-press back exit in onKeyDown.
     */
    public String windowId = "";

    /**
     * contentLayout is added to rootLayout after the main web container, so views created at
     * runtime are drawn over the main page.
     */
    public RelativeLayout rootLayout = null;
    public RelativeLayout contentLayout = null;

    public WebView webView;

    public TextView titleView;

    /**
     * Counts onResume calls so that the first resume, which directly follows onCreate, does not
     * fire the page resume hook.
     */
    public int resumeCount = 0;

    /**
     * Returned by WebViewConfigurator when the main WebView is set up. It is used as the key when
     * the pending notify parameter is read from pexStorage.
     */
    public int windowIndex;

    /**
     * 一级map：key-viewid， value-webview
     */
    public Map<String, WebView> webViewsById = new HashMap<>();
    /**
     * Holds layout params of runtime-created views only. The main WebView has no entry here, so
     * resizeView rejects it.
     */
    public Map<WebView, RelativeLayout.LayoutParams> paramsByView = new HashMap<>();
    /**
     * Top and left margins per WebView, kept in step by createView and resizeView. The main
     * WebView is stored at (0, 0).
     */
    public ConcurrentHashMap<WebView, ViewPosition> positionsByView = new ConcurrentHashMap<>();

    /**
     * Key codes registered by setKeyListening: 0 stands for back and 1 for menu, matching the
     * mapping in onKeyDown.
     */
    public Map<Integer, Integer> keyListeners = new HashMap<>();

    /**
     * FIFO of parameter maps paired one-to-one with messages sent to messageHandler. The handler
     * polls once per message whatever its code, so every request must enqueue a map, even an empty
     * one.
     */
    public ConcurrentLinkedQueue<Map> messageQueue = new ConcurrentLinkedQueue<>();

    public RelativeLayout.LayoutParams pageParams;

    public Map<WebView, PullRefreshWebView> containersByView = new HashMap<>();
    /**
     * Container of the main WebView; updateTitleBar re-applies its layout when the toolbar is
     * shown or hidden.
     */
    public PullRefreshWebView webViewContainer = null;

    public RelativeLayout toolbar;

    public RelativeLayout.LayoutParams webViewParams;

    public Object lock = new Object();

    /**
     * Written under lock by requestFinish.
     */
    public boolean finishRequested = false;

    public boolean paused = false;

    /**
     * Set instead of finishing when requestFinish is called while paused is true.
     */
    public boolean pendingFinish = false;

    public String progressColor = "";
    public String titleBarColor = "";

    /**
     * Taken from the WIN_TOOLBAR_VIS intent extra. When true the toolbar stays shown and
     * updateTitleBar only changes the title text.
     */
    public Boolean toolbarVisible = Boolean.FALSE;

    //文件选择回调
    public ValueCallback<Uri[]> fileChooserCallback;

    /**
     * Path of a photo file for the file chooser. onActivityResult treats a zero-length file as no
     * photo and clears this path after each chooser result.
     */
    public String cameraPhotoPath = "";

    public SwipeBackLayout swipeBackLayout;

    /**
     * The darkmode flag maps onto View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR. True sets that bit so the
     * status bar draws dark icons, and false clears it. Only that bit changes; the other
     * visibility flags read from the decor view are written back as they were.
     */
    public void setLightStatusBar(boolean darkmode)
    {
        View decorView = getWindow().getDecorView();
        if (decorView != null)
        {
            int vis = decorView.getSystemUiVisibility();
            if (darkmode)
            {
                vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            else
            {
                vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(vis);
        }
    }

    public void setFileChooserCallback(ValueCallback<Uri[]> fileChooserCallback)
    {
        this.fileChooserCallback = fileChooserCallback;
    }

    public void setCameraPhotoPath(String cameraPhotoPath)
    {
        this.cameraPhotoPath = cameraPhotoPath;
    }

    public void setWindowName(String windowName)
    {
        this.windowName = windowName;
    }

    /**
     * Only the positive button acts. It shuts the app down through the pexWidgetOne service with
     * code 0 and then finishes this window; other buttons do nothing.
     */
    public DialogInterface.OnClickListener backClickListener = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            if (which == DialogInterface.BUTTON_POSITIVE)
            {
                PowerWidgetOne widgetOne = (PowerWidgetOne) ServiceLocator.getService("pexWidgetOne");
                widgetOne.exit(0);
                finish();
            }
        }
    };

    /**
     * 创建toast的时间
     */
    public long lastBackPressTime = 0;

    public ValueCallback<Uri[]> getFileChooserCallback()
    {
        return fileChooserCallback;
    }

    /**
     * Returns null for ids that were never created or have already been removed; the main WebView
     * is found under "root".
     */
    public WebView getWebViewById(String viewId)
    {
        return webViewsById.get(viewId);
    }

    /**
     * 获取窗口原生参数
     */
    public ViewPosition getViewPosition(WebView webView)
    {
        return positionsByView.get(webView);
    }

    /**
     * 所有的窗口都添加到该根布局中
     * 目前是三层结构：
     * 1.webview 2.view 3.fragment
     */
    public RelativeLayout getRootLayout()
    {
        return rootLayout;
    }

    public void setRootLayout(RelativeLayout rootLayout)
    {
        this.rootLayout = rootLayout;
    }

    public Map<WebView, PullRefreshWebView> getContainersByView()
    {
        return containersByView;
    }

    /**
     * Snapshot of a view's top and left margins, in the units the caller passed to createView or
     * resizeView.
     */
    public class ViewPosition
    {
        public int top;
        public int left;

        public ViewPosition(int top, int left)
        {
            this.top = top;
            this.left = left;
        }
    }

    /**
     * Queues an activity launch, and the animation id picks the enter transition in
     * startActivityWithAnimation. The add and the send share one synchronized block, so concurrent
     * callers cannot get maps and messages out of order.
     */
    public void requestStartActivity(Intent intent, int animationId)
    {
        Message msg = new Message();
        msg.what = MSG_START_ACTIVITY;
        Map paramMap = new HashMap();

        paramMap.put("intent", intent);

        paramMap.put("aniid", animationId);
        synchronized (messageQueue)
        {
            messageQueue.add(paramMap);
            messageHandler.sendMessage(msg);
        }
    }

    /**
     * The coordinates and size become the left and top margins and the width and height of the new
     * view's layout params. They are passed through without unit conversion.
     */
    public void requestCreateView(String id, String url, int x, int y, int w, int h)
    {
        Message msg = new Message();
        msg.what = MSG_CREATE_VIEW;
        Map paramMap = new HashMap();

        paramMap.put("id", id);
        paramMap.put("url", url);
        paramMap.put("x", x);
        paramMap.put("y", y);
        paramMap.put("w", w);
        paramMap.put("h", h);

        synchronized (messageQueue)
        {
            messageQueue.add(paramMap);
            messageHandler.sendMessage(msg);
        }
    }

    /**
     * Runs a script in the given WebView on the main thread; executeScript adds the "javascript:"
     * prefix before loading it.
     */
    public void requestExecScript(WebView webView, String script)
    {
        Message msg = new Message();
        msg.what = MSG_EXEC_SCRIPT;
        Map paramMap = new HashMap();

        paramMap.put("script", script);
        paramMap.put("scriptWebView", webView);
        synchronized (messageQueue)
        {
            messageQueue.add(paramMap);
            messageHandler.sendMessage(msg);
        }
    }

    /**
     * Finishes at once unless paused is true, in which case only pendingFinish is recorded.
     */
    public void requestFinish(int code)
    {
        synchronized (lock)
        {
            finishRequested = true;
        }

        if (!paused)
        {
            finish();
        }
        else
        {
            pendingFinish = true;
        }
    }

    /**
     * The WebView must have a container in containersByView, because bringViewToFront uses it
     * without a null check.
     */
    public void requestBringToFront(WebView webView)
    {
        Message msg = new Message();
        msg.what = MSG_BRING_TO_FRONT;
        Map paramMap = new HashMap();
        paramMap.put("bringwebview", webView);
        synchronized (messageQueue)
        {
            messageQueue.add(paramMap);
            messageHandler.sendMessage(msg);
        }
    }

    /**
     * Hidden views become INVISIBLE, so they keep their place in the layout until bringViewToFront
     * makes them visible again.
     */
    public void requestHideView(WebView webView)
    {
        Message msg = new Message();
        msg.what = MSG_HIDE_VIEW;
        Map paramMap = new HashMap();
        paramMap.put("hidewebview", webView);
        synchronized (messageQueue)
        {
            messageQueue.add(paramMap);
            messageHandler.sendMessage(msg);
        }
    }

    /**
     * Shows the pull-to-refresh state of the view's container on the main thread. Failures there,
     * such as a view with no container, are swallowed by refreshView.
     */
    public void requestRefreshView(WebView webView, String type)
    {
        Message msg = new Message();
        msg.what = MSG_REFRESH_VIEW;
        Map paramMap = new HashMap();
        paramMap.put("webView", webView);
        paramMap.put("type", type);
        synchronized (messageQueue)
        {
            messageQueue.add(paramMap);
            messageHandler.sendMessage(msg);
        }
    }

    /**
     * Removal is by id. The worker drops the view from every tracking map and destroys it, and an
     * unknown id is ignored.
     */
    public void requestRemoveView(String viewid)
    {
        Message msg = new Message();
        msg.what = MSG_REMOVE_VIEW;
        Map paramMap = new HashMap();

        paramMap.put("viewid", viewid);
        synchronized (messageQueue)
        {
            messageQueue.add(paramMap);
            messageHandler.sendMessage(msg);
        }
    }

    /**
     * 窗口大小改变接口
     *
     * @param viewid   viewid
     * @param x        x position
     * @param y        y position
     * @param width    宽
     * @param height   高
     */
    public void requestResizeView(String viewid, int x, int y, int width, int height)
    {
        Message msg = new Message();
        msg.what = MSG_RESIZE_VIEW;
        Map paramMap = new HashMap();

        // Uses the same keys as requestCreateView, so resizeView reads them the same way
        // createView does.
        paramMap.put("id", viewid);
        paramMap.put("x", x);
        paramMap.put("y", y);
        paramMap.put("w", width);
        paramMap.put("h", height);
        LogUtil.info("debug", "debug break: 1, resizePopWnd");
        synchronized (messageQueue)
        {
            messageQueue.add(paramMap);
            messageHandler.sendMessage(msg);
        }
        LogUtil.info("debug", "debug break: 2, resizePopWnd");
    }

    /**
     * An empty map is queued even though there are no parameters. handleMessage polls one map per
     * message, and skipping it would hand a later request's map to the wrong worker.
     */
    public void requestStartVpn()
    {
        Message msg = new Message();
        msg.what = MSG_VPN_START;
        Map paramMap = new HashMap();
        synchronized (messageQueue)
        {
            messageQueue.add(paramMap);
            messageHandler.sendMessage(msg);
        }
    }

    public void requestStopVpn()
    {
        Message msg = new Message();
        msg.what = MSG_VPN_STOP;
        Map paramMap = new HashMap();
        synchronized (messageQueue)
        {
            messageQueue.add(paramMap);
            messageHandler.sendMessage(msg);
        }
    }

    /**
     * The WebView is looked up here on the calling thread. An unknown id is logged and dropped
     * without sending a message.
     */
    public void requestLoadUrl(String viewId, String url)
    {
        Message msg = new Message();
        msg.what = MSG_LOAD_URL;
        Map paramMap = new HashMap();
        paramMap.put("url", url);
        WebView webViewOut = webViewsById.get(viewId);

        if (webViewOut == null)
        {
            LogUtil.error("error", "debug: changeUrl执行时遇到的webview为null");
            return;
        }
        paramMap.put("webView", webViewOut);
        synchronized (messageQueue)
        {
            messageQueue.add(paramMap);
            messageHandler.sendMessage(msg);
        }
    }

    /**
     * The callback is answered in every case. For an unknown id it gets false, posted to
     * messageHandler with no queued map; otherwise checkCanGoBack answers on the main thread.
     */
    public void requestCanGoBack(String viewId, int steps, Object signal, NavigationCallback callback)
    {
        Message msg = new Message();
        msg.what = MSG_CAN_GO_BACK;
        Map paramMap = new HashMap();
        paramMap.put("steps", new Integer(steps));
        paramMap.put("signal", signal);
        paramMap.put("callback", callback);
        WebView webViewOut = webViewsById.get(viewId);
        if (webViewOut == null)
        {
            LogUtil.error("error", "debug: changeUrl执行时遇到的webview为null");
            messageHandler.post(() -> callback.onCanGoBackOrForward(false, signal));
            return;
        }
        paramMap.put("webView", webViewOut);
        synchronized (messageQueue)
        {
            messageQueue.add(paramMap);
            messageHandler.sendMessage(msg);
        }
    }

    /**
     * steps follows navigateSteps: 1 goes forward, 0 or -1 go back one entry, and any other value
     * moves that many entries.
     */
    public void requestNavigateSteps(String viewId, int steps)
    {
        Message msg = new Message();
        msg.what = MSG_NAVIGATE_STEPS;
        Map paramMap = new HashMap();
        paramMap.put("steps", new Integer(steps));
        WebView webViewOut = webViewsById.get(viewId);
        if (webViewOut == null)
        {
            LogUtil.error("error", "debug: changeUrl执行时遇到的webview为null");
            return;
        }
        paramMap.put("webView", webViewOut);
        synchronized (messageQueue)
        {
            messageQueue.add(paramMap);
            messageHandler.sendMessage(msg);
        }
    }

    /**
     * An unknown id still gets a callback, with an empty string, so the callback runs in every
     * case.
     */
    public void requestGetHistoryUrl(String viewId, int steps, Object signal, NavigationCallback callback)
    {
        Message msg = new Message();
        msg.what = MSG_GET_HISTORY_URL;
        Map paramMap = new HashMap();
        paramMap.put("steps", new Integer(steps));
        paramMap.put("signal", signal);
        paramMap.put("callback", callback);
        WebView webViewOut = webViewsById.get(viewId);
        if (webViewOut == null)
        {
            LogUtil.error("error", "debug: changeUrl执行时遇到的webview为null");
            messageHandler.post(() -> callback.onHistoryUrl("", signal));
            return;
        }
        paramMap.put("webView", webViewOut);
        synchronized (messageQueue)
        {
            messageQueue.add(paramMap);
            messageHandler.sendMessage(msg);
        }
    }

    /**
     * A theme of 1 turns dark status bar text on in applyStatusBar; every other value turns it
     * off.
     */
    public void requestApplyStatusBar(int theme)
    {
        Message msg = new Message();
        msg.what = MSG_SET_STATUS_BAR;
        Map paramMap = new HashMap();
        paramMap.put("status", theme);
        synchronized (messageQueue)
        {
            messageQueue.add(paramMap);
            messageHandler.sendMessage(msg);
        }
    }

    /**
     * Works like requestExecScript but resolves the target WebView by id first; unknown ids are
     * logged and dropped.
     */
    public void requestScriptByViewId(String viewid, String script)
    {
        LogUtil.info("debug", "debugpushmsg: in execScript");
        Message msg = new Message();
        msg.what = MSG_EXEC_SCRIPT;
        Map paramMap = new HashMap();
        paramMap.put("script", script);
        WebView webViewOut = webViewsById.get(viewid);
        if (webViewOut == null)
        {
            LogUtil.error("error", "debug: execScript执行时遇到的webview为null");
            return;
        }
        paramMap.put("scriptWebView", webViewOut);
        synchronized (messageQueue)
        {
            messageQueue.add(paramMap);
            messageHandler.sendMessage(msg);
        }
    }

    /**
     * Only flag 1 registers the key; any other flag value removes it, including when it was never
     * registered.
     */
    public void setKeyListening(int key, int flag)
    {
        if (flag == 1)
        {
            keyListeners.put(key, 1);
        }
        else
        {
            keyListeners.remove(key);
        }
    }

    /**
     * Always targets the main WebView, not a runtime-created one. The load is posted to the UI
     * thread, so this may be called from any thread.
     */
    public void evaluateScriptOnUi(final String script)
    {
        try
        {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtil.error("execScript", script);
                    webView.loadUrl("javascript:" + script);
                }
            });
        }
        catch (Exception exception)
        {
            LogUtil.printException(exception);
        }
    }

    /**
     * 关闭窗口时使用右侧滑出动画
     */
    @Override
    public void finish()
    {
        // The exit animation is set after super.finish so it replaces the default close
        // transition. Its resource id comes from the application's R service lookup.
        super.finish();
        overridePendingTransition(0, PowerApplication.getInstance().getRService().getRID("R.anim.out_right").intValue());
    }

    /**
     * Used by the toolbar back area and by back presses in non-root windows. It steps back in the
     * main WebView's history while it can and closes the window only when history is exhausted.
     */
    public void goBackOrFinish()
    {
        if (webView.canGoBack())
        {
            webView.goBack();
        }
        else
        {
            finish();
        }
    }

    /**
     * 注册
     */
    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled", "ResourceType"})
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        LogUtil.info("WindowActivity", "================>onCreate" + WindowActivity.class.getName());


        ActivityHelper.init(this);
        StatusBarHelper.setImmersive(this, true);

        // The shared URL sets must be loaded before the start URL is checked against them further
        // down.
        initHardwareGuiUrls();
        initSoftInputResizeUrls();
        initTransparentUrls();
        Intent intent = getIntent();
        // A missing winid makes this window the root, which is also the id its WebView is
        // registered under in webViewsById.
        if (intent.getStringExtra("winid") == null)
        {
            windowId = "root";
        }
        else
        {
            windowId = intent.getStringExtra("winid");
        }

        // Registers this activity under its window id; onResume registers it again on every later
        // resume.
        WindowRegistry.getInstance().register(windowId, this);
        LogUtil.info("", "注册窗口，id:" + intent.getStringExtra("winid"));

        // Level 0: web容器层
        setRootLayout(new RelativeLayout(this));
        setContentView(getRootLayout());


        // The main WebView lives inside a pull-to-refresh container. It is tracked under "root" in
        // the same maps as runtime views, except paramsByView.
        webViewContainer = new PullRefreshWebView(this);
        webView = webViewContainer.getRefreshableView();
        getContainersByView().put(webView, webViewContainer);
        webViewsById.put("root", webView);
        positionsByView.put(webView, new ViewPosition(0, 0));
        // addToolbar must run before webViewParams is built, since the BELOW rule takes the
        // toolbar's id.
        addToolbar();
        webViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        webViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        webViewParams.addRule(RelativeLayout.BELOW, toolbar.getId());
        // The 1-pixel bottom margin stays until updateTitleBar resets all margins to 0.
        webViewParams.setMargins(0, 0, 0, 1);

        getRootLayout().addView(webViewContainer, webViewParams);

        // Added with default params after the main container, so this layer covers the page and
        // holds every view made by createView.
        contentLayout = new RelativeLayout(this);
        getRootLayout().addView(contentLayout);


        progressColor = intent.getStringExtra("window_progress_color");
        titleBarColor = intent.getStringExtra("window_title_bar_color");
        LogUtil.info("windCreate", "titleColor:" + titleBarColor + " progressColor:" + progressColor);
        final WebViewConfigurator configurator = new WebViewConfigurator();
        // With a progress color, the WebView is set up with that color, and any title bar color is
        // applied to the status bar with dark icons. Otherwise the plain setup runs. Both paths
        // set windowIndex.
        if (!(progressColor == null || progressColor.equals("")))
        {
            windowIndex = configurator.setupWithProgressColor(this, webView, progressColor);
            if (!(titleBarColor == null || titleBarColor.equals("")))
            {
                applyStatusBarColor(titleBarColor, true);
            }
        }
        else
        {
            windowIndex = configurator.setup(this, webView);
        }
        String url = intent.getStringExtra("winurl");
        // An empty or missing winurl falls back to the application's index string resource.
        if (TextUtils.isEmpty(url))
        {
            int index = PowerApplication.getInstance().getRService().getRID("R.string.index").intValue();
            url = getString(index);
        }
        // The whole URL, query string included, is the lookup key here, whereas createView strips
        // the query before its lookups.
        if (hardwareGuiUrls.containsKey(url))
        {
            configurator.setHardwareGui(true);
        }
        if (transparentUrls.containsKey(url))
        {
            webView.setBackgroundColor(Color.TRANSPARENT);
        }
        //配置了软键盘调整的URL不使用平移模式
        if (!softInputResizeUrls.containsKey(url) && !softInputResizeAll)
        {
            // Pan mode is used unless this URL is listed or the resource was "*".
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        else
        {
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED);
        }
        final String startUrl;
        if ("http".equalsIgnoreCase(url.substring(0, 4)) && url.indexOf("deviceId=DEVICEID") != -1)
        {
            PowerWidgetOne widget = (PowerWidgetOne) ServiceLocator.getService("pexWidgetOne");
            String deviceId = widget.loadOrCreateDeviceId(this);
            startUrl = url.replace("deviceId=DEVICEID", "deviceId=" + deviceId);
        }
        else
        {
            startUrl = url;
        }
        // The first load is delayed by 200 ms. A relative URL is joined directly to
        // AppConfig.baseUrl with no separator added, so "page/home.html" becomes baseUrl followed
        // by "page/home.html".
        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if ("http".equalsIgnoreCase(startUrl.substring(0, 4)))
                {
                    webView.loadUrl(startUrl);
                }
                else
                {
                    webView.loadUrl(AppConfig.baseUrl + startUrl);
                }
            }
        }, 200);
        // Each message takes the oldest queued map. Producers enqueue and send under the same lock
        // and the queue is FIFO, so the map polled belongs to the message being handled.
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Map paramMap = messageQueue.poll();
                switch (msg.what)
                {
                    case MSG_CREATE_VIEW:
                        createView(paramMap);
                        break;

                    case MSG_RESIZE_VIEW:
                        resizeView(paramMap);
                        break;

                    case MSG_START_ACTIVITY:
                        startActivityWithAnimation(paramMap);
                        break;

                    case MSG_EXEC_SCRIPT:
                        executeScript(paramMap);
                        break;

                    case MSG_BRING_TO_FRONT:
                        bringViewToFront(paramMap);
                        break;

                    case MSG_HIDE_VIEW:
                        hideView(paramMap);
                        break;

                    case MSG_REFRESH_VIEW:
                        refreshView(paramMap);
                        break;

                    case MSG_REMOVE_VIEW:
                        removeView(paramMap);
                        break;

                    case MSG_VPN_START:
                        startVpn();
                        break;

                    case MSG_VPN_STOP:
                        stopVpn();
                        break;
                    case MSG_LOAD_URL:
                        loadUrl(paramMap);
                        break;
                    case MSG_CAN_GO_BACK:
                        checkCanGoBack(paramMap);
                        break;
                    case MSG_NAVIGATE_STEPS:
                        navigateSteps(paramMap);
                        break;
                    case MSG_GET_HISTORY_URL:
                        getHistoryUrl(paramMap);
                        break;
                    case MSG_SET_STATUS_BAR:
                        applyStatusBar(paramMap);
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };

        // Only the root window adds a FrameLayout, as the last child of rootLayout, to host
        // RootFragment; hideFragmentLayer relies on it being the last child.
        if ("root".equalsIgnoreCase(windowId))
        {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            View frameView = LayoutInflater.from(WindowActivity.this).inflate(R.layout.layout_fragment, null);
            FrameLayout frameLayout = (FrameLayout) frameView.findViewById(R.id.ll_fragment);
            getRootLayout().addView(frameLayout, layoutParams);
            RootFragment instanceFragment = new RootFragment();

            if (!instanceFragment.isAdded())
            {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.ll_fragment, instanceFragment)
                        .commit();
            }
        }

        // A pending notify parameter stored for this windowIndex is handed to the page's
        // onShellCommand handler. It is escaped first so it fits inside the single-quoted script
        // argument.
        PowerStorage pexStorage = (PowerStorage) ServiceLocator.getService("pexStorage");
        String param = pexStorage.getItem(windowIndex, "POWER_NOTIFY_MESSAGE_PARAM");
        if (!(param == null || param.equals("")))
        {
            this.requestScriptByViewId("root", "javascript:window._PowerWindow.onShellCommand('" + escapeScriptString(param) + "')");
        }
    }

    public static String escapeScriptString(String value)
    {
        String text = String.valueOf(value);
        // The extra 16 characters of capacity leave room for a few escapes before the builder has
        // to grow.
        StringBuilder builder = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            switch (c)
            {
                case '\\':
                    builder.append("\\\\");
                    break;
                case '\'':
                    builder.append("\\'");
                    break;
                case '"':
                    builder.append("\\\"");
                    break;
                case '\n':
                    builder.append("\\n");
                    break;
                case '\r':
                    builder.append("\\r");
                    break;
                default:
                    if (c < 0x20 || c == '<' || c == '>' || c == '%' || c == '\u2028' || c == '\u2029')
                    {
                        builder.append(String.format("\\u%04x", (int) c));
                    }
                    else
                    {
                        builder.append(c);
                    }
                    break;
            }
        }
        return builder.toString();
    }

    /**
     * Inflates the toolbar and pins it to the top with a height of 45 dp converted to pixels. Its
     * back area is wired to goBackOrFinish, and it is shown only when the WIN_TOOLBAR_VIS extra is
     * true.
     */
    private void addToolbar()
    {
        LayoutInflater inflater = LayoutInflater.from(this);
        toolbar = (RelativeLayout) inflater.inflate(R.layout.toolbar, null);
        LinearLayout backLayout = (LinearLayout) toolbar.findViewById(R.id.back_ll);
        titleView = (TextView) toolbar.findViewById(R.id.titleTv);
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(45.0F));
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        backLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                goBackOrFinish();
            }
        });
        getRootLayout().addView(toolbar, params);

        toolbarVisible = getIntent().getBooleanExtra("WIN_TOOLBAR_VIS", false);
        LogUtil.info("ssssssss","toolbar_vis:"+toolbarVisible);
        if(toolbarVisible)
        {
            toolbar.setVisibility(LinearLayout.VISIBLE);
        }
        else
        {
            toolbar.setVisibility(LinearLayout.GONE);
        }
    }

    /**
     * Runs on the UI thread. The title text is always updated, but showing or hiding is skipped
     * when the intent forced the toolbar visible. Hiding acts only if the toolbar is currently
     * visible. Both paths reset the main container's margins to 0 and re-apply its layout.
     */
    public void updateTitleBar(final boolean flag,final String title)
    {
        LogUtil.info("setStateBarVis", "flag:" + flag + "  title:" + title);
        this.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                titleView.setText(title);
                if (toolbarVisible)return;
                if (flag)
                {
                    toolbar.setVisibility(LinearLayout.VISIBLE);
                    webViewParams.setMargins(0,0,0,0);
                    webViewParams.addRule(RelativeLayout.BELOW, toolbar.getId());
                    getRootLayout().updateViewLayout(webViewContainer, webViewParams);
                }
                else
                {
                    if (toolbar.getVisibility() == LinearLayout.VISIBLE)
                    {
                        toolbar.setVisibility(LinearLayout.GONE);
                        webViewParams.addRule(RelativeLayout.BELOW, toolbar.getId());
                        webViewParams.setMargins(0,0, 0, 0);
                        getRootLayout().updateViewLayout(webViewContainer, webViewParams);
                    }
                }
            }
        });
    }

    /**
     * Color.parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB". An unparsable string
     * throws and is logged, and setLightStatusBar is then skipped.
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added first because the window only paints a custom
     * status bar color with it set.
     */
    public void applyStatusBarColor(String colorStr, boolean lightStatusBar)
    {
        try
        {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(colorStr));
            setLightStatusBar(lightStatusBar);
        }
        catch (Exception e)
        {
            LogUtil.printException(e);
        }
    }

    /**
     * 资源销毁
     */
    @Override
    public void onDestroy()
    {
        // Every tracked WebView, the main one included, is hidden and removed from the service
        // manager. A failure on one view is swallowed so the rest are still processed, and the map
        // is cleared before super.onDestroy.
        ResourceHelper.release();
        PowerApplication.getInstance().getServiceManager().removeActivity(this);
        Iterator viewIds = webViewsById.keySet().iterator();
        while (viewIds.hasNext())
        {
            String viewid = (String) viewIds.next();
            try
            {
                WebView webView = webViewsById.get(viewid);
                webView.setVisibility(View.GONE);
                PowerApplication.getInstance().getServiceManager().removeWebView(webView);
                webView.removeAllViews();
            }
            catch (Exception ex)
            {

            }
        }
        webViewsById.clear();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back maps to 0 and menu to 1. If the page registered that key, the press is only
        // forwarded to the page's onKeyPressed handler and no native back handling follows.
        int eventKey = -1;

        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU )
        {
            if (keyCode == KeyEvent.KEYCODE_BACK)
            {
                eventKey = 0;
            }
            if (keyCode == KeyEvent.KEYCODE_MENU)
            {
                eventKey = 1;
            }
            if (keyListeners.containsKey(eventKey))
            {
                String script = "javascript:window._PowerWindow.onKeyPressed(" + eventKey + ")";
                LogUtil.info("script222", "msg:" + script);
                webView.loadUrl(script);
                return false;
            }
        }
        LogUtil.info("onKeyDown", "下一步" + keyListeners.size());


        // For the root window, a first press, or one more than 2000 ms after the last prompt,
        // shows a toast through pexWindow and records the time. A press within 2000 ms goes back
        // in history if possible and otherwise exits the app. Example: presses at 0 ms and 1500 ms
        // make the second navigate or exit; a third at 4000 ms prompts again, because only prompts
        // update the time.
        if (keyCode == KeyEvent.KEYCODE_BACK && "root".equals(windowId))
        {
            //根窗体
            if (lastBackPressTime == 0 || System.currentTimeMillis() - lastBackPressTime > 2000)
            {
                PowerWindow win = (PowerWindow) ServiceLocator.getService("pexWindow");
                if (win != null)
                {
                    try
                    {
                        win.toast(1, 0, "再按一次返回退出系统", 2000);
                    }
                    catch (Exception e)
                    {

                    }

                }
                lastBackPressTime = System.currentTimeMillis();
            }
            else
            {
                //退出系统
                if (webView.canGoBack())
                {
                    webView.goBack();
                    LogUtil.error("onPageFinished--", webView.getUrl());
                }
                else
                {
                    PowerWidgetOne widgetOne = (PowerWidgetOne) ServiceLocator.getService("pexWidgetOne");
                    widgetOne.exit(0);
                    finish();
                }
            }
            return false;
        }
        // Non-root windows go back or close; a main WebView with no URL loaded ignores the back
        // key.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView!=null && webView.getUrl() != null)
        {
            goBackOrFinish();
        }
        return false;
    }

    @Override
    public void onPause()
    {
        try
        {
            // Notifies the page's pause hook; any exception is ignored so the lifecycle call still
            // completes.
            webView.loadUrl("javascript:window._PowerWindow.onPause()");
        }
        catch (Exception ex)
        {

        }
        PageTracker.onPause(this);
        super.onPause();
    }

    /**
     * 注册窗口
     */
    @Override
    public void onResume()
    {
        // The first resume is skipped because onCreate has just registered the window; later
        // resumes re-register it and notify the page's resume hook.
        if (resumeCount > 0)
        {
            try
            {
                WindowRegistry.getInstance().register(windowId, this);
                webView.loadUrl("javascript:window._PowerWindow.onResume()");
            }
            catch (Exception ex)
            {

            }
        }
        resumeCount++;
        super.onResume();
    }

    /**
     * 隐藏最上层的fragment容器
     */
    public void hideFragmentLayer()
    {
        // With no children, getChildAt(-1) yields null and nothing happens. Only the first
        // fragment in the manager's list is hidden, and then the frame itself is set GONE.
        int childCount = getRootLayout().getChildCount();
        View lastChild = getRootLayout().getChildAt(childCount - 1);
        if (lastChild instanceof FrameLayout)
        {
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            if (fragments != null && fragments.size() > 0)
            {
                getSupportFragmentManager().beginTransaction().hide(fragments.get(0)).commit();
            }
            lastChild.setVisibility(View.GONE);
            LogUtil.info("onGoneUI", "" + childCount);
        }
    }

    // 页面onConfigurationChanged回调
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        LogUtil.info("调试", "debug: onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Camera and video results are forwarded only on RESULT_OK, and other results for them
        // fall through with no toast. Cut, album and scan results are forwarded whatever the
        // result code. Any other request code, and a barcode result that is not RESULT_OK, shows a
        // cancellation toast.
        if (requestCode == REQUEST_CODE_CAMERA)
        {
            //本地拍照
            if (resultCode == RESULT_OK)
            {
                PowerCamera pexCamera = (PowerCamera) ServiceLocator.getService("pexCamera");
                try
                {
                    pexCamera.sendPhotoResult();
                }
                catch (Exception e)
                {

                }
            }
        }
        else if (requestCode == REQUEST_CODE_VIDEO)
        {
            if (resultCode == RESULT_OK)
            {
                PowerVideo pexVideo = (PowerVideo) ServiceLocator.getService("pexVideo");
                pexVideo.onVideoRecorded(data);
            }
        }
        else if (requestCode == REQUEST_CODE_CUT)
        {
            PowerCamera pexCamera = (PowerCamera) ServiceLocator.getService("pexCamera");
            pexCamera.sendCutResult();
        }
        else if (requestCode == REQUEST_CODE_ALBUM)
        {
            PowerCamera pexCamera = (PowerCamera) ServiceLocator.getService("pexCamera");
            pexCamera.onAlbumResult(data);
        }
        else if (requestCode == REQUEST_CODE_CAMERA_SCAN_CODE)
        {
            PowerCamera pexCamera = (PowerCamera) ServiceLocator.getService("pexCamera");
            pexCamera.onQrScanResult(data);
        }
        else if (requestCode == WebViewConfigurator.REQUEST_CODE_FILE_CHOOSER)
        {
            if (null == fileChooserCallback)
            {
                return;
            }
            Uri[] results = null;
            LogUtil.error("mCameraPhotoPath", cameraPhotoPath);
            //本地拍照
            File file = new File(cameraPhotoPath);
            LogUtil.error("mCameraPhotoPath file", "" + file.length());
            //空文件视为未拍照
            if (file.length() == 0)
            {
                file.delete();
                cameraPhotoPath = "";
            }
            if (!TextUtils.isEmpty(cameraPhotoPath))
            {
                Uri result = Uri.fromFile(file);
                results = new Uri[]{result};
            }
            else
            {
                // Without a photo, the result falls back to the system picker's own parsing of the
                // returned intent.
                results = WebChromeClient.FileChooserParams.parseResult(resultCode, data);
            }
            // The callback is invoked once and then cleared together with the photo path, so the
            // next chooser request starts with no leftover state.
            fileChooserCallback.onReceiveValue(results);
            cameraPhotoPath = "";
            fileChooserCallback = null;
        }
        else if (requestCode == REQUEST_CODE_BARCODE && resultCode == RESULT_OK)
        {
            String resultStr = data.getStringExtra("base64");
            String function = data.getStringExtra("function");
            // The "function" extra names the page function and the "base64" extra is its escaped
            // argument, e.g. function onScan with result ab'c runs onScan('ab\'c').
            this.evaluateScriptOnUi(function + "('" + escapeScriptString(resultStr) + "')");
        }
        else
        {
            Toast.makeText(this.getBaseContext(), "操作被取消", Toast.LENGTH_LONG).show();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 做显示原生的响应
     */
    private void createView(Map paramMap)
    {
        // Each new container is appended to contentLayout, so it draws above earlier runtime
        // views. It is registered in all four tracking maps under its id.
        PullRefreshWebView container = new PullRefreshWebView(this);
        WebView webview = container.getRefreshableView();
        getContainersByView().put(webview, container);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        layoutParams.leftMargin = (Integer) paramMap.get("x");
        layoutParams.topMargin = (Integer) paramMap.get("y");
        layoutParams.width = (Integer) paramMap.get("w");
        layoutParams.height = (Integer) paramMap.get("h");

        contentLayout.addView(container, layoutParams);

        webViewsById.put((String) paramMap.get("id"), webview);
        paramsByView.put(webview, layoutParams);
        positionsByView.put(webview, new ViewPosition(layoutParams.topMargin, layoutParams.leftMargin));

        WebViewConfigurator configurator = new WebViewConfigurator();
        configurator.setup(this, webview);
        String url = (String) paramMap.get("url");
        String prefixUrl = url;
        // The query is stripped only for the set lookups, e.g. "page/a.html?x=1" is looked up as
        // "page/a.html". A '?' at index 0 is not stripped.
        if (url.indexOf("?") > 0)
        {
            prefixUrl = url.substring(0, url.indexOf("?"));
        }
        if (hardwareGuiUrls.containsKey(prefixUrl))
        {
            configurator.setHardwareGui(true);
        }
        if (transparentUrls.containsKey(prefixUrl))
        {
            webview.setBackgroundColor(Color.TRANSPARENT);
        }
        else
        {
            // Views whose URL is not in the transparent set get a fixed opaque background.
            webview.setBackgroundColor(Color.parseColor("#7bb0e8"));
        }

        String startUrl;
        if (!"http".equalsIgnoreCase(url.substring(0, 4)))
        {
            startUrl = AppConfig.baseUrl + url;
        }
        else
        {
            startUrl = url;
        }
        // A relative URL is joined to AppConfig.baseUrl. The load is delayed 100 ms through a new
        // Handler on the calling thread, which is the main thread here.
        LoadUrlTask task = new LoadUrlTask(webview, startUrl);

        new Handler().postDelayed(task, 100);
    }

    /**
     * 调整窗口的响应
     */
    private void resizeView(Map param)
    {
        // An unknown id gives a null WebView, so the params lookup finds nothing and the request
        // is logged and dropped. The same happens for the main view, which has no params entry.
        WebView webview = webViewsById.get(param.get("id"));
        PullRefreshWebView container = getContainersByView().get(webview);
        RelativeLayout.LayoutParams layoutParams = paramsByView.get(webview);

        if (layoutParams == null)
        {
            LogUtil.error("error", "无法根据webview找到param, id:" + param.get("id"));
            return;
        }
        layoutParams.leftMargin = (Integer) param.get("x");
        layoutParams.topMargin = (Integer) param.get("y");
        layoutParams.width = (Integer) param.get("w");
        layoutParams.height = (Integer) param.get("h");

        // The stored position is updated before the relayout, so getViewPosition reflects the new
        // margins as soon as this returns.
        positionsByView.put(webview, new ViewPosition(layoutParams.topMargin, layoutParams.leftMargin));
        contentLayout.updateViewLayout(container, layoutParams);
    }

    /**
     * 刷新窗口的响应
     */
    private void refreshView(Map param)
    {
        try
        {
            WebView webview = (WebView) param.get("webView");
            PullRefreshWebView container = containersByView.get(webview);
            // The container is prepared before the refresh indicator is shown.
            container.prepareRefresh();
            container.showRefresh();
        }
        catch (Exception ex)
        {

        }
    }

    /**
     * 隐藏窗口的响应
     */
    private void hideView(Map param)
    {
        WebView hidewebview = (WebView) param.get("hidewebview");
        PullRefreshWebView container = getContainersByView().get(hidewebview);
        if (container != null)
        {
            container.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 置顶窗口响应
     */
    private void bringViewToFront(Map param)
    {
        // Makes the view visible again in case hideView hid it, then raises it to the top of
        // contentLayout.
        WebView bringwebview = (WebView) param.get("bringwebview");
        PullRefreshWebView container = getContainersByView().get(bringwebview);
        container.setVisibility(View.VISIBLE);
        contentLayout.bringChildToFront(container);
    }

    /**
     * 关闭窗口的响应
     */
    private void removeView(Map param)
    {
        // An unknown id is ignored. Teardown detaches the container, drops the view from every
        // map, unregisters it from the service manager and destroys the WebView last.
        String viewid = (String) param.get("viewid");
        WebView removeWebView = webViewsById.get(viewid);
        if (removeWebView == null) return;
        PullRefreshWebView container = getContainersByView().get(removeWebView);
        try
        {
            contentLayout.removeView(container);
        }
        catch (Exception e)
        {
            LogUtil.printException(e);
        }
        getContainersByView().remove(removeWebView);
        webViewsById.remove(viewid);

        positionsByView.remove(removeWebView);
        paramsByView.remove(removeWebView);
        PowerApplication.getInstance().getServiceManager().removeWebView(removeWebView);
        removeWebView.destroy();
    }

    /**
     * 创建新窗口的响应
     */
    private void startActivityWithAnimation(Map param)
    {
        Intent intent = (Intent) param.get("intent");
        int animationId = (Integer) param.get("aniid");
        startActivity(intent);
        // Ids 0 and 1 both slide in from the right, 3 slides in from the top and 5 uses the system
        // fade. Any other id keeps the default transition. overridePendingTransition must follow
        // startActivity to apply to that launch.
        switch (animationId)
        {
            case 0:
                overridePendingTransition(PowerApplication.getInstance().getRService().getRID("R.anim.in_right").intValue(), 0);
                break;

            case 1:
                overridePendingTransition(PowerApplication.getInstance().getRService().getRID("R.anim.in_right").intValue(), 0);
                break;

            case 3:
                overridePendingTransition(PowerApplication.getInstance().getRService().getRID("R.anim.in_top").intValue(), 0);
                break;

            case 5:
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;

            default:
                break;
        }
    }

    /**
     * 前端执行JAVASCRIPT
     */
    private void executeScript(Map param)
    {
        String script = (String) param.get("script");
        WebView webView = (WebView) param.get("scriptWebView");
        LogUtil.debug("debug", "debugnotify: execScript:" + script);
        // Scripts arrive without a scheme and are run by loading them as a javascript: URL.
        webView.loadUrl("javascript:" + script);
    }

    private void stopVpn()
    {
        // Stopping the VPN goes through the pexVpn service's cancelLogin.
        PowerVpn pexVpn = (PowerVpn) ServiceLocator.getService("pexVpn");
        pexVpn.cancelLogin();
    }

    private void startVpn()
    {
        PowerVpn pexVpn = (PowerVpn) ServiceLocator.getService("pexVpn");
        pexVpn.connectVpn(this);
    }

    private void navigateSteps(Map param)
    {
        int steps = (Integer) param.get("steps");
        WebView webView = (WebView) param.get("webView");
        // While the page changes, the cache mode is switched to LOAD_CACHE_ONLY so the history
        // entry is served from cache, and the previous mode is then restored. Example: steps -3
        // goes back three entries, 1 goes forward, and 0 or -1 go back one.
        int lastCacheMode = webView.getSettings().getCacheMode();
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
        if (steps == 1)
        {
            webView.goForward();
        }
        else if (steps > 1 || steps < -1)
        {
            webView.goBackOrForward(steps);
        }
        else
        {
            webView.goBack();
        }
        webView.getSettings().setCacheMode(lastCacheMode);
    }

    private void checkCanGoBack(Map param)
    {
        int steps = (Integer) param.get("steps");
        WebView webView = (WebView) param.get("webView");
        Object signal = param.get("signal");
        NavigationCallback callback = (NavigationCallback) param.get("callback");
        // Negative steps ask about going back and positive steps about going forward, e.g. -2 is
        // true only when at least two back entries exist.
        callback.onCanGoBackOrForward(webView.canGoBackOrForward(steps), signal);
    }

    private void loadUrl(Map param)
    {
        String url = (String) param.get("url");
        WebView webView = (WebView) param.get("webView");
        try
        {
            // A URL shorter than four characters makes substring throw, and the exception is
            // caught and logged. A relative URL is joined to AppConfig.baseUrl.
            String prefix = url.substring(0, 4);
            if (!"http".equalsIgnoreCase(prefix))
            {
                url = AppConfig.baseUrl + url;
            }

            webView.loadUrl(url);
        }
        catch (Exception ex)
        {
            LogUtil.error("WebViewLoadUrl Error", ex.getMessage());
        }
    }

    private void getHistoryUrl(Map param)
    {
        int steps = (Integer) param.get("steps");
        WebView webView = (WebView) param.get("webView");
        try
        {
            // The target entry is the current index plus steps, e.g. current index 3 with steps -2
            // reads entry 1. An out-of-range index yields no item, and the exception path reports
            // an empty string to the callback.
            int currentIndex = webView.copyBackForwardList().getCurrentIndex();
            WebHistoryItem webHistoryItem = webView.copyBackForwardList().getItemAtIndex(currentIndex + steps);
            LogUtil.verbose("", "here item url is : " + webHistoryItem.getUrl());
            Object signal = param.get("signal");
            NavigationCallback callback = (NavigationCallback) param.get("callback");
            callback.onHistoryUrl(webHistoryItem.getUrl(), signal);
        }
        catch (Exception e)
        {
            ((NavigationCallback) param.get("callback")).onHistoryUrl("", param.get("signal"));
        }
    }

    private void applyStatusBar(Map param)
    {
        // Only theme 1 turns dark status bar text on; every other value turns it off.
        int theme = (Integer) param.get("status");
        if (theme == 1)
        {
            StatusBarHelper.setDarkText(this, true);
        }
        else
        {
            StatusBarHelper.setDarkText(this, false);
        }
    }

    /**
     * Runs once per process, because the map is created before the resource lookup. A missing
     * resource leaves an empty non-null map, and no later window retries. A value of
     * "a.html;b.html" yields the two keys a.html and b.html.
     */
    private void initTransparentUrls()
    {
        if (transparentUrls != null)
        {
            return;
        }
        transparentUrls = new HashMap<String, String>();
        String transparent;
        Integer index = PowerApplication.getInstance().getRService().getRID("R.string.transparent");
        if (index == null)
        {
            return;
        }
        transparent = getString(index.intValue());
        if (!"".equals(transparent))
        {
            String[] urls = transparent.split(";");
            for (String url : urls)
            {
                transparentUrls.put(url, url);
            }
        }
    }

    /**
     * Same once-only loading as the transparent set. An exact "*" sets softInputResizeAll instead
     * of filling the map; otherwise the value is split on ';'.
     */
    private void initSoftInputResizeUrls()
    {
        if (softInputResizeUrls != null)
        {
            return;
        }
        softInputResizeUrls = new HashMap<String, String>();
        String softInputUrl;
        Integer index = PowerApplication.getInstance().getRService().getRID("R.string.softinput_resize");
        if (index == null)
        {
            return;
        }
        softInputUrl = getString(index.intValue());
        if (!"".equals(softInputUrl))
        {
            if ("*".equals(softInputUrl))
            {
                softInputResizeAll = true;
            }
            else
            {
                String[] urls = softInputUrl.split(";");
                for (String url : urls)
                {
                    softInputResizeUrls.put(url, url);
                }
            }
        }
    }

    /**
     * Same once-only loading and ';' splitting as the other URL sets. Matching URLs get
     * setHardwareGui(true) on their configurator in onCreate and createView.
     */
    private void initHardwareGuiUrls()
    {
        if (hardwareGuiUrls != null)
        {
            return;
        }
        hardwareGuiUrls = new HashMap<String, String>();
        String hardware;
        Integer index = PowerApplication.getInstance().getRService().getRID("R.string.hardwaregui");
        if (index == null)
        {
            return;
        }
        hardware = getString(index.intValue());
        if (!"".equals(hardware))
        {
            String[] urls = hardware.split(";");
            for (String url : urls)
            {
                hardwareGuiUrls.put(url, url);
            }
        }
    }
}
