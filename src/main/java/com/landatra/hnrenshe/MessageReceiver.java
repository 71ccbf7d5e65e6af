/*
 * A receiver for the push SDK's events: registration and unregistration, setting and deleting
 * tags, notification clicks and displays, and text messages. Every override has an empty body, so
 * each event is delivered here and has no effect.
 */
package com.landatra.hnrenshe;

import android.content.Context;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

public class MessageReceiver extends XGPushBaseReceiver {
    /**
     * errorCode reports the registration outcome and is not read.
     */
    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult xgPushRegisterResult) {

    }

    @Override
    public void onUnregisterResult(Context context, int errorCode) {

    }

    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {

    }

    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {

    }

    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult xgPushClickedResult) {

    }

    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult xgPushShowedResult) {

    }

    /**
     * Any text message payload that arrives here is ignored.
     */
    @Override
    public void onTextMessage(Context context, XGPushTextMessage xgPushTextMessage) {

    }
}
