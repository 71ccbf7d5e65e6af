package core.shell.app.ui.support;

import android.webkit.WebView;

/**
 * Loads a URL into a web view when run, for posting the first load of a new popover.
 */
public class LoadUrlTask implements Runnable {
    private final WebView webView;
    private final String url;

    public LoadUrlTask(WebView webView, String url) {
        this.webView = webView;
        this.url = url;
    }

    @Override
    public void run() {
        webView.loadUrl(url);
    }
}
