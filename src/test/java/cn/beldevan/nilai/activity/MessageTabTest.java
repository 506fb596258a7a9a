/*
 * Checks the home screen's message tab against a live IM session and the fake server of the
 * TestServer rule. receive switches the IM to a peer and sends a text to the IM account yx_601.
 * The message body is JSON carrying the sender name and content that the contact list later shows.
 * The tests then get 601 logged in and wait until those texts appear. One test follows a login
 * started from the tab and the logout from settings. The other opens one conversation and checks
 * that the bottom bar count stays while another conversation is still unread.
 */
package cn.beldevan.nilai.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.TestServer;
import cn.beldevan.nilai.im.NimHelper;
import cn.beldevan.nilai.user.UserSession;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.zenteno.account.data.User;
import com.zenteno.account.db.AccountDao;
import com.zenteno.account.session.AccountManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** NewHomeActivity's message tab (MessageTabFragment, ContactAdapter, ContactsPresenter) and its unread badge. */
@RunWith(RobolectricTestRunner.class)
public class MessageTabTest {

	@Rule
	public TestServer server = new TestServer();

	/** What a peer sends to 601 over the IM while 601 is away. */
	static void receive(String from, String name, String text) {
		// Sending needs the IM logged in as the sender, so this switches the shared IM session to
		// the peer. Callers must log in again as 601 afterwards.
		NimHelper.login2(from, "t");
		NIMClient.getService(MsgService.class).sendMessage(MessageBuilder.createTextMessage("yx_601", SessionTypeEnum.P2P,
				"{\"chatType\":\"1\",\"avatarURL\":\"\",\"chatName\":\"" + name + "\",\"content\":\"" + text + "\"}"), false);
	}

	/**
	 * Walks up the parents of a text view until its parent is a RecyclerView and returns that list
	 * item. The text must lie inside a RecyclerView, or the walk climbs past the root.
	 */
	static View row(View text) {
		return text.getParent() instanceof RecyclerView ? text : row((View) text.getParent());
	}

	/** A login from the message tab logs the IM in with the account, so its contacts show; logging out logs the IM out. */
	@Test
	public void loginFromMessageTabTakesImAlongAndLogoutToo() throws Exception {
		// Fresco has to finish initialising before screens with its image views are built.
		DemandTest.await(Fresco::hasBeenInitialized);
		receive("501", "山田优子", "明天几点见");
		// Starting logged out makes the tab show its login prompt and button.
		AccountManager.getInstance().dispatchAction("cn.zenteno.action.ACTION_LOGOUT", null);
		NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
		final View root = home.getWindow().getDecorView();
		home.findViewById(R.id.ll_tab_msg).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		home.findViewById(R.id.btn_login).performClick();
		// The peer's message can only appear once the account login has also logged the IM in, so
		// waiting for it proves the IM login went along.
		HomeTest.logIn(home, "13800000001");
		DemandTest.await(() -> HomeTest.find(root, "明天几点见") != null);

		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.ll_account_exit).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Logging out from settings should return the tab to its not-logged-in layout.
		assertEquals(View.VISIBLE, home.findViewById(R.id.layout_not_login).getVisibility());
		// An unread total of zero shows that the IM session ended together with the account.
		assertEquals(0, NIMClient.getService(MsgService.class).getTotalUnreadCount());
	}

	@Test
	public void messageTabListsContactsAndReadingOneLeavesBadgeForOther() throws Exception {
		DemandTest.await(Fresco::hasBeenInitialized);
		receive("501", "山田优子", "明天几点见");
		receive("602", "Mia", "到酒店了吗");
		User user = new User();
		user.userId = "601";
		// The account is saved directly, skipping the login screen used in the test above.
		AccountDao.getInstance().saveUser(user);
		UserSession.getInstance().clearUser();
		// Logs the IM in as 601 here, because the last receive call left it logged in as peer 602.
		NimHelper.login2("601", "5f1a01");

		NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
		final View root = home.getWindow().getDecorView();
		home.findViewById(R.id.ll_tab_msg).performClick();
		// All three texts must be present before any row is looked up, since the list fills in
		// asynchronously.
		DemandTest.await(() -> HomeTest.find(root, "旅行客服") != null && HomeTest.find(root, "明天几点见") != null
				&& HomeTest.find(root, "到酒店了吗") != null);
		TextView unread = (TextView) row(HomeTest.find(root, "明天几点见")).findViewById(R.id.tv_number);
		// Each peer sent exactly one message, so that row's count reads 1.
		assertEquals("1", unread.getText().toString());

		row(HomeTest.find(root, "明天几点见")).performClick();
		// The chat screen's intent is read from the application's shadow, not from the home
		// activity's.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("501", started.getStringExtra(PCCMainActivity.USER_ID_KEY));
		// Building the chat screen for peer 501 is expected to mark that conversation read, which
		// hides the row count.
		Robolectric.buildActivity(PCCMainActivity.class, started).setup();
		DemandTest.await(() -> unread.getVisibility() != View.VISIBLE);
		// The bottom bar count stays visible because peer 602's message is still unread.
		assertEquals(View.VISIBLE, home.findViewById(R.id.layout_bottom_tab).findViewById(R.id.tv_number).getVisibility());
	}
}
