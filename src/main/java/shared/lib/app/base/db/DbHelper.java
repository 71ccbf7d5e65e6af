package shared.lib.app.base.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A SQLite database file at the page's path; PowerDB runs the page's SQL on it.
 */
public class DbHelper {
    private final SQLiteDatabase db;

    // An absolute path is used as it is; a bare name lands in the app's databases folder.
    public DbHelper(Context context, String fullPath) {
        db = context.openOrCreateDatabase(fullPath, Context.MODE_PRIVATE, null);
    }

    // One map per row, column name to value, in column order.
    public List<Map> query(String sql) {
        List<Map> rows = new ArrayList<>();
        Cursor c = db.rawQuery(sql, null);
        try {
            while (c.moveToNext()) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    switch (c.getType(i)) {
                        case Cursor.FIELD_TYPE_INTEGER: row.put(c.getColumnName(i), c.getLong(i)); break;
                        case Cursor.FIELD_TYPE_FLOAT: row.put(c.getColumnName(i), c.getDouble(i)); break;
                        case Cursor.FIELD_TYPE_BLOB: row.put(c.getColumnName(i), c.getBlob(i)); break;
                        default: row.put(c.getColumnName(i), c.getString(i));
                    }
                }
                rows.add(row);
            }
        } finally {
            c.close();
        }
        return rows;
    }

    public void execSQL(String sql) {
        db.execSQL(sql);
    }
}
