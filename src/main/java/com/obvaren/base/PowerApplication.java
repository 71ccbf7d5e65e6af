package com.obvaren.base;

import android.app.Application;
import android.os.StrictMode;

import com.obvaren.base.ui.core.ServiceManager;
import com.obvaren.base.ui.sysservice.RService;

import core.shell.app.AppConfig;

/**
 * The shell's application: it maps resource names to ids and loads the services XML.
 */
public class PowerApplication extends Application {
    private static PowerApplication instance;
    private final RService rService = new RService();
    private final ServiceManager serviceManager = new ServiceManager();

    public static PowerApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The services hand file:// URIs to other apps (camera, crop, video player): allowed again under targetSdk 24+.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        AppConfig.init(this);
        rService.init(getPackageName());
        serviceManager.init(R.xml.services, this);
    }

    public RService getRService() {
        return rService;
    }

    public ServiceManager getServiceManager() {
        return serviceManager;
    }
}
