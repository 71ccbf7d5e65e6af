package core.shell.app;

import android.content.Context;

import com.obvaren.base.R;

/**
 * App settings, read from string resources when the application starts.
 */
public class AppConfig {
    /** Prefix of every page URL that is not http(s). */
    public static String baseUrl = "";
    /** 0: pages come from baseUrl; otherwise from the app's own storage path. */
    public static int mode = 0;
    public static String value = "";

    public static void init(Context context) {
        baseUrl = context.getString(R.string.base_url);
        mode = Integer.parseInt(context.getString(R.string.app_mode));
        value = baseUrl;
    }

    public static int getMode() {
        return mode;
    }
}
