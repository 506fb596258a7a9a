package com.zenteno.core.orm;

import android.database.sqlite.SQLiteDatabase;

/**
 * 数据库版本升级回调
 */
public interface DatabaseUpgradeListener {

    /**
     * @return true表示已处理；false时删除并重建已登记的表
     */
    boolean onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
