/*
 * Worker created by PushService that shows notifications from two sources: JSON messages pushed
 * over the shared TcpClient and a list pulled from an HTTP URL by a background thread. As a
 * TcpEventListener, it sends two packs on each "online" event and turns each "data" event into a
 * notification. Its thread polls in an endless loop and sleeps for a delay the server supplies.
 * Both paths end in notifyMsg, which opens either an http(s) link or EntryActivity. start must run
 * only once, after RService.init, because config strings and resource ids are looked up by name.
 */
package com.obvaren.base.ui.sysservice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import common.mobile.base.core.activity.EntryActivity;
import common.mobile.base.core.http.HttpRequestInfo;
import common.mobile.base.core.tcp.TcpClient;
import common.mobile.base.core.tcp.TcpEventListener;
import com.platform.app.core.util.LogUtil;

import com.google.gson.Gson;
import com.obvaren.base.PowerApplication;
import com.obvaren.base.ui.net.TcpPack;
import com.obvaren.base.ui.service.PowerWidgetOne;
import com.obvaren.base.ui.service.utils.NetClient;

import java.util.Date;
import java.util.Map;

public class PushServiceProc implements Runnable, TcpEventListener {
    public PushService mPushService = null;
    public Thread mThread = null;
    /**
     * start sets this from the widget's device id. Together with appCode it forms the login
     * userCode.
     */
    public String imei = "";
    public String appCode = "";

    public PushServiceProc(PushService ps){
        mPushService = ps;
    }


    public void start() {
        // R.string.app_code must be in the RService map. An absent name gives null, which throws
        // when unboxed to an int.
        appCode = mPushService.getString(PowerApplication.getInstance().getRService().getRID("R.string.app_code"));

        PowerWidgetOne widgetOne = (PowerWidgetOne)PowerApplication.getInstance().getServiceManager().getService("pexWidgetOne");

        imei = widgetOne.loadOrCreateDeviceId(mPushService);


        // The listener is added before connect, and PushService.onDestroy removes it. A push_port
        // value that is not numeric makes Integer.parseInt throw out of start.
        TcpClient.getInstance().addListener(this);
            //连接推送服务器
            TcpClient.connect(
                    mPushService.getString(PowerApplication.getInstance().getRService().getRID("R.string.push_ip")),
                    Integer.parseInt(mPushService.getString(PowerApplication.getInstance().getRService().getRID("R.string.push_port"))));
        // run blocks for good in pullNotify, so polling needs its own thread.
        mThread = new Thread(this);
        mThread.start();
    }

    private void onGetServerCmd(String retMsg){
        Gson gson = new Gson();
        NotifyBean notify = gson.fromJson(retMsg, NotifyBean.class);

        // notifytype becomes the notification id. A new message of the same type therefore
        // replaces the one already shown.
        notifyMsg(Integer.parseInt(notify.getNotifytype()), notify.getMsgtitle(), notify.getMsg(), notify.getMsgparam());


    }

    @Override
    public void onTcpEvent(String state, String data) {

        // States other than "online" and "data" are ignored.
        if ("online".equals(state)) {
            // Login runs on every "online" event, so each reconnect logs in again.
            pushLogin();
        } else if ("data".equals(state)) {
            onGetServerCmd(data);
        }
    }

    private void pushLogin() {
        TcpPack pack = new TcpPack();
        pack.setAction("login");
        pack.setMethod("");

        StringBuilder req = new StringBuilder();
        req.append("{");
        // userCode is appCode, a hyphen, then imei; for example, "A1" and "X9" give "A1-X9". The
        // values go into the JSON without escaping, so they must not contain a quote or backslash.
        req.append("\"userCode\":\"").append(appCode).append("-").append(imei).append("\"");
        req.append("}");
        pack.setJsonParam(req.toString());

        TcpClient.getInstance().send(pack);


        // A second pack, with action pushService and method triggerPush, sends appcode and imei as
        // separate fields.
        pack = new TcpPack();
        pack.setAction("pushService");
        pack.setMethod("triggerPush");

        StringBuilder req1 = new StringBuilder();
        req1.append("{");
        req1.append("\"appcode\":\"").append(appCode).append("\"");
        req1.append(",\"imei\":\"").append(imei).append("\"");
        req1.append("}");

        pack.setJsonParam(req1.toString());

        TcpClient.getInstance().send(pack);

    }

    /**
     * Keeps sleeping until the wall-clock deadline, so an interrupt does not shorten the wait. For
     * example, a 30000 ms wait interrupted after 10000 ms sleeps about 20000 ms more. A change to
     * the system clock moves the deadline.
     */
    private void sleep(long millis){
        long finish = new Date().getTime() +  millis;
        long left = millis;
        do {
            try {
                Thread.sleep(left);
            } catch (InterruptedException e) {
                //中断异常
            }
            left = finish - (new Date()).getTime();
        }while (left>0);
    }



