package com.zenteno.account.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.zenteno.core.image.StringUtils;

public class DataProvider extends ContentProvider {

    private static final String TAG = DataProvider.class.getSimpleName();
    public static final String AUTHORITY_URI = "content://com.zenteno.account.provider";

    private DatabaseHelper dbHelper;

    @Override
    public boolean onCreate() {
        // The helper defers creating the file until the first getWritableDatabase call.
        dbHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Unlike insert and delete, any name accepted by getTableName is queried, with the
        // caller's projection, selection and sort order passed through.
        String tableName = getTableName(uri);

        if (!StringUtils.isEmpty(tableName)) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            return db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
        }

        return null;
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        return "";
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri result = null;
        String tableName = getTableName(uri);
        if (!StringUtils.isEmpty(tableName) && "auth".equals(tableName)) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            //只保留一条授权记录
            db.delete(tableName, null, null);
            long insertRow = db.insert(tableName, null, values);
            // Appends the new row id; with AUTOINCREMENT ids keep rising across replacements, so
            // the third save yields .../auth/3 even though only one row remains.
            result = ContentUris.withAppendedId(uri, insertRow);
        }
        return result;
    }


    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int deleteRow = 0;
        String tableName = getTableName(uri);

        if (!StringUtils.isEmpty(tableName) && "auth".equals(tableName)) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // The passed selection and its arguments are ignored; every auth row is removed and
            // the count returned.
            deleteRow = db.delete(tableName, null, null);
        }

        return deleteRow;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }


    /**
     * Splits the path on '/' and returns the first segment StringUtils.isTableName accepts; for
     * the path /auth the parts are an empty string and auth. Returns null when no segment matches.
     */
    public String getTableName(Uri uri) {
        String path = uri.getPath();
        String name = null;

        String[] paths = path.split("/");
        int length = paths.length;
        for (int i = 0; i < length; i++) {
            name = paths[i];

            if (StringUtils.isTableName(name)) {
                return name;
            }
        }
        return null;
    }


    /**
     * Uses auth as both the database file name and the table name, creates the table on first open
     * and keeps version 1 with an empty upgrade step.
     */
    private static final class DatabaseHelper extends SQLiteOpenHelper {
        private static final String TABLE_NAME = "auth";
        private static final int DATABASE_VERSION = 1;

        public DatabaseHelper(Context context) {
            super(context, TABLE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(Schema.CREATE_TABLE_SQL);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }


    public static final class Schema {

        /**
         * IF NOT EXISTS makes a repeated create harmless, and AUTOINCREMENT stops _id values being
         * reused after deletes.
         */
        public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS `auth` (" +
                "`_id` INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                "`account` TEXT, " +
                "`token` TEXT, " +
                "`app_key` TEXT" +
                ");";

        /**
         * Keys used by AccountDao for ContentValues and cursor lookups; they must match the column
         * names in CREATE_TABLE_SQL.
         */
        public static final class AuthTable {
            public static final String TABLE_NAME = "auth";

            public static final class Columns {
                public static final String ID = "_id";
                public static final String ACCOUNT = "account";
                public static final String TOKEN = "token";
                public static final String APP_KEY = "app_key";
            }
        }

    }
}
