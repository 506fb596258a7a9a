/*
 * Maps entity objects to SQLite rows by reflection. columns picks the persisted fields and
 * columnName and tableName derive the SQL names; createTableSql, toValues and fromCursor all walk
 * that same field list, so the schema, the writes and the reads stay aligned. The helper field is
 * shared with OrmDatabase, and each call asks it for a readable or writable database. Only String,
 * int, long, boolean, float and double are written and read; other public fields still get an
 * INTEGER column but are left out of the values and never set on read.
 */
package com.zenteno.core.orm;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * 实体对象的增删改查：表名为类名小写，列名为字段名的下划线形式（infoType -> info_type），
 * 支持String、int、long、boolean、float、double字段
 */
public class Database {

    protected SQLiteOpenHelper helper;

    Database(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    public long insert(IDColumn entity) {
        // SQLiteDatabase.insert returns the new rowid, or -1 on failure, and that value is stored
        // on the entity so a later update can find the row.
        long id = helper.getWritableDatabase().insert(tableName(entity.getClass()), null, toValues(entity));
        entity._id = id;
        return id;
    }

    /**
     * 按_id更新
     */
    public int update(IDColumn entity) {
        // The row is found only by _id, so an entity that was never inserted or read back, with
        // _id still 0, matches no row and 0 is returned.
        return helper.getWritableDatabase().update(tableName(entity.getClass()), toValues(entity),
                "_id=?", new String[]{String.valueOf(entity._id)});
    }

    public int delete(Class<?> cls, String where, String... args) {
        return helper.getWritableDatabase().delete(tableName(cls), where, args);
    }

    /**
     * 查询第一条符合条件的记录，没有时返回null
     */
    public <T> T queryOne(Class<T> cls, String where, String... args) {
        // Passing null for columns selects every column, and limit "1" fetches at most one row;
        // the finally closes the cursor even if mapping throws.
        Cursor cursor = helper.getReadableDatabase().query(tableName(cls), null, where, args, null, null, null, "1");
        try {
            return cursor.moveToFirst() ? fromCursor(cls, cursor) : null;
        } finally {
            cursor.close();
        }
    }

    static String tableName(Class<?> cls) {
        // Class UserInfo becomes table "userinfo"; there is no underscore split here, unlike in
        // columnName.
        return cls.getSimpleName().toLowerCase();
    }

    static String columnName(Field field) {
        // A lower-case letter or digit followed by a capital gets an underscore: "infoType" gives
        // "info_type", and "userID" gives "user_id" because only the r-I boundary matches.
        return field.getName().replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase();
    }

    static List<Field> columns(Class<?> cls) {
        List<Field> list = new ArrayList<>();
        // getFields returns public fields, including inherited ones, so IDColumn._id would appear
        // and is filtered out by name; static and transient fields are never persisted.
        for (Field field : cls.getFields()) {
            int modifiers = field.getModifiers();
            if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !"_id".equals(field.getName())) {
                list.add(field);
            }
        }
        return list;
    }

    static String createTableSql(Class<?> cls) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS `").append(tableName(cls))
                .append("` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : columns(cls)) {
            Class<?> type = field.getType();
            // Anything that is not String, float or double gets INTEGER, which covers int, long
            // and boolean, the last stored as 0 or 1.
            String sqlType = type == String.class ? "TEXT"
                    : (type == float.class || type == double.class) ? "REAL" : "INTEGER";
            sql.append(", `").append(columnName(field)).append("` ").append(sqlType);
        }
        return sql.append(")").toString();
    }

    private static ContentValues toValues(Object entity) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(entity.getClass())) {
                String column = columnName(field);
                Class<?> type = field.getType();
                if (type == String.class) {
                    values.put(column, (String) field.get(entity));
                } else if (type == int.class) {
                    values.put(column, field.getInt(entity));
                } else if (type == long.class) {
                    values.put(column, field.getLong(entity));
                } else if (type == boolean.class) {
                    values.put(column, field.getBoolean(entity) ? 1 : 0);
                } else if (type == float.class) {
                    values.put(column, field.getFloat(entity));
                } else if (type == double.class) {
                    values.put(column, field.getDouble(entity));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    private static <T> T fromCursor(Class<T> cls, Cursor cursor) {
        try {
            // newInstance needs an accessible no-argument constructor; a failure is rethrown as
            // IllegalStateException.
            T entity = cls.newInstance();
            if (entity instanceof IDColumn) {
                ((IDColumn) entity)._id = cursor.getLong(cursor.getColumnIndex("_id"));
            }
            for (Field field : columns(cls)) {
                int index = cursor.getColumnIndex(columnName(field));
                // A column missing from the cursor leaves its field at the default value instead
                // of failing the whole read.
                if (index < 0) {
                    continue;
                }
                Class<?> type = field.getType();
                if (type == String.class) {
                    field.set(entity, cursor.getString(index));
                } else if (type == int.class) {
                    field.setInt(entity, cursor.getInt(index));
                } else if (type == long.class) {
                    field.setLong(entity, cursor.getLong(index));
                } else if (type == boolean.class) {
                    // Booleans read back true for any non-zero stored value.
                    field.setBoolean(entity, cursor.getInt(index) != 0);
                } else if (type == float.class) {
                    field.setFloat(entity, cursor.getFloat(index));
                } else if (type == double.class) {
                    field.setDouble(entity, cursor.getDouble(index));
                }
            }
            return entity;
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
