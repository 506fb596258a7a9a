/*
 * Persists the logged-in user in two places: a User table in the ORM database named account, and a
 * single-row auth record reached through DataProvider's content URI. saveUser and updateUser write
 * the user row and then mirror userId, yxToken and the app key meta-data into the auth record,
 * while clearUser removes both. getUser reads back the row flagged INFO_TYPE_LOGIN, and the
 * instance from getInstance is the store that AccountManager and UserService share.
 */
package com.zenteno.account.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.zenteno.account.data.Auth;
import com.zenteno.account.data.User;
import com.zenteno.core.AppContainer;
import com.zenteno.core.display.SystemInfo;
import com.zenteno.core.orm.Database;
import com.zenteno.core.orm.DatabaseBuilder;
import com.zenteno.core.orm.DatabaseUpgradeListener;

public class AccountDao implements DatabaseUpgradeListener {
    private Database database;
    private static AccountDao instance;

    /**
     * Builds version 1 of the account database with the User table registered and this object as
     * its upgrade listener.
     */
    public AccountDao(Context context) {
        DatabaseBuilder builder = new DatabaseBuilder("account", 1, this);
        builder.addTable(User.class);
        database = builder.build(context);
    }

    /**
     * Lazily creates the shared instance from AppContainer.appContext, so that context must be set
     * before the first call.
     */
    public static AccountDao getInstance() {
        if (instance == null) {
            instance = new AccountDao(AppContainer.appContext);
        }
        return instance;
    }


    public static boolean saveAuth(Context context, String account, String token, String appKey) {
        boolean result = false;
        if (context != null) {
            ContentResolver contentResolver = context.getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put(DataProvider.Schema.AuthTable.Columns.ACCOUNT, account);
            contentValues.put(DataProvider.Schema.AuthTable.Columns.TOKEN, token);
            contentValues.put(DataProvider.Schema.AuthTable.Columns.APP_KEY, appKey);
            Uri uri = contentResolver.insert(Uri.parse(DataProvider.AUTHORITY_URI + "/" + DataProvider.Schema.AuthTable.TABLE_NAME), contentValues);
            if (uri != null) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Returns true only if at least one row was deleted, so clearing an already empty table yields
     * false.
     */
    public static boolean clearAuth(Context context) {
        boolean result = false;
        if (context != null) {
            ContentResolver contentResolver = context.getContentResolver();
            int count = contentResolver.delete(Uri.parse(DataProvider.AUTHORITY_URI + "/" + DataProvider.Schema.AuthTable.TABLE_NAME), null, null);
            if (count > 0) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Reads only the first cursor row; returns null when the context or cursor is null or the
     * table is empty.
     */
    public static Auth getAuth(Context context) {
        Auth auth = null;
        if (context != null) {
            ContentResolver contentResolver = context.getContentResolver();
            Cursor cursor = contentResolver.query(Uri.parse(DataProvider.AUTHORITY_URI + "/" + DataProvider.Schema.AuthTable.TABLE_NAME), null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    auth = new Auth();
                    auth.account = cursor.getString(cursor.getColumnIndex(DataProvider.Schema.AuthTable.Columns.ACCOUNT));
                    auth.token = cursor.getString(cursor.getColumnIndex(DataProvider.Schema.AuthTable.Columns.TOKEN));
                    auth.appKey = cursor.getString(cursor.getColumnIndex(DataProvider.Schema.AuthTable.Columns.APP_KEY));
                }
                cursor.close();
            }
        }
        return auth;
    }

    /**
     * Clears the auth record as well, so both stores go empty together.
     */
    public void clearUser() {
        database.delete(User.class, "info_type=?", String.valueOf(User.INFO_TYPE_LOGIN));
        clearAuth(AppContainer.appContext);
    }

    public void saveUser(User user) {
        user.infoType = User.INFO_TYPE_LOGIN;
        // Deleting every earlier login row before the insert keeps a single info_type 1 row, which
        // getUser depends on.
        database.delete(User.class, "info_type=?", String.valueOf(User.INFO_TYPE_LOGIN));
        user.password = user.pd;
        database.insert(user);

        saveAuth(AppContainer.appContext, user.userId, user.yxToken, SystemInfo.getMetaData("com.netease.nim.appKey"));
    }

    /**
     * Unlike saveUser, this neither sets infoType nor deletes other rows before writing.
     */
    public void updateUser(User user) {
        user.password = user.pd;
        database.update(user);
        saveAuth(AppContainer.appContext, user.userId, user.yxToken, SystemInfo.getMetaData("com.netease.nim.appKey"));
    }

    /**
     * Callers such as AccountManager.logout treat a null result as nobody being logged in.
     */
    public User getUser() {
        return database.queryOne(User.class, "info_type=?", String.valueOf(User.INFO_TYPE_LOGIN));
    }

    @Override
    public boolean onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        return false;
    }
}
