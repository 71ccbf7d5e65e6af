package core.bridge.app.api;

import com.obvaren.base.PowerApplication;
import com.platform.app.core.service.BaseService;

/**
 * Finds a service by its id in the services XML.
 */
public class ServiceLocator {

    public static BaseService getService(String id) {
        return PowerApplication.getInstance().getServiceManager().getService(id);
    }
}
