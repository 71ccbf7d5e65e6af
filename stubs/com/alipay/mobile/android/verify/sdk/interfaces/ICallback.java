// Stand-in for the real-person (face) verification SDK's result callback (outside SDK).
package com.alipay.mobile.android.verify.sdk.interfaces;

import java.util.Map;

public interface ICallback {

    void onResponse(Map<String, String> response);
}
