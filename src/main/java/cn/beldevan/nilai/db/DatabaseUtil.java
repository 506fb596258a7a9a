/*
 * Keeps the app's chat store in one SQLite database, reached through a single FinalDb instance,
 * and moves rows from older table layouts into the version-4 tables when the database is upgraded.
 * Normal reads and writes map ChatMessage and Peer objects to rows. A peer is keyed by the other
 * user's id followed by the owner's id, and most lookups filter on an owner id held in Constants.
 * Upgrade code instead works on the raw SQLiteDatabase: it reads legacy tables by column position
 * and writes version-4 rows with ContentValues. History sync is split in two:
 * synchChatlistHistoryFront deletes synced local copies and prepares the server messages, and
 * synchChatlistHistoryBack then writes the peer and those messages.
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
 * Doubles as the upgrade listener handed to FinalDb, so the database opener calls onUpgrade below
 * when the stored version is lower than DB_VERSION.
 */
public class DatabaseUtil implements FinalDb.DbUpdateListener {
	/**
	 * onUpgrade migrates only when the new version equals 4, so raising this number without adding
	 * matching cases skips every migration branch.
	 */
	private static final int DB_VERSION = 4;
	private static final String DB_NAME = "nilai.db";// 数据库名字
	/**
	 * Target peer table for migrated rows; insertPeer1ToPeer4 and insertPeer2ToPeer4 both write
	 * here.
	 */
	private static final String UPDATETABLE_PEER = "T_Peer4"; // 升级后新的表名字
	private static final String UPDATETABLE_PEER_OLD = "T_Peer"; // 原来的表名字
	/**
	 * Target message table for migrated rows in all three upgrade paths, including the version-3
	 * path, which reads from this same table.
	 */
	private static final String UPDATETABLE_CHATMESSAGE = "T_ChatMessage3"; // 升级后新的表名字
	private static final String UPDATETABLE_CHATMESSAGE_OLD = "T_ChatMessage"; // 原来的表名字
	
	private static final String TAG = "DatabaseUtil";
	private static final String TAG2 = "DatabaseUtil2.0";
	private static final String TAG3 = "DatabaseUtil3";
	private static final String TAG4 = "DatabaseUtil4";
	private static final String TAGTEMP = "DatabaseUtilTemp";
	
	/**
	 * Created on the first getInstance call and cleared by onDestory.
	 */
	private static DatabaseUtil instance = null;
	/**
	 * Kept so onUpgrade can read the stored login state and learn whose data is being migrated.
	 */
	private Context context;
	
	/**
	 * Package-private FinalDb handle used by every method outside the upgrade path; it is null
	 * after onDestory, so a call through an old reference after that throws NullPointerException.
	 */
	FinalDb db;

	/**
	 * Synchronized so two threads cannot both see a null instance and open the database twice. The
	 * Context of the first call is the one kept; later ctx arguments are ignored.
	 */
	public synchronized static DatabaseUtil getInstance(Context ctx) {
		if (instance == null) {
			instance = new DatabaseUtil(ctx);
		}
		return instance;
	}

	private DatabaseUtil(Context ctx) {
		this.context = ctx;
		
		// Opens or creates the named database at DB_VERSION and passes this object as the listener
		// that receives upgrade calls.
		db = FinalDb.create(ctx, DB_NAME, true, DB_VERSION, this);
		
        // These create statements are built only for the log lines below; nothing here executes
        // them.
        String createPeerSql = SqlBuilder.getCreatTableSQL(Peer.class);
        String createChatMessageSql = SqlBuilder.getCreatTableSQL(ChatMessage.class);
        
        LogUtil.i(TAG, TAG + "|createPeerSql|" + createPeerSql);
        LogUtil.i(TAG, TAG + "|createChatMessageSql|" + createChatMessageSql);
		
	}

	/**
	 * The db parameter shadows the FinalDb field, so all migration code works on the raw
	 * SQLiteDatabase handed in. Each case moves straight from its old version to 4 with no
	 * fall-through; for example, an old version of 2 runs only the case 2 branch, which reads
	 * T_Peer2 and T_ChatMessage2. The legacy tables are read here but not dropped.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		LogUtil.i(TAG, "onUpgrade" + "|currentTimeMillis|" + System.currentTimeMillis() + "|oldVersion|" +oldVersion + "|newVersion|" + newVersion );
		switch(oldVersion)
		{
			case 1:
				// 数据库升级，数据迁移到新表
				if(newVersion == 4 && newVersion > oldVersion)
				{
					// Runs before the transaction starts and outside its try. The owner id at
					// index 2 of the login state becomes Constants.userId, the owner stamped on
					// migrated peers. An exception here propagates out of onUpgrade before any
					// table is touched.
					ArrayList<Object> objects = (ArrayList<Object>) PreferencesUtil.isLoginState(context);
					Constants.userId = objects.get(2).toString();
					LogUtil.i(TAG, "onUpgrade case 1|Constants.userId|" + Constants.userId);
					
					// 开启事务
					try {
						// Both tables are migrated in one transaction. If a read or a table
						// creation throws, setTransactionSuccessful is skipped and endTransaction
						// rolls back both tables. The insert helpers catch exceptions inside their
						// own loops, so those exceptions never reach these catches, and rows
						// already inserted are committed.
						db.beginTransaction();
						
						ArrayList<Peer> peers = this.queryPeer1(db);
						LogUtil.i(TAG, "onUpgrade case 1|peers|" + peers);
						// Version-1 peers have no PeerId column, so the helper builds one from
						// each peer's userId and this owner id.
						insertPeer1ToPeer4(db, peers, Constants.userId);
						
						ArrayList<ChatMessage> chatMessages = this.queryChatMessage1(db);
						LogUtil.i(TAG, "onUpgrade case 1|chatMessages|" + chatMessages);
						// Version-1 messages have no owner column, so the owner id is passed in
						// here, unlike the version-2 and version-3 paths.
						insertChatMessage1ToChatMessage4(db, chatMessages, Constants.userId);
						
						db.setTransactionSuccessful();
						
					} catch (SQLException e) {
						e.printStackTrace();
						LogUtil.i(TAG, "onUpgrade case 1|e|" + e);
					}catch(Exception e)
					{
						e.printStackTrace();
						LogUtil.i(TAG, "onUpgrade case 1|e|" + e);
					} finally
					{
						LogUtil.i(TAG, "onUpgrade case 1|finally|");
						// Runs on success and after a caught exception alike, so the transaction
						// is always closed; without setTransactionSuccessful the work is rolled
						// back.
						db.endTransaction();
					}
					
				}
				break;
			case 2:
				// 数据库升级，数据迁移到新表
				if(newVersion == 4 && newVersion > oldVersion)
				{
					ArrayList<Object> objects = (ArrayList<Object>) PreferencesUtil.isLoginState(context);
					Constants.userId = objects.get(2).toString();
					LogUtil.i(TAG, "onUpgrade case 2|Constants.userId|" + Constants.userId);
					
					try {
						db.beginTransaction();
						
						// Version 2 already stores userinfoId on each message, so only the peer
						// insert receives the owner id as an argument.
						ArrayList<Peer> peers2 = this.queryPeer2(db);
						LogUtil.i(TAG, "onUpgrade case 2|peers2|" + peers2);
						insertPeer2ToPeer4(db, peers2, Constants.userId);
						
						ArrayList<ChatMessage> chatMessages2 = this.queryChatMessage2(db);
						LogUtil.i(TAG, "onUpgrade case 2|chatMessages2|" + chatMessages2);
						insertChatMessage2ToChatMessage4(db, chatMessages2);
						
						db.setTransactionSuccessful();
						
					} catch (SQLException e) {
						e.printStackTrace();
						LogUtil.i(TAG, "onUpgrade case 2|e|" + e);
					}catch(Exception e)
					{
						e.printStackTrace();
						LogUtil.i(TAG, "onUpgrade case 2|e|" + e);
					} finally
					{
						LogUtil.i(TAG, "onUpgrade case 2|finally|");
						db.endTransaction();
					}
				}
				break;
			case 3:
				if(newVersion == 4 && newVersion > oldVersion)
				{
					ArrayList<Object> objects = (ArrayList<Object>) PreferencesUtil.isLoginState(context);
					Constants.userId = objects.get(2).toString();
					LogUtil.i(TAG, "onUpgrade case 2|Constants.userId|" + Constants.userId);
					
					try {
						db.beginTransaction();
						
						// The version-3 peer table has the same column layout as version 2, so the
						// version-2 insert is reused; peers move from T_Peer3 to T_Peer4. The
						// version-3 message table is the one version 4 keeps, so messages are read
						// back out and inserted into that same table.
						ArrayList<Peer> peers2 = this.queryPeer3(db);
						LogUtil.i(TAG, "onUpgrade case 2|peers2|" + peers2);
						insertPeer2ToPeer4(db, peers2, Constants.userId);
						
						ArrayList<ChatMessage> chatMessages2 = this.queryChatMessage3(db);
						LogUtil.i(TAG, "onUpgrade case 2|chatMessages2|" + chatMessages2);
						insertChatMessage3ToChatMessage4(db, chatMessages2);
						
						db.setTransactionSuccessful();
						
					} catch (SQLException e) {
						e.printStackTrace();
						LogUtil.i(TAG, "onUpgrade case 3|e|" + e);
					}catch(Exception e)
					{
						e.printStackTrace();
						LogUtil.i(TAG, "onUpgrade case 3|e|" + e);
					} finally
					{
						LogUtil.i(TAG, "onUpgrade case 3|finally|");
						db.endTransaction();
					}
				}
				break;
		}
		
		LogUtil.i(TAG, "onUpgrade" + "|currentTimeMillis|" + System.currentTimeMillis());
	}
	
    /**
     * Static entry point that clears the singleton; it does nothing if no instance was ever
     * created.
     */
    public static void destory() {
        if (instance != null) {
        	instance.onDestory();
        }
    }

