/*
 * Shows one chat conversation with a single target peer and sends text, image and voice messages
 * to that peer over the session that SessionManager returns for the signed-in id. Loading runs as
 * a chain through handle(): getData asks for the peer's user info, NET_USERINFO_CHAT starts the
 * local-time bar and asks for the local DB chat list, DB_CHATLIST shows the newest page and asks
 * the server for history, and DB_SYNCH_CHATLISTHISTORY_FRONT rebuilds both lists from the merged
 * result. chatMessages holds older messages not yet shown, newest first; currentChatMessages holds
 * the displayed rows, oldest first; onRefresh moves one page from the first list to the front of
 * the second. Text goes straight to the session, while image and voice go through SendMessageTask,
 * which uploads the file, sends the returned URL and stores the message. All list and view changes
 * are routed through the handler so they run on the main thread.
 */
package cn.beldevan.nilai.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.beldevan.nilai.MyApplication;
import cn.beldevan.nilai.R;
import cn.beldevan.nilai.Receiver.ChatMessageReceiver;
import cn.beldevan.nilai.adapter.ChatListAdapter;
import cn.beldevan.nilai.callback.MessageAlertListener;
import cn.beldevan.nilai.db.DatabaseUtil;
import cn.beldevan.nilai.model.ChatMessage;
import cn.beldevan.nilai.model.ChatRecourse;
import cn.beldevan.nilai.model.Peer;
import cn.beldevan.nilai.model.Request;
import cn.beldevan.nilai.model.User;
import cn.beldevan.nilai.service.AudioHelper;
import cn.beldevan.nilai.utils.CommonUtils;
import cn.beldevan.nilai.utils.Constants;
import cn.beldevan.nilai.utils.LogUtil;
import cn.beldevan.nilai.utils.PathUtils;
import cn.beldevan.nilai.utils.PhotoUtil;
import cn.beldevan.nilai.utils.PreferencesUtil;
import cn.beldevan.nilai.utils.UpLoadUtil;
import cn.beldevan.nilai.view.LoadMoreListView;
import cn.beldevan.nilai.view.RecordButton;
import cn.beldevan.nilai.wxapi.WXEntryActivity;

import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.Session;
import com.avos.avoscloud.SessionManager;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 聊天页面
 * 
 */
