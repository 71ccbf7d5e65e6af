package core.shell.app.ui.tracker;

import android.app.Activity;

import com.platform.app.core.util.LogUtil;

/**
 * Page analytics hook. No analytics SDK is linked, so a page leaving the screen is only logged.
 */
public class PageTracker {

    public static void onPause(Activity activity) {
        LogUtil.debug("PageTracker", "onPause " + activity.getClass().getSimpleName());
    }
}