    /**
     * Drops both the static instance and the FinalDb reference, so the next getInstance builds a
     * new helper and opens the database again.
     */
    public void onDestory() {
    	instance = null;
    	
    	if(db != null)
    	{
    		db = null;
    	}
    	
    }
    
	/**
	 * 查询T_ChatMessage
	 * 
	 * @param dbHelper
	 */
	public ArrayList<ChatMessage> queryChatMessage1(SQLiteDatabase dbHelper)
	{
		// Reads every row of the version-1 message table by column position, so the indices below
		// must match that table's physical column order. Columns 6 and 7 are not read.
		final String tableName = "T_ChatMessage";
		
		ArrayList<ChatMessage> chatMessages = new ArrayList<ChatMessage>();
		// A query with no column list returns all columns in table order, which the positional
		// getString calls rely on.
		Cursor cursor = dbHelper.query(tableName, null, null, null, null, null, null);

		try {
		// An empty table skips the loop and returns an empty list, not null.
		if (null != cursor && cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				ChatMessage chatMessage = new ChatMessage();
				chatMessage.setChatMessageId(cursor.getString(0));
				chatMessage.setContent(cursor.getString(1));
				chatMessage.setChatName(cursor.getString(2));
				chatMessage.setToUserId(cursor.getString(3));
				chatMessage.setUserId(cursor.getString(4));
				// parseInt throws NumberFormatException on a null or non-numeric cell, which
				// aborts the whole read; inside onUpgrade that exception is caught there and the
				// migration rolls back.
				chatMessage.setUnread(Integer.parseInt(cursor.getString(5)));
				chatMessage.setType(Integer.parseInt(cursor.getString(8)));
				chatMessage.setDate(cursor.getString(9));
				chatMessage.setAvatarURL(cursor.getString(10));
				
				chatMessages.add(chatMessage);
				cursor.moveToNext();
			}
		}
		} finally {
			// Closing in finally releases the cursor even when a parse throws mid-loop.
			if (null != cursor) {
				cursor.close();
			}
		}

