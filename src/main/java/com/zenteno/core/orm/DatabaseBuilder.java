/*
 * Collects a database name, version, upgrade listener and entity classes; build then wraps them in
 * an SQLiteOpenHelper whose create and upgrade callbacks work from the registered class list. The
 * helper reads that list when it actually creates or upgrades the database, not when build runs.
 */
package com.zenteno.core.orm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 登记实体类后建立数据库，每个实体类一张表
 */
public class DatabaseBuilder {

    private String name;
    private int version;
    private DatabaseUpgradeListener listener;
    private List<Class<?>> tables = new ArrayList<>();

    public DatabaseBuilder(String name, int version, DatabaseUpgradeListener listener) {
        this.name = name;
        this.version = version;
        this.listener = listener;
    }

    public DatabaseBuilder addTable(Class<?> cls) {
        tables.add(cls);
        return this;
    }

    public OrmDatabase build(Context context) {
        SQLiteOpenHelper helper = new SQLiteOpenHelper(context, name, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (Class<?> cls : tables) {
                    // Each registered class gets CREATE TABLE IF NOT EXISTS, so a class that is
                    // added twice does not fail.
                    db.execSQL(Database.createTableSql(cls));
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // The listener is called without a null check. Returning false drops every
                // registered table and recreates it, losing its rows, while unregistered tables
                // are left alone.
                if (!listener.onUpgrade(db, oldVersion, newVersion)) {
                    for (Class<?> cls : tables) {
                        db.execSQL("DROP TABLE IF EXISTS `" + Database.tableName(cls) + "`");
                    }
                    onCreate(db);
                }
            }
        };
        return new OrmDatabase(helper);
    }
}
