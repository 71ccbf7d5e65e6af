/*
 * Checks the per-window key/value store that the root window's WebView exposes under "pexStorage":
 * items written under window id 1 are read back, counted, removed one at a time and then cleared,
 * after which the count is 0 and reads give null.
 */
package com.obvaren.base.ui.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.obvaren.base.ui.activity.WindowActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PowerStorageTest {

    @Test
    public void setGetRemoveClearAndCount() {
        WindowActivity root = Robolectric.buildActivity(WindowActivity.class).setup().get();
        // The store is taken from the WebView's registered JavaScript interfaces, so the test
        // calls the same object the page would.
        PowerStorage storage = (PowerStorage) shadowOf(root.webView).getJavascriptInterface("pexStorage");
        storage.setItem(1, "a", "1");
        storage.setItem(1, "b", "2");
        assertEquals("1", storage.getItem(1, "a"));
        assertEquals(2, storage.getItemCount(1));
        storage.removeItem(1, "a");
        assertNull(storage.getItem(1, "a"));
        assertEquals(1, storage.getItemCount(1));
        storage.clear(1);
        assertEquals(0, storage.getItemCount(1));
        assertNull(storage.getItem(1, "b"));
    }
}
