/*
 * Maps names such as "R.string.app_code" to resource ids, built by reflection over the nested
 * classes of the app's generated R class. Code can then find ids from strings. init must run
 * before getRID. A name that has not been loaded returns null, and a repeated init adds to or
 * overwrites the map without clearing it.
 */
package com.obvaren.base.ui.sysservice;

import com.platform.app.core.util.LogUtil;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

//资源处理类
public class RService {
    public Map<String, Integer> mMapID = new HashMap<String,Integer>();
    public String mSpackage = "";

    public RService() {
    }

    public Integer getRID(String sType){
        return mMapID.get(sType);
    }


    //重新初始化
    public void init(String packageId) {
        mSpackage = packageId;

        try {
            // The package name must be the package of the generated R class. Otherwise
            // ClassNotFoundException is logged and the map stays as it was.
            Class rClass = Class.forName(mSpackage + ".R");
            Class[] resourceTypes = rClass.getClasses();
            for (Class resourceType : resourceTypes) {
                Field[] fields = resourceType.getDeclaredFields();
                for (Field field : fields) {
                    int id;
                    try {
                        id = field.getInt(rClass);
                        // The nested class name "pkg.R$string" is cut after '$' to "string", so
                        // field app_code is stored as "R.string.app_code". getInt on a static
                        // field ignores its argument. Array fields, such as styleable ones, throw
                        // in getInt and are skipped by the empty catch.
                        mMapID.put("R." + resourceType.getName().substring(resourceType.getName().indexOf("$")+1) + "." + field.getName(), id);
                    } catch (Exception xe) {
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            LogUtil.printException(e);
        } catch (IllegalArgumentException e) {
            LogUtil.printException(e);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
