/*
 * Stores chat messages and conversation peers in a local SQLite database through the afinal
 * FinalDb mapper, and migrates rows from older schema versions when the database is upgraded. A
 * single process-wide instance is built by getInstance; FinalDb calls back into onUpgrade when the
 * stored version is below DB_VERSION, and onUpgrade copies old rows through paired query and
 * insert helpers inside one transaction. Runtime code saves or updates rows with
 * find-then-save-or-update logic keyed on ChatMessageId and PeerId, where a PeerId is the
 * contact's userId followed by the owning account id. History sync is split in two:
 * synchChatlistHistoryFront prepares the data and synchChatlistHistoryBack persists it, so callers
 * must pass Front's peer and message list on to Back. All hand-built WHERE clauses wrap values in
 * double quotes after passing them through escapeQuotes.
 */
package cn.beldevan.nilai.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.beldevan.nilai.model.ChatMessage;
import cn.beldevan.nilai.model.Peer;
import cn.beldevan.nilai.model.User;
import cn.beldevan.nilai.utils.Constants;
import cn.beldevan.nilai.utils.LogUtil;
import cn.beldevan.nilai.utils.PreferencesUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.db.sqlite.SqlBuilder;
import net.tsz.afinal.db.sqlite.SqlInfo;

/**
 * 
 * @ClassName: DatabaseUtil2
 * @Description: 用FinalDb写成的功能
 */
public class DatabaseUtil2 implements FinalDb.DbUpdateListener {

	/**
	 * The tables ChatMessage and Peer map to, which both migrations write into; each migration
	 * creates them before inserting its rows.
	 */
	private static final String UPDATETABLE_CHATMESSAGE = "T_ChatMessage3";

	private static final String UPDATETABLE_PEER = "T_Peer4";

	/**
	 * Version 1 source tables read by queryChatMessage1 and queryPeer1; the version 2 source
	 * tables are named inline in queryChatMessage2 and queryPeer2.
	 */
	private static final String UPDATETABLE_CHATMESSAGE_OLD = "T_ChatMessage";

	private static final String UPDATETABLE_PEER_OLD = "T_Peer";

	/**
	 * onUpgrade only migrates when the requested new version equals this value, so raising it
	 * without adding a matching case leaves old rows uncopied.
	 */
	private static final int DB_VERSION = 3;

	private static final String DB_NAME = "nilai.db";

	/**
	 * Kept so onUpgrade can read the saved login state for the account id that migrated rows are
	 * tagged with.
	 */
	private Context context;

	private static DatabaseUtil2 instance = null;

	private static final String TAG2 = "DatabaseUtil2.0";

	private static final String TAG = "DatabaseUtil";

	private static final String TAGTEMP = "DatabaseUtilTemp";

	private static final String TAG3 = "DatabaseUtil3";

	private static final String TAG4 = "DatabaseUtil4";

	/**
	 * FinalDb handle that every runtime query and save goes through; onDestory clears it together
	 * with the singleton reference.
	 */
	FinalDb db;

	/**
	 * Lazily builds the one shared instance; synchronized so two threads calling at once cannot
	 * create two FinalDb handles. The context passed on the first call is the one kept, and later
	 * arguments are ignored.
	 */
	public static synchronized DatabaseUtil2 getInstance(Context context) {
		if (instance == null) {
			instance = new DatabaseUtil2(context);
		}
		return instance;
	}

	private DatabaseUtil2(Context context) {

		this.context = context;
		// 创建数据库，开启调试模式--version大于旧版本时才调用onUpgrade
		db = FinalDb.create(context, DB_NAME, true, DB_VERSION, this);

		// These CREATE TABLE statements are generated only for logging here; the tables themselves
		// are created by FinalDb or by the insert helpers during migration.
		String createPeerSql = SqlBuilder.getCreatTableSQL(Peer.class);
		String createChatMessageSql = SqlBuilder
				.getCreatTableSQL(ChatMessage.class);

		LogUtil.i(TAG, TAG + "|createPeerSql|" + createPeerSql);
		LogUtil.i(TAG, TAG + "|createChatMessageSql|" + createChatMessageSql);

	}

