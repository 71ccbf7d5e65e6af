/*
 * Each instance serves one window's web view, and setup must run first because it stores the
 * activity and view that setHardwareGui and the chrome client read. setupWithProgressColor calls
 * setup before adding its bar. The sid from the service manager is written into the user agent.
 * The chrome client shares file-chooser state with the activity through its callback and
 * camera-path setters, and the activity's result handling uses that state.
 */
package core.shell.app.ui.web;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.obvaren.base.PowerApplication;
import com.obvaren.base.R;
import com.obvaren.base.ui.activity.WindowActivity;
import com.platform.app.core.util.LogUtil;

import java.io.File;

/**
 * Sets up a web view of a window: binds it to the services (which gives it its sid), turns on
 * JavaScript and DOM storage, keeps navigation inside the view, shows the page title in the
 * window's title bar, an optional load progress bar, and gives pages the file chooser
 * (answered by WindowActivity.onActivityResult with request code 100).
 */
public class WebViewConfigurator {
    /** Request code of the file chooser started for an input of type file. */
    public static final int REQUEST_CODE_FILE_CHOOSER = 100;
    /** The sid is appended to the user agent so the page can pass it to the services. */
    public static final String USER_AGENT_SID = " PowerSid/";

    /**
     * setHardwareGui checks webView for null because setup may not have run yet.
     */
    private WindowActivity activity;
    private WebView webView;
    /**
     * Only created when setupWithProgressColor finds a FrameLayout parent, and the chrome client
     * skips progress updates while it is null.
     */
    private ProgressBar progressBar;

    public int setup(WindowActivity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
        // Binding comes before the settings because the sid it returns is part of the user agent.
        int sid = PowerApplication.getInstance().getServiceManager().bindWebView(activity, webView);
        configureSettings(sid);
        // A plain WebViewClient makes links open inside this view instead of in an external
        // browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new ShellChromeClient());
        return sid;
    }

    public int setupWithProgressColor(WindowActivity activity, WebView webView, String color) {
        int sid = setup(activity, webView);
        ViewParent parent = webView.getParent();
        // The bar is laid over the web view at the top, which needs a FrameLayout. Any other
        // parent gets no bar, and the view still works without progress.
        if (parent instanceof FrameLayout) {
            progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
            progressBar.setMax(100);
            try {
                // An unparseable colour is only logged, leaving the bar in its default tint.
                progressBar.setProgressTintList(ColorStateList.valueOf(Color.parseColor(color)));
            } catch (IllegalArgumentException e) {
                LogUtil.error("WebViewConfigurator", "bad progress colour: " + color);
            }
            // This is 3 dp in pixels, for example 9 px at density 3.0.
            int height = (int) (3 * activity.getResources().getDisplayMetrics().density);
            ((ViewGroup) parent).addView(progressBar,
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.TOP));
        }
        return sid;
    }

    public void setHardwareGui(boolean hardware) {
        if (webView != null) {
            webView.setLayerType(hardware ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_NONE, null);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureSettings(int sid) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        String userAgent = settings.getUserAgentString();
        // A null agent string becomes empty, so the result for sid 7 is " PowerSid/7" rather than
        // something starting with "null".
        settings.setUserAgentString((userAgent == null ? "" : userAgent) + USER_AGENT_SID + sid);
    }

    /** Progress, title and the file chooser of the window's pages. */
    private class ShellChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (progressBar != null) {
                progressBar.setProgress(newProgress);
                // The bar hides itself on reaching 100 and reappears on the next load's first
                // update.
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // only the window's own page names the window, not its popovers
            if (view == activity.webView && title != null) {
                activity.updateTitleBar(false, title);
            }
        }

        @Override
        public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
            // Only one chooser may be pending. An earlier callback still unanswered is first given
            // null, which the web view takes as a cancel, and is then replaced.
            ValueCallback<Uri[]> pending = activity.getFileChooserCallback();
            if (pending != null) {
                pending.onReceiveValue(null);
            }
            activity.setFileChooserCallback(callback);
            // Cleared so a path from an earlier chooser is not read; cameraIntent sets it again
            // only when it offers the camera.
            activity.setCameraPhotoPath("");

            String type = acceptType(params);
            Intent content = new Intent(Intent.ACTION_GET_CONTENT);
            content.addCategory(Intent.CATEGORY_OPENABLE);
            content.setType(type);
            if (params != null && params.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE) {
                content.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }
            Intent chooser = Intent.createChooser(content, activity.getString(R.string.file_chooser_title));
            Intent camera = cameraIntent(type);
            if (camera != null) {
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
            }
            try {
                activity.startActivityForResult(chooser, REQUEST_CODE_FILE_CHOOSER);
            } catch (ActivityNotFoundException e) {
                LogUtil.printException(e);
                // With no activity to handle the chooser, the stored callback is cleared and the
                // page gets null at once, so its file input is not left waiting.
                activity.setFileChooserCallback(null);
                callback.onReceiveValue(null);
            }
            // Returning true tells the web view that this client owns the callback and will answer
            // it.
            return true;
        }

        private String acceptType(FileChooserParams params) {
            if (params != null && params.getAcceptTypes() != null) {
                for (String type : params.getAcceptTypes()) {
                    if (!TextUtils.isEmpty(type)) {
                        return type;
                    }
                }
            }
            return "*/*";
        }

        /** A camera capture into a cache file, offered for images when the camera may be used. */
        private Intent cameraIntent(String type) {
            if (!("*/*".equals(type) || type.startsWith("image/"))
                    || ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                return null;
            }
            File dir = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
            File photo = new File(dir, "chooser_" + System.currentTimeMillis() + ".jpg");
            try {
                // Throws IllegalArgumentException when the provider cannot map the file, and the
                // chooser then opens without the camera.
                Uri output = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", photo);
                Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                camera.putExtra(MediaStore.EXTRA_OUTPUT, output);
                camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Set only after the URI is made, so a failure leaves the path empty.
                activity.setCameraPhotoPath(photo.getAbsolutePath());
                return camera;
            } catch (IllegalArgumentException e) {
                LogUtil.printException(e);
                return null;
            }
        }
    }
}
