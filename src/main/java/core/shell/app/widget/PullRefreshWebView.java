package core.shell.app.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import lib.hybrid.core.ui.support.PullRefreshListener;

/**
 * The container of each web view of a window. When enabled, pulling the page down while it is at
 * its top asks the listener to refresh, and pulling it up while it is at its bottom asks it to
 * load more. A spinner shows until the page resets the pull state.
 */
public class PullRefreshWebView extends FrameLayout {
    private static final int MODE_NONE = 0;
    private static final int MODE_PULL_DOWN = 1;
    private static final int MODE_PULL_UP = 2;

    private final WebView webView;
    private final ProgressBar indicator;
    private final int touchSlop;
    private final int triggerDistance;
    private final int holdDistance;

    private boolean pullRefreshEnabled = false;
    private boolean pullLoadEnabled = false;
    private PullRefreshListener refreshListener;

    private boolean refreshing = false;
    private int mode = MODE_NONE;
    private float startY;

    public PullRefreshWebView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = (int) (60 * density);
        holdDistance = (int) (48 * density);

        webView = new WebView(context);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        int size = (int) (36 * density);
        indicator = new ProgressBar(context);
        indicator.setIndeterminate(true);
        indicator.setVisibility(View.GONE);
        addView(indicator, new LayoutParams(size, size, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
    }

    public WebView getRefreshableView() {
        return webView;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setPullLoadEnabled(boolean enabled) {
        pullLoadEnabled = enabled;
    }

    public void setOnRefreshListener(PullRefreshListener listener) {
        refreshListener = listener;
    }

    /** Ends a refresh: hides the spinner and makes the view ready for the next pull. */
    public void prepareRefresh() {
        refreshing = false;
        mode = MODE_NONE;
        indicator.setVisibility(View.GONE);
    }

    /** Moves the (refreshed) page back to its resting place. */
    public void showRefresh() {
        webView.setTranslationY(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                mode = MODE_NONE;
                return false;
            case MotionEvent.ACTION_MOVE:
                return beginPull(ev.getY() - startY);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                mode = MODE_NONE;
                return pullRefreshEnabled || pullLoadEnabled;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - startY;
                if (mode == MODE_NONE && !beginPull(dy)) {
                    return true;
                }
                if (mode == MODE_PULL_DOWN) {
                    webView.setTranslationY(Math.max(0, dy / 2));
                } else {
                    webView.setTranslationY(Math.min(0, dy / 2));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mode != MODE_NONE) {
                    finishPull(Math.abs(ev.getY() - startY) / 2 >= triggerDistance);
                }
                return true;
            default:
                return true;
        }
    }

    /** Starts a pull when the drag goes past the slop in an enabled direction at the page's edge. */
    private boolean beginPull(float dy) {
        if (refreshing || Math.abs(dy) <= touchSlop) {
            return false;
        }
        if (dy > 0 && pullRefreshEnabled && !webView.canScrollVertically(-1)) {
            mode = MODE_PULL_DOWN;
        } else if (dy < 0 && pullLoadEnabled && !webView.canScrollVertically(1)) {
            mode = MODE_PULL_UP;
        } else {
            return false;
        }
        LayoutParams params = (LayoutParams) indicator.getLayoutParams();
        params.gravity = Gravity.CENTER_HORIZONTAL | (mode == MODE_PULL_DOWN ? Gravity.TOP : Gravity.BOTTOM);
        indicator.setLayoutParams(params);
        return true;
    }

    private void finishPull(boolean triggered) {
        int pulled = mode;
        if (!triggered || refreshListener == null) {
            webView.setTranslationY(0);
            mode = MODE_NONE;
            return;
        }
        refreshing = true;
        // the page stays moved aside so the spinner shows in the gap, until the page resets
        webView.setTranslationY(pulled == MODE_PULL_DOWN ? holdDistance : -holdDistance);
        indicator.setVisibility(View.VISIBLE);
        indicator.bringToFront();
        if (pulled == MODE_PULL_DOWN) {
            refreshListener.onPullDownToRefresh(this);
        } else {
            refreshListener.onPullUpToRefresh(this);
        }
    }
}
