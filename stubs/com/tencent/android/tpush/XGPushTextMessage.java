// Stand-in for a result class of Tencent's XG push SDK (outside SDK, not on Maven Central).
// MessageReceiver only receives it; no member of it is called.
package com.tencent.android.tpush;

public class XGPushTextMessage {
}
