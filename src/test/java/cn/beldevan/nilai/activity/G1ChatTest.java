/*
 * Exercises the messaging screens against the test server. It covers a logged-in user's peer list,
 * the chat it opens, sending text, and the default avatar on one's own message. It also covers the
 * picture viewer and the first-contact form that composes a travel message. chatFromPeerList
 * stores a login state and one incoming message, taps that peer's row, and builds the chat from
 * the intent the peer list started. Later checks look up sent messages in the server's messages
 * collection, by recipient or by content.
 */
package cn.beldevan.nilai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.TestServer;
import cn.beldevan.nilai.fragment.G1LoginTest;
import cn.beldevan.nilai.model.ChatMessage;
import cn.beldevan.nilai.model.GuideDetail;
import cn.beldevan.nilai.model.User;
import cn.beldevan.nilai.utils.Constants;
import cn.beldevan.nilai.utils.PreferencesUtil;

import java.time.Duration;
import java.util.GregorianCalendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** G1 messages: PeerListActivity (the message tab of MainActivityGroup) and ChatListActivity, which a peer's row opens; the picture viewer a picture message opens; the traveller form of a first contact. */
@RunWith(RobolectricTestRunner.class)
public class G1ChatTest {

	@Rule
	public TestServer server = new TestServer();

	/**
	 * Climbs through parents recursively until it reaches the peer-list row frame. The caller must
	 * pass a view that lies inside such a row.
	 */
	static View frame(View v) {
		return v.getId() == R.id.rl_peerlist_frame ? v : frame((View) v.getParent());
	}

	/** 小林, who has no logo, opens the chat with 501 from the peer list. */
	private ChatListActivity chatFromPeerList() throws Exception {
		User user = new User();
		user.setUserId("601");
		user.setName("小林");
		user.setPassword("e14fcd72fc01736928c70c08a0328de5");
		// Saves the login state to preferences, so the peer list starts as user 601 without going
		// through the login screen.
		PreferencesUtil.saveLoginState(RuntimeEnvironment.getApplication(), true, user);
		// Seeds one message from 501 to 601, so the peer list has a row whose text can be found
		// and tapped.
		server.store().add("messages", stubserver.StubServer.json("userId", "501", "toUserId", "601", "content", "欢迎来东京", "chatType", "1", "sentAt", 1L));

		PeerListActivity peers = Robolectric.buildActivity(PeerListActivity.class).setup().get();
		final View root = peers.getWindow().getDecorView();
		// Waits for both a fixed header text and the seeded message, since the list fills only
		// after the server reply.
		DemandTest.await(() -> HomeTest.find(root, "旅行客服") != null && HomeTest.find(root, "欢迎来东京") != null);
		frame(HomeTest.find(root, "欢迎来东京")).performClick();
		// The row click may start the chat from queued work. The test therefore waits until a
		// started-for-result activity is recorded before taking its intent.
		DemandTest.await(() -> shadowOf(peers).peekNextStartedActivityForResult() != null);
		Intent chat = shadowOf(peers).getNextStartedActivityForResult().intent;
		assertEquals("501", chat.getStringExtra("targetPeerId"));
		// visible() attaches and shows the window, so the chat's rows are laid out and can be
		// searched by text.
		return Robolectric.buildActivity(ChatListActivity.class, chat).setup().visible().get();
	}

	@Test
	public void peerListShowsServerPeersAndChatSendsToServer() throws Exception {
		ChatListActivity page = chatFromPeerList();
		((EditText) page.findViewById(R.id.et_chatlist_input)).setText("7点&8点见面？");
		page.findViewById(R.id.btn_send_text_chatlist).performClick();
		DemandTest.await(() -> server.store().find("messages", "toUserId", "501") != null);
		assertEquals("7点&8点见面？", server.store().find("messages", "toUserId", "501").getString("content"));
		// No plain passwords may reach the server during this login and send.
		assertEquals("[]", server.plainPasswords().toString());
	}

