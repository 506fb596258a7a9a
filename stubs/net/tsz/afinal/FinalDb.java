// Stand-in for the afinal library's FinalDb: a small object store over SQLite. Each class's table is made on first
// use; save/update bind the object's values as parameters; the where clauses are the caller's own SQL.
package net.tsz.afinal;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import net.tsz.afinal.db.sqlite.SqlBuilder;
import net.tsz.afinal.db.sqlite.SqlInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FinalDb {
    private static final String TAG = "FinalDb";
    private static final Map<String, FinalDb> instances = new HashMap<>();
    private final SQLiteDatabase db;
    private final boolean debug;
    private final Set<Class<?>> checkedTables = new HashSet<>();

    public interface DbUpdateListener {
        void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
    }

    private FinalDb(Context context, String dbName, boolean debug, int version, final DbUpdateListener listener) {
        this.debug = debug;
        this.db = new SQLiteOpenHelper(context, dbName, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // With no listener, this stub keeps the old tables on upgrade, whereas afinal
                // drops every table.
                if (listener != null) {
                    listener.onUpgrade(db, oldVersion, newVersion);
                }
            }
        }.getWritableDatabase();
    }

    public static synchronized FinalDb create(Context context, String dbName, boolean debug, int version,
            DbUpdateListener listener) {
        FinalDb finalDb = instances.get(dbName);
        if (finalDb == null) {
            finalDb = new FinalDb(context.getApplicationContext(), dbName, debug, version, listener);
            instances.put(dbName, finalDb);
        }
        return finalDb;
    }

    public void save(Object entity) {
        checkTable(entity.getClass());
        db.insertOrThrow(SqlBuilder.tableName(entity.getClass()), null, SqlBuilder.contentValues(entity));
    }

    public void update(Object entity) {
        Field id = SqlBuilder.idField(entity.getClass());
        try {
            execUpdate(entity, "\"" + SqlBuilder.column(id) + "\" = ?", id.get(entity));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public void update(Object entity, String where) {
        execUpdate(entity, where);
    }

    private void execUpdate(Object entity, String where, Object... whereArgs) {
        checkTable(entity.getClass());
        SqlInfo info = SqlBuilder.getUpdateSqlAsSqlInfo(entity, where);
        Object[] args = new Object[info.getBindArgs().length + whereArgs.length];
        System.arraycopy(info.getBindArgs(), 0, args, 0, info.getBindArgs().length);
        System.arraycopy(whereArgs, 0, args, info.getBindArgs().length, whereArgs.length);
        debug(info.getSql());
        db.execSQL(info.getSql(), args);
    }

    public void deleteByWhere(Class<?> clazz, String where) {
        checkTable(clazz);
        db.delete(SqlBuilder.tableName(clazz), where, null);
    }

    public <T> List<T> findAllByWhere(Class<T> clazz, String where) {
        return query(clazz, where);
    }

    public <T> T findById(Object id, Class<T> clazz) {
        List<T> found = query(clazz, "\"" + SqlBuilder.column(SqlBuilder.idField(clazz)) + "\" = ?",
                String.valueOf(id));
        return found.isEmpty() ? null : found.get(0);
    }

    private <T> ArrayList<T> query(Class<T> clazz, String where, String... args) {
        checkTable(clazz);
        debug("SELECT * FROM " + SqlBuilder.tableName(clazz) + " WHERE " + where);
        ArrayList<T> list = new ArrayList<>();
        Cursor cursor = db.query(SqlBuilder.tableName(clazz), null, where, args, null, null, null);
        try {
            while (cursor.moveToNext()) {
                list.add(SqlBuilder.fromCursor(cursor, clazz));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private synchronized void checkTable(Class<?> clazz) {
        if (checkedTables.add(clazz)) {
            db.execSQL(SqlBuilder.getCreatTableSQL(clazz));
        }
    }

    private void debug(String sql) {
        if (debug) {
            Log.d(TAG, sql);
        }
    }
}
