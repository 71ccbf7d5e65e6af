/*
 * Service that hosts a single PushServiceProc for push delivery. START_STICKY asks the system to
 * recreate the service after it is killed. onDestroy also restarts the service through its action
 * intent, so it tends to come back.
 */
package com.obvaren.base.ui.sysservice;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import common.mobile.base.core.tcp.TcpClient;

import com.obvaren.base.PowerApplication;

public class PushService extends Service {
    public PushServiceProc mPushServiceProc = null;
    public TimeBroadcastReceiver mTimeReceiver = new TimeBroadcastReceiver();
    public PushService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // RService must be filled before PushServiceProc.start looks up ids by name, and onCreate
        // runs before onStartCommand. The time-tick receiver is registered in code because
        // ACTION_TIME_TICK cannot be received through the manifest.
        PowerApplication.getInstance().getRService().init(getPackageName());

        //时间
        registerReceiver(mTimeReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mTimeReceiver);
        // The next instance's PushServiceProc adds its own listener.
        if (mPushServiceProc != null) TcpClient.getInstance().removeListener(mPushServiceProc);
        // Restarts the service through the action <package>.PushService, the same action
        // TimeBroadcastReceiver uses.
        Intent rintent = new Intent();
        rintent.setAction(getPackageName() + ".PushService");
        rintent.setPackage(getPackageName());
        startService(rintent);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on every startService call. This guard keeps it to one worker thread
        // and one TCP connect per service instance.
        if(mPushServiceProc==null) {
            mPushServiceProc = new PushServiceProc(this);
            mPushServiceProc.start();
        }


        return START_STICKY;
    }
}
