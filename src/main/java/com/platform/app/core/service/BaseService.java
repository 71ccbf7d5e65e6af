package com.platform.app.core.service;

import androidx.appcompat.app.AppCompatActivity;

import com.obvaren.base.PowerApplication;

/**
 * Base of the services that ServiceManager creates and binds to each WebView under their id.
 * A page's call names its window by the sid that ServiceManager gave its WebView.
 */
public class BaseService {

    public AppCompatActivity getActivity(int sid) {
        return PowerApplication.getInstance().getServiceManager().getActivity(sid);
    }
}
