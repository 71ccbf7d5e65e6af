package sdk.core.base.module.widget;

import android.app.Activity;

import java.io.File;

/**
 * Where the web app's pages live when they are kept on the device (app mode other than 0):
 * the folder "app" in the app's files folder, ending in "/".
 */
public class WidgetPathUtil {

    public static String getAppBasePath(Activity activity) {
        File dir = new File(activity.getFilesDir(), "app");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }
}
