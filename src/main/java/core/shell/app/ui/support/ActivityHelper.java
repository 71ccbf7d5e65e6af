package core.shell.app.ui.support;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Window set-up shared by the shell's activities, done before their content is set.
 */
public class ActivityHelper {

    /** Web pages are drawn with hardware acceleration. */
    public static void init(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    }
}
