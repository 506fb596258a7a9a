/*
 * Keeps collected records in a local SQLite table until they are sent. Callers open it, insert
 * serialized events with a type and time, read the oldest batch or the rows of one type, and
 * delete by id or by age. Every public method except the constructor is synchronized on the
 * instance, so one datasource can be shared across threads.
 */
package com.ixnodor.agent.app.mobile.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixnodor.agent.app.util.IxnodorTimer;

import java.util.ArrayList;
import java.util.List;

/**
 * 采集数据的本地存储，等待发送
 */
public class EventsDatasource {

	private static final String DB_NAME = "ixnodor_events.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE = "events";
	private static final String[] COLUMNS = { "_id", "type", "event" };

	private final DbHelper helper;
	private SQLiteDatabase database;

	public EventsDatasource(Context context) {
		helper = new DbHelper(context);
	}

	/**
	 * Must run before any other call, because every query uses the database set here.
	 */
	public synchronized void open() {
		database = helper.getWritableDatabase();
	}

	public synchronized long insert(String data, String type) {
		ContentValues values = new ContentValues();
		values.put("type", type);
		values.put("event", data);
		values.put("time", IxnodorTimer.getIxnodorTimeMilli());
		// Returns the new row id, or -1 when the insert fails.
		return database.insert(TABLE, null, values);
	}

	public synchronized int getEventsCount() {
		Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM " + TABLE, null);
		try {
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			cursor.close();
		}
	}

	/**
	 * 最早的max条记录
	 */
	public synchronized List<MEvent> getEvents(int max) {
		// Rows are ordered by ascending _id, which AUTOINCREMENT keeps in insert order, so this
		// yields the oldest max rows.
		return query(null, null, String.valueOf(max));
	}

	public synchronized List<MEvent> getEventsByType(String type) {
		return query("type = ?", new String[] { type }, null);
	}

	/**
	 * 删除_id不大于id的记录(已发送的一批)
	 */
	public synchronized int deleteCommentsById(long id) {
		// Passing the last id of a batch read by getEvents removes that batch and anything older.
		return database.delete(TABLE, "_id <= ?", new String[] { String.valueOf(id) });
	}

	/**
	 * 删除早于time的记录
	 */
	public synchronized int deleteCommentsByTime(long time) {
		return database.delete(TABLE, "time < ?", new String[] { String.valueOf(time) });
	}

	private List<MEvent> query(String selection, String[] args, String limit) {
		List<MEvent> events = new ArrayList<MEvent>();
		// The time column is not read, so MEvent carries no time.
		Cursor cursor = database.query(TABLE, COLUMNS, selection, args, null, null, "_id ASC", limit);
		try {
			while (cursor.moveToNext()) {
				events.add(new MEvent(cursor.getLong(0), cursor.getString(1), cursor.getString(2)));
			}
		} finally {
			cursor.close();
		}
		return events;
	}

	private static class DbHelper extends SQLiteOpenHelper {
		DbHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT NOT NULL, event TEXT NOT NULL, time INTEGER NOT NULL)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// A version change drops every unsent record.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE);
			onCreate(db);
		}
	}
}
