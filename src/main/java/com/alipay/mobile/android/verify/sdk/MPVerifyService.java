/*
 * Initializes the verify SDK only when a STARTUP broadcast arrives. setup registers a receiver for
 * that action, and markUserAgreedPrivacyPolicy sends the action to this package, which makes the
 * receiver call ServiceFactory.init.
 */
package com.alipay.mobile.android.verify.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

import com.alipay.mobile.common.logging.api.LoggerFactory;

public class MPVerifyService {
  public static class StartupReceiver extends BroadcastReceiver {
    public StartupReceiver() {
      super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      // Any other action reaching this receiver is ignored.
      if("com.alipay.mobile.android.verify.faceverify.STARTUP".equals(intent.getAction())) {
        ServiceFactory.init(context);
      }
    }
  }


  public static void markUserAgreedPrivacyPolicy(Context context) {
    Intent intent = new Intent("com.alipay.mobile.android.verify.faceverify.STARTUP");
    // Setting the package limits delivery of the broadcast to receivers in this app.
    intent.setPackage(context.getPackageName());
    context.sendBroadcast(intent);
  }
 
  public static void setup(Context context) {
    LoggerFactory.initQuinoxless(context);

    IntentFilter filter = new IntentFilter();
    filter.addAction("com.alipay.mobile.android.verify.faceverify.STARTUP");
    // RECEIVER_NOT_EXPORTED lets this receiver get broadcasts from this app only.
    ContextCompat.registerReceiver(context, new StartupReceiver(), filter, ContextCompat.RECEIVER_NOT_EXPORTED);
  }

}
