/*
 * Returns the page load path: on the first call, or while it is empty, path is filled from the
 * index string of window 1's activity and then cached.
 */
package com.landatra.hnrenshe.face;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.platform.app.core.service.BaseService;

import com.landatra.hnrenshe.R;

public class PowerPath extends BaseService {
    public String path = null;

    @JavascriptInterface
    public String getWebViewLoadPath() {
        if (TextUtils.isEmpty(path)) {
            path = getActivity(1).getString(R.string.index);
        }
        return path;
    }

}
