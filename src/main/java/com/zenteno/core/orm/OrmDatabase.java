/*
 * Extends the reflection-based Database with calls that work on raw table names, raw SQL and
 * untyped result rows, all through the same shared helper. findFirst and deleteWhere only forward
 * to queryOne and delete.
 */
package com.zenteno.core.orm;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 在实体操作之外还可以直接按表名操作、执行SQL
 */
public class OrmDatabase extends Database {

    OrmDatabase(SQLiteOpenHelper helper) {
        super(helper);
    }

    public void execSQL(String[] sqls) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Statements run one by one with no surrounding transaction, so if one throws, the ones
        // before it stay applied.
        for (String sql : sqls) {
            db.execSQL(sql);
        }
    }

    public <T> T findFirst(Class<T> cls, String where, String... args) {
        return queryOne(cls, where, args);
    }

    public int deleteWhere(Class<?> cls, String where, String... args) {
        return delete(cls, where, args);
    }

    /**
     * This overload takes a table name; the inherited delete takes an entity class and derives the
     * name from it.
     */
    public int delete(String table, String where, String[] args) {
        return helper.getWritableDatabase().delete(table, where, args);
    }

    public long insert(String table, ContentValues values) {
        // Returns the new rowid, or -1 if the insert fails.
        return helper.getWritableDatabase().insert(table, null, values);
    }

    /**
     * 每行一个map：列名 -> 值（Long、Double、String、byte[]或null）
     */
    public List<Map<String, Object>> queryMaps(String sql, String... args) {
        List<Map<String, Object>> rows = new ArrayList<>();
        Cursor cursor = helper.getReadableDatabase().rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                Map<String, Object> row = new HashMap<>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    Object value;
                    // The type comes from each cell's stored value, not from the column
                    // declaration, so one column can yield a Long in one row and a String in
                    // another; a NULL cell reaches default and maps to null.
                    switch (cursor.getType(i)) {
                        case Cursor.FIELD_TYPE_INTEGER:
                            value = cursor.getLong(i);
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            value = cursor.getDouble(i);
                            break;
                        case Cursor.FIELD_TYPE_STRING:
                            value = cursor.getString(i);
                            break;
                        case Cursor.FIELD_TYPE_BLOB:
                            value = cursor.getBlob(i);
                            break;
                        default:
                            value = null;
                    }
                    // When a result has columns with the same name, as in a join, the map keeps
                    // only the last value.
                    row.put(cursor.getColumnName(i), value);
                }
                rows.add(row);
            }
        } finally {
            cursor.close();
        }
        // An empty result gives an empty list, never null.
        return rows;
    }
}
