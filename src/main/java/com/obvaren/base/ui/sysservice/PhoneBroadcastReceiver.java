/*
 * Broadcast receiver with an empty onReceive; it ignores every broadcast delivered to it.
 */
package com.obvaren.base.ui.sysservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PhoneBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
