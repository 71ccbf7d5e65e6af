package com.obvaren.base.ui.sysservice;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

/**
 * The answer of an AJAX-style call: a return code, a message and the data. PowerDB answers the page
 * with it ("1" and a message on failure); PushServiceProc reads the push server's poll reply into it.
 */
public class AJAX_RET {
    public String retCode = "0";
    public String msg = "";
    // As the server sent it (a JSON object such as a NotifyRet), so that it can be read again as a bean.
    public JsonElement data;

    public String getRetCode() {
        return retCode;
    }

    public void setRetCode(String retCode) {
        this.retCode = retCode;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public JsonElement getData() {
        return data;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
