package core.shell.app.ui.util;

import android.content.res.Resources;

/**
 * Converts density-independent pixels to pixels of the screen.
 */
public class DensityUtil {

    public static int dp2px(float dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
