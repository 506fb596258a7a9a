/*
 * Turns incoming chat session payloads into ChatMessage and Peer records, drops echoes and
 * duplicates, and routes each surviving message to a registered screen listener, a status-bar
 * notification and a database insert. onMessage parses the JSON and flags own echoes and
 * short-window repeats. KickChatMessageTask then checks the database for stored messages within 20
 * seconds. If none of the three flags is set, ReceiveMessageTask fetches audio and picks a
 * listener. Shared state lives in static fields (listener map, repeat timestamps, activityMark)
 * and in MyApplication (preChatMessage, unreadPeers, pending lists). The sent and failed callbacks
 * report send status to the listener keyed by the recipient.
 */
package cn.beldevan.nilai.Receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

import cn.beldevan.nilai.MyApplication;
import cn.beldevan.nilai.R;
import cn.beldevan.nilai.callback.DataCallback;
import cn.beldevan.nilai.callback.MessageAlertListener;
import cn.beldevan.nilai.db.DatabaseUtil;
import cn.beldevan.nilai.model.ChatMessage;
import cn.beldevan.nilai.model.Peer;
import cn.beldevan.nilai.model.Request;
import cn.beldevan.nilai.net.NetWorkTask;
import cn.beldevan.nilai.utils.Constants;
import cn.beldevan.nilai.utils.LogUtil;
import cn.beldevan.nilai.utils.PathUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVMessage;
import com.avos.avoscloud.AVMessageReceiver;
import com.avos.avoscloud.Session;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * Each session callback that stores its Context replaces the one that the handler, both tasks and
 * getDataFromTask use afterwards.
 */
