// Stand-in for the real-person (face) verification SDK's service (outside SDK).
package com.alipay.mobile.android.verify.sdk.interfaces;

import java.util.Map;

public interface IService {

    void startService(Map<String, String> params, boolean flag, ICallback callback);
}
