package core.shell.app.ui.window;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The open windows by window id. A window registers itself when created and again when resumed,
 * so the window shown last under an id is the one found. Finished windows are not found.
 */
public class WindowRegistry {
    /** Id of the first window, which closeAll keeps. */
    public static final String ROOT_ID = "root";

    private static final WindowRegistry INSTANCE = new WindowRegistry();

    private final Map<String, WeakReference<Activity>> windows = new LinkedHashMap<>();

    public static WindowRegistry getInstance() {
        return INSTANCE;
    }

    public synchronized void register(String windowId, Activity activity) {
        windows.put(windowId, new WeakReference<>(activity));
    }

    /** The open window with this id, or null. */
    public synchronized Activity findWindow(String windowId) {
        WeakReference<Activity> ref = windows.get(windowId);
        Activity activity = ref == null ? null : ref.get();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            windows.remove(windowId);
            return null;
        }
        return activity;
    }

    /** Closes every open window except the root window. */
    public void closeAll() {
        List<Activity> toClose = new ArrayList<>();
        synchronized (this) {
            for (Map.Entry<String, WeakReference<Activity>> entry : windows.entrySet()) {
                Activity activity = entry.getValue().get();
                if (!ROOT_ID.equals(entry.getKey()) && activity != null && !activity.isFinishing()) {
                    toClose.add(activity);
                }
            }
            windows.keySet().retainAll(Collections.singleton(ROOT_ID));
        }
        for (final Activity activity : toClose) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.finish();
                }
            });
        }
    }
}