    private void pullNotify(){
        HttpRequestInfo http = new HttpRequestInfo();
        http.headerJson = "{\"User-Agent\":\"PowerApp Mobile\",\"X-Requested-With\":\"XMLHttpRequest\",\"Content-Type\":\"application/x-www-form-urlencoded; charset=UTF-8\"}";

        String url       = mPushService.getString(PowerApplication.getInstance().getRService().getRID("R.string.push_url"));
        String code      = mPushService.getString(PowerApplication.getInstance().getRService().getRID("R.string.app_code"));

        // default_sleep is in seconds. It comes from resources and is used until a successful
        // response replaces it.
        long default_sleep = Long.parseLong(mPushService.getString(PowerApplication.getInstance().getRService().getRID("R.string.default_sleep")));

        http.params.put("appcode",code);
        PowerWidgetOne widgetOne = (PowerWidgetOne)PowerApplication.getInstance().getServiceManager().getService("pexWidgetOne");
        String deviceId = widgetOne.loadOrCreateDeviceId(mPushService);
        http.params.put("imei", deviceId);

        NetClient nc = new NetClient();
        Gson gson = new Gson();
        // The loop never exits, so the thread runs for as long as the process does.
        while (true) {
            try {
                try {
                    StringBuffer retMsg = new StringBuffer();
                    // The returned status is ignored. A failed or non-2xx request leaves retMsg
                    // empty.
                    nc.doPost(url, http.getHeaders(), http.params, http.timeout, retMsg);
                    //根据返回值，处理
                    AJAX_RET ret = gson.fromJson(retMsg.toString(), AJAX_RET.class);
                    // Only retCode "1" is handled. Any other code goes straight to the sleep with
                    // the delay unchanged.
                    if ("1".equals(ret.getRetCode())) {

                        NotifyRet notifyRet = gson.fromJson(ret.getData(), NotifyRet.class);
                        // The server's delay replaces the default for every later poll, including
                        // error waits. For example, a delay of 60 sleeps 60000 ms.
                        default_sleep = notifyRet.getDelay();
                        if (notifyRet.getMsglist() != null) {
                            for (NotifyBean n : notifyRet.getMsglist()) {
                                if (n.getJsq() > 1) {
                                    //如果积数大于1，则显示积数
                                    notifyMsg(Integer.parseInt(n.getNotifytype()), n.getMsgtitle(), "您收到了(" + n.getJsq() + ")条" + n.getTypename() + "消息", n.getMsgparam());
                                } else {
                                    notifyMsg(Integer.parseInt(n.getNotifytype()), n.getMsgtitle(), n.getMsg(), n.getMsgparam());
                                }
                            }
                        }
                    }

                    sleep(default_sleep * 1000);
                } catch (RuntimeException e) {
                    //业务运行时异常
                    LogUtil.printException(e);
                    // A RuntimeException, such as bad JSON or a notifytype that is not numeric, is
                    // logged, and the loop waits the same delay and continues. This plain
                    // Thread.sleep can be cut short. Its InterruptedException is caught by the
                    // outer catch, and the next poll starts at once.
                    Thread.sleep(default_sleep*1000);
                }
            } catch (InterruptedException e) {
                //中断异常
                LogUtil.printException(e);
            }
        }
    }

    @Override
    public void run() {
        pullNotify();
    }

    /**
     * nId serves as both the notification id and the PendingIntent request code.
     */
    private void notifyMsg(int nId, String title, String text, String notifyMessageParam) {
        NotificationManager notificationManager = (NotificationManager) mPushService.getSystemService(Context.NOTIFICATION_SERVICE);
        //设置图片,通知标题,发送时间,提示方式等属性
        int icon = PowerApplication.getInstance().getRService().getRID("R.drawable.ic_launcher");
        long when = System.currentTimeMillis(); // 通知产生的时间，会在通知信息里显示，一般是系统获取到的时间
        Notification notification = new Notification();
        notification.icon = icon;
        notification.when = when;
        notification.defaults = Notification.DEFAULT_SOUND;
        // FLAG_AUTO_CANCEL dismisses the notification when it is tapped.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        //判断传递的参数是否为api 指令
        //  格式   {   cmd:BROWSE_WEB ，param:url }
        Intent intent = null;
        if(notifyMessageParam!=null && !"".equals(notifyMessageParam)) {
            try {
                Gson gson = new Gson();
                Map jsonMap = gson.fromJson(notifyMessageParam,Map.class);
                if(jsonMap.containsKey("cmd")){
                    // If cmd is not a string, for example a number, the cast throws and is caught
                    // below. The notification then falls back to EntryActivity.
                    String cmd = (String)jsonMap.get("cmd");
                    if("BROWSE_WEB".equalsIgnoreCase(cmd)){
                        String url = (String)jsonMap.get("param");
                        if(url!=null && !"".equals(url)) {
                            Uri uri = Uri.parse(url);
                            String scheme = uri.getScheme();
                            // Only http and https are allowed. Any other scheme leaves intent
                            // null, and EntryActivity opens.
                            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                                intent = new Intent(Intent.ACTION_VIEW, uri);
                                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            }
                        }
                    }
                }
            } catch (Exception e){
                LogUtil.printException(e);
            }
        }

        //未指定网页时打开应用
        if(intent==null){
            intent = new Intent(mPushService, EntryActivity.class);
        }
        // The raw param is attached to either intent, so EntryActivity also receives it.
        intent.putExtra("POWER_NOTIFY_MESSAGE_PARAM", notifyMessageParam);

        // With FLAG_UPDATE_CURRENT, a PendingIntent with the same request code nId keeps existing
        // but gets this intent's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(mPushService, nId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        RemoteViews view = new RemoteViews(mPushService.getPackageName(), PowerApplication.getInstance().getRService().getRID("R.layout.powerapp_notifybar"));
        view.setTextViewText(PowerApplication.getInstance().getRService().getRID("R.id.textViewTitle"), title);
        view.setTextViewText(PowerApplication.getInstance().getRService().getRID("R.id.textViewInfo"), text);
        notification.contentView = view;
        notification.contentIntent = pendingIntent;
        // 发送通知
        notificationManager.notify(nId, notification);
    }

}
