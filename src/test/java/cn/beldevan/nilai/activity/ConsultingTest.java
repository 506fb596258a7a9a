/*
 * Tests the consulting page that PCCMainActivity opens for local 501, with user 601 signed in to
 * the IM client and the test server. Each test seeds the server store or sends an IM message as
 * 501, opens the page through open(), acts on the fragment's view, and polls with DemandTest.await
 * until the store or the shown views reflect the result. Switching the IM login between 501 and
 * 601 lets a test read or write the other side of the conversation. The helpers here are static so
 * other test classes can use them.
 */
package cn.beldevan.nilai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.TestServer;
import cn.beldevan.nilai.data.MessageData;
import cn.beldevan.nilai.fragment.ConsultingFragment;
import cn.beldevan.nilai.im.NimHelper;
import cn.beldevan.nilai.user.UserSession;
import cn.beldevan.nilai.views.ChatVoiceView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.zenteno.account.data.User;
import com.zenteno.account.db.AccountDao;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Consulting a local (PCCMainActivity's consulting page, ConsultingFragment) over the IM stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ConsultingTest {

	/**
	 * The rule gives each test a server whose store starts fresh, so messages added or sent in one
	 * test are not seen by another.
	 */
	@Rule
	public TestServer server = new TestServer();

	@Before
	public void login() throws Exception {
		// Waits for the image library to finish initialising before any page with pictures is
		// built.
		DemandTest.await(Fresco::hasBeenInitialized);
		// Every test runs as user 601: the account is saved locally, the UserSession is cleared,
		// and the IM client logs in as 601 with its token.
		User user = new User();
		user.userId = "601";
		user.name = "小林";
		user.logo = "http://api.travelapp.example/img/user601.png";
		AccountDao.getInstance().saveUser(user);
		UserSession.getInstance().clearUser();
		NimHelper.login2("601", "5f1a01");
	}

	/**
	 * Returns the view of the first ConsultingFragment among the page's fragments, or null while
	 * none is attached or its view is not made yet; callers poll it rather than call it once.
	 */
	static View consulting(PCCMainActivity page) {
		for (Fragment f : page.getSupportFragmentManager().getFragments()) {
			if (f instanceof ConsultingFragment) {
				return f.getView();
			}
		}
		return null;
	}

	static PCCMainActivity open() throws Exception {
		// Opens the page on local 501 with INDEX_KEY 1, then waits until the fragment's
		// time-and-city bar is visible, which is how the tests know its data has arrived.
		Intent intent = new Intent().putExtra(PCCMainActivity.USER_ID_KEY, "501").putExtra(PCCMainActivity.INDEX_KEY, 1);
		final PCCMainActivity page = Robolectric.buildActivity(PCCMainActivity.class, intent).setup().visible().get();
		DemandTest.await(() -> consulting(page) != null && consulting(page).findViewById(R.id.layout_time_city).getVisibility() == View.VISIBLE);
		return page;
	}

	@Test
	public void messageSentReachesImAndServerAndShows() throws Exception {
		NimHelper.login2("501", "t");
		int unread = NIMClient.getService(MsgService.class).getTotalUnreadCount();
		NimHelper.login2("601", "5f1a01");
		// Seeds an earlier message from 601 to 501, so an exchange already exists; the
		// first-contact test seeds none and sees send open an edit page instead.
		server.store().add("messages", stubserver.StubServer.json("userId", "601", "toUserId", "501", "content", "你好", "sentAt", 1L));
		final PCCMainActivity page = open();
		View view = consulting(page);
		((EditText) view.findViewById(R.id.et_input)).setText("想问问包车");
		view.findViewById(R.id.btn_send).performClick();
		// The sent text must show up both in the server's messages and on the consulting page.
		DemandTest.await(() -> server.store().find("messages", "content", "想问问包车") != null);
		DemandTest.await(() -> PeopleTest.shows(consulting(page), "想问问包车"));
		// Logging out and back in as 501 lets the unread count be read from the receiving side.
		NimHelper.logout2();
		NimHelper.login2("501", "t");
		assertEquals(unread + 1, NIMClient.getService(MsgService.class).getTotalUnreadCount());
	}

	/** A picture picked from the album, decoded by the native graphics as on a device, is uploaded and sent. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void albumPictureIsUploadedAndSent() throws Exception {
		// Seeds an earlier message from 601 to 501, as the first test does.
		server.store().add("messages", stubserver.StubServer.json("userId", "601", "toUserId", "501", "content", "你好", "sentAt", 1L));
		final PCCMainActivity page = open();
		// The more button opens a dialog whose album entry starts the picture pick that
		// ProfileEditTest.pick answers.
		consulting(page).findViewById(R.id.btn_input_more).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_album).performClick();
		ProfileEditTest.pick(page);
		// The upload of type "1" is awaited first, because its url is what the sent message must
		// carry as imageURL.
		DemandTest.await(() -> server.store().find("uploads", "type", "1") != null);
		String url = server.store().find("uploads", "type", "1").getString("url");
		DemandTest.await(() -> server.store().find("messages", "imageURL", url) != null);
		assertEquals("501", server.store().find("messages", "imageURL", url).getString("toUserId"));
	}

	/** A voice message tapped again while it plays is heard once, not twice over; after it ends a tap plays it again. */
	@Test
	public void voiceTappedAgainWhilePlayingPlaysOnce() throws Exception {
		// Every media source reports 60000 ms of length and no preparation delay, so playback
		// starts at once and ends after 60 s of looper time.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		List<MediaPlayer> players = new ArrayList<>();
		// Records every MediaPlayer the app creates, so playing() can count how many are started
		// at once.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		MessageData voice = new MessageData();
		voice.type = "1";
		voice.userId = "501";
		voice.toUserId = "601";
		voice.avatarURL = "http://api.travelapp.example/img/user501.png";
		voice.chatType = "3";
		voice.audioURL = "/sdcard/voice/hello.amr";
		voice.audioSecond = "60";
		NimHelper.login2("501", "t");
		// Sends, as 501, an IM text message to yx_601 whose body is the MessageData as JSON, so
		// the page built for 601 shows it as a voice bubble.
		NIMClient.getService(MsgService.class).sendMessage(MessageBuilder.createTextMessage("yx_601", SessionTypeEnum.P2P, JSON.toJSONString(voice)), false);
		NimHelper.login2("601", "5f1a01");
		final PCCMainActivity page = open();
		DemandTest.await(() -> voiceBubble(consulting(page)) != null);
		View bubble = voiceBubble(consulting(page));
		bubble.performClick();
		// Idling after each tap runs whatever the tap posted, so the second tap sees the player
		// state left by the first.
		shadowOf(Looper.getMainLooper()).idle();
		bubble.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, playing(players));
		// Idling 61 s of looper time passes the 60 s length, so the player completes and no player
		// counts as started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals(0, playing(players));
		bubble.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, playing(players));
	}

	/**
	 * Counts the recorded players whose shadow state is STARTED; with no players recorded the
	 * count is 0.
	 */
	static long playing(List<MediaPlayer> players) {
		return players.stream().filter(p -> shadowOf(p).getState() == ShadowMediaPlayer.State.STARTED).count();
	}

	/** The first shown voice bubble under the view, or null. */
	static View voiceBubble(View v) {
		// Bubbles are collected by OrderTest.views in the order it walks the tree, and hidden ones
		// are skipped.
		List<View> bubbles = new ArrayList<>();
		OrderTest.views(v, ChatVoiceView.class, bubbles);
		return bubbles.stream().filter(View::isShown).findFirst().orElse(null);
	}

	/**
	 * No message is seeded, so the first send counts as first contact.
	 */
	@Test
	public void firstContactOpensEditPageWhoseTextIsSent() throws Exception {
		final PCCMainActivity page = open();
		// the local's info (a third page, and the first-contact edit page) comes apart from the time and city
		DemandTest.await(() -> ((ViewPager) page.findViewById(R.id.view_pager)).getAdapter().getCount() == 3);
		View view = consulting(page);
		((EditText) view.findViewById(R.id.et_input)).setText("你好");
		view.findViewById(R.id.btn_send).performClick();
		// Sending does not post the text; it starts an activity for a result instead.
		ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
		// the page is named by class, or by its action when the user's details came before the fragment was attached
		assertEquals(EditConsultingActivity.class.getName(), started.intent.getComponent() != null
				? started.intent.getComponent().getClassName() : started.intent.getAction());
		// The local's name reaches the edit page in the "__user_name" extra.
		assertEquals("山田优子", started.intent.getStringExtra("__user_name"));

		EditConsultingActivity edit = Robolectric.buildActivity(EditConsultingActivity.class, started.intent).setup().get();
		// A send with the text still empty must leave the edit page open.
		edit.findViewById(R.id.btn_send).performClick();
		assertFalse(edit.isFinishing());
		((EditText) edit.findViewById(R.id.et_text)).setText("五月去东京三天");
		edit.findViewById(R.id.btn_send).performClick();
		ShadowActivity shadowEdit = shadowOf(edit);
		assertEquals(Activity.RESULT_OK, shadowEdit.getResultCode());
		// Results are not routed between activities here, so the edit page's result is handed back
		// to the consulting page by hand.
		shadowOf(page).receiveResult(started.intent, Activity.RESULT_OK, shadowEdit.getResultIntent());
		DemandTest.await(() -> server.store().find("messages", "content", "五月去东京三天") != null);
		// Besides the edited text, a message with content 我想去东京, never typed in this test, must
		// also be stored.
		DemandTest.await(() -> server.store().find("messages", "content", "我想去东京") != null);
	}
}
