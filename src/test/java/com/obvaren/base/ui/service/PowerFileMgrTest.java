/*
 * Exercises the pexFileMgr service with paths under a temporary folder, passing the started
 * window's windowIndex as sid. Text is written, overwritten, appended, read and removed; Base64
 * content is written and read back; missing files are shown to read as empty. shellOpen is checked
 * through the view intent that Robolectric records on the activity.
 */
package com.obvaren.base.ui.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Base64;

import com.obvaren.base.PowerApplication;
import com.obvaren.base.ui.activity.WindowActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PowerFileMgrTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private WindowActivity activity;
    private PowerFileMgr files;
    private int sid;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(WindowActivity.class).setup().get();
        sid = activity.windowIndex;
        files = (PowerFileMgr) PowerApplication.getInstance().getServiceManager().getService("pexFileMgr");
    }

    @Test
    public void writeAppendReadAndRemoveAFileInNewFolders() {
        String path = new File(tmp.getRoot(), "a/b/note.txt").getPath();
        files.writeFile(sid, path, "old text");
        // The second write replaces the first instead of appending to it. Folders a/b did not
        // exist before the first write, so writeFile has to create missing parent folders.
        files.writeFile(sid, path, "你好");
        files.appendFile(sid, path, ", world");
        assertTrue(files.isFileExistByPath(sid, path));
        assertEquals("你好, world", files.readFile(sid, path));
        files.removeFile(sid, path);
        assertFalse(files.isFileExistByPath(sid, path));
    }

    @Test
    public void writeAndReadBase64() {
        String path = new File(tmp.getRoot(), "c/bytes.bin").getPath();
        byte[] bytes = {0, 1, (byte) 0xff, 42};
        files.writeBase64File(sid, path, Base64.encodeToString(bytes, Base64.NO_WRAP));
        // The four bytes 00 01 FF 2A encode to AAH/Kg==. The read answer ends with a newline that
        // the NO_WRAP input lacked.
        assertEquals("AAH/Kg==\n", files.readBase64File(sid, path));
    }

    @Test
    public void missingFilesReadAsEmpty() {
        String path = new File(tmp.getRoot(), "none.txt").getPath();
        assertEquals("", files.readFile(sid, path));
        assertEquals("", files.readBase64File(sid, path));
    }

    @Test
    public void shellOpenHandsTheFileToTheAppForItsType() throws Exception {
        // The extension is upper case and still maps to application/pdf, so the type lookup does
        // not depend on case.
        File pdf = tmp.newFile("doc.PDF");
        files.shellOpen(sid, pdf.getPath());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/pdf", intent.getType());
        // The file is handed over as a content URI carrying a read grant, not as a plain file
        // path.
        assertEquals("content", intent.getData().getScheme());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