	/** One's own message, without a logo, shows the default avatar the chat list loads by its resource number. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void ownMessageWithoutLogoShowsDefaultAvatar() throws Exception {
		ChatListActivity page = chatFromPeerList();
		final View root = page.findViewById(R.id.mylist);
		DemandTest.await(() -> HomeTest.find(root, "欢迎来东京") != null);
		((EditText) page.findViewById(R.id.et_chatlist_input)).setText("几点见面？");
		page.findViewById(R.id.btn_send_text_chatlist).performClick();
		DemandTest.await(() -> HomeTest.find(root, "几点见面？") != null);
		View row = HomeTest.find(root, "几点见面？");
		// Climbs from the message text to the nearest ancestor that contains an avatar view, which
		// is that message's row.
		while (row.findViewById(R.id.iv_avatar_chatlist) == null) {
			row = (View) row.getParent();
		}
		ImageView avatar = (ImageView) row.findViewById(R.id.iv_avatar_chatlist);
		// Under native graphics mode, bitmaps hold real pixels. The default avatar is decoded,
		// copied to RGB_565, and compared with the shown avatar at the single pixel (20, 20).
		Bitmap placeholder = BitmapFactory.decodeResource(page.getResources(), R.drawable.i_chatlist_avatar_default)
				.copy(Bitmap.Config.RGB_565, false);
		DemandTest.await(() -> avatar.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) avatar.getDrawable()).getBitmap().getPixel(20, 20) == placeholder.getPixel(20, 20));
	}

	@Test
	public void pictureMessageShowsItsPictureAndTapCloses() throws Exception {
		ChatMessage message = new ChatMessage();
		message.setImageURL("http://api.appservice.example/img/chat_beach.png");
		Intent intent = new Intent().putExtra("showPicture", message);
		ShowPictureActivity page = Robolectric.buildActivity(ShowPictureActivity.class, intent).setup().get();
		ImageView photo = (ImageView) page.findViewById(R.id.iv_photo);
		// Waits for a bitmap wider than one pixel, meaning the picture has actually been loaded.
		DemandTest.await(() -> photo.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() > 1);
		assertEquals(View.VISIBLE, page.findViewById(R.id.btn_show_save).getVisibility());
		photo.performClick();
		// A tap on the photo finishes the viewer at once, with no waiting needed.
		assertTrue(page.isFinishing());
	}

	@Test
	public void firstContactFormOpensChatThatSendsTravelInfo() throws Exception {
		// Cleared first, so the wait below passes only after this login sets it again.
		Constants.isLogin = false;
		G1LoginTest.login("lin@travelapp.example", "123456");
		DemandTest.await(() -> Constants.isLogin);
		// Stores a first-contact flag for guide 501 and user 601, so the detail screen offers the
		// traveller form.
		PreferencesUtil.saveIsFirstByTourist(RuntimeEnvironment.getApplication(), "501", "601", true);
		GuideDetail guide = new GuideDetail();
		guide.setGuideId("501");
		guide.setName("山田");
		guide.setLogo("http://api.appservice.example/img/guide_501.png");
		Intent intent = new Intent().putExtra("guideDetail", guide).putExtra("city", "东京");
		TouristDetailActivity page = Robolectric.buildActivity(TouristDetailActivity.class, intent).setup().get();
		// The screen shows the guide's name prefixed with 我是.
		assertEquals("我是山田", ((TextView) page.findViewById(R.id.tv_touristdetail_guide_name)).getText().toString());

		page.findViewById(R.id.tv_touristdetail_attri1_detail).performClick();
		Intent calendar = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(CalendarActivity.class.getName(), calendar.getComponent().getClassName());
		// Returns result code 201 with a chosen date. GregorianCalendar months start at 0, so
		// month 3 is April, which appears as 04 in the message checked at the end.
		shadowOf(page).receiveResult(calendar, 201, new Intent().putExtra("selectDate", new GregorianCalendar(2027, 3, 5).getTime()));
		page.findViewById(R.id.tv_touristdetail_attri2_detail1).performClick();
		// Item clicks are fired straight on the chooser dialog's list, with the position also
		// passed as the id.
		page.mylist_choosedialog_touristdetail.performItemClick(null, 2, 2);
		page.findViewById(R.id.tv_touristdetail_attri2_detail2).performClick();
		page.mylist_choosedialog_touristdetail.performItemClick(null, 0, 0);
		((EditText) page.findViewById(R.id.et_touristdetail_attri3_detail)).setText("想去浅草寺");
		page.findViewById(R.id.btn_touristdetail_send).performClick();

		// Sending starts the chat with a plain startActivity, not for a result.
		Intent chat = shadowOf(page).getNextStartedActivity();
		assertEquals("501", chat.getStringExtra("targetPeerId"));
		Robolectric.buildActivity(ChatListActivity.class, chat).setup();
		// Advances the main looper by three seconds so work the chat posts with a delay gets to
		// run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		DemandTest.await(() -> server.store().find("messages", "content", "想去浅草寺") != null);
		// The composed first message, with date, city and party size, must be stored addressed to
		// guide 501.
		assertEquals("501", server.store().find("messages", "content", "你好，我们2027年04月05日去东京，一共2个成人。").getString("toUserId"));
	}
}