public class ChatMessageReceiver extends AVMessageReceiver implements
		DataCallback {
	static String TAG = "ChatMessageReceiver";
	static String TAGSESSION = "ChatMessageReceiverSession";
	static String TAGMSG = "ChatMessageReceiverMSG";
	static String TAGTEMP = "ChatMessageReceivertemp";
	static String TAGTEMP2 = "ChatMessageReceivertemp2";
	static String TAGTEMP3 = "ChatMessageReceivertemp3";
	/**
	 * Time of the last accepted incoming message. onMessage subtracts it from curMessageTimeMillis
	 * to test the repeat window.
	 */
	public static long preMessageTimeMillis = 0;
	public static long curMessageTimeMillis = 1;
	/**
	 * Window in seconds, multiplied by 1000 before it is compared with millisecond gaps. With 3, a
	 * message 2500 ms after the previous one is inside the 3000 ms window.
	 */
	public static int isRepeatSeconds = 3;
	/**
	 * Starts true, so isSessionPaused reports paused until onSessionOpen or onSessionResumed runs.
	 */
	private static boolean sessionPaused = true;
	/**
	 * Raw message strings that onSessionResumed drains in FIFO order.
	 */
	private final Queue<String> failedMessage = new LinkedList<String>();
	/**
	 * Keys are either a peer user id or a screen key ("MainActivityGroup", "PeerListActivity"). A
	 * later registration under the same key replaces the earlier listener.
	 */
	public static HashMap<String, MessageAlertListener> sessionMessageDispatchers = new HashMap<String, MessageAlertListener>();
	/**
	 * Consulted only when no listener matches. Only "PeerListActivity" and "ChatListActivity"
	 * buffer the record in MyApplication; any other value, including empty, sends it only to the
	 * database.
	 */
	public static String activityMark = ""; // PeerListActivity
	public Context context;
	/**
	 * Assigned in onMessage. The tasks and the handler are reached only through that path, so they
	 * see it set.
	 */
	MyApplication myApplication;

	/**
	 * Built with no Looper argument, so it binds to the looper of the thread that constructs the
	 * receiver. It is also handed to NetWorkTask. Only the notification "what" is acted on; any
	 * other what falls through the switch.
	 */
	private final Handler receiverHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// MSG_CHATMESSAGERECEIVER_SEND_NOTIFICATION
			case Constants.MSG_CHATMESSAGERECEIVER_SEND_NOTIFICATION:
				// msg.obj must be the two-element list [peer, chatMessage] built in
				// ReceiveMessageTask.
				if (Constants.isLogin) {
					@SuppressWarnings("unchecked")
					ArrayList<Object> messageObject = (ArrayList<Object>) msg.obj;
					Peer peer = (Peer) messageObject.get(0);
					ChatMessage chatMessage = (ChatMessage) messageObject
							.get(1);
					String tickerText = peer.getChatName() + "："
							+ chatMessage.getContent();
					NotificationManager notificationManager = (NotificationManager) context
							.getSystemService(Context.NOTIFICATION_SERVICE);
					// Clears earlier notifications, so only the newest incoming message stays
					// visible.
					notificationManager.cancelAll();
					long when = System.currentTimeMillis();
					Notification notification = new Notification(
							R.drawable.icon, tickerText, when);
					notification.defaults |= Notification.DEFAULT_SOUND;
					Intent contentIntent = new Intent();
					// Explicit package and class name, so the tap opens that chat screen with the
					// sender as target and the logged-in user's name and logo.
					contentIntent.setClassName("cn.beldevan.nilai",
							"cn.beldevan.nilai.activity.ChatListActivity");
					contentIntent.putExtra("targetPeerId", peer.getUserId());
					contentIntent.putExtra("name",
							myApplication.loginUser.getName());
					contentIntent.putExtra("logo",
							myApplication.loginUser.getLogo());
					LogUtil.i(TAG, "111-getData|peer|" + peer);
					Bundle bundle = new Bundle();
					bundle.putSerializable("peer", peer);
					contentIntent.putExtras(bundle);
					// Fixed request code 100 plus FLAG_UPDATE_CURRENT means every notification
					// shares one PendingIntent whose extras are replaced by the latest peer.
					// FLAG_ONE_SHOT lets it fire once.
					PendingIntent contentPendingItent = PendingIntent
							.getActivity(context, 100, contentIntent,
									PendingIntent.FLAG_ONE_SHOT
											| PendingIntent.FLAG_UPDATE_CURRENT);
					notification.setLatestEventInfo(context, peer
							.getChatName()
							+ "："
							+ chatMessage.getContent(), null,
							contentPendingItent);
					// Plain assignment, so FLAG_AUTO_CANCEL is the only flag left set.
					notification.flags = Notification.FLAG_AUTO_CANCEL;
					// The id is the post time narrowed to int. Earlier notifications were already
					// cancelled above.
					notificationManager.notify((int) when, notification);
					LogUtil.i(TAG,
							"receiverHandler|MSG_CHATMESSAGERECEIVER_SEND_NOTIFICATION|peer|"
									+ peer);
				}
				break;
			}
		}

	};

	@Override
	public void onSessionOpen(Context context, Session session) {
		this.context = context;
		sessionPaused = false;
		LogUtil.i(TAGSESSION, "onSessionOpen|");
	}

	@Override
	public void onSessionPaused(Context context, Session session) {
		sessionPaused = true;
		LogUtil.i(TAGSESSION, "onSessionPaused|这里掉线了");
	}

	public static boolean isSessionPaused() {
		return sessionPaused;
	}

	@Override
	public void onSessionResumed(Context context, Session session) {
		this.context = context;
		sessionPaused = false;
		// 重新连接上去了。
		LogUtil.i(TAGSESSION, "onSessionResumed|重新连接上了");
		// Replays queued strings in insertion order, each sent to every peer that getAllPeers
		// returns for the resumed session.
		while (!failedMessage.isEmpty()) {
			String msg = failedMessage.poll();
			session.sendMessage(msg, session.getAllPeers(), false);
		}
	}

	@Override
	public void onMessage(Context context, Session session, AVMessage messgae) {
		this.context = context;
		LogUtil.i(TAGSESSION, "onMessage|");
		// Stamped before parsing; it is the arrival time the repeat window measures.
		curMessageTimeMillis = System.currentTimeMillis();
		String fromPeerId = messgae.getFromPeerId();
		String msg = messgae.getMessage();
		com.alibaba.fastjson.JSONObject j = JSONObject.parseObject(msg);
		ChatMessage chatMessage = new ChatMessage();
		Peer peer = new Peer();
		myApplication = MyApplication.getInstance();
		LogUtil.i(TAGMSG, "onMessage|msg|" + msg + "|fromPeerId|" + fromPeerId);
		if (j.containsKey("content")) {
			// 收的是信息
			chatMessage = JSON.parseObject(msg, ChatMessage.class);
			chatMessage.setChatMessageId(DatabaseUtil.uuid());
			// Local bookkeeping overrides the sender's values: type -1, the owner set to the
			// current user, and the date as decimal epoch milliseconds. KickChatMessageTask parses
			// that date with Long.parseLong, so it must stay numeric.
			chatMessage.setType(-1);
			chatMessage.setDate(System.currentTimeMillis() + "");
			chatMessage.setUserinfoId(Constants.userId);
			// Chat type 3 is the audio path (ReceiveMessageTask downloads its URL), so it arrives
			// marked as unplayed.
			if (chatMessage.getChatType() == 3) {
				chatMessage.setAudioUnRead(1);
			}
			peer = JSON.parseObject(msg, Peer.class);
			String userId = peer.getUserId();// other Id
			// Composite key of sender id followed by current user id. Sender "42" and user "7"
			// give "427".
			peer.setPeerId(userId + Constants.userId);
			peer.setUserinfoId(Constants.userId);
			peer.setType(-1);
			peer.setNewestdate(System.currentTimeMillis() + "");
			peer.setNewestTimeMillis(System.currentTimeMillis() + "");
			peer.setNewestmessage(chatMessage.getContent());
			LogUtil.i(TAG, "onMessage|chatMessage|" + chatMessage + "|peer|"
					+ peer);
			// Three type-specific repeat checks share one rule: there is a previous message and
			// the gap is under the window. Text (type 1) compares content. For example, previous
			// at 1000 ms and current at 3500 ms gives 2500 < 3000, so matching text is a repeat.
			boolean isRepeat = false;
			if ((myApplication.preChatMessage != null)
					&& (curMessageTimeMillis - preMessageTimeMillis < isRepeatSeconds * 1000)
					&& (chatMessage.getChatType() == 1)
					&& myApplication.preChatMessage.getContent().equals(
							chatMessage.getContent())) {
				isRepeat = true;
			}
			// Image messages (type 2) compare image URLs under the same time window. A previous
			// message without an image URL is never a repeat.
			if ((myApplication.preChatMessage != null)
					&& (curMessageTimeMillis - preMessageTimeMillis < isRepeatSeconds * 1000)
					&& (chatMessage.getChatType() == 2)
					&& myApplication.preChatMessage.getImageURL() != null
					&& myApplication.preChatMessage.getImageURL().equals(
							chatMessage.getImageURL())) {
				isRepeat = true;
			}
			// Audio (type 3) compares audio URLs; a previous message without an audio URL never
			// matches.
			if ((myApplication.preChatMessage != null)
					&& (curMessageTimeMillis - preMessageTimeMillis < isRepeatSeconds * 1000)
					&& (chatMessage.getChatType() == 3)
					&& myApplication.preChatMessage.getAudioURL() != null
					&& myApplication.preChatMessage.getAudioURL().equals(
							chatMessage.getAudioURL())) {
				isRepeat = true;
			}

			// True only when both sender and recipient ids are non-empty and the sender is the
			// current user, meaning the message is this user's own echo.
			boolean isToSelf = false;
			if ((chatMessage.getUserId() != null)
					&& (!chatMessage.getUserId().isEmpty())
					&& (chatMessage.getToUserId() != null)
					&& (!chatMessage.getToUserId().isEmpty())) {
				if (Constants.userId.equals(chatMessage.getUserId()))
					isToSelf = true;
				else
					isToSelf = false;
			}
			LogUtil.i(TAGTEMP, "onMessage|chatMessage|" + chatMessage
					+ "|preChatMessage|" + myApplication.preChatMessage);
			LogUtil.i(TAGTEMP, "onMessage|||isToSelf|" + isToSelf
					+ "|isRepeat|" + isRepeat + "|curMessageTimeMillis|"
					+ curMessageTimeMillis + "|preMessageTimeMillis|"
					+ preMessageTimeMillis + "|isRepeat-time|"
					+ (curMessageTimeMillis - preMessageTimeMillis));
			// The previous-message slot advances for repeats too. A burst of identical texts each
			// within 3 s of the last keeps counting as repeats even if the burst lasts longer than
			// 3 s.
			if (curMessageTimeMillis > preMessageTimeMillis) {
				preMessageTimeMillis = curMessageTimeMillis;
				myApplication.preChatMessage = new ChatMessage();
				myApplication.preChatMessage = chatMessage;
				LogUtil.i(TAGTEMP, "onMessage| >||preChatMessage|"
						+ myApplication.preChatMessage);
			}
			// Positional contract: 0 isToSelf, 1 isRepeat, 2 peer, 3 chatMessage, 4 fromPeerId.
			// KickChatMessageTask appends its query result at 5 and reads back by these indexes.
			ArrayList<Object> requestObjs = new ArrayList<Object>();
			requestObjs.add(isToSelf);
			requestObjs.add(isRepeat);
			requestObjs.add(peer);
			requestObjs.add(chatMessage);
			requestObjs.add(fromPeerId);
			KickChatMessageTask kickChatMessageTask = new KickChatMessageTask();
			kickChatMessageTask.execute(requestObjs);

		}

	}

	@Override
	public void onMessageFailure(Context context, Session session,
			AVMessage avMessage) {
		LogUtil.i(TAGSESSION, "onMessageFailure||");
		LogUtil.i(TAGSESSION, "onMessageSent|arg2|" + avMessage + "|msg|"
				+ avMessage.getMessage() + "|from|" + avMessage.getFromPeerId()
				+ "|to|" + avMessage.getToPeerIds()
				+ "|sessionMessageDispatchers|"
				+ sessionMessageDispatchers.toString());
		String msg = avMessage.getMessage();
		ChatMessage chatMessage = JSON.parseObject(msg, ChatMessage.class);
		String targetPeerId = chatMessage.getToUserId();
		MessageAlertListener chatListListener = sessionMessageDispatchers
				.get(targetPeerId);
		if ((chatListListener != null) && (chatMessage != null)
				&& (chatMessage.getChatType() == 1)) {
			// 只有信息才改为重新考虑数据库改变的问题，图片 音频是在按钮上面
			LogUtil.i(TAGSESSION, "onMessageFailure|onMessageSend|");
			chatMessage.setSendStatus(3);
			chatListListener.onMessageSend(msg, chatMessage);
		}
	}

	@Override
	public void onMessageSent(Context context, Session session,
			AVMessage avMessage) {
		LogUtil.i(TAGSESSION, "onMessageSent||");
		LogUtil.i(TAGSESSION, "onMessageSent|arg2|" + avMessage + "|msg|"
				+ avMessage.getMessage() + "|from|" + avMessage.getFromPeerId()
				+ "|to|" + avMessage.getToPeerIds()
				+ "|sessionMessageDispatchers|"
				+ sessionMessageDispatchers.toString());
		String msg = avMessage.getMessage();
		ChatMessage chatMessage = JSON.parseObject(msg, ChatMessage.class);
		String targetPeerId = chatMessage.getToUserId();
		MessageAlertListener chatListListener = sessionMessageDispatchers
				.get(targetPeerId);
		if ((chatListListener != null) && (chatMessage != null)
				&& (chatMessage.getChatType() == 1)) {
			// 只有信息才改为重新考虑数据库改变的问题，图片 音频是在按钮上面
			LogUtil.i(TAGSESSION, "onMessageFailure|onMessageSend|");
			chatMessage.setSendStatus(1);
			chatListListener.onMessageSend(msg, chatMessage);
		}
	}

	@Override
	public void onStatusOnline(Context context, Session session,
			List<String> peerIds) {
		this.context = context;
		LogUtil.i(TAGSESSION, "status online :" + peerIds.toString());
	}

	@Override
	public void onStatusOffline(Context context, Session session,
			List<String> peerIds) {
		LogUtil.i(TAGSESSION, "status offline :" + peerIds.toString());
	}

	@Override
	public void onError(Context context, Session session, Throwable exe) {
		LogUtil.i(TAGSESSION, "onError" + (Exception) exe);
	}

	/**
	 * Screens register under their screen key or a chat partner's user id; ReceiveMessageTask and
	 * the send callbacks look listeners up by those keys.
	 */
	public static void registerSessionListener(String peerId,
			MessageAlertListener listener) {
		sessionMessageDispatchers.put(peerId, listener);
	}

	public static void unregisterSessionListener(String peerId) {
		sessionMessageDispatchers.remove(peerId);
	}

	/**
	 * Runs the database duplicate lookup off the main thread, then decides on the main thread
	 * whether the message is delivered.
	 */
	class KickChatMessageTask extends AsyncTask<List<Object>, Integer, Object> {

		protected void onPreExecute() {
			LogUtil.i(TAGTEMP2, "|onPreExecute|" + System.currentTimeMillis());
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(List<Object>... params) {
			LogUtil.i(TAGTEMP2, "|doInBackground|");
			ArrayList<Object> requstObjs = (ArrayList<Object>) params[0];
			ChatMessage chatMessage = new ChatMessage();
			chatMessage = (ChatMessage) requstObjs.get(3);
			ArrayList<ChatMessage> chatMessages = new ArrayList<ChatMessage>();
			// Queries stored messages through queryChatMessagesByContent using the owner id, the
			// sender id and the new message.
			chatMessages = DatabaseUtil.getInstance(context)
					.queryChatMessagesByContent(chatMessage.getUserinfoId(),
							chatMessage.getUserId(), chatMessage);
			LogUtil.i(TAGTEMP2, "|doInBackground|chatMessages|" + chatMessages);
			// Appended to the same list instance passed in, which becomes index 5 for
			// onPostExecute.
			requstObjs.add(chatMessages);
			return requstObjs;
		}

		/**
		 * 这里的result是上面doInBackground执行后的返回值，所以这里是"执行完毕"。
		 * 
		 */
		@SuppressWarnings("unchecked")
		protected void onPostExecute(Object result) {
			LogUtil.i(TAGTEMP2, "|onPostExecute|" + System.currentTimeMillis());
			ArrayList<Object> returnObjs = (ArrayList<Object>) result;
			boolean isToSelf = (Boolean) returnObjs.get(0);
			boolean isRepeat = (Boolean) returnObjs.get(1);
			Peer peer = new Peer();
			peer = (Peer) returnObjs.get(2);
			ChatMessage chatMessage = new ChatMessage();
			chatMessage = (ChatMessage) returnObjs.get(3);
			String fromPeerId = (String) returnObjs.get(4);
			ArrayList<ChatMessage> chatMessages = new ArrayList<ChatMessage>();
			chatMessages = (ArrayList<ChatMessage>) returnObjs.get(5);
			LogUtil.i(TAGTEMP2,
					"|DB_KICK_CHATMESSAGE_BYCONTENT|chatMessages|"
							+ chatMessages);
			// Kicked when any stored match has a date within 20000 ms of the new one in either
			// direction. New 100000 and stored 85000 differ by 15000, so it is kicked. A null
			// result never kicks.
			boolean isKick = false;
			if (chatMessages != null) {
				for (ChatMessage chatMessage2 : chatMessages) {
					long data = Long.parseLong(chatMessage.getDate());
					long data2 = Long.parseLong(chatMessage2.getDate());

					if (Math.abs(data - data2) < 20000) {
						isKick = true;
						LogUtil.i(TAGTEMP2, "|DB_KICK_CHATMESSAGE_BYCONTENT|data|"
								+ data + "|data2|" + data2 + "");
					}
				}
			}
			// Delivery happens only when the message is neither an own echo, a short-window
			// repeat, nor a stored near-duplicate.
			if ((!isToSelf) && (!isRepeat) && (!isKick)) {
				if (myApplication.unreadPeers == null) {
					myApplication.unreadPeers = new ArrayList<Peer>();
				}
				// Deduplicates unread peers by user id. The first Peer object recorded for a user
				// stays and later ones are not added.
				boolean temp = false;
				for (Peer unreadPeer : myApplication.unreadPeers) {
					if (unreadPeer.getUserId().equals(peer.getUserId())) {
						temp = true;
					}
				}
				if (!temp)
					myApplication.unreadPeers.add(peer);
				ReceiveMessageTask receiveMessageTask = new ReceiveMessageTask();
				receiveMessageTask.execute(context, peer, chatMessage,
						fromPeerId);
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * Prepares the message on a worker thread (type normalisation, audio fetch), then on the main
	 * thread notifies, routes to a listener and stores it.
	 */
	class ReceiveMessageTask extends AsyncTask<Object, Integer, Object> {
		@Override
		protected Object doInBackground(Object... params) {
			LogUtil.i(TAG, "doInBackground|DownLoadTask");
			Context context = (Context) params[0];
			Peer peer = (Peer) params[1];
			ChatMessage chatMessage = (ChatMessage) params[2];
			String fromPeerId = (String) params[3];
			ArrayList<Object> objects = new ArrayList<Object>();
			// Type 0 is normalised to text (1).
			if (chatMessage != null
					&& chatMessage.getChatType() == 0) {
				chatMessage.setChatType(1);
			}
			try {
				if (chatMessage != null
						&& chatMessage.getChatType() == 3) {
					// Audio is stored in the chat file directory under a freshly generated id,
					// which is also written to the message so later playback can find the file.
					String audioId = PathUtils.uuid();
					chatMessage.setAudioId(audioId);
					String filePath = PathUtils.getChatFileDir()
							+ chatMessage.getAudioId();
					File file = new File(filePath);
					String url = chatMessage.getAudioURL();
					// 缓存目录中文件不存在时才下载
					PathUtils.downloadFileIfNotExists(url, file);
					LogUtil.i(TAG,
							"doInBackground|file|" + file.getAbsolutePath()
									+ "|file|" + file.length());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Positional order [peer, chatMessage, fromPeerId] that onPostExecute reads back.
			objects.add(peer);
			objects.add(chatMessage);
			objects.add(fromPeerId);
			LogUtil.i(TAG, "doInBackground|peer|" + peer);
			LogUtil.i(TAG, "doInBackground|chatMessage|" + chatMessage);
			LogUtil.i(TAG, "doInBackground|fromPeerId|" + fromPeerId);
			return objects;
		}

		@SuppressWarnings("unchecked")
		protected void onPostExecute(Object result) {
			ArrayList<Object> resultObjs = (ArrayList<Object>) result;

			Peer peer = (Peer) resultObjs.get(0);
			ChatMessage chatMessage = (ChatMessage) resultObjs.get(1);
			String fromPeerId = (String) resultObjs.get(2);
			// Routing priority: the PeerListActivity listener, then MainActivityGroup, then the
			// listener registered under the sender's peer id, else none. Every branch posts a
			// notification (the chat branch conditionally) and fills dbobjects.
			MessageAlertListener mainListener = sessionMessageDispatchers
					.get("MainActivityGroup");
			MessageAlertListener peerListListener = sessionMessageDispatchers
					.get("PeerListActivity");
			MessageAlertListener chatListListener = sessionMessageDispatchers
					.get(fromPeerId);
			ArrayList<Object> dbobjects;
			if (peerListListener == null) {
				if (mainListener == null) {
					// No listener at all: notify, and stash the [peer, chatMessage] pair in the
					// MyApplication list matching activityMark so that screen can load it later.
					// Those lists must already exist.
					if (chatListListener == null) {
						// MSG_CHATMESSAGERECEIVER_SEND_NOTIFICATION
						Message message = new Message();
						message.what = Constants.MSG_CHATMESSAGERECEIVER_SEND_NOTIFICATION;
						ArrayList<Object> messageObject = new ArrayList<Object>();
						messageObject.add(peer);
						messageObject.add(chatMessage);
						message.obj = messageObject;
						receiverHandler.sendMessage(message);
						if (activityMark.equals("PeerListActivity")) {
							peer.setUnread(-1);
							chatMessage.setUnread(-1);
							dbobjects = new ArrayList<Object>();
							dbobjects.add(peer);
							dbobjects.add(chatMessage);
							myApplication.peerlistobjects.add(dbobjects);
						} else if (activityMark.equals("ChatListActivity")) {
							peer.setUnread(1);
							chatMessage.setUnread(1);
							dbobjects = new ArrayList<Object>();
							dbobjects.add(peer);
							dbobjects.add(chatMessage);
							myApplication.chatlistobjects.add(dbobjects);
						} else {
							peer.setUnread(-1);
							chatMessage.setUnread(-1);
							dbobjects = new ArrayList<Object>();
							dbobjects.add(peer);
							dbobjects.add(chatMessage);
						}
						LogUtil.i(TAGTEMP3,
								"|activityMark|"
										+ activityMark
										+ "|myApplication.peerlistobjects|"
										+ myApplication.peerlistobjects);
						LogUtil.i(TAG, "onMessage|chatListListener == null|");
					} else {
						// The open chat gets a notification only when logged in and the logged-in
						// user id differs from Constants.avos_target_selfId.
						if (Constants.isLogin
								&& !myApplication.loginUser.getUserId().equals(
										Constants.avos_target_selfId)) {
							// MSG_CHATMESSAGERECEIVER_SEND_NOTIFICATION
							Message message = new Message();
							message.what = Constants.MSG_CHATMESSAGERECEIVER_SEND_NOTIFICATION;
							ArrayList<Object> messageObject = new ArrayList<Object>();
							messageObject.add(peer);
							messageObject.add(chatMessage);
							message.obj = messageObject;
							receiverHandler.sendMessage(message);
						}
						// The listener runs before unread is set to 1, so it sees the message's
						// prior unread value. The peer's unread is not changed on this path.
						chatListListener.onMessageAlert(chatMessage, peer);
						LogUtil.i(
								TAG,
								"chatListListener-onMessage|chatMessage|"
										+ chatMessage + "|peer|" + peer);
						chatMessage.setUnread(1);
						dbobjects = new ArrayList<Object>();
						dbobjects.add(peer);
						dbobjects.add(chatMessage);
						LogUtil.i(TAG, "onMessage|chatListListener != null|");
					}
				} else {
					// MSG_CHATMESSAGERECEIVER_SEND_NOTIFICATION
					Message message = new Message();
					message.what = Constants.MSG_CHATMESSAGERECEIVER_SEND_NOTIFICATION;
					ArrayList<Object> messageObject = new ArrayList<Object>();
					messageObject.add(peer);
					messageObject.add(chatMessage);
					message.obj = messageObject;
					receiverHandler.sendMessage(message);
					// Peer unread is set before the callback and the message's after it, so the
					// listener sees only the peer change.
					peer.setUnread(-1);
					mainListener.onMessageAlert(chatMessage, peer);
					LogUtil.i(TAG, "mainListener-onMessage|chatMessage|"
							+ chatMessage + "|peer|" + peer);
					chatMessage.setUnread(-1);
					dbobjects = new ArrayList<Object>();
					dbobjects.add(peer);
					dbobjects.add(chatMessage);
					LogUtil.i(TAG, "onMessage|peerListListener != null|");
				}
			} else {
				// MSG_CHATMESSAGERECEIVER_SEND_NOTIFICATION
				Message message = new Message();
				message.what = Constants.MSG_CHATMESSAGERECEIVER_SEND_NOTIFICATION;
				ArrayList<Object> messageObject = new ArrayList<Object>();
				messageObject.add(peer);
				messageObject.add(chatMessage);
				message.obj = messageObject;
				receiverHandler.sendMessage(message);
				peer.setUnread(-1);
				peerListListener.onMessageAlert(chatMessage, peer);
				LogUtil.i(TAG, "peerListListener-onMessage|chatMessage|"
						+ chatMessage + "|peer|" + peer);
				chatMessage.setUnread(-1);
				dbobjects = new ArrayList<Object>();
				dbobjects.add(peer);
				dbobjects.add(chatMessage);
				LogUtil.i(TAG, "onMessage|peerListListener != null|");
			}
			// Every branch above assigns dbobjects, so the insert always receives [peer,
			// chatMessage], with false for all three flags.
			getDataFromTask(context, Constants.DB_INSERT_PEER_CHATMESSAGE,
					null, dbobjects, false, false, false);
			super.onPostExecute(result);
		}

	}

	/**
	 * Holds only the most recent NetWorkTask; each getDataFromTask call replaces it.
	 */
	private NetWorkTask task;

	@SuppressWarnings("unchecked")
	protected void getDataFromTask(Context context, int tag,
			SparseArray<Request> reqs, Object obj, boolean show, boolean get,
			boolean isSession) {
		LogUtil.i(TAG, "getDataFromTask|tag|" + tag + "|obj|" + obj.toString());
		task = new NetWorkTask(receiverHandler, show, get, isSession);
		task.execute(context, tag, reqs, obj);
	}

	@Override
	public void handle(int tag, Object object) {
		switch (tag) {
		case Constants.DB_INSERT_PEER_CHATMESSAGE:
			LogUtil.i(TAG, "handle|Constants.DB_PEER_CHATMESSAGE|");
			break;
		default:
			break;
		}

	}
}