	/**
	 * Migrates by the stored version: 1 copies from T_ChatMessage and T_Peer, 2 copies from
	 * T_ChatMessage2 and T_Peer2, and any other old version does nothing. Both cases first read
	 * the logged-in account's id from preferences (element 2 of the returned list) and store it in
	 * Constants.userId, because migrated rows need an owning account id.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase dbHelper, int oldVersion,
			int newVersion) {

		LogUtil.i(TAG, "onUpgrade|" + "currentTimeMillis|"
				+ System.currentTimeMillis() + "|oldVersion|" + oldVersion
				+ "|newVersion|" + newVersion);
		// 旧版本升级到最新版本
		switch (oldVersion) {
		// Copies the version 1 rows into the new tables in one transaction, peers first and
		// then messages.
		case 1:

			// With DB_VERSION 3, an upgrade from 1 to 3 migrates here, while any newVersion other
			// than 3 skips the copy.
			if (newVersion == DB_VERSION && newVersion > oldVersion) {
				ArrayList<Object> objects = (ArrayList<Object>) PreferencesUtil
						.isLoginState(context);
				Constants.userId = objects.get(2).toString();
				LogUtil.i(TAG, "onUpgrade case 1" + "|Constants.userId|"
						+ Constants.userId);
				try {
					// The transaction commits only if setTransactionSuccessful is reached; any
					// exception thrown out of the query or insert helpers, such as a
					// NumberFormatException from a null numeric column, jumps to the catches and
					// endTransaction then rolls back the whole copy. Exceptions raised inside the
					// insert helpers' loops are caught there and do not cause a rollback.
					dbHelper.beginTransaction();
					// Peers are copied before messages, and both helpers create their target table
					// before inserting.
					ArrayList<Peer> peers = queryPeer1(dbHelper);
					LogUtil.i(TAG, "onUpgrade case 1" + "|peers|" + peers);
					insertPeer1ToPeer3(dbHelper, peers, Constants.userId);
					ArrayList<ChatMessage> chatMessages = queryChatMessage1(dbHelper);
					LogUtil.i(TAG, "onUpgrade case 1" + "|chatMessages|"
							+ chatMessages);
					insertChatMessage1ToChatMessage3(dbHelper, chatMessages,
							Constants.userId);
					dbHelper.setTransactionSuccessful();
				} catch (SQLException e) {
					e.printStackTrace();
					LogUtil.i(TAG, "onUpgrade case 1" + "|e|" + e);
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.i(TAG, "onUpgrade case 1" + "|e|" + e);
				} finally {
					LogUtil.i(TAG, "onUpgrade case 1" + "|finally|");
					dbHelper.endTransaction();
				}

			}
			break;

		case 2:

			if (newVersion == DB_VERSION && newVersion > oldVersion) {

				ArrayList<Object> objects = (ArrayList<Object>) PreferencesUtil
						.isLoginState(context);
				Constants.userId = objects.get(2).toString();// 获取userId
				LogUtil.i(TAG, "onUpgrade case 2" + "|Constants.userId|"
						+ Constants.userId);
				try {
					dbHelper.beginTransaction();
					ArrayList<Peer> peers = queryPeer2(dbHelper);
					LogUtil.i(TAG, "onUpgrade case 2" + "|peers2|" + peers);
					insertPeer2ToPeer3(dbHelper, peers, Constants.userId);
					ArrayList<ChatMessage> chatMessages = queryChatMessage2(dbHelper);
					LogUtil.i(TAG, "onUpgrade case 2" + "|chatMessages2|"
							+ chatMessages);
					// Unlike the version 1 path, messages keep the userinfoId stored in the
					// version 2 rows instead of taking the current account id.
					insertChatMessage2ToChatMessage3(dbHelper, chatMessages);
					dbHelper.setTransactionSuccessful();

				} catch (SQLException e) {
					e.printStackTrace();
					LogUtil.i(TAG, "onUpgrade case 2" + "|e|" + e);
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.i(TAG, "onUpgrade case 2" + "|e|" + e);
				} finally {
					LogUtil.i(TAG, "onUpgrade case 2" + "|finally|");
					dbHelper.endTransaction();
				}

			}
			break;
		default:
			break;
		}

		LogUtil.i(TAG, "onUpgrade|" + "currentTimeMillis|"
				+ System.currentTimeMillis());
	}

	/**
	 * 销毁实例
	 */
	public static void destory() {
		// Clears the singleton so the next getInstance call opens a new FinalDb handle.
		if (instance != null) {
			instance.onDestory();
		}
	}

	/**
	 * 销毁
	 */
	public void onDestory() {
		instance = null;

		if (db != null) {
			db = null;
		}

	}

	/**
	 * Reads every version 1 message by column position rather than by name, so the mapping depends
	 * on the old table's column order; columns 6 and 7 are not read. An empty table or null cursor
	 * yields an empty list, and the cursor is always closed in finally.
	 */
	public ArrayList<ChatMessage> queryChatMessage1(SQLiteDatabase dbHelper) {
		ArrayList<ChatMessage> chatMessages = new ArrayList<ChatMessage>();
		Cursor cursor = dbHelper.query(UPDATETABLE_CHATMESSAGE_OLD, null, null,
				null, null, null, null);
		try {
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {

				ChatMessage chatMessage = new ChatMessage();
				chatMessage.setChatMessageId(cursor.getString(0));
				chatMessage.setContent(cursor.getString(1));
				chatMessage.setChatName(cursor.getString(2));
				chatMessage.setToUserId(cursor.getString(3));
				chatMessage.setUserId(cursor.getString(4));

				// Integer.parseInt throws on a null or non-numeric value, which aborts the read
				// and propagates to onUpgrade, rolling back the migration.
				chatMessage.setUnread(Integer.parseInt(cursor.getString(5)));

				chatMessage.setType(Integer.parseInt(cursor.getString(8)));
				chatMessage.setDate(cursor.getString(9));

				chatMessage.setAvatarURL(cursor.getString(10));

				chatMessages.add(chatMessage);

				cursor.moveToNext();
			}
		}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return chatMessages;
	}

