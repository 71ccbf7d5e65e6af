/*
 * Receiver for ACTION_TIME_TICK, which the system sends every minute to the two services that
 * register it. On each tick it checks whether PushService is among the running services and starts
 * it through its action if not.
 */
package com.obvaren.base.ui.sysservice;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TimeBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
            //判断服务是否存在

            boolean isServiceRunning = false;
            ActivityManager manager = (ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo service : manager
                    .getRunningServices(Integer.MAX_VALUE)) {
                // Services are matched by full class name, so only PushService counts;
                // PushServiceKeeper running does not.
                if (PushService.class.getName().equals(service.service
                        .getClassName())) {
                    isServiceRunning = true;
                    break;
                }
            }


            if (isServiceRunning==false) {
                // Uses the same package-scoped action that PushService.onDestroy uses to restart
                // itself.
                Intent rintent = new Intent();
                rintent.setAction(context.getPackageName() + ".PushService");
                rintent.setPackage(context.getPackageName());
                context.startService(rintent);
            }
        }
    }
}
