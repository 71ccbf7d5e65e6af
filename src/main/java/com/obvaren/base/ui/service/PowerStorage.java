/*
 * Stores string and boolean key–value pairs in one private SharedPreferences file named
 * "PowerAppBS". Page script gets get, set, remove, clear and count through the window-id methods,
 * and native callers get a parallel set that takes a Context. Every accessor first opens the file
 * and one shared editor if needed, so prefs and editor are either both null or both set. Each
 * write commits synchronously before it returns.
 */
package com.obvaren.base.ui.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.JavascriptInterface;

import com.platform.app.core.service.BaseService;

import com.obvaren.base.PowerApplication;

@SuppressWarnings("unused")
public class PowerStorage extends BaseService {
    public SharedPreferences prefs = null;
    public SharedPreferences.Editor editor = null;

    /**
     * The context argument is not used: both init paths open the file from the application
     * instance, so they yield the same preferences and editor.
     */
    public void initPrefs(Context context) {
        if (prefs == null) {
            prefs = PowerApplication.getInstance().getSharedPreferences("PowerAppBS", Context.MODE_PRIVATE);
            editor = prefs.edit();
        }
    }

    // 将string保存起来
    public void setPrefString(Context context, String name, String value) {
        initPrefs(context);
        editor.putString(name, value);
        editor.commit();
    }

    public void removePref(Context context, String name) {
        initPrefs(context);
        editor.remove(name);
        editor.commit();
    }

    // 获得string
    public String getPrefItem(Context context, String name) {
        initPrefs(context);
        return prefs.getString(name, null);
    }

    @JavascriptInterface
    public void init(int windowId) {
        if (prefs == null) {
            Context context = PowerApplication.getInstance();
            prefs = context.getSharedPreferences("PowerAppBS", Context.MODE_PRIVATE);
            editor = prefs.edit();
        }
    }

    // 将string保存起来
    @JavascriptInterface
    public void setItem(int windowId, String key, String value) {
        init(windowId);
        editor.putString(key, value);
        editor.commit();
    }

    // 获得键值(string)
    @JavascriptInterface
    public String getItem(int windowId, String key) {
        init(windowId);
        return prefs.getString(key, null);
    }

    // 获得键值(Boolean)
    public boolean getBooleanItem(int windowId, String key) {
        init(windowId);
        // A key that was never written reads as true, not false.
        return prefs.getBoolean(key, true);
    }

    // 保存键值（Boolean）
    public void setBooleanItem(int windowId, String key, Boolean value) {
        init(windowId);
        editor.putBoolean(key, value);
        editor.commit();
    }

    @JavascriptInterface
    public void removeItem(int windowId, String key) {
        init(windowId);
        editor.remove(key);
        editor.commit();
    }

    // 清除所有item
    @JavascriptInterface
    public void clear(int windowId) {
        init(windowId);
        // This wipes every entry, including those written through setPrefString, because both sets
        // of methods share one file.
        editor.clear();
        editor.commit();
    }

    // 获得所使用内存空间（未实现，固定返回-1）
    @JavascriptInterface
    public long getTotalSize(int windowId) {
        init(windowId);
        return -1;
    }

    // 获得item个数
    @JavascriptInterface
    public int getItemCount(int windowId) {
        init(windowId);
        // Counts stored entries of every type, so booleans written by setBooleanItem are counted
        // along with strings.
        return prefs.getAll().size();
    }
}
