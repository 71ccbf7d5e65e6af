/*
 * Broadcast receiver whose onReceive is empty, so it ignores every broadcast and starts no
 * service.
 */
package com.obvaren.base.ui.sysservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

//开机启动接收器
public class BootBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        //没有自动启动服务

    }
}
