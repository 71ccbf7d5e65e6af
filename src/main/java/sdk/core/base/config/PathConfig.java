package sdk.core.base.config;

import android.content.Context;

import com.obvaren.base.PowerApplication;

import java.io.File;

/**
 * Storage paths handed to the pages: basePath is the app's own external files folder
 * (the internal files folder when there is no external storage), ending in "/".
 */
public class PathConfig {

    public static String basePath = defaultBasePath();

    private static String defaultBasePath() {
        Context context = PowerApplication.getInstance();
        if (context == null) {
            return "";
        }
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath() + File.separator;
    }
}
