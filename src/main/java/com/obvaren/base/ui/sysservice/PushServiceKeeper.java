/*
 * Service with the same lifecycle as PushService but no worker. It initialises RService and keeps
 * the time-tick receiver registered while it is alive. When destroyed, it starts the PushService
 * action, not itself. onStartCommand only asks to be restarted when killed.
 */
package com.obvaren.base.ui.sysservice;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.obvaren.base.PowerApplication;

public class PushServiceKeeper extends Service {
    public PushServiceProc mPushServiceProc = null;
    public TimeBroadcastReceiver mTimeReceiver = new TimeBroadcastReceiver();
    public PushServiceKeeper() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        PowerApplication.getInstance().getRService().init(getPackageName());

        //时间
        registerReceiver(mTimeReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mTimeReceiver);
        Intent rintent = new Intent();
        rintent.setAction(getPackageName() + ".PushService");
        rintent.setPackage(getPackageName());
        // The intent carries the package name and the .PushService action, so it targets this
        // app's push service.
        startService(rintent);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }
}
