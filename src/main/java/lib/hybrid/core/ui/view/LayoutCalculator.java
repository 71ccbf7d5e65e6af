/*
 * calculate and cancel post their work to the UI thread. There, a single global layout listener on
 * the first child of the content frame runs fitContent on each layout pass. lastUsableHeight lets
 * repeated passes with the same visible frame return early.
 */
package lib.hybrid.core.ui.view;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Keeps a window's content above the soft keyboard. The windows are immersive (drawn under the
 * status bar), where adjustResize does nothing, so while calculating, the content's height follows
 * the part of the window the keyboard leaves visible. cancel() restores the full height.
 */
public class LayoutCalculator {
    private final Activity activity;
    private View content;
    private ViewTreeObserver.OnGlobalLayoutListener listener;
    private int lastUsableHeight;

    public LayoutCalculator(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public void calculate() {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Calling calculate again while a listener is attached does nothing, so listeners
                // never pile up.
                if (listener != null) {
                    return;
                }
                ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
                if (root == null || root.getChildCount() == 0) {
                    return;
                }
                content = root.getChildAt(0);
                // Reset so the first fitContent after attaching always applies a height.
                lastUsableHeight = 0;
                listener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        fitContent();
                    }
                };
                content.getViewTreeObserver().addOnGlobalLayoutListener(listener);
                fitContent();
            }
        });
    }

    public void cancel() {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                content.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
                listener = null;
                setContentHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            }
        });
    }

    private void fitContent() {
        Rect visible = new Rect();
        content.getWindowVisibleDisplayFrame(visible);
        // The visible frame's bottom is used as a height because the immersive window starts at
        // the screen's top.
        int usableHeight = visible.bottom;
        if (usableHeight == lastUsableHeight) {
            return;
        }
        lastUsableHeight = usableHeight;
        int fullHeight = content.getRootView().getHeight();
        int keyboardHeight = fullHeight - usableHeight;
        // A keyboard is assumed when over a quarter of the root is hidden. With a 2000 px root and
        // a bottom of 1200, 800 > 500, so the content becomes 1200 px tall. A bottom of 1900 hides
        // only 100, so the content goes back to MATCH_PARENT.
        if (fullHeight > 0 && keyboardHeight > fullHeight / 4) {
            setContentHeight(usableHeight);
        } else {
            setContentHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    private void setContentHeight(int height) {
        ViewGroup.LayoutParams params = content.getLayoutParams();
        // Only a real change requests layout. That layout pass calls fitContent again, so this
        // check and the early return stop a loop.
        if (params != null && params.height != height) {
            params.height = height;
            content.requestLayout();
        }
    }
}
