/*
 * Data part of a successful poll response. pullNotify multiplies delay by 1000 to get the
 * milliseconds to sleep before the next poll, and msglist may be null.
 */
package com.obvaren.base.ui.sysservice;

import java.util.List;

public class NotifyRet {

    public long delay;
    public List<NotifyBean> msglist;

    public long getDelay() {
        return delay;
    }


    public List<NotifyBean> getMsglist() {
        return msglist;
    }


    public void setDelay(long delay) {
        this.delay = delay;
    }

    public void setMsglist(List<NotifyBean> msglist) {
        this.msglist = msglist;
    }
}
