/*
 * Gson fills this message record from the pushed JSON in PushServiceProc.onGetServerCmd and from
 * each entry of NotifyRet.msglist during polling. notifyMsg then uses it to show a notification.
 */
package com.obvaren.base.ui.sysservice;

//推送的消息
public class NotifyBean {

    public String msgtitle;
    public String msg;
    public String msgparam;

    /**
     * This is kept as a string, but PushServiceProc parses it with Integer.parseInt and uses it as
     * the notification id. It must hold a decimal int.
     */
    public String notifytype;
    public String typename; //类型名称
    /**
     * When jsq is greater than 1, pullNotify shows a summary built from jsq and typename in place
     * of msg.
     */
    public long jsq;  //消息积数

    public String getMsgtitle() {
        return msgtitle;
    }

    public String getMsg() {
        return msg;
    }

    public String getMsgparam() {
        // This is the only getter that replaces null: a missing msgparam comes back as "".
        if(this.msgparam==null){
            return "";
        }
        return msgparam;
    }

    public String getNotifytype() {
        return notifytype;
    }

    public String getTypename() {
        return typename;
    }

    public long getJsq() {
        return jsq;
    }

    public void setMsgtitle(String msgtitle) {
        this.msgtitle = msgtitle;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setMsgparam(String msgparam) {
        this.msgparam = msgparam;
    }

    public void setNotifytype(String notifytype) {
        this.notifytype = notifytype;
    }

    public void setTypename(String typename) {
        this.typename = typename;
    }

    public void setJsq(long jsq) {
        this.jsq = jsq;
    }
}
