/*
 * Gives page script one SQLite-style database through DbHelper. open creates the helper once, and
 * later calls do nothing even with another path. execQuery returns rows as JSON, and execSQL
 * returns an AJAX_RET status as JSON.
 */
package com.obvaren.base.ui.service;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import shared.lib.app.base.db.DbHelper;
import com.platform.app.core.service.BaseService;

import com.google.gson.Gson;
import com.obvaren.base.ui.sysservice.AJAX_RET;

import java.util.List;
import java.util.Map;

/**
 * 提供客户端的数据库处理能力
 */
public class PowerDB extends BaseService {

    public DbHelper database = null;

    /**
     * Returns "" before open; otherwise it returns the list of row maps serialized as a JSON
     * array.
     */
    @JavascriptInterface
    public String execQuery(int sid, String sql) {
        DbHelper db = database;
        if (db == null) {
            return "";
        } else {
            List<Map> list = db.query(sql);
            Gson gson = new Gson();
            return gson.toJson(list);
        }
    }

    @JavascriptInterface
    public String execSQL(int sid, String sql) {
        // Errors are reported as retCode "1" with a message in the returned JSON, not by throwing
        // to the page.
        AJAX_RET oRet = new AJAX_RET();
        DbHelper db = database;
        if (null == db) {
            oRet.setRetCode("1");
            oRet.setMsg("尚未执行open，无法执行sql");
        } else {
            try {
                db.execSQL(sql);

            } catch (Exception e) {
                oRet.setRetCode("1");
                oRet.setMsg("执行发生异常：" + e.getMessage());
            }
        }

        return oRet.toJson();
    }

    @JavascriptInterface
    public void open(int sid, String dbFullPath) {
        // Only the first path given is ever opened; the sid is used only to get a context.
        if (database != null)
            return;
        Activity activity = getActivity(sid);
        database = new DbHelper(activity.getBaseContext(), dbFullPath);
    }
}
