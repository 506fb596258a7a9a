/*
 * Turns a push broadcast into a system notification. Each broadcast first reloads login state from
 * preferences into Constants and MyApplication. It then parses the Data extra as JSON holding an
 * aps object and a slideToOpenApp object. When both parse, the action in slideToOpenApp picks the
 * activity and extras of the intent behind the notification. The message action also opens a chat
 * session for the current user before pointing at the chat list, and the aps alert becomes the
 * notification text.
 */
package cn.beldevan.nilai.Receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.beldevan.nilai.MyApplication;
import cn.beldevan.nilai.R;
import cn.beldevan.nilai.model.Aps;
import cn.beldevan.nilai.model.GuideDetail;
import cn.beldevan.nilai.model.Peer;
import cn.beldevan.nilai.model.SlideToOpenApp;
import cn.beldevan.nilai.model.Url;
import cn.beldevan.nilai.model.User;
import cn.beldevan.nilai.utils.Constants;
import cn.beldevan.nilai.utils.KeepAliveSignatureFactory;
import cn.beldevan.nilai.utils.LogUtil;
import cn.beldevan.nilai.utils.PreferencesUtil;

import com.alibaba.fastjson.JSON;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.Session;
import com.avos.avoscloud.SessionManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {
	private static final String TAG = "PushReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			String action = intent.getAction();
			Bundle b = intent.getExtras();
			if (b != null) {
				MyApplication myApplication = MyApplication.getInstance();
				// The list is read by position: 0 as the Boolean login flag, 1 as the User, 2 as
				// an object whose toString is the user id, 3 as the Url. It must hold at least
				// three entries, and four when logged in.
				ArrayList<Object> objects = (ArrayList<Object>) PreferencesUtil
						.isLoginState(context);

				Constants.isLogin = (Boolean) objects.get(0);
				if (Constants.isLogin) {
					myApplication.loginUser = (User) objects.get(1);

					myApplication.loginUrl = ((Url) objects.get(3));
					if (myApplication.loginUser != null) {
						Constants.userId = (myApplication.loginUser.getUserId());
						Constants.avos_me_selfId = Constants.userId;
					}
				}
				// Runs whether or not the user is logged in, so Constants.userId ends as element
				// 2's string even after the login user's id was set above.
				Constants.userId = (objects.get(2).toString());
				// Each broadcast gives MyApplication a new, empty unread peer list.
				myApplication.unreadPeers = new ArrayList<>();
				
				LogUtil.i(TAG, "refreshDefault|" + "myApplication.loginUser|"
						+ myApplication.loginUser + "|Constants.isLogin|"
						+ Constants.isLogin + "|objects|" + objects.toString());
				LogUtil.i(TAG, "refreshDefault|" + "Constants.userId|"
						+ Constants.userId);
				// get channel name
				String channel = b
						.getString("com.avos.avoscloud.Channel");

				String data = b.getString("com.avos.avoscloud.Data");
				// An empty or missing Data extra ends the broadcast with no notification;
				// malformed JSON throws JSONException, which is caught at the bottom.
				if (!TextUtils.isEmpty(data)) {
					JSONObject jsonObject = new JSONObject(data);
					// optString yields an empty string, not null, for a missing key.
					String aps = jsonObject.optString("aps");
					String sendObj = jsonObject.optString("slideToOpenApp");
					LogUtil.i(TAG, "got action " + action + " on channel "
							+ channel + " with:");
					Aps aps_ = JSON.parseObject(aps, Aps.class);
					SlideToOpenApp slideToOpenApp = JSON
							.parseObject(sendObj, SlideToOpenApp.class);
					// Both parts must parse to non-null objects, or nothing is shown.
					if (aps_ != null && slideToOpenApp != null) {
						NotificationManager notificationManager = (NotificationManager) context
								.getSystemService(Context.NOTIFICATION_SERVICE);
						// 新建通知
						int icon = R.drawable.icon;
						CharSequence tickerText = "你来";
						long when = System.currentTimeMillis();
						Notification notification = new Notification(icon,
								tickerText, when);
						// Adds the default sound on top of whatever defaults the notification
						// already has.
						notification.defaults |= Notification.DEFAULT_SOUND;
						// 新建一个pendingIntent
						Intent mIntent = new Intent();
						// class就是要启动的项目
						LogUtil.i(TAG, "onReceive|aps|" + aps_
								+ "|slideToOpenApp|" + slideToOpenApp);
						// A payload with no action leaves type null; no branch below is taken and
						// the intent has no component.
						String type = slideToOpenApp.getAction();
						// The action and the whole payload are kept in shared static and
						// application state as well as being used to build the intent.
						Constants.action = type;
						myApplication.slideToOpenApp = new SlideToOpenApp();
						myApplication.slideToOpenApp = slideToOpenApp;

						if (type == null) {
						} else if (type.equals("activity")) {
							mIntent.setClassName("cn.beldevan.nilai",
									"cn.beldevan.nilai.wxapi.WXEntryActivity");
							mIntent.putExtra("webjs_url",
									slideToOpenApp.getWebURL());
						} else if (type.equals("guide")) {
							mIntent.setClassName("cn.beldevan.nilai",
									"cn.beldevan.nilai.activity.PersonalActivity");
							mIntent.putExtra("userId",
									slideToOpenApp.getGuideId());
						} else if (type.equals("service")) {
							// The service case passes the guide as a Serializable GuideDetail
							// built from the payload, alongside the page URL, the area as the page
							// title and the guide id.
							GuideDetail guideDetail = new GuideDetail();
							guideDetail.setGuideId(slideToOpenApp.getGuideId());
							guideDetail.setName(slideToOpenApp.getGuideName());
							guideDetail.setLogo(slideToOpenApp.getGuideLogo());

							mIntent.setClassName("cn.beldevan.nilai",
									"cn.beldevan.nilai.wxapi.WXEntryActivity");
							mIntent.putExtra("webjs_url",
									slideToOpenApp.getUrl());
							mIntent.putExtra("webjs_title",
									slideToOpenApp.getArea());
							Bundle bundle = new Bundle();
							bundle.putSerializable("guideDetail", guideDetail);
							mIntent.putExtras(bundle);

							mIntent.putExtra("guideId",
									slideToOpenApp.getGuideId());
						} else if (type.equals("spot")) {
							mIntent.setClassName("cn.beldevan.nilai",
									"cn.beldevan.nilai.activity.SpotMajorActivity");
							mIntent.putExtra("spotId",
									slideToOpenApp.getSpotId());
							mIntent.putExtra("name", "");
						} else if (type.equals("audio")) {
							mIntent.setClassName("cn.beldevan.nilai",
									"cn.beldevan.nilai.wxapi.WXEntryActivity");
							mIntent.putExtra("spotId",
									slideToOpenApp.getSpotId());
							mIntent.putExtra("guideId",
									slideToOpenApp.getGuideId());
						} else if (type.equals("index")) {
							mIntent.setClassName("cn.beldevan.nilai",
									"cn.beldevan.nilai.activity.MainActivityGroup");
						} else if (type.equals("coupon")) {
							LogUtil.i(TAG, "onReceive|coupon|Constants.isLogin|" + Constants.isLogin);
							// Coupons need a login; a logged-out user is sent to the login screen
							// instead.
							if (Constants.isLogin) {
								mIntent.setClassName(
										"cn.beldevan.nilai",
										"cn.beldevan.nilai.activity.CouponListActivity");
							} else {
								mIntent.setClassName(
										"cn.beldevan.nilai",
										"cn.beldevan.nilai.fragment.LoginActivity");
							}
						} else if (type.equals("message")) {
							LogUtil.i(TAG, "onReceive|message|Constants.isLogin|" + Constants.isLogin);
							if (Constants.isLogin) {
								String targetPeerId = slideToOpenApp
										.getToUserId();
								// Only a message addressed to someone other than the current user
								// gets a target; a message to oneself leaves the intent with no
								// component.
								if (!Constants.avos_me_selfId
										.equals(targetPeerId)) {

									AVInstallation installation = AVInstallation
											.getCurrentInstallation();
									installation.put("name", "name");
									installation.saveInBackground();
									final String selfId = Constants.avos_me_selfId;

									List<String> peers = new LinkedList<String>();
									Session currentSession = SessionManager
											.getInstance(selfId);
									// The signature factory is set on the session before open is
									// called with an empty peer list.
									currentSession
											.setSignatureFactory(new KeepAliveSignatureFactory(
													AVOSCloud.applicationId,
													selfId));
									currentSession.open(selfId, peers);

									LogUtil.i(TAG,
											"onClick|btn_message|" + "selfId|"
													+ selfId + "|targetPeerId|"
													+ targetPeerId);
									mIntent.setClassName(
											"cn.beldevan.nilai",
											"cn.beldevan.nilai.activity.ChatListActivity");

									Peer peer = new Peer(); // prepare peer data
									// The peer id is the target id followed by the own user id, so
									// target "a1" and user "b2" give "a1b2".
									peer.setPeerId(targetPeerId
											+ Constants.userId);
									peer.setUserinfoId(Constants.userId);
									peer.setType(0);
									peer.setNewestdate(System
											.currentTimeMillis() + "");
									peer.setNewestTimeMillis(System
											.currentTimeMillis() + "");
									peer.setUserId(targetPeerId);
									peer.setChatName(slideToOpenApp.getChatName());
									peer.setAvatarURL(slideToOpenApp
											.getAvatarURL());
									// Starts the conversation with one unread entry and a zero
									// unread sum.
									peer.setUnread(1);
									peer.setUnreadSum(0);
									Bundle extraBundle = new Bundle();
									extraBundle.putSerializable("peer", peer);
									mIntent.putExtras(extraBundle);
									mIntent.putExtra("targetPeerId",
											targetPeerId);
									// Needs loginUser to be non-null, since its name and logo are
									// read here.
									mIntent.putExtra("name",
											myApplication.loginUser.getName());
									mIntent.putExtra("logo",
											myApplication.loginUser.getLogo());
								}
							} else {
								mIntent.setClassName("cn.beldevan.nilai",
										"cn.beldevan.nilai.fragment.LoginActivity");
							}
						}

						// Request code 100 with FLAG_UPDATE_CURRENT means a later push reuses the
						// same pending intent and overwrites its extras. FLAG_ONE_SHOT lets it
						// fire only once.
						PendingIntent contentIntent = PendingIntent
								.getActivity(context, 100, mIntent,
										PendingIntent.FLAG_ONE_SHOT
												| PendingIntent.FLAG_UPDATE_CURRENT);
						// 设置通知的事件消息标题intent
						notification.setLatestEventInfo(context, "你来",
								aps_.getAlert(), contentIntent);
						// Assignment replaces any earlier flags, so only auto-cancel remains and a
						// tap removes the notification. Because notify always uses id 0, each new
						// push replaces the previous notification.
						notification.flags = Notification.FLAG_AUTO_CANCEL;
						// 把Notification传递给NotificationManager
						notificationManager.notify(0, notification);

					}
				}
			}
		} catch (JSONException e) {
			// Only JSONException is caught; it is logged and the broadcast ends without a
			// notification.
			LogUtil.i(TAG, "JSONException: " + e.getMessage());
		}

	}

}
