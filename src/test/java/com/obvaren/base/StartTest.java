package com.obvaren.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obvaren.base.ui.activity.WindowActivity;

import common.mobile.base.core.activity.EntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void entryOpensTheRootWindow() {
        EntryActivity entry = Robolectric.buildActivity(EntryActivity.class).create().get();
        Intent next = shadowOf(entry).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(WindowActivity.class.getName(), next.getComponent().getClassName());
    }
}