@SuppressLint("NewApi")
public class ChatListActivity extends BaseActivity implements
		LoadMoreListView.IXListViewListener, MessageAlertListener {

	/**
	 * Request codes that onActivityResult uses to tell a gallery pick from a camera capture; the
	 * quick list screen is started with 101 and answers through result code 201.
	 */
	private static final int IMAGE_REQUEST = 0;
	private static final int TAKE_CAMERA_REQUEST = 2;

	static String TAG = "ChatListActivity";
	static String TAGHANDLE = "ChatListHandle";

	static String TAGMSG = "SendMessageTask";
	static String TAGTIMER = "chatlistactivitytimer";

	static String TAGTEMP = "chatlistactivitytemp";
	static String TAGSORT = "chatlistactivitysort";

	/**
	 * These views are filled by ButterKnife.inject in loadLayout, so nothing may touch them before
	 * that call has run.
	 */
	@InjectView(R.id.iv_chatlist_sliding)
	ImageView iv_chatlist_sliding;

	@InjectView(R.id.ll_chatlist_sliding)
	RelativeLayout ll_chatlist_sliding;

	@InjectView(R.id.tv_chatlist_sliding_left)
	TextView tv_chatlist_sliding_left;
	@InjectView(R.id.tv_chatlist_sliding_right)
	TextView tv_chatlist_sliding_right;

	// 拍照图片保存路径
	private String localCameraPath = PathUtils.getTmpPath();

	Button btn_add2_chatlist, btn_send_text_chatlist, btn_torecord_text_chatlist;
	EditText et_chatlist_input;

	LinearLayout ll_more_chatlist;
	Button btn_totext_record_chatlist, btn_add_chatlist;

	RecordButton recordbtn_record_chatlist;

	/**
	 * Index into consultStrs for the next automatic first-consultation message. It stays -1 until
	 * process sets it to 0, and handle(DB_INSERT_PEER_CHATMESSAGE) moves it to 1. Because it is
	 * static, every instance of this screen shares it.
	 */
	public static int consultPos = -1;
	/**
	 * Set in process from preferences for this guide and user pair; when true, the two
	 * consultation strings are sent automatically.
	 */
	public static boolean isFirst = false;

	/**
	 * Uuid that names the file of the current recording or compressed image. It is copied into the
	 * message's audioId, which SendMessageTask later turns back into the file path and the upload
	 * key.
	 */
	public static String recordId = "";

	/**
	 * Chat type of the file prepared most recently: setNewRecordPath sets 3 for voice and
	 * sendImageByPath sets 2 for an image.
	 */
	public static int recordChatType = 0;
	/**
	 * Id of a text message that is being resent. While it is non-empty, onMessageSend updates that
	 * existing row instead of appending a new one, and then clears it.
	 */
	public static String recordChatMessageId = "";
	/**
	 * True while no SendMessageTask is running. onPreExecute clears it and onPostExecute sets it
	 * again, so voice, image and resend paths refuse a second send with a toast. Because it is
	 * static, every instance of this screen shares it.
	 */
	public static boolean recordTaskState = true;

	TextView tv_picture_add_chatlist, tv_camera_add_chatlist;
	String targetPeerId, name, logo;
	RelativeLayout rl_sub_menu;
	TextView tv_sub_title1, tv_sub_title2, tv_sub_next;
	RelativeLayout rl_guidetime_long_chatlist, rl_guidetime_short_chatlist;
	TextView tv_info1_guidetime_bar, tv_info2_guidetime_bar,
			tv_time_guidetime_bar, tv_city_guidetime_bar;
	ImageView iv_flag_guidetime_bar;
	public LoadMoreListView mylist;
	ChatListAdapter chatListAdapter;
	private RelativeLayout rl_nodata;
	/**
	 * pageSize is how many messages each page moves from chatMessages into currentChatMessages.
	 */
	int pageNo = 1, pageSize = 10;
	LinearLayout ll_chatlist_input_frame, ll_add_chatlist, ll_text_chatlist,
			ll_record_chatlist;
	/**
	 * Messages waiting to be shown, newest first; each page moves its head into
	 * currentChatMessages.
	 */
	List<ChatMessage> chatMessages;
	/**
	 * Rows handed to the adapter, oldest first; new sent and received messages are appended at the
	 * end.
	 */
	ArrayList<ChatMessage> currentChatMessages;
	ArrayList<ChatMessage> synchChatMessages;
	ArrayList<ChatMessage> synchFrontChatMessages;
	String selfId;
	/**
	 * Two automatic first-consultation texts: index 0 summarises the trip and index 1 carries the
	 * visitor's question.
	 */
	String[] consultStrs = new String[2];
	int unReadSum = 0;
	AudioHelper audioHelper;
	/**
	 * Main-thread dispatcher. Background code such as SendMessageTask.doInBackground and the
	 * one-second TimerTask only post messages here, so every adapter and view change happens on
	 * the UI thread. Positions arrive in arg1 and index currentChatMessages.
	 */
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// 删除一条消息
			case Constants.MSG_CHATLIST_CANCEL_CHATMESSAGE:
				// Removes the entry at the shared Constants.tempPos index from chatMessages and
				// hands that list to the adapter.
				if (chatListAdapter != null && chatMessages != null
						&& chatMessages.size() >= 0) {
					chatMessages.remove(Constants.tempPos);
					chatListAdapter.setData(chatMessages);
					chatListAdapter.notifyDataSetChanged();
				}
				break;

			// 刷新聊天列表
			case Constants.MSG_REFRESH_CHATLISTADAPTER:
				if (currentChatMessages != null) {

					// Every message whose type is 1 has its avatar URL replaced with the logo
					// extra before it is displayed.
					for (int i = 0; i < currentChatMessages.size(); i++) {
						ChatMessage chatMessage = currentChatMessages.get(i);

						LogUtil.i(TAGTEMP, "mydata|chatMessage|"
								+ String.valueOf(currentChatMessages.get(i)));

						if (chatMessage.getType() == 1) {
							currentChatMessages.get(i)
									.setAvatarURL(logo);
						}
						LogUtil.i(TAGTEMP, "mydata|chatMessage logo|"
								+ String.valueOf(currentChatMessages.get(i)));
					}
				}
								
				// The first refresh builds the adapter and attaches it to the list; later
				// refreshes only swap in the data. onRefresh sets the adapter to null on purpose
				// so that a fresh adapter is built.
				if (chatListAdapter == null) {

					chatListAdapter = new ChatListAdapter(context, handler,
							currentChatMessages, audioHelper, loader);
					mylist.setAdapter(chatListAdapter);
					onLoad();
				} else {
					chatListAdapter.setData(currentChatMessages);
					chatListAdapter.notifyDataSetChanged();
					onLoad();
				}
				LogUtil.i(TAG, "MSG_REFRESH_CHATLISTADAPTER|currentChatMessages|"
						+ currentChatMessages);

				break;

			// 刷新聊天列表并定位
			case Constants.MSG_REFRESH_CHATLISTADAPTER_AND_SELECTION:
				if (currentChatMessages != null) {

					for (int i = 0; i < currentChatMessages.size(); i++) {
						ChatMessage chatMessage = currentChatMessages.get(i);

						LogUtil.i(TAGTEMP, "mydata|chatMessage|"
								+ String.valueOf(currentChatMessages.get(i)));

						if (chatMessage.getType() == 1) {
							currentChatMessages.get(i)
									.setAvatarURL(logo);
						}
						LogUtil.i(TAGTEMP, "mydata|chatMessage logo|"
								+ String.valueOf(currentChatMessages.get(i)));
					}
				}

				// Builds or updates the adapter like the plain refresh, then scrolls to
				// Constants.tempPosChatlist, which onRefresh sets to the number of rows it just
				// prepended. With 10 rows prepended, selecting position 10 keeps the row that used
				// to be at the top in view.
				if (chatListAdapter == null) {

					chatListAdapter = new ChatListAdapter(context, handler,
							currentChatMessages, audioHelper, loader);
					mylist.setAdapter(chatListAdapter);
					mylist.setSelection(Constants.tempPosChatlist);
					onLoad();
					LogUtil.i(TAG,
							"MSG_REFRESH_CHATLISTADAPTER_AND_SELECTION =null|Constants.tempPosChatlist|"
							+ Constants.tempPosChatlist);
				} else {
					chatListAdapter.setData(currentChatMessages);
					chatListAdapter.notifyDataSetChanged();
					onLoad();
					mylist.setSelection(Constants.tempPosChatlist);
					
					LogUtil.i(TAG, "MSG_REFRESH_CHATLISTADAPTER_AND_SELECTION !=null|Constants.tempPosChatlist|"
							+ Constants.tempPosChatlist);
				}
				LogUtil.i(TAG, "MSG_REFRESH_CHATLISTADAPTER_AND_SELECTION|Constants.tempPosChatlist|"
						+ Constants.tempPosChatlist);
				break;

			// 查看图片
			case Constants.MSG_CHATLIST_SHOW_PICTURE: {

				// Opens the picture viewer for the message at position arg1, passing the whole
				// message as the showPicture extra.
				int pos = msg.arg1;
				LogUtil.i(TAG, "MSG_CHATLIST_SHOW_PICTURE|chatMessages|"
						+ chatMessages + "|pos|" + pos);

				if (currentChatMessages != null
						&& currentChatMessages.size() > 0) {

					ChatMessage chatMessage = currentChatMessages.get(pos);

					LogUtil.i(TAG, "MSG_CHATLIST_SHOW_PICTURE|chatMessage|"
							+ chatMessage + "|pos|" + pos);

					intent = new Intent(context, ShowPictureActivity.class);
					intent.putExtra("showPicture", chatMessage);
					startActivity(intent);
					CommonUtils.runActivityAnim((Activity) context, false);

				}
				break;
			}

			// 重发消息
			case Constants.MSG_CHATLIST_MESSAGE_RESEND: {

				// Resends the message at position arg1. A text message is sent again on the
				// session and its id is stored in recordChatMessageId, so the send callback
				// updates that row instead of adding a duplicate. An image or voice message runs
				// SendMessageTask again with isReSend set to true, which keeps the task from
				// inserting a second row.
				int pos2 = msg.arg1;

				if (currentChatMessages != null
						&& currentChatMessages.size() > 0) {

					ChatMessage chatMessage = currentChatMessages.get(pos2);

					LogUtil.i(TAG, "MSG_CHATLIST_SHOW_PICTURE|chatMessage|"
							+ chatMessage + "|pos|" + pos2);

					// This returns out of handleMessage rather than breaking; isStateFine has
					// already shown the toast explaining why nothing was sent.
					if (!isStateFine()) {
						return;
					}
					if (chatMessage != null) {
						if (chatMessage.getChatType() == 1) {

							recordChatMessageId = chatMessage
									.getChatMessageId();
							List<String> peerIds = new LinkedList<String>();
							peerIds.add(targetPeerId);
							LogUtil.i(TAG,
									"onClick|SessionManager.getInstance|peerIds|"
									+ peerIds.toString()
									+ "|Constants.avos_me_selfId|"
									+ Constants.avos_me_selfId);
							SessionManager
									.getInstance(Constants.avos_me_selfId)
									.watchPeers(peerIds);
							session.sendMessage(
									makeMessage(chatMessage.getContent(), null,
											1, null),
									peerIds);
						} else {
							if (recordTaskState) {
								SendMessageTask task = new SendMessageTask();
								task.execute(peer, chatMessage, true);
							} else {
								CommonUtils.showToast(context, "等待上一条发送");
							}
						}
					}

				}

				break;
			}

			// 显示对方当地时间
			case Constants.MSG_CHATLIST_SHOW_TIMEBARLONG: {

				// Fills the long time bar from the peer's profile. The offset is the absolute
				// difference between the peer's zone and the device zone at this moment; for
				// example, UTC+9 against UTC+8 gives 3600000 ms, which is 1 hour.
				User timeBarInfo = (User) msg.obj;

				if (timeBarInfo != null) {
					TimeZone mTimeZone = TimeZone.getDefault();
					TimeZone uTimeZone = TimeZone.getTimeZone(timeBarInfo
							.getTimezone());// 时区定义并获取时差
					long now = System.currentTimeMillis();
					long offset = Math.abs(uTimeZone.getOffset(now)
							- mTimeZone.getOffset(now));
					// Integer division truncates, so a 5.5-hour difference of 19800000 ms is shown
					// as 5 and any gap under an hour is shown as 0.
					int offsetNumber = (int) (offset / 3600000L); // 时差的小时数

					LogUtil.i(TAGTIMER, "TimerTask|||RawOffset|"
							+ (uTimeZone.getRawOffset() - mTimeZone
									.getRawOffset()) + "|uTimeZone|"
							+ uTimeZone.getRawOffset() + "|mTimeZone|"
							+ mTimeZone.getRawOffset());

					String dateStr = "2015-01-01 00:00:00";
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");

					try {
						sdf.parse(dateStr).getTime();
					} catch (ParseException e) {

						e.printStackTrace();
					}

					// TimeZone.setDefault changes the zone for the whole process. The Calendar and
					// the HH:mm formatter are created while the peer's zone is the default, so
					// they produce the peer's local time. The device zone must then be restored,
					// or every other date formatting in the app would use the peer's zone.
					TimeZone.setDefault(uTimeZone);// 获得该时区当前时间

					Calendar calendar = Calendar.getInstance();
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
							"HH:mm");

					String timeStr = simpleDateFormat.format(calendar.getTime());

					LogUtil.i(TAGTIMER,
							"MSG_CHATLIST_SHOW_TIMEBARLONG|calendar|"
							+ calendar);

					TimeZone.setDefault(mTimeZone);

					String headerStr = "Hi，" + timeBarInfo.getCity()
							+ "现在是";
					String endStr = "";

					// HTML text that shows the greeting and city in white and the peer's current
					// time in blue.
					String text = "<font color=\"#ffffff\">" + headerStr
							+ "</font><font color=\"#00a8ff\">" + timeStr
							+ "</font>" + endStr;

					tv_info1_guidetime_bar.setText(Html.fromHtml(text));

					LogUtil.i(TAGTIMER,
							"|MSG_CHATLIST_SHOW_TIMEBARLONG|offsetNumber|"
							+ offsetNumber);

					// A zero offset covers both equal zones and any difference under one hour, and
					// each case gets its own reply-delay sentence.
					if (offsetNumber == 0) {
						LogUtil.i(TAGTIMER,
								"|MSG_CHATLIST_SHOW_TIMEBARLONG|offsetNumber|0|"
								+ offsetNumber);
						tv_info2_guidetime_bar.setText("我们没有时差，看到消息后我会立即回复，谢谢。");
					} else {
						LogUtil.i(TAGTIMER,
								"|MSG_CHATLIST_SHOW_TIMEBARLONG|offsetNumber|！0|"
								+ offsetNumber);
						tv_info2_guidetime_bar.setText("我们有" + offsetNumber
								+ "小时时差，看到消息后我会立即回复，谢谢。");
					}

					tv_time_guidetime_bar.setText("" + timeStr);
					tv_city_guidetime_bar.setText(timeBarInfo.getCity());
				
					// Loads the country flag with the options and listener built in
					// refreshDefault, so the flag is sized by setBitmap and fades in the first
					// time its URL is shown.
					loader.displayImage(timeBarInfo.getFlag(),
							iv_flag_guidetime_bar, options, animateFirstListener);
				}

				break;
			}

			// 更新语音未读状态
			case Constants.MSG_CHATLIST_UPDATE_UNREAD: {

				// Marks the voice message at arg1 as played by setting audioUnRead to 0, then
				// stores the peer and message through DB_INSERT_PEER_CHATMESSAGE2, whose result
				// handle() only logs.
				int pos3 = msg.arg1;
				LogUtil.i(TAG, "handler|MSG_CHATLIST_UPDATE_UNREAD|pos3|"
						+ pos3);

				if (currentChatMessages != null
						&& currentChatMessages.size() > 0) {

					currentChatMessages.get(pos3).setAudioUnRead(0);
					ChatMessage chatMessage = currentChatMessages.get(pos3);

					ArrayList<Object> objs = new ArrayList<>();
					objs.add(peer);
					objs.add(chatMessage);
					LogUtil.i(TAG, "handler|MSG_CHATLIST_UPDATE_UNREAD|peer|"
							+ peer);
					LogUtil.i(TAG,
							"handler|MSG_CHATLIST_UPDATE_UNREAD|chatMessage|"
							+ chatMessage);
					getDataFromTask(context, Constants.DB_INSERT_PEER_CHATMESSAGE2, null,
							objs, false, false, false);
				}
				break;
			}

			// 发送咨询信息
			case Constants.MSG_CHATLIST_SEND_BASEINFO: {

				// Sends the consultation string picked by consultPos. process posts this after 2 s
				// with consultPos 0, and handle(DB_INSERT_PEER_CHATMESSAGE) posts it again with
				// consultPos 1 once the first string has been stored.
				String infoStr = consultStrs[consultPos];
				sendConsultsMessage(infoStr);
				LogUtil.i(TAGTEMP, "MSG_CHATLIST_SEND_BASEINFO|infoStr|" + infoStr);
				break;
			}

			// 隐藏引导条
			case Constants.MSG_CHATLIST_UPDATE_TIMEBAR:
				// Collapses the long time bar to the short one; this message is posted 5 s after
				// the long bar is shown.
				rl_guidetime_long_chatlist.setVisibility(View.GONE);
				rl_guidetime_short_chatlist.setVisibility(View.VISIBLE);
				YoYo.with(Techniques.SlideInRight).duration(1000)
						.playOn(rl_guidetime_short_chatlist);
				break;

			case Constants.MSG_CHATLIST_2_PERSONAL:
				// This writes the pos field, not a local variable, and then opens the profile of
				// the sender of that row.
				pos = msg.arg1;

				if (currentChatMessages != null
						&& currentChatMessages.size() >= 0) {

					ChatMessage chatMessage = currentChatMessages.get(pos);

					intent = new Intent(context, PersonalActivity.class);
					intent.putExtra("userId", chatMessage.getUserId());
					startActivity(intent);
					CommonUtils.runActivityAnim((Activity) context, false);

				}

				break;

			case Constants.MSG_CHATLIST_2_QUICKDETAIL:

				// Opens the web view with the message's order URL passed as the webjs_url extra.
				pos = msg.arg1;
				LogUtil.i(TAG, "MSG_CHATLIST_2_QUICKDETAIL|pos|" + pos);
				if (currentChatMessages != null
						&& currentChatMessages.size() >= 0) {

					ChatMessage chatMessage = currentChatMessages.get(pos);

					LogUtil.i(TAG, "MSG_CHATLIST_2_QUICKDETAIL|chatMessage|"
							+ chatMessage);
					intent = new Intent(context, WXEntryActivity.class);
					intent.putExtra("webjs_url", chatMessage.getOrderURL());
					startActivity(intent);
					CommonUtils.runActivityAnim((Activity) context, false);

				}
				break;

			default:
				break;
			}
		}

	};
	/**
	 * Argument list for DB tasks, rebuilt before each use: [peer, message list] for unread
	 * updates, and at times the raw result list of a task.
	 */
	ArrayList<Object> objects;
	User synchUser, synchToUser;
	Timer timer;
	User userInfo, usrInfo;
	Peer peer;
	/**
	 * Peer ids this screen watches on the session; it only ever holds targetPeerId.
	 */
	List<String> peerIds;// 关注的peerId列表
	/**
	 * The peer's profile from NET_USERINFO_CHAT, holding timezone, city and flag. The TimerTask
	 * reads it every second. Until that result arrives it is the empty User that process creates.
	 */
	User timeInfo;
	ArrayList<String> useIds;

	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener; // 图片加载第一次显示监听器

	/**
	 * Runs on the Timer's own thread once per second and only posts the current timeInfo to the
	 * handler, which redraws the time bar on the main thread. A TimerTask can be scheduled only
	 * once, and handle guards scheduling with timer == null.
	 */
	TimerTask task = new TimerTask() {

		@Override
		public void run() {
			LogUtil.i(TAGTIMER, "TimerTask|timeInfo|" + timeInfo);
			Message message = new Message();
			message.what = Constants.MSG_CHATLIST_SHOW_TIMEBARLONG;
			message.obj = timeInfo;
			handler.sendMessageDelayed(message, 0L);
		}
	};
	int pos = 0;

	/**
	 * Session for selfId, set in process. Every text, consultation and media send goes through it,
	 * so no send may happen before process has run.
	 */
	Session session;
	/**
	 * Shows the send button while the input holds text and the add button when it is empty.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {
		private CharSequence temp;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (s.length() > 0) {
				btn_send_text_chatlist.setEnabled(true);
				showSendBtn();
			} else {
				btn_send_text_chatlist.setEnabled(false);

				showAddBtn();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			temp = s;
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * The message that was stored last. When that insert's result reaches
	 * handle(DB_INSERT_PEER_CHATMESSAGE), the message is posted to the server only if its
	 * sendStatus is 1.
	 */
	ChatMessage recordChatMessage;

	/**
	 * Resets the shared list positions, reloads login state and builds the image options.
	 * isLoginState returns [Boolean loggedIn, User]; the User is only read when the flag is true.
	 */
	@Override
	protected void refreshDefault() {
		LogUtil.i(TAG, "sessionMessageDispatchers|btn_send_text_chatlist|"
				+ ChatMessageReceiver.sessionMessageDispatchers);
		Constants.tempPos = 0;
		Constants.tempPosChatlist = 0;
		ArrayList<Object> objects = (ArrayList<Object>) PreferencesUtil
				.isLoginState(context);
		Constants.isLogin = (Boolean) objects.get(0);
		if (Constants.isLogin) {
			myApplication.loginUser = (User) objects.get(1);
		}
		recordTaskState = true;
	
		animateFirstListener = new AnimateFirstDisplayListener();
		// Image options: show a loading stub, cache in memory and on disk, and decode to RGB_565,
		// which uses 2 bytes per pixel instead of 4 for ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.bg_ad_loading_circle).cacheInMemory()
				.cacheOnDisc().resetViewBeforeLoading()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

	}

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_chatlist);
		// Injection has to follow setContentView, because ButterKnife looks up the views in the
		// inflated layout.
		ButterKnife.inject(this);
	}

	@Override
	protected void findViewById() {

		rl_sub_menu = (RelativeLayout) findViewById(R.id.rl_sub_menu);

		tv_sub_title1 = (TextView) findViewById(R.id.tv_sub_title1);
		tv_sub_title2 = (TextView) findViewById(R.id.tv_sub_title2);
		tv_sub_next = (TextView) findViewById(R.id.tv_sub_next);

		rl_guidetime_long_chatlist = (RelativeLayout) findViewById(R.id.rl_guidetime_long_chatlist);
		rl_guidetime_short_chatlist = (RelativeLayout) findViewById(R.id.rl_guidetime_short_chatlist);

		tv_info1_guidetime_bar = (TextView) findViewById(R.id.tv_info1_guidetime_bar);
		tv_info2_guidetime_bar = (TextView) findViewById(R.id.tv_info2_guidetime_bar);
		iv_flag_guidetime_bar = (ImageView) findViewById(R.id.iv_flag_guidetime_bar);
		tv_time_guidetime_bar = (TextView) findViewById(R.id.tv_time_guidetime_bar);
		tv_city_guidetime_bar = (TextView) findViewById(R.id.tv_city_guidetime_bar);

		mylist = (LoadMoreListView) findViewById(R.id.mylist);
		rl_nodata = (RelativeLayout) findViewById(R.id.rl_nodata);

		ll_chatlist_input_frame = (LinearLayout) findViewById(R.id.ll_chatlist_input_frame);

		ll_more_chatlist = (LinearLayout) findViewById(R.id.ll_more_chatlist);
		btn_add_chatlist = (Button) findViewById(R.id.btn_add_chatlist);
		btn_add2_chatlist = (Button) findViewById(R.id.btn_add2_chatlist);
		tv_picture_add_chatlist = (TextView) findViewById(R.id.tv_picture_add_chatlist);
		tv_camera_add_chatlist = (TextView) findViewById(R.id.tv_camera_add_chatlist);

		ll_text_chatlist = (LinearLayout) findViewById(R.id.ll_text_chatlist);
		et_chatlist_input = (EditText) findViewById(R.id.et_chatlist_input);
		btn_send_text_chatlist = (Button) findViewById(R.id.btn_send_text_chatlist);
		btn_torecord_text_chatlist = (Button) findViewById(R.id.btn_torecord_text_chatlist);

		ll_record_chatlist = (LinearLayout) findViewById(R.id.ll_record_chatlist);
		recordbtn_record_chatlist = (RecordButton) findViewById(R.id.recordbtn_record_chatlist);

		btn_totext_record_chatlist = (Button) findViewById(R.id.btn_totext_record_chatlist);
		btn_add_chatlist = (Button) findViewById(R.id.btn_add_chatlist);

	}

	@Override
	protected void setListener() {

		rl_sub_menu.setOnClickListener(this);
		// Loading more from the bottom is switched off and onLoadMore is empty, so only pull-down
		// refresh, which leads to onRefresh, pages in older messages.
		mylist.setPullLoadEnable(false);
		mylist.setXListViewListener(this);
		rl_guidetime_short_chatlist.setOnClickListener(this);
		recordbtn_record_chatlist.setOnClickListener(this);
		btn_torecord_text_chatlist.setOnClickListener(this);
		btn_send_text_chatlist.setOnClickListener(this);
		btn_totext_record_chatlist.setOnClickListener(this);

		btn_add_chatlist.setOnClickListener(this);
		btn_add2_chatlist.setOnClickListener(this);
		tv_picture_add_chatlist.setOnClickListener(this);
		tv_camera_add_chatlist.setOnClickListener(this);

	}

	/**
	 * Reads the conversation's extras, publishes the target id in Constants.avos_target_selfId and
	 * requests the peer's user info. That result starts the whole loading chain in handle.
	 * onActivityResult calls this method again to reload after result code 201.
	 */
	@Override
	protected void getData() {
		intent = getIntent();
		targetPeerId = intent.getStringExtra("targetPeerId");
		name = intent.getStringExtra("name");
		logo = intent.getStringExtra("logo");
		
		peer = new Peer();
		// The Peer created on the line above is replaced by the extra, so peer is whatever the
		// intent carries; process calls peer.getChatName, so this extra must be present.
		peer = (Peer) intent.getSerializableExtra("peer");

		userInfo = new User();
		userInfo = (User) intent.getSerializableExtra("userInfo");
		LogUtil.i(TAG, "111-getData|peer|" + peer + "|targetPeerId|"
				+ targetPeerId);

		Constants.avos_target_selfId = targetPeerId;

		recordChatMessage = new ChatMessage();

		SparseArray<Request> reqs = new SparseArray<>();

		req = new Request();
		StringBuffer sb = new StringBuffer();

		req.paramers = sb.toString();
		req.host = "http://api.chat-service.example/rest";
		// The request carries no body; both ids go in the query string.
		req.path = "/message/getToUserInfo?userId=" + Constants.userId
				+ "&toUserId=" + Constants.avos_target_selfId;

		reqs.put(0, req);
		LogUtil.i(TAG,
				"handle|DB_INSERT_PEER_CHATMESSAGE|req.paramers|" + req.paramers);

		getDataFromTask(context, Constants.NET_USERINFO_CHAT, reqs, null,
				false, true, false);

		LogUtil.i(TAG, "getData|targetPeerId|" + targetPeerId + "|name|"
				+ name + "|logo|" + logo);
	}

	/**
	 * Runs after getData. It sets up the header by user type, the recorder, the audio player and
	 * the session watch, then prepares the automatic consultation messages on a first visit. A
	 * logged-in user of type 1 sees the plain title, and type 2 sees the sliding toggle that opens
	 * the quick list.
	 */
	@Override
	protected void process() {
		LogUtil.i(TAG, "process|peer|" + peer);

		tv_sub_title1.setText(peer.getChatName());
		tv_sub_title2.setVisibility(View.GONE);
		tv_sub_next.setVisibility(View.GONE);

		tv_chatlist_sliding_left.setTextColor(context.getResources().getColor(
				R.color.custom_selected));
		tv_chatlist_sliding_right.setTextColor(context.getResources().getColor(
				R.color.white));
		iv_chatlist_sliding.setBackgroundResource(R.drawable.bg_chatlist_sliding_left);

		if (myApplication.loginUser != null) {
			if (myApplication.loginUser.getType() == 1) {
				iv_chatlist_sliding.setVisibility(View.GONE);
				ll_chatlist_sliding.setVisibility(View.GONE);
				tv_sub_title1.setVisibility(View.VISIBLE);
			}

			if (myApplication.loginUser.getType() == 2) {
				iv_chatlist_sliding.setVisibility(View.VISIBLE);
				ll_chatlist_sliding.setVisibility(View.VISIBLE);
				tv_sub_title1.setVisibility(View.GONE);
			}
		}

		initRecordBtn();
		audioHelper = AudioHelper.getInstance();
		et_chatlist_input.addTextChangedListener(mTextWatcher);

		selfId = Constants.avos_me_selfId;

		session = SessionManager.getInstance(selfId);

		peerIds = new LinkedList<String>();
		peerIds.add(targetPeerId);
		session.watchPeers(peerIds);
		LogUtil.i(TAG, "process|selfId|" + selfId + "|targetPeerId|"
				+ targetPeerId);

		chatMessages = new ArrayList<ChatMessage>();
		currentChatMessages = new ArrayList<ChatMessage>();
		synchFrontChatMessages = new ArrayList<ChatMessage>();

		timeInfo = new User();

		isFirst = PreferencesUtil.isFirstByTourist(context, targetPeerId,Constants.userId);

		LogUtil.i(TAG, "process|isConnected|" + isFirst);
		if (isFirst) {
			if (userInfo != null) {
				String peopleStr = "";

				// Builds the party size from string counts; for example, adults "2" and children
				// "1" give "2个成人，1个儿童。", and adults "0" gives only the children part. Both counts
				// must be non-null.
				if (!userInfo.getAdults().equals("0") && !userInfo.getChildren().equals("0")) {

					peopleStr = userInfo.getAdults() + "个成人，"
							+ userInfo.getChildren() + "个儿童。";

				} else if(userInfo.getAdults().equals("0")){
					peopleStr = userInfo.getChildren() + "个儿童。";
				} else if(userInfo.getChildren().equals("0")){
					peopleStr = userInfo.getAdults() + "个成人。";
				}
				
				consultStrs[0] = "你好，我们" + userInfo.getArrivalTime() + "去"
						+ userInfo.getCity() + "，一共" + peopleStr;
				consultStrs[1] = userInfo.getQuestion();
				LogUtil.i(TAGTEMP, "process|consultStrs|"
						+ consultStrs.toString());
				consultPos = 0;
				LogUtil.i(TAGTEMP, "process|consultStrs|"
						+ consultStrs[consultPos]);

				// The first consultation string is sent after 2 s. The second is sent from handle
				// once the first has been stored.
				handler.sendEmptyMessageDelayed(Constants.MSG_CHATLIST_SEND_BASEINFO, 2000);
			}
		}

		// The first refresh builds the adapter over the still-empty currentChatMessages, so the
		// list exists before any DB result arrives.
		handler.sendEmptyMessage(Constants.MSG_REFRESH_CHATLISTADAPTER);

		// 更新已读未读状态
		if (myApplication.unreadPeers != null) {

			// Drops this conversation from the app-wide unread list, matching on peer user id.
			Iterator<Peer> iterator = myApplication.unreadPeers.iterator();

			while (iterator.hasNext()) {

				Peer peer = iterator.next();
				if (peer.getUserId().equals(targetPeerId)) {
					iterator.remove();
				}
			}
		}

		mylist.setOnScrollListener(new AbsListView.OnScrollListener() {

			// Records the last visible row when a touch scroll starts.
			private int lastVisibleItemPosition;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					view.getLastVisiblePosition();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:

					lastVisibleItemPosition = view.getLastVisiblePosition();
					break;
				default:
					break;
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

	}


	/**
	 * Tells all watched peers this user has gone offline with a JSON of display name and status
	 * "off", then closes the session.
	 */
	private void quitSession() {
		JSONObject obj = new JSONObject();
		obj.put("dn", name);
		obj.put("st", "off");

		session.sendMessage(obj.toJSONString(), session.getAllPeers());
		session.close();
	}

	/**
	 * Builds the JSON payload sent over the session. Every payload carries type 0, both ids, chat
	 * name, avatar and chatType as a string; text puts msg in content, while image and voice put a
	 * placeholder in content and the uploaded URL in its own field. For chat types 2 and 3
	 * tempMessage must be non-null. For example, text "hi" gives chatType "1" and content "hi".
	 */
	private String makeMessage(String msg, String uploadUrl, int chatType,
			ChatMessage tempMessage) {
		JSONObject obj = new JSONObject();
		obj.put("type", Integer.valueOf(0));
		obj.put("userId", Constants.avos_me_selfId);
		obj.put("toUserId", targetPeerId);
		obj.put("chatName", name);
		obj.put("avatarURL", logo);
		
		obj.put("chatType", ""+chatType);
		switch (chatType) {
		// 文字
		case 1:
			obj.put("content", msg);
			break;

		// 图片
		case 2:
			obj.put("content", "[图片]");
			obj.put("chatType", "2");
			obj.put("imageURL", uploadUrl);
			obj.put("imageWidth", tempMessage.getImageWidth());
			obj.put("imageHeight", tempMessage.getImageHeight());
			break;

		// 语音
		case 3:
			obj.put("content", "[语音]");
			obj.put("chatType", "3");
			obj.put("audioURL", uploadUrl);
			obj.put("audioSecond", tempMessage.getAudioSecond() + "");
			break;
		default:
			break;
		}

		LogUtil.i(TAG, "makeMessage|obj|" + obj.toJSONString());
		return obj.toJSONString();
	}

	/**
	 * Same checks as isStateFine, but with toasts worded for the automatic consultation messages.
	 */
	public boolean isConsultsStateFine() {
		boolean stateFine = false;
		if (!CommonUtils.hasNetwork(context)) {
			CommonUtils.showToast(context, "发送咨询信息失败，请检查网络！");
		} else if (ChatMessageReceiver.isSessionPaused()) {
			CommonUtils.showToast(context, "发送咨询信息失败，请退出当前页面重试！");
		} else {
			stateFine = true;
		}
		return stateFine;

	}

	/**
	 * Passes only with a network and a session that is not paused; otherwise it shows a toast
	 * explaining which check failed and returns false.
	 */
	public boolean isStateFine() {
		boolean stateFine = false;
		if (!CommonUtils.hasNetwork(context)) {
			CommonUtils.showToast(context, "请检查网络连接！");
		} else if (ChatMessageReceiver.isSessionPaused()) {
			CommonUtils.showToast(context, "会话暂停，请等网络良好重试！");
		} else {
			stateFine = true;
		}
		return stateFine;

	}

	/**
	 * Sends a consultation string as a plain text message after re-watching the target peer.
	 */
	public void sendConsultsMessage(String text) {
		if (isConsultsStateFine()) {

			List<String> peerIds = new LinkedList<String>();
			peerIds.add(targetPeerId);
			LogUtil.i(TAGTEMP, "sendConsultsMessage|peerIds|"
					+ peerIds.toString() + "|Constants.avos_me_selfId|"
					+ Constants.avos_me_selfId);
			SessionManager.getInstance(Constants.avos_me_selfId).watchPeers(
					peerIds);
			session.sendMessage(
					makeMessage(text, null, 1, null),
					peerIds);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rl_guidetime_short_chatlist:
			rl_guidetime_long_chatlist.setVisibility(View.VISIBLE);
			rl_guidetime_short_chatlist.setVisibility(View.GONE);
			// Tapping the short bar expands the long bar again and schedules it to collapse after
			// 5 s.
			handler.sendEmptyMessageDelayed(Constants.MSG_CHATLIST_UPDATE_TIMEBAR, 5000);
			YoYo.with(Techniques.SlideInRight).duration(1000)
					.playOn(rl_guidetime_long_chatlist);

			break;

		case R.id.btn_totext_record_chatlist:
			LogUtil.i(TAG, "onClick|btn_totext_record_chatlist|");
			showTextLayout();
			break;

		case R.id.btn_torecord_text_chatlist:
			LogUtil.i(TAG, "onClick|btn_torecord_text_chatlist|");
			showAudioLayout();
			break;
		// 从相册选择图片
		case R.id.tv_picture_add_chatlist:
			LogUtil.i(TAG, "onClick|tv_picture_add_chatlist|");
			if (isStateFine()) {
				selectImageFromLocal();
			}

			break;

		// 拍照
		case R.id.tv_camera_add_chatlist:
			LogUtil.i(TAG, "onClick|tv_camera_add_chatlist|");
			if (isStateFine()) {
				selectImageFromCamera();
			}
			break;

		case R.id.btn_add_chatlist:
		case R.id.btn_add2_chatlist:
			LogUtil.i(TAG, "onClick|btn_add_chatlist|");
			updateAddLayout();
			break;

		case R.id.btn_send_text_chatlist:
			if (isStateFine()) {
				String text = et_chatlist_input.getText().toString();
				if (!TextUtils.isEmpty(text)) {

					// The input is cleared before sending, which makes the TextWatcher switch back
					// to the add button.
					et_chatlist_input.getEditableText().clear();
					List<String> peerIds = new LinkedList<String>();
					peerIds.add(targetPeerId);
					LogUtil.i(TAG, "onClick|SessionManager.getInstance|peerIds|"
							+ peerIds.toString() + "|Constants.avos_me_selfId|"
							+ Constants.avos_me_selfId);
					SessionManager.getInstance(Constants.avos_me_selfId)
							.watchPeers(peerIds);
					session.sendMessage(
							makeMessage(text, null, 1,
									null), peerIds);
				}
			}
			break;
			
		case R.id.rl_sub_menu:
			finishAnim();
			break;
		default:
			break;
		}
	}

	@OnClick(R.id.ll_chatlist_sliding)
	void ll_chatlist_sliding() {
		LogUtil.i(TAG, "ll_chatlist_sliding||");
		intent = new Intent(this, QuickListActivity.class);
		intent.putExtra("guestId", targetPeerId);
		intent.putExtra("guideId", Constants.userId);
		intent.putExtra("password", myApplication.loginUser.getPassword());
		intent.putExtra("timeInfo", timeInfo);
		startActivityForResult(intent, 101);
		CommonUtils.runActivityAnim(ChatListActivity.this, false);

	}



	/**
	 * Sizes the image view to 30 by 20 dp and centres it vertically while an image loads. The
	 * view's layout params must be RelativeLayout.LayoutParams, because they are cast.
	 */
	public void setBitmap(ImageView imageView, int screenWidth) {

		RelativeLayout.LayoutParams pl = (RelativeLayout.LayoutParams) imageView
				.getLayoutParams();
		CommonUtils.getScreenSize();

		int photoW = CommonUtils.dip2px(context, 30);
		int photoH = CommonUtils.dip2px(context, 20);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		pl.height = photoH;
		pl.width = photoW;
		pl.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		imageView.setLayoutParams(pl);
	}

	/**
	 * Keeps the 30 dp width and takes the height from CommonUtils.getViewHeight, using that width
	 * and the loaded bitmap's width and height.
	 */
	public void setBitmap(ImageView imageView, int screenWidth, Bitmap bitmap) {

		RelativeLayout.LayoutParams pl = (RelativeLayout.LayoutParams) imageView
				.getLayoutParams();
		CommonUtils.getScreenSize();

		int photoW = CommonUtils.dip2px(context, 30);
		int photoH = CommonUtils.getViewHeight(photoW, bitmap.getWidth(),
				bitmap.getHeight());
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		pl.height = photoH;
		pl.width = photoW;
		pl.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		imageView.setLayoutParams(pl);
	}

	/**
	 * Points the record button at a fresh file, then handles each finished recording. With a
	 * network and no running send, it builds a voice message and starts SendMessageTask. A new
	 * path is prepared after every recording, even one that was not sent, so the next recording
	 * gets a new file.
	 */
	public void initRecordBtn() {

		setNewRecordPath();

		recordbtn_record_chatlist
				.setOnFinishedRecordListener(new RecordButton.RecordEventListener() {

					@Override
					public void onStartRecord() {
						LogUtil.i(TAG, "recordbtn_record_chatlist|"
								+ "onStartRecord|");
					}

					@Override
					public void onFinishedRecord(String audioPath, int secs) {
						LogUtil.i(TAG, "recordbtn_record_chatlist|"
								+ "onFinishedRecord|");

						File avFile = new File(audioPath);
						LogUtil.i(TAG, "recordbtn_record_chatlist|"
								+ "audioPath|" + audioPath + "|" + "avFile|"
								+ avFile.length() + "|avFile|"
								+ avFile.getAbsolutePath() + "|secs|" + secs);

						if (CommonUtils.hasNetwork(context)) {
							if (recordTaskState) {

								// Outgoing voice message: a new uuid, type 1, chatType 3, a
								// placeholder content, and audioId set to recordId so the task can
								// find the file. audioURL starts empty and is filled after the
								// upload.
								ChatMessage tempMessage = new ChatMessage();
								tempMessage
										.setChatMessageId(DatabaseUtil.uuid());
								tempMessage.setType(1);
								tempMessage.setUserinfoId(Constants.userId);
								tempMessage
										.setUserId(Constants.avos_me_selfId);
								tempMessage.setToUserId(targetPeerId);

								tempMessage.setDate(""
										+ System.currentTimeMillis());
								tempMessage
										.setUnread(1);

								tempMessage
										.setContent("[语音]");
								tempMessage.setAudioId(recordId);
								tempMessage
										.setChatType(3);
								tempMessage
										.setAudioSecond(secs);
								tempMessage.setAudioURL("");
								tempMessage.setAudioSecond(secs);

								Peer tempPeer = new Peer();

								// The peer id is the target id followed by the user id; this block
								// fills the activity's peer, while tempPeer is the object passed
								// to the task.
								peer.setPeerId(""+ targetPeerId + Constants.userId);
								peer.setUserId(targetPeerId);
								peer.setUserinfoId(Constants.userId);
								peer.setType(1);

								peer.setNewestdate(""+ System.currentTimeMillis());

								peer.setNewestTimeMillis(""+ System.currentTimeMillis());
								peer.setNewestmessage("[语音]");
								peer.setUnread(1);
								peer.setUnreadSum(0);

								LogUtil.i(TAGTEMP,
										"recordbtn_record_chatlist|onFinishedRecord|"
										+ "tempMessage|" + tempMessage
										+ "|recordId|" + recordId);
								LogUtil.i(TAGTEMP,
										"recordbtn_record_chatlist|onFinishedRecord|"
										+ "tempPeer|" + tempPeer);

								SendMessageTask task = new SendMessageTask();
								task.execute(tempPeer, tempMessage, false);

							} else {
								CommonUtils.showToast(context, "等待上一条发送");
							}
						}
						setNewRecordPath();
					}
				});

	}

	/**
	 * Gives the next recording a new uuid and a file path under the chat folder derived from it.
	 */
	public void setNewRecordPath() {
		recordId = PathUtils.uuid();
		recordChatType = 3;
		String recordPath = PathUtils.getChatFilePath(recordId);
		recordbtn_record_chatlist.setSavePath(recordPath);

	}

	private void showSendBtn() {
		btn_send_text_chatlist.setVisibility(View.VISIBLE);
		btn_add2_chatlist.setVisibility(View.GONE);
	}

	private void showAddBtn() {
		btn_add2_chatlist.setVisibility(View.VISIBLE);
		btn_send_text_chatlist.setVisibility(View.GONE);
	}

	// 显示文字发送布局
	private void showTextLayout() {
		btn_totext_record_chatlist.setVisibility(View.GONE);
		btn_torecord_text_chatlist.setVisibility(View.VISIBLE);
		ll_text_chatlist.setVisibility(View.VISIBLE);
		ll_record_chatlist.setVisibility(View.GONE);
	}

	// 显示语音发送布局
	private void showAudioLayout() {
		btn_torecord_text_chatlist.setVisibility(View.GONE);
		btn_totext_record_chatlist.setVisibility(View.VISIBLE);
		ll_text_chatlist.setVisibility(View.GONE);
		ll_record_chatlist.setVisibility(View.VISIBLE);
		CommonUtils.hideSoftInputView(ChatListActivity.this);
	}

	private void updateAddLayout() {
		if (ll_more_chatlist.getVisibility() == View.VISIBLE) {
			LogUtil.i(TAG, "updateAddLayout|VISIBLE|");
			ll_more_chatlist.setVisibility(View.GONE);

		} else {
			LogUtil.i(TAG, "updateAddLayout|GONE|");

			ll_more_chatlist.setVisibility(View.VISIBLE);
		}
	}

	private void hideAddLayout() {
		ll_more_chatlist.setVisibility(View.GONE);

	}

	/**
	 * 从相册选择图片
	 */
	public void selectImageFromLocal() {
		Intent intent;
		// Before API 19 a generic image picker is used; from 19 on, the pick comes from the
		// MediaStore external images collection. In both cases parsePathByReturnData resolves the
		// returned Uri.
		if (Build.VERSION.SDK_INT < 19) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
		} else {
			intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		startActivityForResult(intent, IMAGE_REQUEST);
	}

	public void selectImageFromCamera() {

		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the full-size photo to localCameraPath, so onActivityResult sends that
		// path rather than reading the result intent.
		Uri imageUri = Uri.fromFile(new File(localCameraPath));

		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(openCameraIntent, TAKE_CAMERA_REQUEST);
	}

	/**
	 * Resolves a picked content Uri to a file path through its "_data" column. It returns null
	 * when there is no intent, no Uri, no such column or no row.
	 */
	private String parsePathByReturnData(Intent data) {
		String localSelectPath = null;
		if (data != null) {
			Uri selectedImage = data.getData();
			if (selectedImage != null) {
				Cursor cursor = getContentResolver()
						.query(selectedImage, null, null, null, null);
				try {
					int columnIndex = cursor.getColumnIndex("_data");
					if (cursor.moveToFirst() && columnIndex >= 0) {
						localSelectPath = cursor.getString(columnIndex);
					}
				} finally {
					cursor.close();
				}
			}
		}
		return localSelectPath;
	}

	/**
	 * Compresses the chosen image into a new chat file named by a fresh recordId, then sends it
	 * like a voice message. imageData[1] and imageData[2] carry the width and height strings that
	 * go into the message and the session payload.
	 */
	private void sendImageByPath(String localSelectPath) {

		recordId = PathUtils.uuid();
		recordChatType = 2;
		String newPath = PathUtils.getChatFilePath(recordId);

		String[] imageData = PhotoUtil.compressImage(localSelectPath, newPath);

		LogUtil.i(TAG, "sendImageByPath|" + "newPath|" + newPath + "|"
				+ "localSelectPath|" + localSelectPath);

		LogUtil.i(TAG, "sendImageByPath|" + "imageData[1]|" + imageData[1]
				+ "|" + "imageData[2]|" + imageData[2]);

		File localFile = new File(localSelectPath);
		LogUtil.i(TAG, "sendImageByPath|" + "avFile-localSelectPath|"
				+ localFile.length() + "|avFile|" + localFile.getAbsolutePath());

		File avFile = new File(newPath);
		LogUtil.i(TAG, "sendImageByPath|" + "avFile|" + avFile.length()
				+ "|avFile|" + avFile.getAbsolutePath());

		if (CommonUtils.hasNetwork(context)) {
			if (recordTaskState) {

				ChatMessage tempMessage = new ChatMessage();
				tempMessage.setChatMessageId(DatabaseUtil.uuid());
				tempMessage.setType(1);
				tempMessage.setUserinfoId(Constants.userId);
				tempMessage.setUserId(Constants.avos_me_selfId);
				tempMessage.setToUserId(targetPeerId);

				tempMessage.setDate(""+ System.currentTimeMillis());
				tempMessage.setUnread(1);

				tempMessage.setContent("[图片]");
				// Images reuse the audioId field for the file id; SendMessageTask builds the file
				// path and the upload key from it whatever the chat type.
				tempMessage.setAudioId(recordId);
				tempMessage.setChatType(2);

				tempMessage.setImageWidth(imageData[1]);
				tempMessage.setImageHeight(imageData[2]);

				Peer tempPeer = new Peer();

				peer.setPeerId(""+ targetPeerId + Constants.userId);
				peer.setUserId(targetPeerId);
				peer.setUserinfoId(Constants.userId);
				peer.setType(1);

				peer.setNewestdate(""+ System.currentTimeMillis());

				peer.setNewestTimeMillis(""+ System.currentTimeMillis());
				peer.setNewestmessage("[图片]");
				peer.setUnread(1);
				peer.setUnreadSum(0);

				LogUtil.i(TAGTEMP, "sendImageByPath||" + "tempMessage|" + tempMessage
						+ "|recordId|" + recordId);
				LogUtil.i(TAGTEMP, "sendImageByPath||" + "tempPeer|" + tempPeer);

				SendMessageTask task = new SendMessageTask();
				task.execute(tempPeer, tempMessage, false);

			} else {
				CommonUtils.showToast(context, "等待上一条发送");
			}
		}

	}

	@Override
	public synchronized void onRefresh() {
		LogUtil.i(TAG, "onRefresh|Constants.tempPosChatlist|"+Constants.tempPosChatlist);
		LogUtil.i(TAG, "onRefresh|chatMessages|" + chatMessages);
		int beforeAdd = currentChatMessages.size();
		
		ListIterator<ChatMessage> iterator = chatMessages.listIterator();
		LogUtil.i(TAG, "onRefresh|hasPrevious|" + iterator.hasPrevious());
		LogUtil.i(TAG, "onRefresh|hasNext|" + iterator.hasNext());

		int j=0;
		while (iterator.hasNext()) {
			LogUtil.i(TAG, "onRefresh|hasPrevious|");
			if (j >= pageSize) {
				break;
			}
			LogUtil.i(TAG, "onRefresh|j|"+j);
			j++;
			
			ChatMessage chatMessage = iterator.next();
			
			LogUtil.i(TAG, "onRefresh|chatMessage|"+chatMessage);
			// chatMessages is newest first, so inserting each one at index 0 leaves the prepended
			// block oldest first, which matches the rest of the displayed list.
			currentChatMessages.add(0, chatMessage);
			iterator.remove(); // 从待显示列表中移出
		}
		
		int afterAdd = currentChatMessages.size();

		Constants.tempPosChatlist = afterAdd-beforeAdd;
		
		if(chatMessages!=null){
			chatMessages.size();
		}
		
		// Setting the adapter to null makes the refresh message build a new adapter and then jump
		// to the saved position.
		chatListAdapter=null;
		handler.sendEmptyMessage(Constants.MSG_REFRESH_CHATLISTADAPTER_AND_SELECTION);
		// Stops the refresh indicator again after 2 s.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 2000);

	}

	@Override
	public void onLoadMore() {

	}

	private void onLoad() {
		mylist.stopRefresh();
		mylist.stopLoadMore();
	}

	/**
	 * Sizes each image view while it loads and after it loads; the first time a URI is shown it
	 * fades in over 500 ms, and later it is set directly. displayedImages remembers URIs already
	 * shown and is a synchronized list.
	 */
	public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		public final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			super.onLoadingStarted(imageUri, view);

			ImageView imageView = (ImageView) view;

			int[] screens = CommonUtils.getScreenSize();
			int photoW = screens[0];

			setBitmap(imageView, photoW);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {

			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;

				boolean firstDisplay = !displayedImages.contains(imageUri);
				int[] screens = CommonUtils.getScreenSize();
				int photoW = screens[0];

				setBitmap(imageView, photoW, loadedImage);

				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				} else {
					imageView.setImageBitmap(loadedImage);
				}
			}
		}
	}

	@Override
	public synchronized void onMessageAlert(ChatMessage chatMessage, Peer peer) {

		LogUtil.i(TAG, "chatMessage|" + chatMessage + "|peer|" + peer);
		this.peer = new Peer();
		this.peer = peer;
		currentChatMessages.add(chatMessage);
		handler.sendEmptyMessage(Constants.MSG_REFRESH_CHATLISTADAPTER);

	}

	@Override
	public synchronized void onMessageSend(final String msg,
			ChatMessage chatMessage) {

		if (chatMessage != null && chatMessage.getChatType() == 1) {
			String userId = peer.getUserId();
			peer.setPeerId(userId+Constants.userId);
			peer.setUserinfoId(Constants.userId);
			peer.setType(1);
			peer.setNewestdate(""+System.currentTimeMillis());
			peer.setNewestTimeMillis(""+System.currentTimeMillis());
			peer.setNewestmessage(chatMessage.getContent());
			peer.setUnread(1);
			peer.setUnreadSum(0);
		
			if (!TextUtils.isEmpty(recordChatMessageId)) {
		
				for (int i = 0; i < currentChatMessages.size(); i++) {
					ChatMessage mChatMessage = currentChatMessages.get(i);

					// On a resend the callback's status is copied onto the existing row, and that
					// row becomes the message that is stored.
					if (mChatMessage.getChatMessageId().equals(
							recordChatMessageId)) {
						LogUtil.i(TAGMSG, "onPostExecute|"
								+ "更新SendStatus状态(重发+非重发)|"
								+ "ChatMessageId|"
								+ mChatMessage.getChatMessageId());
						currentChatMessages.get(i).setSendStatus(
								chatMessage.getSendStatus());
						ChatMessage tempChatMessage = new ChatMessage();
						tempChatMessage = currentChatMessages.get(i);
						chatMessage = tempChatMessage;
						break;
					}
				}
				recordChatMessageId="";
			} else {
				// A text message sent for the first time gets its id, owner, timestamp and
				// chatType here, before it is displayed.
				chatMessage.setChatMessageId(DatabaseUtil.uuid());
				chatMessage.setType(1);
				chatMessage.setUserinfoId(Constants.userId);
				chatMessage.setDate(""+System.currentTimeMillis());
				chatMessage.setUnread(1);
				chatMessage.setChatType(1);
				currentChatMessages.add(chatMessage);
			}

			ArrayList<Object> objs = new ArrayList<>();

			objs.add(peer);
			objs.add(chatMessage);
			getDataFromTask(context, Constants.DB_INSERT_PEER_CHATMESSAGE,
					null, objs, false, false, false);

			recordChatMessage = new ChatMessage();
			LogUtil.i(TAG, "btn_chatlist_input|myApplication.loginUser|"
					+ myApplication.loginUser);
			recordChatMessage = chatMessage;
			LogUtil.i(TAG, "btn_chatlist_input|text|" + chatMessage.getContent()
					+ "|chatMessage|" + chatMessage.toString());

			handler.sendEmptyMessage(Constants.MSG_REFRESH_CHATLISTADAPTER);
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();

		LogUtil.i(TAG, "onResume|");
		if (myApplication.chatlistobjects != null
				&& myApplication.chatlistobjects.size() > 0) {

			Iterator<ArrayList<Object>> iterator = myApplication.chatlistobjects
					.iterator();
			while (iterator.hasNext()) {
				ArrayList<Object> dbobjects = iterator.next();
				Peer peer = (Peer) dbobjects.get(0);
				ChatMessage chatMessage = (ChatMessage) dbobjects.get(1);
				iterator.remove();
				onMessageAlert(chatMessage, peer);
			}
		}
		// From now on, messages from targetPeerId are delivered through onMessageAlert and
		// onMessageSend until onPause unregisters.
		ChatMessageReceiver.registerSessionListener(targetPeerId, this);
		LogUtil.i(TAG, "onResume|targetPeerId|" + targetPeerId);
		LogUtil.i(TAG, "sessionMessageDispatchers|"
				+ "btn_send_text_chatlist|"
				+ ChatMessageReceiver.sessionMessageDispatchers);

	}

	@Override
	public void onPause() {
		super.onPause();
		ChatMessageReceiver.unregisterSessionListener(targetPeerId);

		MyApplication.newestPeer = new Peer();
		MyApplication.newestPeer = peer;
		MyApplication.newestPeer.setUnread(1);
		MyApplication.newestPeer.setUnreadSum(0);
		LogUtil.i(TAG, "onPause|targetPeerId|" + targetPeerId + "|peer|"
				+ peer);

		if (myApplication.unreadPeers != null) {

			Iterator<Peer> iterator = myApplication.unreadPeers.iterator();

			while (iterator.hasNext()) {

				Peer peer = iterator.next();
				if (peer.getUserId().equals(targetPeerId)) {
					iterator.remove();
				}
			}
		}

		if ((currentChatMessages.size() + chatMessages.size()) > 0) {
			ArrayList<ChatMessage> tempCurrentChatMessages = new ArrayList<ChatMessage>();

			peer.setUnread(1);
			peer.setUnreadSum(0);
			objects = new ArrayList<>();
			objects.add(peer);
			objects.add(tempCurrentChatMessages);
			LogUtil.i(TAG, "handle|DB_UPDATE_CHATLIST_UNREAD|chatMessages|"
					+ chatMessages + "|peer|" + peer);
			getDataFromTask(context, Constants.DB_UPDATE_CHATLIST_UNREAD, null,
					objects, false, false, false);
		}
	}

	@Override
	protected void onDestroy() {
		LogUtil.i(TAG, "onDestroy|myApplication.newestPeer|"
				+ MyApplication.newestPeer);
		if (timer != null) {
			timer.cancel();
		}
		if (audioHelper != null) {
			LogUtil.i(TAG, "onDestroy|" + "!= null|");
			audioHelper.pausePlayer();
		}
		super.onDestroy();
	}

	@Override
	public void mark() {
		super.mark();
		ChatMessageReceiver.activityMark = "ChatListActivity";
	}

	/**
	 * Uploads an image or voice file and sends its URL. Its params are [Peer, ChatMessage, Boolean
	 * isReSend]. The upload runs in the background, and the session send, status update and DB
	 * insert run in onPostExecute on the main thread.
	 */
	class SendMessageTask extends AsyncTask<Object, Integer, Object> {

		@Override
		protected void onPreExecute() {
			// Cleared on the main thread before the background work starts, so a second send is
			// refused for the whole upload.
			recordTaskState = false;
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Object... params) {

			LogUtil.i(TAGMSG, "doInBackground|");
			Peer tempPeer = (Peer) params[0];
			ChatMessage tempMessage = (ChatMessage) params[1];
			boolean isReSend = (Boolean) params[2];
			
			// Status 0 while uploading. onPostExecute sets 1 on a successful upload and 3 when no
			// URL came back.
			tempMessage.setSendStatus(0);
			if (!isReSend) {
				final ChatMessage addMessage = tempMessage;
				// doInBackground runs off the main thread, so the new row is added through the
				// handler. The refresh message posted after it is queued behind that add and sees
				// the new row. A resend already has its row, so nothing is added.
				handler.post(new Runnable() {
					@Override
					public void run() {
						currentChatMessages.add(addMessage);
					}
				});
			}

			LogUtil.i(TAGMSG, "|doInBackground|" + "currentChatMessages|"+ currentChatMessages);
			LogUtil.i(TAGMSG, "|doInBackground|" + "tempMessage|"+ tempMessage);
			handler.sendEmptyMessage(Constants.MSG_REFRESH_CHATLISTADAPTER);
			
			String uploadUrl = "";

			if (tempMessage != null) {

				try {

					String filePath = PathUtils.getChatFilePath(tempMessage
							.getAudioId());

					Map<String, String> paramersInfo = new HashMap<String, String>();
					// The upload type is the chat type minus one, so an image (2) sends "1" and a
					// voice message (3) sends "2"; the key is the file id.
					paramersInfo
							.put("type", ""
									+ (tempMessage.getChatType() - 1));
					paramersInfo
							.put("key", "" + tempMessage.getAudioId());
					paramersInfo.put("duration", ""
							+ tempMessage.getAudioSecond());

					File avFile = new File(filePath);

					Map<String, File> paramersFiles = new HashMap<String, File>();
					paramersFiles.put("resource", avFile);

					LogUtil.i(TAGMSG, "doInBackground|DownLoadTask|"
							+ "avFile|" + avFile.length() + "|avFile|"
							+ avFile.getAbsolutePath());

					ChatRecourse chatRecourse = new UpLoadUtil(
							getApplicationContext())
							.uploadChatResourceByPost("http://api.chat-service.example/rest/utils/upload",
									paramersInfo, paramersFiles);
					// uploadUrl stays empty when the result is null, its status is not 0, or any
					// exception is thrown; onPostExecute treats an empty URL as a failed send.
					if (chatRecourse != null
							&& chatRecourse.getStatus() == 0) {
						uploadUrl = chatRecourse.getUrl();
					}

					LogUtil.i(TAGMSG, "doInBackground|DownLoadTask|"
							+ "chatRecourse|" + chatRecourse);
					LogUtil.i(TAGMSG, "doInBackground|DownLoadTask|"
							+ "paramersInfo|" + paramersInfo + "|"
							+ "paramersInfo|" + paramersFiles);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// 暂存上传后的地址，在onPostExecute中取出
			tempMessage.setContent(uploadUrl);

			LogUtil.i(TAGMSG, "|doInBackground|" + "tempMessage|"
					+ tempMessage);
			ArrayList<Object> tempObjs = new ArrayList<>();
			tempObjs.add(tempPeer);
			tempObjs.add(tempMessage);
			tempObjs.add(isReSend);
			return tempObjs;

		}

		@Override
		protected void onPostExecute(Object result) {

			ArrayList<Object> tempResults = (ArrayList<Object>) result;

			Peer peer = (Peer) tempResults.get(0);
			ChatMessage tempMessage = (ChatMessage) tempResults.get(1);
			boolean isReSend = (Boolean) tempResults.get(2);
			if (tempMessage != null) {
				LogUtil.i(TAGMSG, "|onPostExecute|" + "tempMessage|"
						+ tempMessage);
				String uploadUrl = tempMessage.getContent();

				if (tempMessage != null) {

					switch (tempMessage.getChatType()) {
					case 2:
						ChatListActivity.this.peer.setNewestmessage("[图片]");
						tempMessage.setImageURL(uploadUrl);
						tempMessage.setContent("[图片]");
						break;

					case 3:
						ChatListActivity.this.peer.setNewestmessage("[语音]");
						tempMessage.setAudioURL(uploadUrl);
						tempMessage.setContent("[语音]");
						break;

					default:
						break;
					}
				}
				LogUtil.i(TAGMSG, "|onPostExecute|" + "tempMessage|"+ tempMessage);
				
				LogUtil.i(TAGMSG, "|onPostExecute|" + "uploadUrl|" + uploadUrl);

				// An empty URL marks the message with status 3 and nothing goes over the session;
				// otherwise it gets status 1 and the media payload is sent.
				if (TextUtils.isEmpty(uploadUrl)) {
					tempMessage.setSendStatus(3);
				} else {
					tempMessage.setSendStatus(1);

					List<String> peerIds = new LinkedList<String>();
					peerIds.add(targetPeerId);
					LogUtil.i(TAGMSG, "onClick|SessionManager.getInstance|peerIds|"
							+ peerIds.toString());
					SessionManager.getInstance(Constants.avos_me_selfId)
							.watchPeers(peerIds);

					session.sendMessage(
							makeMessage(null, uploadUrl,
									tempMessage.getChatType(), tempMessage),
							peerIds);
				}

				// Finds the displayed row with the same message id and copies the final status
				// onto it.
				for (int i = 0; i < currentChatMessages.size(); i++) {
					ChatMessage mChatMessage = currentChatMessages.get(i);

					if (mChatMessage.getChatMessageId().equals(
							tempMessage.getChatMessageId())) {
						LogUtil.i(TAGMSG, "onPostExecute|"
								+ "更新SendStatus状态(重发+非重发)|"
								+ "ChatMessageId|"
								+ mChatMessage.getChatMessageId());
						currentChatMessages.get(i).setSendStatus(
								tempMessage.getSendStatus());
						break;
					}
				}

				// A resend is stored only when it succeeded, while a first send is always stored,
				// even with status 3. Either way recordChatMessage is set, and handle posts it to
				// the server only when its status is 1.
				if (isReSend) { // 重发

					if (tempMessage.getSendStatus() == 1) {

						ArrayList<Object> objs = new ArrayList<>();

						objs.add(ChatListActivity.this.peer);
						objs.add(tempMessage);
						getDataFromTask(context,
								Constants.DB_INSERT_PEER_CHATMESSAGE, null, objs, false,
								false, false);

						recordChatMessage = new ChatMessage();
						recordChatMessage = tempMessage;
					}
					tempMessage.getSendStatus();
				} else { // 非重发

					ArrayList<Object> objs = new ArrayList<>();
					objs.add(ChatListActivity.this.peer);
					objs.add(tempMessage);
					getDataFromTask(context,
							Constants.DB_INSERT_PEER_CHATMESSAGE, null, objs, false,
							false, false);

					recordChatMessage = new ChatMessage();
					recordChatMessage = tempMessage;

				}

				handler.sendEmptyMessage(Constants.MSG_REFRESH_CHATLISTADAPTER);
				// The flag is reset after the refresh is queued, which lets the next image, voice
				// or resend start.
				recordTaskState = true;
				super.onPostExecute(result);
			}

		}

	}

	/**
	 * Sorts newest first by the numeric date string; for example, dates 200 and 100 compare to -1,
	 * so 200 comes first. Each date must parse as a long, or parseLong throws
	 * NumberFormatException.
	 */
	class SortByNewestdateRight implements Comparator {

		@Override
		public int compare(Object newMessage, Object oldMessage) {

			ChatMessage newMsg = (ChatMessage) newMessage;
			ChatMessage oldMsg = (ChatMessage) oldMessage;

			long newestdate1 = Long.parseLong(newMsg.getDate());
			long newestdate2 = Long.parseLong(oldMsg.getDate());

			LogUtil.i(TAGSORT, "SortByNewestdateRight|newestdate1|"+ newestdate1
					+ "|newestdate2|"+ newestdate2);
			return newestdate1 < newestdate2 ? 1 : (newestdate1 == newestdate2 ? 0 : -1);

		}
	}



	/**
	 * Sorts oldest first by the numeric date string, the reverse of SortByNewestdateRight.
	 */
	class SortByNewestdateLeft implements Comparator {

		@Override
		public int compare(Object newMessage, Object oldMessage) {

			ChatMessage newMsg = (ChatMessage) newMessage;
			ChatMessage oldMsg = (ChatMessage) oldMessage;

			long newestdate1 = Long.parseLong(newMsg.getDate());
			long newestdate2 = Long.parseLong(oldMsg.getDate());

			return newestdate1 > newestdate2 ? 1 : (newestdate1 == newestdate2 ? 0 : -1);

		}
	}

	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {

		case IMAGE_REQUEST: 

			if (resultCode == RESULT_OK) {
				String localSelectPath = parsePathByReturnData(data);
				if (localSelectPath != null) {
					sendImageByPath(localSelectPath);
				}
			}
			break;
		case TAKE_CAMERA_REQUEST:
			if (resultCode == RESULT_OK) {

				sendImageByPath(localCameraPath);
			}

			break;

		default:
			break;
		}

		hideAddLayout();

		switch (resultCode) {

		// 二级菜单返回
		case 201:

			if (data != null) {
				// When data is non-null it must also carry extras, because getExtras is
				// dereferenced directly.
				boolean isNewestSent = data.getExtras().getBoolean(
						"isNewestSent", false);

				if(isNewestSent){
					getData();
				}
				
				LogUtil.i(TAG, "onActivityResult case 201||isNewestSent|" + isNewestSent);

			}
			break;

		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);

	}
	 
	@Override
	public void handle(int tag, Object object) {

		super.handle(tag, object);

		switch (tag) {

		// 消息已存入本地数据库，再提交到服务器
		case Constants.DB_INSERT_PEER_CHATMESSAGE:
			LogUtil.i(TAG, "handle|DB_INSERT_PEER_CHATMESSAGE|Chatlist|");
			LogUtil.i(TAG, "handle|DB_INSERT_PEER_CHATMESSAGE|recordChatMessage|"
					+ recordChatMessage);

			// Posts the message that was stored last to the server only with a network and status
			// 1, so failed uploads are kept locally but not posted.
			if (CommonUtils.hasNetwork(context) && recordChatMessage != null
					&& recordChatMessage.getSendStatus() == 1) {

				SparseArray<Request> reqs = new SparseArray<>();

				req = new Request();
				StringBuffer sb = new StringBuffer();

				// Each value goes through String.valueOf before encoding, so a null field is sent
				// as the text "null" rather than throwing.
				req.paramers = sb.append("avatarURL=" + Uri.encode(String.valueOf(myApplication.loginUser.getLogo())))
						.append("&userId=" + Uri.encode(String.valueOf(recordChatMessage.getUserId())))
						.append("&chatName=" + Uri.encode(String.valueOf(myApplication.loginUser.getName())))
						.append("&toUserId=" + Uri.encode(String.valueOf(recordChatMessage.getToUserId())))
						.append("&content=" + Uri.encode(String.valueOf(recordChatMessage.getContent())))
						.append("&chatType=" + recordChatMessage.getChatType())
						.append("&imageURL=" + Uri.encode(String.valueOf(recordChatMessage.getImageURL())))
						.append("&imageWidth=" + Uri.encode(String.valueOf(recordChatMessage.getImageWidth())))
						.append("&imageHeight=" + Uri.encode(String.valueOf(recordChatMessage.getImageHeight())))
						.append("&audioURL=" + Uri.encode(String.valueOf(recordChatMessage.getAudioURL())))
						.append("&audioSecond=" + recordChatMessage.getAudioSecond()).toString();
				req.host = "http://api.chat-service.example/rest";
				req.path = "/message/send";

				reqs.put(0, req);
				LogUtil.i(TAG, "handle|DB_INSERT_PEER_CHATMESSAGE|req.paramers|" + req.paramers);

				getDataFromTask(context, Constants.NET_SEND_CHATMESSAGE, reqs, null,
						false, false, false);
			}

			// 首次咨询时依次发送基本信息和问题
			if (isFirst) {
				// After the first consultation text is stored, consultPos moves from 0 to 1 and
				// the second text is posted at once. Because the next check then also matches, the
				// first-visit flag is saved as false in the same pass. When the second text is
				// stored later, only the second check runs and saves the flag again.
				if (consultPos == 0) {
					consultPos = 1;
					LogUtil.i(TAGTEMP, "process|consultStrs|"
							+ consultStrs[consultPos] + "|consultPos|" + consultPos);
					handler.sendEmptyMessageDelayed(Constants.MSG_CHATLIST_SEND_BASEINFO, 0);
				}
				if (consultPos == 1) {
					LogUtil.i(TAGTEMP, "process|consultPos|" + consultPos);
					PreferencesUtil.saveIsFirstByTourist(context, targetPeerId, Constants.userId, false);
				}
			}
			break;

		case Constants.DB_CHATLIST:
			// The object is the stored message list for this peer. It becomes chatMessages, sorted
			// newest first, and its first page is moved into currentChatMessages oldest first, in
			// the same way as onRefresh.
			if (object != null) {

				@SuppressWarnings("unchecked")
				ArrayList<ChatMessage> tempChatMessages = (ArrayList<ChatMessage>) object;

				chatMessages = tempChatMessages;

				Collections.sort(chatMessages, new SortByNewestdateRight());

				LogUtil.i(TAG, "handle|DB_CHATLIST|chatMessages|" + chatMessages);

				ArrayList<ChatMessage> mChatMessages = new ArrayList<ChatMessage>();

				Iterator<ChatMessage> iterator = chatMessages.iterator();
				while (iterator.hasNext()) {
					ChatMessage chatMessage = iterator.next();

					// Messages whose unread value is -1 are switched to 1 and collected. Their
					// count becomes unReadSum, and they are passed on to
					// DB_UPDATE_CHATLIST_UNREAD.
					if (chatMessage.getUnread() == -1) {
						chatMessage.setUnread(1);
						mChatMessages.add(chatMessage);
					}
				}
				LogUtil.i(TAG, "handle|DB_CHATLIST|tempCurrentChatMessages|"
						+ mChatMessages);

				currentChatMessages = new ArrayList<ChatMessage>();
				iterator = chatMessages.iterator();

				for (int i = 0; iterator.hasNext(); i++) {
					if (i >= pageSize) {
						break;
					}
					ChatMessage chatMessage = iterator.next();
					currentChatMessages.add(0, chatMessage);
					iterator.remove(); // 从待显示列表中移出
				}

				LogUtil.i(TAG, "handle|DB_CHATLIST|currentChatMessages|"
						+ currentChatMessages);

				if (peer != null) {
					peer.setUnread(1);
					peer.setUnreadSum(0);
				}

				// 更新已读未读状态
				unReadSum = mChatMessages.size();
				handler.sendEmptyMessage(Constants.MSG_REFRESH_CHATLISTADAPTER);

				LogUtil.i(TAG, "handle|DB_CHATLIST|chatMessages|"
						+ chatMessages.toString());

				if ((currentChatMessages.size() + chatMessages.size()) > 0) {
					objects = new ArrayList<>();

					objects.add(peer);
					objects.add(mChatMessages);
					LogUtil.i(TAG, "handle|DB_CHATLIST|chatMessages|"
							+ chatMessages + "|peer|" + peer);

					getDataFromTask(context, Constants.DB_UPDATE_CHATLIST_UNREAD, null,
							objects, false, false, false);
				}

			} else {
				LogUtil.i(TAG, "handle|DB_CHATLIST|chatMessages|" + chatMessages);
			}

			// 从服务器同步聊天记录
			if (CommonUtils.hasNetwork(context)) {
				// Server history is requested even when the local list was null; the request
				// carries the device's timezone ID so the server can report times in it.
				Constants.isSynchDuration = true;

				TimeZone mTimeZone = TimeZone.getDefault();
				SparseArray<Request> reqs = new SparseArray<>();

				req = new Request();
				StringBuffer sb = new StringBuffer();

				req.paramers = sb.toString();
				req.host = "https://api.chat-service.example/rest";

				req.path = "/message/chatLog?userId=" + Constants.userId
						+ "&toUserId=" + Constants.avos_target_selfId
						+ "&timezone=" + mTimeZone.getID() + "&password="
						+ myApplication.loginUser.getPassword();

				reqs.put(0, req);

				LogUtil.i(TAG, "|NET_CHATLIST_HISTORY|req.paramers|"
						+ req.paramers);

				String timerecord = PreferencesUtil
						.getStandardDatehms(System.currentTimeMillis());

				LogUtil.i("timerecord", "getDataFromTask|"
						+ "NET_CHATLIST_HISTORY" + "|timerecord|"
						+ timerecord);

				getDataFromTask(context, Constants.NET_CHATLIST_HISTORY, reqs,
						null, false, true, false);

			}

			break;

		case Constants.NET_SEND_CHATMESSAGE:
			LogUtil.i(TAG, "handle|NET_SEND_CHATMESSAGE||");

			if (object != null) {
				LogUtil.i(TAG, "handle|NET_SEND_CHATMESSAGE|object|"
						+ object.toString());
			}
			break;

		// 对方的时区、城市信息
		case Constants.NET_USERINFO_CHAT:
			// The peer's profile drives the time bar. An isFirst value of 1 saves the first-visit
			// flag as false. The long bar and the one-second timer start only when flag, city and
			// timezone are all non-empty, and the timer is created at most once.
			if (object != null) {

					Object userObject = (User) object;
					timeInfo = (User) userObject;
					LogUtil.i(TAG, "handle|NET_USERINFO_CHAT|timeInfo||" + timeInfo);

					switch (timeInfo.getIsFirst()) {

					case 1:

						PreferencesUtil.saveIsFirstByTourist(context, targetPeerId,Constants.userId, false);
						LogUtil.i(TAG,
								"handle|NET_USERINFO_CHAT|guideId|" + targetPeerId
								+ "|Constants.userId|" + Constants.userId);
						break;

					default:
						break;
					}

					if (!TextUtils.isEmpty(timeInfo.getFlag())
							&& !TextUtils.isEmpty(timeInfo.getCity())
							&& !TextUtils.isEmpty(timeInfo.getTimezone())) {

						rl_guidetime_long_chatlist.setVisibility(View.VISIBLE);
						rl_guidetime_short_chatlist.setVisibility(View.GONE);
						handler.sendEmptyMessageDelayed(Constants.MSG_CHATLIST_UPDATE_TIMEBAR, 5000);

						if (timer == null) {
							timer = new Timer(true);
							timer.schedule(task, 0, 1000);
						}
					}

			}

			// The local chat list is requested whether or not the profile arrived, so the chat
			// still loads when user info fails.
			useIds = new ArrayList<>();
			useIds.add(targetPeerId);
			getDataFromTask(context, Constants.DB_CHATLIST, null, useIds, false,
					false, false);
			break;

		case Constants.DB_INSERT_PEER_CHATMESSAGE2:
			LogUtil.i(TAG, "handle|DB_INSERT_PEER_CHATMESSAGE2||");

			if (object != null) {
				LogUtil.i(TAG, "handle|DB_INSERT_PEER_CHATMESSAGE2|object|"
						+ object.toString());

			}
			break;

		// The result is [User, User, message list]. Only a non-empty server list is passed on to
		// be merged with the stored messages.
		case Constants.NET_CHATLIST_HISTORY:

			if (object != null) {
				@SuppressWarnings("unchecked")
				ArrayList<Object> objectList2 = (ArrayList<Object>) object;
				objects = objectList2;

				synchUser = (User) objects.get(0);
				synchToUser = (User) objects.get(1);

				synchChatMessages = (ArrayList<ChatMessage>) objects.get(2);

				String timerecord = PreferencesUtil
						.getStandardDatehms(System.currentTimeMillis());

				LogUtil.i("timerecord", "handle|NET_CHATLIST_HISTORY|timerecord|" + timerecord);

				if (synchChatMessages != null && synchChatMessages.size() > 0) {

					ArrayList<Object> tempObjs = new ArrayList<>();
					tempObjs.add(synchUser);
					tempObjs.add(synchToUser);
					tempObjs.add(synchChatMessages);
					getDataFromTask(context,
							Constants.DB_SYNCH_CHATLISTHISTORY_FRONT, null,
							tempObjs, false, false, false);
				}
			}

			break;

		case Constants.DB_SYNCH_CHATLISTHISTORY_FRONT:

			if (object != null) {
				@SuppressWarnings("unchecked")
				ArrayList<Object> objectList = (ArrayList<Object>) object;
				objects = objectList;
				Peer synchPeer = (Peer) objects.get(0);
				ArrayList<ChatMessage> synchChatMessages = (ArrayList<ChatMessage>) objects
						.get(1);

				ArrayList<ChatMessage> dbChatMessages = (ArrayList<ChatMessage>) objects
						.get(2);

				if (synchChatMessages != null && synchChatMessages.size() > 0) {

					chatMessages = new ArrayList<>();
					currentChatMessages = new ArrayList<>();

					if (synchChatMessages != null && synchChatMessages.size() > 0) {
						chatMessages.addAll(synchChatMessages);

					}

					if (dbChatMessages != null && dbChatMessages.size() > 0) {
						chatMessages.addAll(dbChatMessages);
					}

					LogUtil.i(TAG,
							"handle|DB_SYNCH_CHATLISTHISTORY_FRONT|chatMessages|"
							+ chatMessages);

					// The merged list is sorted again because it joins two separately ordered
					// sources before one page is taken.
					Collections.sort(chatMessages, new SortByNewestdateRight());

					Iterator<ChatMessage> iterator = chatMessages.iterator();

					for (int i = 0; iterator.hasNext(); i++) {
						if (i >= pageSize) {
							break;
						}
						ChatMessage chatMessage = iterator.next();

						currentChatMessages.add(0, chatMessage);

						iterator.remove(); // 从待显示列表中移出
					}

					LogUtil.i(TAG,
							"handle|DB_SYNCH_CHATLISTHISTORY_FRONT|currentChatMessages|"
							+ currentChatMessages);
					// 更新聊天列表
					handler.sendEmptyMessage(Constants.MSG_REFRESH_CHATLISTADAPTER);

					LogUtil.i(TAG,
							"handle|DB_SYNCH_CHATLISTHISTORY_FRONT|chatMessages|"
							+ chatMessages.toString());

					objects = new ArrayList<>();

					objects.add(synchPeer);
					objects.add(synchChatMessages);
					LogUtil.i(TAG,
							"handle|DB_SYNCH_CHATLISTHISTORY_FRONT|chatMessages|"
							+ chatMessages + "|peer|" + peer);

					getDataFromTask(context,
							Constants.DB_SYNCH_CHATLISTHISTORY_BACK, null, objects,
							false, false, false);

				}

			}

			break;

		default:
			break;
		}

	}

}
