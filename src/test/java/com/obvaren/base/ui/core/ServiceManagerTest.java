/*
 * Tests ServiceManager's lookups and its parsing of service declarations. withXml builds a Context
 * whose Resources return, for any getXml call, a parser that reads a given string. That lets init
 * be fed arbitrary declarations, and the second test checks which entries become services and
 * which lookups share an instance.
 */
package com.obvaren.base.ui.core;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Xml;

import com.obvaren.base.PowerApplication;
import com.obvaren.base.ui.service.PowerStorage;

import core.bridge.app.api.ServiceLocator;

import java.io.StringReader;
import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class ServiceManagerTest {

    /** A context whose every XML resource is the given text. */
    static Context withXml(String xml) throws Exception {
        XmlPullParser p = Xml.newPullParser();
        p.setInput(new StringReader(xml));
        // A dynamic proxy passes the plain pull parser off as an XmlResourceParser and forwards
        // calls to it. close is declared only on XmlResourceParser, so forwarding it to the plain
        // parser would fail; it returns null instead.
        XmlResourceParser parser = (XmlResourceParser) Proxy.newProxyInstance(
                ServiceManagerTest.class.getClassLoader(), new Class<?>[]{XmlResourceParser.class},
                (o, m, args) -> m.getName().equals("close") ? null : m.invoke(p, args));
        Context app = RuntimeEnvironment.getApplication();
        // Built from the application's real assets, metrics and configuration, differing only in
        // getXml, which ignores the id it is given.
        Resources res = new Resources(app.getAssets(), app.getResources().getDisplayMetrics(),
                app.getResources().getConfiguration()) {
            @Override public XmlResourceParser getXml(int id) { return parser; }
        };
        // Only getResources is replaced; every other call goes to the application.
        return new ContextWrapper(app) {
            @Override public Resources getResources() { return res; }
        };
    }

    @Test
    public void missingServiceIdFindsNothing() {
        assertNull(PowerApplication.getInstance().getServiceManager().getService("pexNope"));
        // Both the app's manager and the static ServiceLocator return null for an unknown id
        // instead of throwing.
        assertNull(ServiceLocator.getService("pexNope"));
    }

    @Test
    public void entriesWithoutIdOrClassnameAreSkipped() throws Exception {
        String cls = PowerStorage.class.getName();
        ServiceManager sm = new ServiceManager();
        // The resource id 0 is ignored by the fake getXml.
        sm.init(0, withXml("<services>"
                + "<service classname=\"" + cls + "\" jscall=\"1\"/>"
                + "<service id=\"noClass\" jscall=\"1\"/>"
                + "<service id=\"badClass\" classname=\"x.Nope\" jscall=\"1\"/>"
                + "<service id=\"one\" classname=\"" + cls + "\" jscall=\"1\"/>"
                + "<service id=\"many\" classname=\"" + cls + "\" singleton=\"0\"/>"
                + "</services>"));
        // The entry without an id is not stored under an empty key.
        assertFalse(sm.mMapServiceBean.containsKey(""));
        assertNull(sm.getService("noClass"));
        // A classname that cannot be loaded gives no service, and parsing still goes on to the
        // later entries.
        assertNull(sm.getService("badClass"));
        assertTrue(sm.getService("one") instanceof PowerStorage);
        // An entry without a singleton attribute is shared, so two lookups return the same object.
        assertSame(sm.getService("one"), sm.getService("one"));
        // singleton="0" makes each lookup create a new instance.
        assertNotSame(sm.getService("many"), sm.getService("many"));
    }
}