		return chatMessages;
	}
	
	/**
	 * 查询T_Peer
	 */
	public ArrayList<Peer> queryPeer1(SQLiteDatabase dbHelper)
	{
		// Version-1 peers are identified by the other user's id in column 0; columns 6 and 7 are
		// not read.
		final String tableName = "T_Peer";
		
		ArrayList<Peer> peers = new ArrayList<Peer>();
		Cursor cursor = dbHelper.query(tableName, null, null, null, null, null, null);

		try {
		if (null != cursor && cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Peer peer = new Peer();
				// Column 0 goes into userId, which insertPeer1ToPeer4 later combines with the
				// owner id to form the new PeerId.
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
			if (null != cursor) {
				cursor.close();
			}
		}

		return peers;
	}
	
	public ArrayList<ChatMessage> queryChatMessage2(SQLiteDatabase dbHelper)
	{
		// Version-2 messages add userinfoId at column 2, which shifts every later column by one
		// compared with version 1. Columns 7 to 9 are not read.
		final String tableName = "T_ChatMessage2";
		
		ArrayList<ChatMessage> chatMessages = new ArrayList<ChatMessage>();
		Cursor cursor = dbHelper.query(tableName, null, null, null, null, null, null);

		try {
		if (null != cursor && cursor.getCount() > 0) {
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
			if (null != cursor) {
				cursor.close();
			}
		}

		return chatMessages;
	}
	
	/**
	 * 查询T_Peer2
	 */
	public ArrayList<Peer> queryPeer2(SQLiteDatabase dbHelper)
	{
		// Version-2 peers carry their own PeerId in column 0, but insertPeer2ToPeer4 rebuilds the
		// key, so this value is not written. Columns 3, 8, 9 and 10 are skipped.
		final String tableName = "T_Peer2";

		ArrayList<Peer> peers = new ArrayList<Peer>();
		Cursor cursor = dbHelper.query(tableName, null, null, null, null, null, null);

		try {
		if (null != cursor && cursor.getCount() > 0) {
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
			if (null != cursor) {
				cursor.close();
			}
		}

		return peers;
	}
	
	public ArrayList<ChatMessage> queryChatMessage3(SQLiteDatabase dbHelper)
	{
		// Reads the version-3 message table, which is also the table that version-4 migrations
		// write to.
		final String tableName = "T_ChatMessage3";
		
		ArrayList<ChatMessage> chatMessages = new ArrayList<ChatMessage>();
		Cursor cursor = dbHelper.query(tableName, null, null, null, null, null, null);

		try {
		if (null != cursor && cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				/*
					<column name="ChatMessageId"/> 0
					<column name="imageHeight"/> 1
					<column name="audioUnRead"/> 2
					<column name="chatType"/> 3
					<column name="userinfoId"/> 4
					<column name="unread"/> 5
					<column name="sendStatus"/> 6
					<column name="audioURL"/> 7
					<column name="audioId"/> 8
					<column name="type"/> 9
					<column name="date"/> 10
					<column name="avatarURL"/> 11
					<column name="content"/> 12
					<column name="audioSecond"/> 13
					<column name="chatName"/> 14
					<column name="toUserId"/> 15
					<column name="userId"/> 16
					<column name="needsUpdate"/> 17
					<column name="title"/> 18
					<column name="des"/> 19
					<column name="imageWidth"/> 20
					<column name="imageURL"/> 21
				 */
				ChatMessage chatMessage = new ChatMessage();
				// The indices follow the column list above. Columns 17 to 19 are not read, and
				// parseInt on columns 2, 3, 5, 6 and 9 throws if any of them is null. audioSecond
				// (13) is null in rows the version-3 migration copied, and getInt reads that as 0.
				chatMessage.setChatMessageId(cursor.getString(0));
				chatMessage.setImageHeight(cursor.getString(1));
				chatMessage.setAudioUnRead(Integer.parseInt(cursor.getString(2)));
				
				chatMessage.setChatType(Integer.parseInt(cursor.getString(3)));
				chatMessage.setUserinfoId(cursor.getString(4));
				chatMessage.setUnread(Integer.parseInt(cursor.getString(5)));
				chatMessage.setSendStatus(Integer.parseInt(cursor.getString(6)));
				chatMessage.setAudioURL(cursor.getString(7));
				chatMessage.setAudioId(cursor.getString(8));
				chatMessage.setType(Integer.parseInt(cursor.getString(9)));
				chatMessage.setDate(cursor.getString(10));
				chatMessage.setAvatarURL(cursor.getString(11));
				chatMessage.setContent(cursor.getString(12));
				chatMessage.setAudioSecond(cursor.getInt(13));
				chatMessage.setChatName(cursor.getString(14));
				chatMessage.setToUserId(cursor.getString(15));
				chatMessage.setUserId(cursor.getString(16));
				chatMessage.setImageWidth(cursor.getString(20));
				chatMessage.setImageURL(cursor.getString(21));
				
				chatMessages.add(chatMessage);
				
				cursor.moveToNext();
			}
		}
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}

		return chatMessages;
	}
	
	/**
	 * 查询T_Peer3
	 */
	public ArrayList<Peer> queryPeer3(SQLiteDatabase dbHelper)
	{
		// Column positions match queryPeer2 exactly, so a change to either layout must be mirrored
		// in both readers.
		final String tableName = "T_Peer3";

		ArrayList<Peer> peers = new ArrayList<Peer>();
		Cursor cursor = dbHelper.query(tableName, null, null, null, null, null, null);
		try {
		if (null != cursor && cursor.getCount() > 0) {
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
			if (null != cursor) {
				cursor.close();
			}
		}

		return peers;
	}

	
	/**
	   * <column name="ChatMessageId"/>    ------*
       * <column name="imageHeight"/>      ------v
       * <column name="audioUnRead"/>      ------
       * <column name="chatType"/>         ------
       * <column name="userinfoId"/>       ------
       * <column name="unread"/>           ------
       * <column name="sendStatus"/>       ------
       * <column name="audioURL"/>         ------v
       * <column name="audioId"/>          ------
       * <column name="type"/>             ------
       * <column name="date"/>             ------
       * <column name="avatarURL"/>        ------
       * <column name="content"/>          ------
       * <column name="audioSecond"/>      ------
       * <column name="chatName"/>         ------
       * <column name="toUserId"/>         ------
       * <column name="userId"/>           ------
       * <column name="imageWidth"/>       ------v
       * <column name="imageURL"/>         ------v
       */
	public long insertChatMessage1ToChatMessage4(SQLiteDatabase dbHelper, ArrayList<ChatMessage> chatMessages,  String userinfoId) {
		// Returns the row id of the last insert, -1 if that insert failed, or 0 when the list is
		// null or empty.
		long id = 0;

		// Creates the target table from the ChatMessage mapping before inserting. This runs
		// outside the try, so an exception here reaches the caller's transaction.
		String createSql = SqlBuilder.getCreatTableSQL(ChatMessage.class);
		dbHelper.execSQL(createSql);

		if (chatMessages != null && chatMessages.size() > 0) {
			try {
				for (ChatMessage chatMessage : chatMessages) {
					ContentValues cv = new ContentValues();
					
					// Every value is built as "" + getter, so a null field is stored as the text
					// "null" rather than SQL NULL; for example, a message with no avatar gets
					// avatarURL "null".
					cv.put("ChatMessageId", "" + chatMessage.getChatMessageId());
					// Every migrated message is marked chatType 1, sendStatus 1 and audioUnRead 0.
					// Image and audio columns are left unset.
					cv.put("chatType", "" + 1);
					cv.put("userinfoId", "" + userinfoId);
					cv.put("unread", "" + chatMessage.getUnread());
					cv.put("type", "" + chatMessage.getType());
					cv.put("date", "" + chatMessage.getDate());
					cv.put("userId", "" + chatMessage.getUserId());
					cv.put("audioUnRead", "" + 0);
					
					cv.put("sendStatus", "" + 1);
					cv.put("avatarURL", "" + chatMessage.getAvatarURL());
					cv.put("content", "" + chatMessage.getContent());
					
					cv.put("chatName", "" + chatMessage.getChatName());
					cv.put("toUserId", "" + chatMessage.getToUserId());

					// SQLiteDatabase.insert reports a failed row by returning -1 instead of
					// throwing, so one bad row does not stop the loop.
					id = dbHelper.insert(UPDATETABLE_CHATMESSAGE, null, cv);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return id;

	}

	
	/**
	   * <column name="ChatMessageId"/>     ------*
       * <column name="imageHeight"/>       ------v
       * <column name="audioUnRead"/>       ------v
       * <column name="chatType"/>          ------
       * <column name="userinfoId"/>        ------
       * <column name="unread"/>            ------
       * <column name="sendStatus"/>        ------
       * <column name="audioURL"/>          ------
       * <column name="audioId"/>           ------
       * <column name="type"/>              ------
       * <column name="date"/>              ------
       * <column name="avatarURL"/>         ------
       * <column name="content"/>           ------
       * <column name="audioSecond"/>       ------
       * <column name="chatName"/>          ------
       * <column name="toUserId"/>          ------
       * <column name="userId"/>            ------
       * <column name="imageWidth"/>        ------v
       * <column name="imageURL"/>          ------v
       */
	public long insertChatMessage2ToChatMessage4(SQLiteDatabase dbHelper, ArrayList<ChatMessage> chatMessages) {
		// Same mapping as the version-1 insert, except that each message keeps its own userinfoId.
		// That value is passed without the "" + prefix, so a null owner stays SQL NULL.
		long id = 0;

		String createSql = SqlBuilder.getCreatTableSQL(ChatMessage.class);
		dbHelper.execSQL(createSql);

		if (chatMessages != null && chatMessages.size() > 0) {
			try {
				for (ChatMessage chatMessage : chatMessages) {
					ContentValues cv = new ContentValues();

					cv.put("ChatMessageId", "" + chatMessage.getChatMessageId());
					cv.put("chatType", "" + 1);
					cv.put("userinfoId", chatMessage.getUserinfoId());
					cv.put("unread", "" + chatMessage.getUnread());
					cv.put("type", "" + chatMessage.getType());
					cv.put("date", "" + chatMessage.getDate());
					cv.put("userId", "" + chatMessage.getUserId());
					cv.put("audioUnRead", "" + 0);
					
					cv.put("sendStatus", "" + 1);
					cv.put("avatarURL", "" + chatMessage.getAvatarURL());
					cv.put("content", "" + chatMessage.getContent());
					
					cv.put("chatName", "" + chatMessage.getChatName());
					cv.put("toUserId", "" + chatMessage.getToUserId());

					id = dbHelper.insert(UPDATETABLE_CHATMESSAGE, null, cv);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return id;

	}
	
	/**
	   * <column name="ChatMessageId"/>     ------*
       * <column name="imageHeight"/>       ------v
       * <column name="audioUnRead"/>       ------v
       * <column name="chatType"/>          ------
       * <column name="userinfoId"/>        ------
       * <column name="unread"/>            ------
       * <column name="sendStatus"/>        ------
       * <column name="audioURL"/>          ------v
       * <column name="audioId"/>           ------
       * <column name="type"/>              ------
       * <column name="date"/>              ------
       * <column name="avatarURL"/>         ------
       * <column name="content"/>           ------
       * <column name="audioSecond"/>       ------
       * <column name="chatName"/>          ------
       * <column name="toUserId"/>          ------
       * <column name="userId"/>            ------
       * <column name="imageWidth"/>        ------v
       * <column name="imageURL"/>          ------v
       */
	public long insertChatMessage3ToChatMessage4(SQLiteDatabase dbHelper, ArrayList<ChatMessage> chatMessages) {
		// Writes the version-3 rows back into the same table they were read from. chatType,
		// sendStatus and audioUnRead are set to 1, 1 and 0 whatever they held before. The image
		// and audio fields that queryChatMessage3 read are not copied.
		long id = 0;

		String createSql = SqlBuilder.getCreatTableSQL(ChatMessage.class);
		dbHelper.execSQL(createSql);

		if (chatMessages != null && chatMessages.size() > 0) {
			try {
				for (ChatMessage chatMessage : chatMessages) {
					ContentValues cv = new ContentValues();

					cv.put("ChatMessageId", "" + chatMessage.getChatMessageId());
					cv.put("chatType", "" + 1);
					cv.put("userinfoId", chatMessage.getUserinfoId());
					cv.put("unread", "" + chatMessage.getUnread());
					cv.put("type", "" + chatMessage.getType());
					cv.put("date", "" + chatMessage.getDate());
					cv.put("userId", "" + chatMessage.getUserId());
					cv.put("audioUnRead", "" + 0);
					
					cv.put("sendStatus", "" + 1);
					cv.put("avatarURL", "" + chatMessage.getAvatarURL());
					cv.put("content", "" + chatMessage.getContent());
					
					cv.put("chatName", "" + chatMessage.getChatName());
					cv.put("toUserId", "" + chatMessage.getToUserId());

					id = dbHelper.insert(UPDATETABLE_CHATMESSAGE, null, cv);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return id;

	}
	
	/**
	   * <column name="PeerId"/>           ---------*
       * <column name="userId"/>           ---------
       * <column name="userinfoId"/>       ---------
       * <column name="chatName"/>         ---------
       * <column name="unreadSum"/>        ---------
       * <column name="unread"/>           ---------
       * <column name="newestmessage"/>    ---------
       * <column name="newestdate"/>       ---------
       * <column name="newestTimeMillis"/>        m---------
       * <column name="identity"/>        ---------
       * <column name="type"/>             ---------
       * <column name="avatarURL"/>        ---------
       */
	public long insertPeer1ToPeer4(SQLiteDatabase dbHelper, ArrayList<Peer> peers, String userinfoId) {
		// Returns the last insert's row id, -1 if that insert failed, or 0 for a null or empty
		// list.
		long id = 0;

		String createSql = SqlBuilder.getCreatTableSQL(Peer.class);
		dbHelper.execSQL(createSql);
		
		LogUtil.i(TAG, "insertPeer4" + "|peers|" + peers);
		
		if (peers != null && peers.size() > 0) {
			try {
				for (Peer peer : peers) {
					LogUtil.i(TAG, "insertPeer2" + "|peer|" + peer);
					
					ContentValues cv = new ContentValues();

					// The new key is the other user's id followed by the owner id: userId "u42"
					// with owner "me7" gives PeerId "u42me7". This is the same form that
					// synchChatlistHistoryFront and queryChatMessagesAndPeer2 use.
					cv.put("PeerId", "" + peer.getUserId() + userinfoId);
					cv.put("newestmessage", "" + peer.getNewestmessage());
					cv.put("userinfoId", "" + userinfoId);
					cv.put("unread", "" + peer.getUnread());
					cv.put("type", "" + peer.getType());
					cv.put("avatarURL", "" + peer.getAvatarURL());
					cv.put("newestTimeMillis", "" + peer.getNewestTimeMillis());
					// identity is fixed at 0 for every migrated peer.
					cv.put("identity", "" + 0);
					
					cv.put("unreadSum", "" + peer.getUnreadSum());
					cv.put("chatName", "" + peer.getChatName());
					cv.put("userId", ""+ peer.getUserId());
					cv.put("newestdate", "" + peer.getNewestdate());

					id = dbHelper.insert(UPDATETABLE_PEER, null, cv);
				}
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.i(TAG, "insertPeer4" + "|e|" + e);
			}
		}
		
		LogUtil.i(TAG, "insertPeer4" + "|id|" + id);
		
		return id;

	}

	
	/**
	   * <column name="PeerId"/>           ---------*
       * <column name="userId"/>           ---------
       * <column name="userinfoId"/>       ---------
       * <column name="chatName"/>         ---------
       * <column name="unreadSum"/>        ---------
       * <column name="unread"/>           ---------
       * <column name="newestmessage"/>    ---------
       * <column name="newestdate"/>       ---------
       * <column name="newestTimeMillis"/>        m---------
       * <column name="identity"/>        ---------
       * <column name="type"/>             ---------
       * <column name="avatarURL"/>        ---------
       */
	public long insertPeer2ToPeer4(SQLiteDatabase dbHelper, ArrayList<Peer> peers, String userinfoId) {
		// Same row mapping as insertPeer1ToPeer4. Any PeerId read from the old table is discarded
		// and rebuilt from userId and the owner id.
		long id = 0;

		String createSql = SqlBuilder.getCreatTableSQL(Peer.class);
		dbHelper.execSQL(createSql);
		
		LogUtil.i(TAG, "insertPeer2ToPeer4" + "|peers|" + peers);
		
		if (peers != null && peers.size() > 0) {
			try {
				for (Peer peer : peers) {
					LogUtil.i(TAG, "insertPeer2" + "|peer|" + peer);
					
					ContentValues cv = new ContentValues();

					cv.put("PeerId", "" + peer.getUserId() + userinfoId);
					cv.put("newestmessage", "" + peer.getNewestmessage());
					cv.put("userinfoId", "" + userinfoId);
					cv.put("unread", "" + peer.getUnread());
					cv.put("type", "" + peer.getType());
					cv.put("avatarURL", "" + peer.getAvatarURL());
					cv.put("newestTimeMillis", "" + peer.getNewestTimeMillis());
					cv.put("identity", "" + 0);
					
					cv.put("unreadSum", "" + peer.getUnreadSum());
					cv.put("chatName", "" + peer.getChatName());
					
					cv.put("userId", ""+ peer.getUserId());
					cv.put("newestdate", "" + peer.getNewestdate());

					id = dbHelper.insert(UPDATETABLE_PEER, null, cv);
				}
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.i(TAG, "insertPeer2ToPeer4" + "|e|" + e);
			}
		}
		
		LogUtil.i(TAG, "insertPeer2ToPeer4" + "|id|" + id);
		
		return id;

	}

		/**
	 * 新增(修改)聊天消息记录(相同ID的消息只保留最后一条)
	 * 
	 * @param chatMessag
	 */
	public synchronized void operateChatMessageAndPeerDB(ChatMessage chatMessag, Peer peer, boolean isAdd) {

		// Upserts a message and its conversation peer. Nothing happens when peer is null, even if
		// a message is given. The method is synchronized, so two calls on this instance cannot
		// interleave their lookup and write.
		LogUtil.i(TAG, "operateChatMessageAndPeerDB|chatMessag|" + chatMessag + "|peer|" + peer + "|isAdd|" + isAdd);
		
		if (peer != null) 
		{
			/////////////////////////////////////////////////////////////////////////////////////////////////
			// ChatMessage
			/////////////////////////////////////////////////////////////////////////////////////////////////
			if(chatMessag != null)
			{
				// A stored row with the same ChatMessageId is updated in place rather than
				// duplicated, which keeps only the latest copy of a message.
				ChatMessage tempChatMessage = db.findById(chatMessag.getChatMessageId(), ChatMessage.class);
				
				LogUtil.i(TAGTEMP, "operateChatMessageAndPeerDB|chatMessag|" + chatMessag + "|peer|" + peer + "|isAdd|" + isAdd);
				LogUtil.i(TAGTEMP, "operateChatMessageAndPeerDB|tempChatMessage|" + tempChatMessage);

				if(tempChatMessage == null || TextUtils.isEmpty(tempChatMessage.getChatMessageId()))
				{
					db.save(chatMessag);
				}else
				{
					LogUtil.i(TAGTEMP, "operateChatMessageAndPeerDB|db.update|tempChatMessage|" + tempChatMessage.getChatMessageId());
					
			        // sql and sqlInfo are built only for logging; the update below does the actual
			        // write.
			        String sql = SqlBuilder.getCreatTableSQL(ChatMessage.class);
			        
					SqlInfo sqlInfo = SqlBuilder.getUpdateSqlAsSqlInfo(chatMessag, "ChatMessageId = \"" + escapeSqlString(tempChatMessage.getChatMessageId())+"\""  );
					
					LogUtil.i(TAGTEMP, "operateChatMessageAndPeerDB|sqlInfo||" + sqlInfo.getSql());
					LogUtil.i(TAGTEMP, "operateChatMessageAndPeerDB|sql||" + sql);
					
					// The where clause wraps the id in double quotes, which is the form
					// escapeSqlString prepares values for.
					db.update(chatMessag, "ChatMessageId = \"" + escapeSqlString(tempChatMessage.getChatMessageId()) + "\"");
					if(peer != null && !TextUtils.isEmpty(peer.getPeerId()))
					{
						// Only on this update path does the peer get a fixed attri1 string and a
						// write here; the Peer section below writes it again.
						peer.setAttri1("123456789");
						db.update(peer, "PeerId = \"" + escapeSqlString(peer.getPeerId()) + "\"");
					}
				}
			}
			
			/////////////////////////////////////////////////////////////////////////////////////////////
			// Peer
			/////////////////////////////////////////////////////////////////////////////////////////////
			LogUtil.i(TAG, "operateChatMessageAndPeerDB|peer|" + peer);
			Peer tempPeer = null;
			// An empty PeerId leaves tempPeer null, which sends the peer down the save path below.
			if(peer != null && !TextUtils.isEmpty(peer.getPeerId()))
			{
				tempPeer = db.findById(peer.getPeerId(), Peer.class);
			}
			LogUtil.i(TAG, "operateChatMessageAndPeerDB|tempPeer|" + tempPeer);
			if(peer != null)
			{
				if (isAdd == true) 
				{
					// unreadSum is recomputed from the stored row, not from the incoming peer.
					// Type -1 and any type other than 1 add one, so a stored count of 3 becomes 4;
					// type 1 resets the count to 0. A peer not yet stored starts at 1 or 0 by the
					// same rule.
					switch (peer.getType()) {
					case -1:
						if(tempPeer == null || TextUtils.isEmpty(tempPeer.getPeerId()))
						{
							peer.setUnreadSum(1);
							db.save(peer);
						}else
						{
							int unreadSum = tempPeer.getUnreadSum()+1;
							peer.setUnreadSum(unreadSum);
							db.update(peer,  "PeerId = \"" + escapeSqlString(peer.getPeerId()) + "\"");
						}
						break;
					case 1:
						if(tempPeer == null || TextUtils.isEmpty(tempPeer.getPeerId()))
						{
							peer.setUnreadSum(0);
							db.save(peer);
						}else
						{
							peer.setUnreadSum(0);
							db.update(peer, "PeerId = \"" + escapeSqlString(peer.getPeerId()) + "\""); 
						}
						break;

					default:
						if(tempPeer == null || TextUtils.isEmpty(tempPeer.getPeerId()))
						{
							peer.setUnreadSum(1);
							db.save(peer);
						}else
						{
							int unreadSum = tempPeer.getUnreadSum()+1;
							peer.setUnreadSum(unreadSum);
							db.update(peer, "PeerId = \"" + escapeSqlString(peer.getPeerId()) + "\"");
						}
						break;
					}				
				}else
				{
					// With isAdd false the count is always reset to 0, which is how
					// updateChatlistUnRead marks a conversation as read.
					if(tempPeer == null || TextUtils.isEmpty(tempPeer.getPeerId()))
					{
						LogUtil.i(TAG, "operateChatMessageAndPeerDB|isAdd false|save peer|"+peer.toString());
						peer.setUnreadSum(0);
						db.save(peer);
					}else
					{
						LogUtil.i(TAG, "operateChatMessageAndPeerDB|isAdd false|update peer|"+peer.toString());
						peer.setUnreadSum(0);
						db.update(peer, "PeerId = \"" + escapeSqlString(peer.getPeerId()) + "\""); 
					}
				}
			}
			
	        // Built only for the log line below; neither statement is executed.
	        String sqlInfo = SqlBuilder.getCreatTableSQL(Peer.class);
	        String sqlInfo2 = SqlBuilder.getCreatTableSQL(ChatMessage.class);
	        
	        LogUtil.i(TAG, "sqlInfo|"+sqlInfo+"sqlInfo2|"+sqlInfo2);
		}
	}

	/**
	 * Saves without checking for an existing row, unlike operateChatMessageAndPeerDB.
	 */
	public synchronized void operateChatMessageDB(ChatMessage chatMessag) {
		LogUtil.i(TAG, "operateChatMessageDB|chatMessages|" + null);
		db.save(chatMessag);
	}

	/**
	 * 查询历史聊天记录
	 */
	public ArrayList<ChatMessage> queryChatMessages(String userId) 
	{
		// Filters on Constants.avos_me_selfId as owner and matches the other user on either side
		// of the conversation. Returns null, not an empty list, when nothing matches.
		LogUtil.i(TAG, "queryChatMessages"+"||");
		
        ArrayList<ChatMessage> chatMessages = (ArrayList<ChatMessage>)db.findAllByWhere(ChatMessage.class
        		, "(userId =\"" + escapeSqlString(userId) + "\" or toUserId =\"" + escapeSqlString(userId) + "\") and userinfoId =\"" + escapeSqlString(Constants.avos_me_selfId) + "\"");
		if (chatMessages == null || chatMessages.size() == 0) 
		{
			return null;
		}else
		{
			LogUtil.i(TAG, "queryChatMessages|chatMessages|" +chatMessages.toString());
			return chatMessages;
		}
	}
	
	public ArrayList<ChatMessage> queryChatMessages(String userinfoId, String toUserId) {
		LogUtil.i(TAG, "queryChatMessages"+"||");
		
		ArrayList<ChatMessage> chatMessages = null;
		// Same query as the one-argument form, but with the owner passed in;
		// synchChatlistHistoryFront calls it with Constants.userId.
		chatMessages = (ArrayList<ChatMessage>)db.findAllByWhere(ChatMessage.class
				, "(userId =\"" + escapeSqlString(toUserId) + "\" or toUserId =\"" + escapeSqlString(toUserId) + "\") and userinfoId =\"" + escapeSqlString(userinfoId) + "\"");
		if (chatMessages == null || chatMessages.size() == 0) 
		{
			return null;
		}else
		{
			LogUtil.i(TAG, "queryChatMessages|chatMessages|" +chatMessages.toString());
			return chatMessages;
		}
	}
	
	public ArrayList<ChatMessage> queryChatMessagesByContent(String userinfoId, String userId, ChatMessage chatMessage) {
		LogUtil.i(TAG2, "queryChatMessagesByContent" + "||");
		
		ArrayList<ChatMessage> chatMessages = null;
		
		// The match key depends on chatType: content for 1, imageURL for 2 and audioURL for 3. Any
		// other chatType leaves chatMessages null, and the method returns null. Only messages
		// whose userId is the given user are matched, not messages sent to that user.
		switch (chatMessage.getChatType()) {
		case 1:
			chatMessages = (ArrayList<ChatMessage>)db.findAllByWhere(ChatMessage.class,
					"userId =\"" + escapeSqlString(userId) + "\" and userinfoId =\"" + escapeSqlString(userinfoId) + "\" and type = "
							+ chatMessage.getType() + " and chatType = " + chatMessage.getChatType()
							+ " and content =\"" + escapeSqlString(chatMessage.getContent()) + "\"");
			
			break;
		case 2:
			chatMessages = (ArrayList<ChatMessage>)db.findAllByWhere(ChatMessage.class,
					"userId =\"" + escapeSqlString(userId) + "\" and userinfoId =\"" + escapeSqlString(userinfoId) + "\" and type = "
							+ chatMessage.getType() + " and chatType = " + chatMessage.getChatType()
							+ " and imageURL =\"" + escapeSqlString(chatMessage.getImageURL()) + "\"");
			
			break;
		case 3:
			chatMessages = (ArrayList<ChatMessage>)db.findAllByWhere(ChatMessage.class,
					"userId =\"" + escapeSqlString(userId) + "\" and userinfoId =\"" + escapeSqlString(userinfoId) + "\" and type = "
							+ chatMessage.getType() + " and chatType = " + chatMessage.getChatType()
							+ " and audioURL =\"" + escapeSqlString(chatMessage.getAudioURL()) + "\"");
			
			break;
		}
		// This log always shows the content clause, even for image and audio lookups, and prints
		// the values unescaped.
		LogUtil.i(TAG2, "userId =\"" + userId + "\" and userinfoId =\"" + userinfoId + "\" and type = "
				+ chatMessage.getType() + " and chatType = " + chatMessage.getChatType()
				+ " and content =\"" + chatMessage.getContent() + "\"");
		LogUtil.i(TAG2, "queryChatMessages|chatMessages|" + chatMessages);
		if (chatMessages == null || chatMessages.size() == 0) {
			return null;
		} else {
			LogUtil.i(TAG2, "queryChatMessages|chatMessages|" + chatMessages.toString());
			return chatMessages;
		}
	}
	
	/**
	 * 转义双引号字符串中的双引号，null 保持原样
	 */
	private static String escapeSqlString(String value) {
		// Doubles each double quote so the value stays inside a double-quoted literal in the where
		// clauses: a"b becomes a""b. A null passes through unchanged, and callers then concatenate
		// it as the text null.
		return value == null ? null : value.replace("\"", "\"\"");
	}
	
	/**
	 * 查询历史聊天记录
	 */
	public ArrayList<Object> queryChatMessagesAndPeer2(String userId) 
	{
		// The result is [peer, messages] when any messages exist; otherwise the method returns
		// null.
		ArrayList<Object> objects = new ArrayList<Object>();
		
		LogUtil.i(TAG, "queryChatMessages"+"||");
		
		ArrayList<ChatMessage> chatMessages = (ArrayList<ChatMessage>)db.findAllByWhere(ChatMessage.class
        		, "(userId =\"" + escapeSqlString(userId) + "\" or toUserId =\"" + escapeSqlString(userId) + "\") and userinfoId =\"" + escapeSqlString(Constants.avos_me_selfId) + "\"");
		// Stored PeerIds are "user id + owner id". The peer is added to the result even when the
		// lookup returns null.
		Peer peer = db.findById(userId + Constants.avos_me_selfId, Peer.class);
		
		if (chatMessages == null || chatMessages.size() == 0) 
		{
			return null;
		}else
		{
			objects.add(peer);
			objects.add(chatMessages);
			LogUtil.i(TAG, "queryChatMessages|chatMessages|" +chatMessages.toString());
			return objects;
		}
	}
	
	/**
	 * Upserts kefuPeer first and then each peer in the list, keyed by PeerId; entries with an
	 * empty PeerId are skipped. Both arguments must be non-null, because both are dereferenced
	 * without checks.
	 */
	public synchronized void operatePeersDB(Peer kefuPeer, ArrayList<Peer> peers) 
	{
		if(!TextUtils.isEmpty(kefuPeer.getPeerId()))
		{
			Peer tempPeer = db.findById(kefuPeer.getPeerId(), Peer.class);
			if(tempPeer == null || TextUtils.isEmpty(tempPeer.getPeerId()))
			{
				db.save(kefuPeer);
			}else
			{
				db.update(kefuPeer, "PeerId = \"" + escapeSqlString(kefuPeer.getPeerId()) + "\"");
			}
		}
		
		for(Peer peer : peers)
		{
			if(!TextUtils.isEmpty(peer.getPeerId()))
			{
				Peer tempPeer = db.findById(peer.getPeerId(), Peer.class);
				if(tempPeer == null || TextUtils.isEmpty(tempPeer.getPeerId()))
				{
					db.save(peer);
				}else
				{
					db.update(peer, "PeerId = \"" + escapeSqlString(peer.getPeerId()) + "\"");
				}
			}
		}
	}

	/**
	 * 查询会话列表
	 */
	public ArrayList<Peer> queryPeers() 
	{
		// Returns every conversation whose owner is Constants.avos_me_selfId, or null when there
		// are none.
		ArrayList<Peer> peers = (ArrayList<Peer>)db.findAllByWhere(Peer.class, "userinfoId =\"" + escapeSqlString(Constants.avos_me_selfId)+"\"");
		if (peers == null || peers.size() == 0) 
		{
			return null;
		}else
		{
			LogUtil.i(TAG, "queryPeers|peers|" +peers.toString());
			return peers;
		}
	}
	
	/**
	 * 查询未读会话
	 */
	public ArrayList<Peer> queryUnReadPeers() 
	{
		// unread = -1 selects the current owner's unread conversations; the method returns null
		// when there are none.
		ArrayList<Peer> peers = (ArrayList<Peer>)db.findAllByWhere(Peer.class, "unread = -1 and userinfoId =\"" + escapeSqlString(Constants.avos_me_selfId)+"\"");
		if (peers == null || peers.size() == 0) 
		{
			return null;
		}else
		{
			LogUtil.i(TAG, "queryPeers|peers|" +peers.toString());
			return peers;
		}
	}
	
	/**
	 * 查询会话
	 */
	public Peer queryPeer(String PeerId) 
	{
		// PeerId has the form other user's id plus owner id; the method returns null when no row
		// matches.
		Peer peer = db.findById(PeerId, Peer.class);
		if (peer == null) 
		{
			return null;
		}else
		{
			LogUtil.i(TAG, "queryPeer|peer|" +peer.toString());
			return peer;
		}
		
	}
	
	/**
	 * 更新消息状态为已读
	 */
	public void updateChatlistUnRead(ArrayList<ChatMessage> currentChatMessages, Peer peer) 
	{
		// Writes each message back by its id, then resets the peer's unreadSum to 0 through
		// operateChatMessageAndPeerDB with isAdd false. Both arguments must be non-null, because
		// toString is called on them.
		LogUtil.i(TAG, "updateChatlistUnRead" + "|currentChatMessages|" + currentChatMessages.toString()); 
		
		for (ChatMessage chatMessage : currentChatMessages) 
		{
			db.update(chatMessage);
		}

		LogUtil.i(TAG, "updateChatlistUnRead" + "|peer|" + peer.toString()); 
		operateChatMessageAndPeerDB(null, peer, false); 
	}
	
	/**
	 * 同步历史聊天记录，返回会话、待保存的消息和本地消息
	 */
	public List<Object> synchChatlistHistoryFront(User synchUser, User synchToUser, ArrayList<ChatMessage> synchChatMessages)
	{
		// The result has three entries in fixed order: the rebuilt peer, the prepared server
		// messages, and the local messages left after the deletes. Nothing is saved here;
		// synchChatlistHistoryBack writes the first two entries.
		ArrayList<Object> returnObjs = new ArrayList<Object>();
		
		Peer synchPeer = new Peer();
		ArrayList<ChatMessage> dbChatMessages = new ArrayList<ChatMessage>();
		
		LogUtil.i(TAG2, "synchChatlistHistoryFront" + "|synchUser|" + synchUser + "|synchToUser|" + synchToUser);
		
		String timerecord = PreferencesUtil.getStandardDatehms(System.currentTimeMillis());
		LogUtil.i("timerecord", "synchChatlistHistory" + "|NET_CHATLIST_HISTORY|timerecord|" + timerecord);

		// With no server messages, the result holds a blank Peer, the input list as given
		// (possibly null) and an empty list.
		if (synchChatMessages != null && synchChatMessages.size() > 0)
		{
			int i = 0;
			long milliseconds = 0;
			ChatMessage temp;

			// The last server message supplies the peer's newest message and time. It is taken
			// before the audio filter below, so it can be a message that the filter later removes.
			ChatMessage newTemp = synchChatMessages.get(synchChatMessages.size() - 1);
			long newmilliseconds = PreferencesUtil.getMillisecondsByString(newTemp.getDate());
			
			synchPeer.setPeerId(synchToUser.getUserId() + Constants.userId);// 对方用户的userId + 自己
			synchPeer.setUserinfoId(Constants.userId);
			synchPeer.setUserId(newTemp.getUserId());
			synchPeer.setChatName(synchToUser.getName());
			synchPeer.setAvatarURL(synchToUser.getLogo());
			// type 1 marks the newest message as sent by synchUser; -1 marks it as received.
			if (newTemp.getUserId().equals(synchUser.getUserId())) {
				synchPeer.setType(1);
			} else {
				synchPeer.setType(-1);
			}
			
			synchPeer.setNewestdate(""+newmilliseconds);
			synchPeer.setNewestTimeMillis(""+newmilliseconds);
			synchPeer.setNewestmessage(newTemp.getContent());
			synchPeer.setUnread(1);
			synchPeer.setUnreadSum(0);
			synchPeer.setIdentity(0);
			synchPeer.setUserinfoId(Constants.userId); 
			
			LogUtil.i(TAG2, "save synchPeer|" + synchPeer);
			
			String timerecord3 = PreferencesUtil.getStandardDatehms(System.currentTimeMillis());
			LogUtil.i("timerecord", "synchChatlistHistory 1" + "|NET_CHATLIST_HISTORY|timerecord|" + timerecord3);
			
			// Deletes this pair's local text rows that a sync replaces: sent rows with sendStatus
			// 1 and all received rows. Sent rows with any other sendStatus survive.
			db.deleteByWhere(ChatMessage.class,
					"chatType = 1 and userinfoId =\"" + escapeSqlString(synchUser.getUserId())
							+ "\" and ((type = 1 and sendStatus = 1) or (type = -1)) and (userId =\"" + escapeSqlString(synchToUser.getUserId()) + "\" or toUserId =\"" + escapeSqlString(synchToUser.getUserId()) + "\")");
			
			LogUtil.i(TAG2, "synchChatlistHistoryFront|文字|" + "chatType = 1 and userinfoId =\"" + synchUser.getUserId()
			+ "\" and ((type = 1 and sendStatus = 1) or (type = -1)) and (userId =\"" + synchToUser.getUserId() + "\" or toUserId =\"" + synchToUser.getUserId() + "\")");
			ArrayList<ChatMessage> dbTemp = new ArrayList<ChatMessage>();
			// dbTemp is used only for the log line below.
			dbTemp = queryChatMessages(Constants.userId, synchToUser.getUserId()); 
			if(dbTemp!=null)
				LogUtil.i(TAG2, "synchChatlistHistoryFront|dbTemp|" + dbTemp.size());
			
			// Applies the same delete rule to image rows (chatType 2).
			db.deleteByWhere(ChatMessage.class,
					"chatType = 2 and userinfoId =\"" + escapeSqlString(synchUser.getUserId())
							+ "\" and ((type = 1 and sendStatus = 1) or (type = -1)) and (userId =\"" + escapeSqlString(synchToUser.getUserId()) + "\" or toUserId =\"" + escapeSqlString(synchToUser.getUserId()) + "\")");
			
			LogUtil.i(TAG2, "synchChatlistHistoryFront|图片|" + "chatType = 2 and userinfoId =\"" + synchUser.getUserId()
					+ "\" and ((type = 1 and sendStatus = 1) or (type = -1)) and (userId =\"" + synchToUser.getUserId() + "\" or toUserId =\"" + synchToUser.getUserId() + "\")");
			
			String timerecord5 = PreferencesUtil.getStandardDatehms(System.currentTimeMillis());
			LogUtil.i("timerecord", "synchChatlistHistory 3" + "|NET_CHATLIST_HISTORY|timerecord|" + timerecord5);
			
			// Takes a snapshot of every audio row, for any owner, before the audio delete below,
			// so their audioIds can still be copied onto matching server messages further down.
			ArrayList<ChatMessage> chatAudios = (ArrayList<ChatMessage>)db.findAllByWhere(ChatMessage.class, "chatType = 3");
			
			// Audio rows are deleted when they were sent with status 1 or have already been played
			// (audioUnRead 0); unplayed rows survive. The next delete removes all chatType 4 rows
			// for the pair.
			db.deleteByWhere(ChatMessage.class,
					"chatType = 3 and userinfoId =\"" + escapeSqlString(synchUser.getUserId())
							+ "\" and ( sendStatus = 1 or  audioUnRead  = 0 ) and (userId =\"" + escapeSqlString(synchToUser.getUserId()) + "\" or toUserId =\"" + escapeSqlString(synchToUser.getUserId()) + "\")");
			db.deleteByWhere(ChatMessage.class,
					"chatType = 4 and userinfoId =\"" + escapeSqlString(synchUser.getUserId()) + "\" and (userId =\"" + escapeSqlString(synchToUser.getUserId()) + "\" or toUserId =\"" + escapeSqlString(synchToUser.getUserId()) + "\")");

			// Read after the deletes, so this holds only the unplayed audio rows still kept
			// locally, across every peer of this owner.
			ArrayList<ChatMessage> rechatMessages = (ArrayList<ChatMessage>)db.findAllByWhere(ChatMessage.class, "chatType = 3 and userinfoId =\"" + escapeSqlString(synchUser.getUserId()) + "\" and audioUnRead = 1");  
			Iterator<ChatMessage> iterator = synchChatMessages.iterator();  
			// Server messages whose audioURL matches a locally kept unplayed audio row are removed
			// so they are not saved twice. The inner loop stops after the first match, so each
			// server message is removed only once.
			while (iterator.hasNext()) {  
				ChatMessage rechatMessage = iterator.next();
			    for (int x = 0; x < rechatMessages.size(); x++) {  
			    	if(!TextUtils.isEmpty(rechatMessage.getAudioURL()))
			    	{
			            if(rechatMessage.getAudioURL().equals(rechatMessages.get(x).getAudioURL()))
			            {
			            	iterator.remove();  
			            	break;
			            }
			    	}
			    }  
			}  

			
            // Runs over the filtered list. Each message gets a fresh id from uuid(), so a server
            // message never matches an existing local id.
            for (i = 0; i < synchChatMessages.size(); i++) {
				temp = synchChatMessages.get(i);
				milliseconds = PreferencesUtil.getMillisecondsByString(temp.getDate());
				
				synchChatMessages.get(i).setChatMessageId(uuid());

				// Direction is normalised from the sender. Messages from synchUser become type 1,
				// sent from synchUser to synchToUser. All others become type -1 in the reverse
				// direction and take synchToUser's name and logo.
				if (temp.getUserId().equals(synchUser.getUserId())) {
					synchChatMessages.get(i).setType(1);
					synchChatMessages.get(i).setUserId(synchUser.getUserId());
					synchChatMessages.get(i).setToUserId(synchToUser.getUserId());
				} else {
					synchChatMessages.get(i).setType(-1);
					synchChatMessages.get(i).setUserId(synchToUser.getUserId());
					synchChatMessages.get(i).setToUserId(synchUser.getUserId());

					synchChatMessages.get(i).setChatName(synchToUser.getName());
					synchChatMessages.get(i).setAvatarURL(synchToUser.getLogo());
				}

				// date is replaced by its millisecond value as decimal text, the same form the
				// peer's newest time uses.
				synchChatMessages.get(i).setDate(""+milliseconds);
				
				synchChatMessages.get(i).setUserinfoId(Constants.userId);
				synchChatMessages.get(i).setUnread(1);
				synchChatMessages.get(i).setSendStatus(1);
				// Audio from the server is stored as already played (audioUnRead 0).
				if(synchChatMessages.get(i).getChatType()==3)
				{
					synchChatMessages.get(i).setAudioUnRead(0);
				}
				
				// Copies the audioId of the first snapshot row with the same audioURL. A message
				// with an empty audioURL, or with no match, keeps its own audioId.
				for (ChatMessage chatMessage : chatAudios) 
				{
					String audioURL = synchChatMessages.get(i).getAudioURL();
					if (!TextUtils.isEmpty(audioURL)) 
					{
						if (audioURL.equals(chatMessage.getAudioURL())) 
						{
							synchChatMessages.get(i).setAudioId(chatMessage.getAudioId());
							break;
						}
					}
				}
			}
			
			// Read after the deletes, so it holds only the local rows that survived. It is null
			// when none survived, and that null becomes the third result entry.
			dbChatMessages = queryChatMessages(Constants.userId, synchToUser.getUserId());
		}
		
		returnObjs.add(synchPeer);
		returnObjs.add(synchChatMessages);
		returnObjs.add(dbChatMessages);
		
		return returnObjs;
	}
	
	/**
	 * Second half of the sync: writes the peer and the messages returned by
	 * synchChatlistHistoryFront, and should run after it.
	 */
	public void synchChatlistHistoryBack(Peer synchPeer, ArrayList<ChatMessage> synchChatMessages)
	{
		String timerecord4 = PreferencesUtil.getStandardDatehms(System.currentTimeMillis());
		LogUtil.i("timerecord", "synchChatlistHistory 2" + "|NET_CHATLIST_HISTORY|timerecord|" + timerecord4);
		
		if (synchPeer != null) 
		{
			if (!TextUtils.isEmpty(synchPeer.getPeerId())) 
			{
				// This only updates: a peer that is not yet stored matches no row and is not
				// created here.
				db.update(synchPeer, "PeerId = \"" + escapeSqlString(synchPeer.getPeerId()) + "\"");
			}
		}
		
        // Every message is saved as a new row using the ids uuid() gave it in the front half;
        // synchChatMessages must be non-null.
        for (ChatMessage chatMessage : synchChatMessages) 
		{
			db.save(chatMessage);
		}
        
		LogUtil.i(TAG, "synchChatlistHistory" + "|peer|" );
		
		String timerecord2 = PreferencesUtil.getStandardDatehms(System.currentTimeMillis());
		LogUtil.i("timerecord", "synchChatlistHistory return" + "|NET_CHATLIST_HISTORY|timerecord|" + timerecord2);
	}
	
	/**
	 * Returns 24 random characters followed by the current time in milliseconds as decimal text,
	 * so ids made in different milliseconds differ even if the random part repeats.
	 */
	public static String uuid() {
		return myUUID() + System.currentTimeMillis();
	}

	/**
	 * 获取UUID 目前是24位数字加字母组成
	 * 
	 * @return
	 */
	public static String myUUID() {
		// The end bound of each range is exclusive, so the set is '0'–'9' (48–57), 'A'–'Y' (65–89)
		// and 'a'–'z' (97–122): 10 + 25 + 26 = 61 characters.
		StringBuilder uid = new StringBuilder();

		appendChar(uid, 48, 58);
		appendChar(uid, 65, 90);
		appendChar(uid, 97, 123);

		String charSet = uid.toString();

		StringBuilder uuid = new StringBuilder();

		// 产生24位字符串
		for (int i = 0; i < 24; i++) {
			int len = charSet.length();
			// Each of the 24 positions is drawn uniformly from the 61 characters, with a new
			// Random created for each draw.
			int pos = new Random().nextInt(len);
			uuid.append(charSet.charAt(pos));
		}
		return uuid.toString();
	}

	public static void appendChar(StringBuilder uid, int begin, int end) {
		// Appends every char from begin up to end - 1; when begin is greater than or equal to end,
		// nothing is appended.
		for (int i = begin; i < end; i++) {
			uid.append((char) i);
		}
	}
}
