package core.shell.app.ui.util;

import com.platform.app.core.util.LogUtil;

/**
 * Called when a window is destroyed. The shell keeps no native resources of its own that outlive
 * a window, so this only records the release.
 */
public class ResourceHelper {

    public static void release() {
        LogUtil.debug("ResourceHelper", "window resources released");
    }
}