	/**
	 * Reads every version 1 peer by column position; column 0 is the contact's userId, from which
	 * insertPeer1ToPeer3 later builds the PeerId. Columns 6 and 7 are skipped.
	 */
	public ArrayList<Peer> queryPeer1(SQLiteDatabase dbHelper) {
		ArrayList<Peer> peers = new ArrayList<Peer>();
		Cursor cursor = dbHelper.query(UPDATETABLE_PEER_OLD, null, null, null,
				null, null, null);
		try {
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Peer peer = new Peer();
				peer.setUserId(cursor.getString(0));
				peer.setUnreadSum(Integer.parseInt(cursor.getString(1)));
				peer.setNewestmessage(cursor.getString(2));
				peer.setChatName(cursor.getString(3));

				peer.setUnread(Integer.parseInt(cursor.getString(4)));
				peer.setNewestdate(cursor.getString(5));

				peer.setType(Integer.parseInt(cursor.getString(8)));

				peer.setAvatarURL(cursor.getString(9));
				peer.setNewestTimeMillis(cursor.getString(10));

				peers.add(peer);

				cursor.moveToNext();
			}
		}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return peers;
	}

	/**
	 * Same positional read as queryChatMessage1, but the version 2 layout has userinfoId at column
	 * 2, so every later index is shifted by one and columns 7 to 9 are skipped.
	 */
	public ArrayList<ChatMessage> queryChatMessage2(SQLiteDatabase dbHelper) {
		ArrayList<ChatMessage> chatMessages = new ArrayList<ChatMessage>();

		String tableName = "T_ChatMessage2";
		Cursor cursor = dbHelper.query(tableName, null, null, null, null, null,
				null);
		try {
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {

				ChatMessage chatMessage = new ChatMessage();
				chatMessage.setChatMessageId(cursor.getString(0));
				chatMessage.setContent(cursor.getString(1));
				chatMessage.setUserinfoId(cursor.getString(2));
				chatMessage.setChatName(cursor.getString(3));
				chatMessage.setToUserId(cursor.getString(4));
				chatMessage.setUserId(cursor.getString(5));

				chatMessage.setUnread(Integer.parseInt(cursor.getString(6)));

				chatMessage.setType(Integer.parseInt(cursor.getString(10)));
				chatMessage.setDate(cursor.getString(11));

				chatMessage.setAvatarURL(cursor.getString(12));

				chatMessages.add(chatMessage);

				cursor.moveToNext();
			}
		}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return chatMessages;
	}

	/**
	 * Version 2 peers already carry a PeerId at column 0; column 3 and columns 8 to 10 are not
	 * read.
	 */
	public ArrayList<Peer> queryPeer2(SQLiteDatabase dbHelper) {
		ArrayList<Peer> peers = new ArrayList<Peer>();
		String tableName = "T_Peer2";
		Cursor cursor = dbHelper.query(tableName, null, null, null, null, null,
				null);
		try {
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Peer peer = new Peer();
				peer.setPeerId(cursor.getString(0));
				peer.setUnreadSum(Integer.parseInt(cursor.getString(1)));
				peer.setNewestmessage(cursor.getString(2));

				peer.setChatName(cursor.getString(4));
				peer.setUserId(cursor.getString(5));

				peer.setUnread(Integer.parseInt(cursor.getString(6)));
				peer.setNewestdate(cursor.getString(7));

				peer.setType(Integer.parseInt(cursor.getString(11)));

				peer.setAvatarURL(cursor.getString(12));
				peer.setNewestTimeMillis(cursor.getString(13));

				peers.add(peer);

				cursor.moveToNext();
			}
		}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return peers;
	}

	/**
	 * Creates the current ChatMessage table, then inserts one row per old message, filling new
	 * columns with defaults: audioUnRead 0, chatType 1 (text), sendStatus 1, and the given account
	 * id as userinfoId. Returns the row id of the last insert, 0 when the list is null or empty,
	 * or -1 if SQLiteDatabase.insert reports a failure on that last row.
	 */
	public long insertChatMessage1ToChatMessage3(SQLiteDatabase dbHelper,
			ArrayList<ChatMessage> chatMessages, String userinfoId) {
		long id = 0;

		String createSql = SqlBuilder.getCreatTableSQL(ChatMessage.class);
		// This statement is outside the try, so if table creation fails the exception reaches
		// onUpgrade and the migration is rolled back.
		dbHelper.execSQL(createSql);
		try {

			if (chatMessages != null && chatMessages.size() > 0) {
				for (ChatMessage chatMessage : chatMessages) {
					ContentValues cv = new ContentValues();
					// Appending an empty string turns a null value into the text "null" rather
					// than storing SQL NULL.
					cv.put("ChatMessageId",
							chatMessage.getChatMessageId() + "");
					cv.put("audioUnRead", "0");
					cv.put("chatType", "1");// 文字消息类型
					cv.put("userinfoId", userinfoId + "");
					cv.put("unread", chatMessage.getUnread() + "");
					cv.put("sendStatus", "1");
					cv.put("type", chatMessage.getType() + "");
					cv.put("date", chatMessage.getDate() + "");
					cv.put("avatarURL", chatMessage.getAvatarURL() + "");

					cv.put("content", chatMessage.getContent() + "");
					cv.put("chatName", chatMessage.getChatName() + "");
					cv.put("toUserId", chatMessage.getToUserId() + "");
					cv.put("userId", chatMessage.getUserId() + "");

					id = dbHelper.insert(UPDATETABLE_CHATMESSAGE, null, cv);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();

		}

		return id;
	}

	/**
	 * Same defaults and return value as insertChatMessage1ToChatMessage3, except userinfoId comes
	 * from each message; it is put without string concatenation, so a null value stays SQL NULL.
	 */
	public long insertChatMessage2ToChatMessage3(SQLiteDatabase dbHelper,
			ArrayList<ChatMessage> chatMessages) {
		long id = 0;

		String createSql = SqlBuilder.getCreatTableSQL(ChatMessage.class);
		dbHelper.execSQL(createSql);
		try {

			if (chatMessages != null && chatMessages.size() > 0) {
				for (ChatMessage chatMessage : chatMessages) {
					ContentValues cv = new ContentValues();
					cv.put("ChatMessageId",
							chatMessage.getChatMessageId() + "");
					cv.put("audioUnRead", "0");
					cv.put("chatType", "1");// 文字消息类型
					cv.put("userinfoId", chatMessage.getUserinfoId());
					cv.put("unread", chatMessage.getUnread() + "");
					cv.put("sendStatus", "1");
					cv.put("type", chatMessage.getType() + "");
					cv.put("date", chatMessage.getDate() + "");
					cv.put("avatarURL", chatMessage.getAvatarURL() + "");

					cv.put("content", chatMessage.getContent() + "");
					cv.put("chatName", chatMessage.getChatName() + "");
					cv.put("toUserId", chatMessage.getToUserId() + "");
					cv.put("userId", chatMessage.getUserId() + "");

					id = dbHelper.insert(UPDATETABLE_CHATMESSAGE, null, cv);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();

		}

		return id;
	}

	/**
	 * Builds each new peer's PeerId by appending the account id to the old userId, matching the
	 * key format used by findById lookups elsewhere; for example, userId "u5" and account "a9"
	 * give "u5a9". Identity is set to 0, and the id of the last insert is returned, as in the
	 * message helpers.
	 */
	public long insertPeer1ToPeer3(SQLiteDatabase dbHelper, ArrayList<Peer> peers,
			String userinfoId) {
		long id = 0;

		String createSql = SqlBuilder.getCreatTableSQL(Peer.class);
		dbHelper.execSQL(createSql);
		LogUtil.i(TAG, "insertPeer2" + "|peers|" + peers);
		try {

			if (peers != null && peers.size() > 0) {
				for (Peer peer : peers) {

					LogUtil.i(TAG, "insertPeer2" + "|peer|" + peer);
					ContentValues cv = new ContentValues();
					cv.put("PeerId", peer.getUserId()+userinfoId + "");
					cv.put("newestmessage", peer.getNewestmessage() + "");
					cv.put("userinfoId", userinfoId + "");
					cv.put("unread", peer.getUnread() + "");
					cv.put("type", peer.getType() + "");
					cv.put("avatarURL", peer.getAvatarURL() + "");
					cv.put("newestTimeMillis", peer.getNewestTimeMillis() + "");
					cv.put("identity", "0");
					cv.put("unreadSum", peer.getUnreadSum() + "");
					cv.put("chatName", peer.getChatName() + "");
					cv.put("userId", peer.getUserId() + "");
					cv.put("newestdate", peer.getNewestdate() + "");

					id = dbHelper.insert(UPDATETABLE_PEER, null, cv);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.i(TAG, "insertPeer3" + "|e|" + e);
		}

		LogUtil.i(TAG, "insertPeer3" + "|id|" + id);
		return id;
	}

	/**
	 * Rebuilds PeerId from userId plus the given account id instead of reusing the PeerId read
	 * from the version 2 table, so migrated keys follow the current format.
	 */
	public long insertPeer2ToPeer3(SQLiteDatabase dbHelper, ArrayList<Peer> peers,
			String userinfoId) {
		long id = 0;

		String createSql = SqlBuilder.getCreatTableSQL(Peer.class);
		dbHelper.execSQL(createSql);
		LogUtil.i(TAG, "insertPeer2ToPeer3" + "|peers|" + peers);
		try {

			if (peers != null && peers.size() > 0) {
				for (Peer peer : peers) {

					LogUtil.i(TAG, "insertPeer2" + "|peer|" + peer);
					ContentValues cv = new ContentValues();
					cv.put("PeerId", peer.getUserId()+userinfoId + "");
					cv.put("newestmessage", peer.getNewestmessage() + "");
					cv.put("userinfoId", userinfoId + "");
					cv.put("unread", peer.getUnread() + "");
					cv.put("type", peer.getType() + "");
					cv.put("avatarURL", peer.getAvatarURL() + "");
					cv.put("newestTimeMillis", peer.getNewestTimeMillis() + "");
					cv.put("identity", "0");
					cv.put("unreadSum", peer.getUnreadSum() + "");
					cv.put("chatName", peer.getChatName() + "");
					cv.put("userId", peer.getUserId() + "");
					cv.put("newestdate", peer.getNewestdate() + "");

					id = dbHelper.insert(UPDATETABLE_PEER, null, cv);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.i(TAG, "insertPeer2ToPeer3" + "|e|" + e);
		}

		LogUtil.i(TAG, "insertPeer2ToPeer3" + "|id|" + id);
		return id;
	}

	/**
	 * 
	 * @Title: operateChatMessageAndPeerDB
	 * @Description: 保存chatMessage和peer|如果表中已有数据则覆盖之
	 * @return void
	 */
	public synchronized void operateChatMessageAndPeerDB(
			ChatMessage chatMessag, Peer peer, boolean isAdd) {
		LogUtil.i(TAG, "operateChatMessageAndPeerDB" + "|chatMessag|"
				+ chatMessag + "|peer|" + peer + "|isAdd|" + isAdd);
		if (peer != null) {

			if (chatMessag != null) {

				ChatMessage tempChatMessage = db.findById(
						chatMessag.getChatMessageId(), ChatMessage.class);
				LogUtil.i(TAGTEMP, "operateChatMessageAndPeerDB"
						+ "|chatMessag|" + chatMessag + "|peer|" + peer
						+ "|isAdd|" + isAdd);
				LogUtil.i(TAGTEMP, "operateChatMessageAndPeerDB"
						+ "|tempChatMessage|" + tempChatMessage);
				// A found row without an id is treated the same as no row, so the message is
				// inserted.
				if (tempChatMessage == null
						|| TextUtils.isEmpty(tempChatMessage
								.getChatMessageId())) {

					db.save(chatMessag);

				} else {

					LogUtil.i(TAGTEMP, "operateChatMessageAndPeerDB|db.update|"
							+ "tempChatMessage" + "|"
							+ tempChatMessage.getChatMessageId());

					// The generated CREATE statement and the update SqlInfo are only logged; the
					// actual write is the db.update call below.
					String sql = SqlBuilder
							.getCreatTableSQL(ChatMessage.class);
					SqlInfo sqlInfo = SqlBuilder.getUpdateSqlAsSqlInfo(
							chatMessag, "ChatMessageId = " + "\""
									+ escapeQuotes(tempChatMessage.getChatMessageId()) + "\"");
					LogUtil.i(TAGTEMP, "operateChatMessageAndPeerDB"
							+ "|sqlInfo||" + sqlInfo.getSql());
					LogUtil.i(TAGTEMP, "operateChatMessageAndPeerDB"
							+ "|sql||" + sql);
					// Updates by the stored id, which equals the caller's id since the lookup used
					// it.
					db.update(chatMessag, "ChatMessageId = " + "\""
							+ escapeQuotes(tempChatMessage.getChatMessageId()) + "\"");

					if (peer != null && !TextUtils.isEmpty(peer.getPeerId())) {
						peer.setAttri1("123456789");
						db.update(peer, "PeerId = " + "\"" + escapeQuotes(peer.getPeerId())
								+ "\"");
					}

				}
			}

			LogUtil.i(TAG, "operateChatMessageAndPeerDB" + "|peer|"
					+ peer);

			Peer tempPeer = null;

			if (peer != null) {
				if (!TextUtils.isEmpty(peer.getPeerId())) {
					// A peer without a PeerId is never looked up, so it always takes the save path
					// below.
					tempPeer = db.findById(peer.getPeerId(), Peer.class);
				}
			}

			LogUtil.i(TAG, "operateChatMessageAndPeerDB" + "|tempPeer|"
					+ tempPeer);

			if (peer != null) {
				if (isAdd) {
					// Peer type -1 and any other unlisted type add one to the stored unread count,
					// or start at 1 for a new peer; type 1 resets the count to 0. For example, a
					// stored unreadSum of 3 with an incoming type -1 peer is saved as 4.
					switch (peer.getType()) {
					case -1:
						if (tempPeer != null
								&& !TextUtils.isEmpty(tempPeer.getPeerId())) {

							int unreadSum = tempPeer.getUnreadSum() + 1;
							peer.setUnreadSum(unreadSum);
							db.update(peer, "PeerId = " + "\""
									+ escapeQuotes(peer.getPeerId()) + "\"");
						} else {
							peer.setUnreadSum(1);
							db.save(peer);
						}
						break;
					case 1:
						if (tempPeer != null
								&& !TextUtils.isEmpty(tempPeer.getPeerId())) {
							peer.setUnreadSum(0);
							db.update(peer, "PeerId = " + "\""
									+ escapeQuotes(peer.getPeerId()) + "\"");
						} else {
							peer.setUnreadSum(0);
							db.save(peer);
						}
						break;
					default:
						if (tempPeer != null
								&& !TextUtils.isEmpty(tempPeer.getPeerId())) {
							int unreadSum = tempPeer.getUnreadSum() + 1;
							peer.setUnreadSum(unreadSum);
							db.update(peer, "PeerId = " + "\""
									+ escapeQuotes(peer.getPeerId()) + "\"");
						} else {
							peer.setUnreadSum(1);
							db.save(peer);
						}
						break;
					}
				} else {
					// When isAdd is false the peer is always written with unreadSum 0, which is
					// how updateChatlistUnRead clears a conversation's unread count.
					if (tempPeer != null
							&& !TextUtils.isEmpty(tempPeer.getPeerId())) {
						LogUtil.i(TAG, "operateChatMessageAndPeerDB"
								+ "|isAdd false|update peer|" + peer.toString());
						peer.setUnreadSum(0);
						db.update(peer, "PeerId = " + "\"" + escapeQuotes(peer.getPeerId())
								+ "\"");
					} else {
						LogUtil.i(TAG, "operateChatMessageAndPeerDB"
								+ "|isAdd false|save peer|" + peer.toString());
						peer.setUnreadSum(0);
						db.save(peer);
					}

				}
			}

			String sqlInfo = SqlBuilder.getCreatTableSQL(Peer.class);
			String sqlInfo2 = SqlBuilder.getCreatTableSQL(ChatMessage.class);
			LogUtil.i(TAG, "sqlInfo|" + sqlInfo + "sqlInfo2|" + sqlInfo2);

		}

	}

	/**
	 * 
	 * @Title: operateChatMessageDB
	 * @Description: 保存chatMessage
	 * @return void
	 */
	public synchronized void operateChatMessageDB(ChatMessage chatMessag) {
		// Always inserts; a message whose id already exists is not turned into an update here,
		// unlike operateChatMessageAndPeerDB.
		LogUtil.i(TAG, "operateChatMessageDB" + "|chatMessages|" + null);
		// 直接采用保存的方法
		db.save(chatMessag);

	}

	/**
	 * 
	 * @Title: queryChatMessages
	 * @Description: 查询与userId之间的消息
	 * @return ArrayList<ChatMessage>
	 */
	public ArrayList<ChatMessage> queryChatMessages(String userId) {
		LogUtil.i(TAG, "queryChatMessages" + "||");
		ArrayList<ChatMessage> chatMessages = (ArrayList<ChatMessage>) db
				.findAllByWhere(ChatMessage.class,
						"(userId =\"" + escapeQuotes(userId) + "\" or toUserId =\"" + escapeQuotes(userId)
								+ "\") and userinfoId =\""
								+ escapeQuotes(Constants.avos_me_selfId) + "\"");
		if (chatMessages == null || chatMessages.size() == 0) {
			chatMessages = null;
		} else {
			LogUtil.i(TAG, "queryChatMessages" + "|chatMessages|"
					+ chatMessages.toString());
		}
		return chatMessages;
	}

	/**
	 * Same two-way match as the one-argument overload, but with the owning account passed in
	 * explicitly; returns null when nothing matches.
	 */
	public ArrayList<ChatMessage> queryChatMessages(String userinfoId,
			String toUserId) {
		LogUtil.i(TAG, "queryChatMessages" + "||");
		ArrayList<ChatMessage> chatMessages = (ArrayList<ChatMessage>) db
				.findAllByWhere(ChatMessage.class,
						"(userId =\"" + escapeQuotes(toUserId) + "\" or toUserId =\"" + escapeQuotes(toUserId)
								+ "\") and userinfoId =\"" + escapeQuotes(userinfoId) + "\"");
		if (chatMessages == null || chatMessages.size() == 0) {
			chatMessages = null;
		} else {
			LogUtil.i(TAG, "queryChatMessages" + "|chatMessages|"
					+ chatMessages.toString());
		}
		return chatMessages;
	}

	/**
	 * Looks for stored messages from userId with the same type and chatType as the given message,
	 * comparing content for chatType 1, imageURL for 2 and audioURL for 3. Any other chatType runs
	 * no query and returns null, as does an empty result.
	 */
	public ArrayList<ChatMessage> queryChatMessagesByContent(String userinfoId,
			String userId, ChatMessage chatMessage) {
		LogUtil.i(TAG2, "queryChatMessagesByContent" + "||");
		ArrayList<ChatMessage> chatMessages = null;
		switch (chatMessage.getChatType()) {
		case 1:
			chatMessages = (ArrayList<ChatMessage>) db.findAllByWhere(
					ChatMessage.class,
					"userId =\"" + escapeQuotes(userId) + "\" and userinfoId =\""
							+ escapeQuotes(userinfoId) + "\" and type = "
							+ chatMessage.getType() + " and chatType = "
							+ chatMessage.getChatType() + " and content =\""
							+ escapeQuotes(chatMessage.getContent()) + "\"");
			break;
		case 2:
			chatMessages = (ArrayList<ChatMessage>) db.findAllByWhere(
					ChatMessage.class,
					"userId =\"" + escapeQuotes(userId) + "\" and userinfoId =\""
							+ escapeQuotes(userinfoId) + "\" and type = "
							+ chatMessage.getType() + " and chatType = "
							+ chatMessage.getChatType() + " and imageURL =\""
							+ escapeQuotes(chatMessage.getImageURL()) + "\"");
			break;
		case 3:
			chatMessages = (ArrayList<ChatMessage>) db.findAllByWhere(
					ChatMessage.class,
					"userId =\"" + escapeQuotes(userId) + "\" and userinfoId =\""
							+ escapeQuotes(userinfoId) + "\" and type = "
							+ chatMessage.getType() + " and chatType = "
							+ chatMessage.getChatType() + " and audioURL =\""
							+ escapeQuotes(chatMessage.getAudioURL()) + "\"");
			break;
		default:
			break;
		}
		// This log line always shows the content condition and unescaped values, whatever chatType
		// was queried.
		LogUtil.i(TAG2,
				"userId =\"" + userId + "\" and userinfoId =\"" + userinfoId
						+ "\" and type = " + chatMessage.getType()
						+ " and chatType = " + chatMessage.getChatType()
						+ " and content =\"" + chatMessage.getContent() + "\"");
		LogUtil.i(TAG2, "queryChatMessages" + "|chatMessages|"
				+ chatMessages);
		if (chatMessages == null || chatMessages.size() == 0) {
			chatMessages = null;
		} else {
			LogUtil.i(TAG2, "queryChatMessages" + "|chatMessages|"
					+ chatMessages.toString());
		}
		return chatMessages;
	}

	// 转义双引号，避免内容中的引号破坏查询条件
	private static String escapeQuotes(String value) {
		return String.valueOf(value).replace("\"", "\"\"");
	}

	/**
	 * 
	 * @Title: queryChatMessagesAndPeer2
	 * @Description: 查询与userId之间的消息及对应的peer
	 * @return ArrayList<Object>
	 */
	public ArrayList<Object> queryChatMessagesAndPeer2(String userId) {
		ArrayList<Object> objects = new ArrayList<Object>();
		LogUtil.i(TAG, "queryChatMessages" + "||");
		ArrayList<ChatMessage> chatMessages = (ArrayList<ChatMessage>) db
				.findAllByWhere(ChatMessage.class,
						"(userId =\"" + escapeQuotes(userId) + "\" or toUserId =\"" + escapeQuotes(userId)
								+ "\") and userinfoId =\""
								+ escapeQuotes(Constants.avos_me_selfId) + "\"");
		// The PeerId key is userId followed by the current account id.
		Peer peer = db.findById(userId + Constants.avos_me_selfId, Peer.class);
		if (chatMessages == null || chatMessages.size() == 0) {
			objects = null;
		} else {
			objects.add(peer);
			objects.add(chatMessages);
			LogUtil.i(TAG, "queryChatMessages" + "|chatMessages|"
					+ chatMessages.toString());
		}
		return objects;
	}

	/**
	 * 
	 * @Title: operatePeersDB
	 * @Description: 保存或更新peer列表
	 * @return void
	 */
	public synchronized void operatePeersDB(Peer kefuPeer, ArrayList<Peer> peers) {
		if (!TextUtils.isEmpty(kefuPeer.getPeerId())) {
			Peer tempPeer = db.findById(kefuPeer.getPeerId(), Peer.class);
			if (tempPeer == null || TextUtils.isEmpty(tempPeer.getPeerId())) {
				db.save(kefuPeer);
			} else {
				db.update(kefuPeer, "PeerId = " + "\"" + escapeQuotes(kefuPeer.getPeerId())
						+ "\"");
			}
		}

		for (Peer peer : peers) {
			if (!TextUtils.isEmpty(peer.getPeerId())) {
				Peer tempPeer = db.findById(peer.getPeerId(), Peer.class);
				if (tempPeer == null || TextUtils.isEmpty(tempPeer.getPeerId())) {
					db.save(peer);
				} else {
					db.update(peer, "PeerId = " + "\"" + escapeQuotes(peer.getPeerId())
							+ "\"");
				}
			}
		}

	}

	/**
	 * 
	 * @Title: queryPeers
	 * @Description: 查询当前用户的会话列表
	 * @return ArrayList<Peer>
	 */
	public ArrayList<Peer> queryPeers() {

		ArrayList<Peer> peers = (ArrayList<Peer>) db.findAllByWhere(
				Peer.class, "userinfoId =\"" + escapeQuotes(Constants.avos_me_selfId) + "\"");
		if (peers == null || peers.size() == 0) {
			peers = null;
		} else {
			LogUtil.i(TAG, "queryPeers" + "|peers|" + peers.toString());
		}
		return peers;
	}

	/**
	 * 
	 * @Title: queryUnReadPeers
	 * @Description: 得到未读会话列表
	 * @return ArrayList<Peer>
	 */
	public ArrayList<Peer> queryUnReadPeers() {

		// Peers with unread -1, which ChatMessageReceiver stores for a message received outside
		// the open chat (the open chat and its history sync store 1), scoped to the current account.
		ArrayList<Peer> peers = (ArrayList<Peer>) db.findAllByWhere(
				Peer.class, "unread = -1 and userinfoId =\"" + escapeQuotes(Constants.avos_me_selfId) + "\"");
		if (peers == null || peers.size() == 0) {
			peers = null;
		} else {
			LogUtil.i(TAG, "queryPeers" + "|peers|" + peers.toString());
		}
		return peers;
	}

	/**
	 * 
	 * @Title: queryPeer
	 * @Description: 根据PeerId查询peer
	 * @return Peer
	 */
	public Peer queryPeer(String PeerId) {

		// FinalDb returns null when no row has this PeerId, and the method passes that null
		// through.
		Peer peer = db.findById(PeerId, Peer.class);
		if (peer == null) {

			peer = null;
		} else {
			LogUtil.i(TAG, "queryPeer" + "|peer|" + peer.toString());
		}
		return peer;
	}

	/**
	 * 
	 * @Title: updateChatlistUnRead
	 * @Description: 更新消息并将peer的未读数清零
	 * @return void
	 * @param @param currentChatMessages
	 * @param @param peer
	 */
	public void updateChatlistUnRead(ArrayList<ChatMessage> currentChatMessages,
			Peer peer) {

		LogUtil.i(TAG, "updateChatlistUnRead" + "|currentChatMessages|"
				+ currentChatMessages.toString());

		for (ChatMessage chatMessage : currentChatMessages) {
			db.update(chatMessage);
		}

		LogUtil.i(TAG, "updateChatlistUnRead" + "|peer|"
				+ peer.toString());
		operateChatMessageAndPeerDB(null, peer, false);

	}

	/**
	 * 
	 * @Title: synchChatlistHistoryFront
	 * @Description: 同步消息前段数据处理
	 * @return List<Object>
	 * @param @param synchUser
	 * @param @param synchToUser
	 * @param @param synchChatMessages
	 * @param @return
	 */
	public List<Object> synchChatlistHistoryFront(User synchUser,
			User synchToUser, ArrayList<ChatMessage> synchChatMessages) {

		ArrayList<Object> returnObjs = new ArrayList<Object>();

		Peer synchPeer = new Peer();

		ArrayList<ChatMessage> dbChatMessages = new ArrayList<ChatMessage>();

		LogUtil.i(TAG2, "synchChatlistHistoryFront" + "|synchUser|"
				+ synchUser + "|synchToUser|" + synchToUser);

		String timerecord = PreferencesUtil.getStandardDatehms(System
				.currentTimeMillis());
		LogUtil.i("timerecord", "synchChatlistHistory|NET_CHATLIST_HISTORY"
				+ "|timerecord|" + timerecord);

		if (synchChatMessages != null && synchChatMessages.size() > 0) {
			// 得到最新的一条记录
			ChatMessage newTemp = synchChatMessages
					.get(synchChatMessages.size() - 1);
			long newmilliseconds = PreferencesUtil
					.getMillisecondsByString(newTemp.getDate());
			// PeerId uses the same contact-id-plus-account-id key as the migration helpers.
			synchPeer
					.setPeerId(synchToUser.getUserId() + Constants.userId);
			synchPeer.setUserinfoId(Constants.userId);
			synchPeer.setUserId(newTemp.getUserId());
			synchPeer.setChatName(synchToUser.getName());
			synchPeer.setAvatarURL(synchToUser.getLogo());

			// Type 1 marks the newest message as sent by synchUser and -1 as received;
			// synchChatlistHistoryBack stores this type on the peer.
			if (newTemp.getUserId().equals(synchUser.getUserId())) {
				synchPeer.setType(1);
			} else {
				synchPeer.setType(-1);
			}

			synchPeer.setNewestdate(newmilliseconds + "");
			synchPeer.setNewestTimeMillis(newmilliseconds + "");
			synchPeer.setNewestmessage(newTemp.getContent());

			synchPeer.setUnread(1);
			synchPeer.setUnreadSum(0);
			synchPeer.setIdentity(0);
			synchPeer
					.setUserinfoId(Constants.userId);

			LogUtil.i(TAG2, "save synchPeer" + "|" + synchPeer);

			String timerecord3 = PreferencesUtil.getStandardDatehms(System
					.currentTimeMillis());
			LogUtil.i("timerecord",
					"synchChatlistHistory 1|NET_CHATLIST_HISTORY"
							+ "|timerecord|" + timerecord3);
			// 删除文字
			db.deleteByWhere(
					ChatMessage.class,
					"chatType = 1"
							+ " and userinfoId =\""
							+ escapeQuotes(synchUser.getUserId())
							+ "\" and ((type = 1"
							+ " and sendStatus = 1"
							+ ") or (type = -1"
							+ ")) "
							+ "and (userId =\""
							+ escapeQuotes(synchToUser.getUserId())
							+ "\" or toUserId =\"" + escapeQuotes(synchToUser.getUserId()) + "\")");
			LogUtil.i(
					TAG2,
					"synchChatlistHistoryFront|\u6587\u5b57|chatType = 1"
							+ " and userinfoId =\""
							+ synchUser.getUserId()
							+ "\" and ((type = 1"
							+ " and sendStatus = 1"
							+ ") or (type = -1"
							+ ")) "
							+ "and (userId =\""
							+ synchToUser.getUserId()
							+ "\" or toUserId =\""
							+ synchToUser.getUserId()
							+ "\")");
			ArrayList<ChatMessage> dbTemp = new ArrayList<ChatMessage>();
			// This query result is only logged; dbChatMessages is read again after all deletions.
			dbTemp = queryChatMessages(Constants.userId,
					synchToUser.getUserId());
			if (dbTemp != null) {
				LogUtil.i(TAG2, "synchChatlistHistoryFront|dbTemp|"
						+ dbTemp.size());
			}
			// 删除图片
			db.deleteByWhere(
					ChatMessage.class,
					"chatType = 2"
							+ " and userinfoId =\""
							+ escapeQuotes(synchUser.getUserId())
							+ "\" and ((type = 1"
							+ " and sendStatus = 1"
							+ ") or (type = -1"
							+ ")) "
							+ "and (userId =\""
							+ escapeQuotes(synchToUser.getUserId())
							+ "\" or toUserId =\""
							+ escapeQuotes(synchToUser.getUserId())
							+ "\")");
			LogUtil.i(
					TAG2,
					"synchChatlistHistoryFront|\u56fe\u7247|chatType = 2"
							+ " and userinfoId =\""
							+ synchUser.getUserId()
							+ "\" and ((type = 1"
							+ " and sendStatus = 1"
							+ ") or (type = -1"
							+ ")) "
							+ "and (userId =\""
							+ synchToUser.getUserId()
							+ "\" or toUserId =\""
							+ synchToUser.getUserId()
							+ "\")");

			// 得到数据库的音频
			String timerecord5 = PreferencesUtil.getStandardDatehms(System
					.currentTimeMillis());
			LogUtil.i("timerecord",
					"synchChatlistHistory 3|NET_CHATLIST_HISTORY"
							+ "|timerecord|" + timerecord5);
			// Snapshot of every stored audio message across all accounts, taken before audio rows
			// are deleted, so their audioId values can still be copied onto synced messages below.
			ArrayList<ChatMessage> chatAudios = (ArrayList<ChatMessage>) db
					.findAllByWhere(ChatMessage.class, "chatType = 3");
			// 删除音频
			db.deleteByWhere(
					ChatMessage.class,
					"chatType = 3"
							+ " and userinfoId =\""
							+ escapeQuotes(synchUser.getUserId())
							+ "\" "
							+ "and ( sendStatus = 1"
							+ " or  audioUnRead  = 0 ) "
							+ "and (userId =\""
							+ escapeQuotes(synchToUser.getUserId())
							+ "\" or toUserId =\""
							+ escapeQuotes(synchToUser.getUserId()) + "\")");
			// 删除chatType为4的消息
			db.deleteByWhere(ChatMessage.class, "chatType = 4"
					+ " and userinfoId =\""
					+ escapeQuotes(synchUser.getUserId()) + "\"" + " and (userId =\""
					+ escapeQuotes(synchToUser.getUserId()) + "\" or toUserId =\""
					+ escapeQuotes(synchToUser.getUserId()) + "\")");
			// 将要保留的音频
			ArrayList<ChatMessage> rechatMessages = (ArrayList<ChatMessage>) db
					.findAllByWhere(
							ChatMessage.class,
							"chatType = 3"
									+ " and userinfoId =\""
									+ escapeQuotes(synchUser.getUserId())
									+ "\" and audioUnRead = 1");
			// 移除调重复的数据
			for (Iterator<ChatMessage> iterator = synchChatMessages.iterator(); iterator
					.hasNext();) {
				ChatMessage rechatMessage = iterator.next();
				for (int i = 0; i < rechatMessages.size(); i++) {
					if (!TextUtils.isEmpty(rechatMessage.getAudioURL())
							&& rechatMessage.getAudioURL().equals(
									rechatMessages.get(i).getAudioURL())) {
						iterator.remove();
						break;
					}
				}
			}

			// Gives each remaining synced message a fresh id, direction fields from whether
			// synchUser sent it, its date as a millisecond string, the current account as owner,
			// unread 1 and sendStatus 1. Received messages also take the contact's name and logo.
			for (int i = 0; i < synchChatMessages.size(); i++) {
				ChatMessage temp = synchChatMessages.get(i);
				long milliseconds = PreferencesUtil
						.getMillisecondsByString(temp.getDate());

				synchChatMessages.get(i).setChatMessageId(uuid());

				if (temp.getUserId().equals(synchUser.getUserId())) {
					synchChatMessages.get(i).setType(1);
					synchChatMessages.get(i).setUserId(synchUser.getUserId());
					synchChatMessages.get(i).setToUserId(
							synchToUser.getUserId());
				} else {
					synchChatMessages.get(i).setType(-1);
					synchChatMessages.get(i)
							.setUserId(synchToUser.getUserId());
					synchChatMessages.get(i).setToUserId(
							synchUser.getUserId());
					synchChatMessages.get(i).setChatName(
							synchToUser.getName());
					synchChatMessages.get(i).setAvatarURL(
							synchToUser.getLogo());
				}
				synchChatMessages.get(i).setDate(milliseconds + "");
				synchChatMessages.get(i)
						.setUserinfoId(Constants.userId);
				synchChatMessages.get(i).setUnread(1);

				synchChatMessages.get(i).setSendStatus(1);
				// Synced audio starts as played (audioUnRead 0), unlike the kept local audio rows.
				if (synchChatMessages.get(i).getChatType() == 3) {
					synchChatMessages.get(i).setAudioUnRead(0);
				}

				// 判断是否存在该语音，获取其audioId
				for (Iterator iterator = chatAudios.iterator(); iterator
						.hasNext();) {
					ChatMessage chatMessage = (ChatMessage) iterator.next();
					String audioURL = synchChatMessages.get(i).getAudioURL();
					if (!TextUtils.isEmpty(audioURL)
							&& audioURL.equals(chatMessage.getAudioURL())) {
						synchChatMessages.get(i).setAudioId(
								chatMessage.getAudioId());
						break;
					}
				}
			}

			// Local messages that survived pruning, such as unsent outgoing ones, returned so the
			// caller can merge them with the synced list.
			dbChatMessages = queryChatMessages(Constants.userId,
					synchToUser.getUserId());
		}

		returnObjs.add(synchPeer);
		returnObjs.add(synchChatMessages);
		returnObjs.add(dbChatMessages);

		return returnObjs;
	}

	/**
	 * 
	 * @Title: synchChatlistHistoryBack
	 * @Description: 保存同步后的会话和消息
	 * @return void
	 * @param @param synchPeer
	 * @param @param synchChatMessages
	 */
	public void synchChatlistHistoryBack(Peer synchPeer,
			ArrayList<ChatMessage> synchChatMessages) {

		String timerecord4 = PreferencesUtil.getStandardDatehms(System
				.currentTimeMillis());
		LogUtil.i("timerecord", "synchChatlistHistory 2|NET_CHATLIST_HISTORY"
				+ "|timerecord|" + timerecord4);

		if (synchPeer != null && !TextUtils.isEmpty(synchPeer.getPeerId())) {
			db.update(synchPeer,
					"PeerId = " + "\"" + escapeQuotes(synchPeer.getPeerId()) + "\"");
		}

		for (ChatMessage chatMessage : synchChatMessages) {
			db.save(chatMessage);
		}

		LogUtil.i(TAG, "synchChatlistHistory" + "|peer|");

		String timerecord2 = PreferencesUtil.getStandardDatehms(System
				.currentTimeMillis());
		LogUtil.i("timerecord",
				"synchChatlistHistory return|NET_CHATLIST_HISTORY"
						+ "|timerecord|" + timerecord2);

	}

	/**
	 * 
	 * @Title: uuid
	 * @Description: 随机产生24位字符，再拼接当前毫秒数作为id
	 * @return String
	 */
	public static String uuid() {
		String string = new StringBuilder(myUUID()).append(
				System.currentTimeMillis()).toString();
		return string;
	}

	/**
	 * Builds the alphabet from three ranges with exclusive upper bounds: 10 digits, 25 upper-case
	 * letters (Z is excluded because the bound is 90) and 26 lower-case letters, 61 characters in
	 * all. It then picks 24 characters uniformly at random, with repeats allowed.
	 */
	public static String myUUID() {
		int len = 24;
		StringBuilder cb = new StringBuilder();
		appendChar(cb, 48, 58);// 0 - 9
		appendChar(cb, 65, 90);// A - Y
		appendChar(cb, 97, 123);// a - z
		String myChars = cb.toString();// 此时myChars中包含上述所有字符
		StringBuilder uuid = new StringBuilder();
		for (int i = 0; i < len; i++) {
			int maxIndex = myChars.length();
			// A new Random is created for each character; each still draws an index in the range 0
			// to 60.
			Random r = new Random();
			int pos = r.nextInt(maxIndex);// 通过java中的Random类生成指定大小的随机数
			uuid.append(myChars.charAt(pos));
		}
		return uuid.toString();
	}

	/**
	 * Appends the characters with codes from `from` up to but not including `to`; when from is not
	 * below to, nothing is appended.
	 */
	public static void appendChar(StringBuilder sb, int from, int to) {
		for (int i = from; i < to; i++) {
			sb.append((char) i);
		}
	}

}
