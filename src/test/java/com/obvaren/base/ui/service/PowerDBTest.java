/*
 * Checks the pexDB service under Robolectric. Each test starts a WindowActivity and uses its
 * windowIndex as sid for open, execSQL and execQuery against a database file in a temporary
 * folder. execSQL answers a JSON object with retCode and msg, and execQuery answers a JSON array
 * of rows. The tests pin down these answers before open, after a repeated open and when SQL fails.
 */
package com.obvaren.base.ui.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
public class PowerDBTest {
    /**
     * JUnit creates a fresh folder for each test and deletes it afterwards, so page.db never
     * carries over into the next test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private PowerDB db;
    private int sid;
    private String path;

    @Before
    public void setUp() {
        sid = Robolectric.buildActivity(WindowActivity.class).setup().get().windowIndex;
        db = (PowerDB) PowerApplication.getInstance().getServiceManager().getService("pexDB");
        path = new File(tmp.getRoot(), "page.db").getPath();
    }

    @Test
    public void openRunsThePagesSqlAndQueriesRowsAsJson() {
        db.open(sid, path);
        assertEquals("{\"retCode\":\"0\",\"msg\":\"\"}", db.execSQL(sid, "create table t(id integer, name text, score real)"));
        db.execSQL(sid, "insert into t values(1, '张三', 1.5)");
        // Each row becomes an object keyed by column name and keeps the stored types: integer 1,
        // the text value and real 1.5.
        assertEquals("[{\"id\":1,\"name\":\"张三\",\"score\":1.5}]", db.execQuery(sid, "select * from t"));
        assertTrue(new File(path).exists());
    }

    @Test
    public void beforeOpenAndOnBadSqlTheAnswerIsRetCodeOne() {
        assertEquals("", db.execQuery(sid, "select 1"));
        assertTrue(db.execSQL(sid, "create table t(a)").startsWith("{\"retCode\":\"1\",\"msg\":\"尚未执行open"));
        db.open(sid, path);
        db.open(sid, new File(tmp.getRoot(), "other.db").getPath()); // ignored: the first database stays
        db.execSQL(sid, "create table t(a)");
        // The second create of table t fails in SQLite, so the answer switches to retCode 1, with
        // the exception text following the fixed message prefix.
        assertTrue(db.execSQL(sid, "create table t(a)").startsWith("{\"retCode\":\"1\",\"msg\":\"执行发生异常："));
        assertEquals("[]", db.execQuery(sid, "select * from t"));
    }
}
