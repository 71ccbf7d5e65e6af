/*
 * Calls each level method of the pexLog service and reads Robolectric's captured log for the
 * JAVASCRIPT tag, checking the order and Android priority of every message. log and info both
 * write at INFO.
 */
package com.obvaren.base.ui.service;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import com.obvaren.base.PowerApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PowerLogTest {

    @Test
    public void pageMessagesGoToTheLogAtTheirLevel() {
        PowerLog log = (PowerLog) PowerApplication.getInstance().getServiceManager().getService("pexLog");
        // Clears any entries already captured, so only these five calls are counted.
        ShadowLog.clear();
        log.log("a");
        log.info("b");
        log.warn("c");
        log.error("d");
        log.debug("e");
        List<String> seen = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JAVASCRIPT")) {
            seen.add(item.type + item.msg);
        }
        assertEquals(List.of(Log.INFO + "a", Log.INFO + "b", Log.WARN + "c", Log.ERROR + "d", Log.DEBUG + "e"), seen);
    }
}
