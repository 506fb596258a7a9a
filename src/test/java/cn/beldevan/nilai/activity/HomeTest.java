package cn.beldevan.nilai.activity;

import static cn.beldevan.nilai.activity.DemandTest.await;
import static cn.beldevan.nilai.activity.PeopleTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.TestServer;
import cn.beldevan.nilai.data.HomeBean;
import cn.beldevan.nilai.fragment.SpotDetailFragment;
import cn.beldevan.nilai.views.HomeItemRecyclerView;

import com.zenteno.account.activity.LoginActivity;
import com.zenteno.account.activity.LoginPasswordActivity;
import com.zenteno.account.session.AccountManager;
import com.zenteno.account.window.BindPhoneWindow;

import java.io.InputStream;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The home tab of NewHomeActivity: the server's home, its entries and flags, a hot spot shown on the spot tab, the banner routes. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Rule
	public TestServer server = new TestServer();


	public static View find(View view, Object tagOrText) {
		if (tagOrText.equals(view.getTag()) || view.isShown() && view instanceof TextView
				&& ((TextView) view).getText().toString().equals(tagOrText)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), tagOrText);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The home's entry card of that title (it carries the forward type). */
	static View forward(View view, String title) {
		View name = view.findViewById(R.id.tv_forward_name);
		if (view.getTag(R.id.tag_home_forward_type) != null && name != null && title.contentEquals(((TextView) name).getText())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = forward(((ViewGroup) view).getChildAt(i), title);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static String shownSpot(NewHomeActivity home) {
		for (Fragment f : home.getSupportFragmentManager().getFragments()) {
			if (f instanceof SpotDetailFragment && !f.isHidden()) {
				return f.getArguments().getString("spot_id", f.getArguments().toString());
			}
		}
		return null;
	}

	@Test
	public void homeTabShowsServerHomeAndHotSpotOpensItsCity() throws Exception {
		final NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
		final View root = home.getWindow().getDecorView();
		final RecyclerView list = (RecyclerView) home.findViewById(R.id.recycler_view);
		// the server's hot spots are cards further down the home list
		await(() -> {
			if (find(root, "1003") != null) {
				return true;
			}
			list.scrollBy(0, 400);
			return false;
		});
		find(root, "1003").performClick();
		await(() -> shownSpot(home) != null);
		assertTrue(shownSpot(home).contains("1003"));
	}

	/** Each services row shows its own services when the list is scrolled down and back, its holder recycled for another row. */
	@Test
	public void serviceRowsShowTheirOwnServicesAfterScrolling() throws Exception {
		final NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
		final RecyclerView list = (RecyclerView) home.findViewById(R.id.recycler_view);
		await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 5);
		assertTrue(rowsKeepTheirContent(list, cn.beldevan.nilai.data.HomeFormat.TYPE_SERVICE_SET_LIST, R.id.rv_items) > 1);
	}

	/**
	 * Scrolls the list to its end and back, asserting that each row of the view type shows the same texts under
	 * contentId each time it is shown; gives the number of such rows.
	 */
	static int rowsKeepTheirContent(RecyclerView list, int viewType, int contentId) throws InterruptedException {
		// no spare rows kept aside: a row scrolled off goes straight back for reuse, as with many rows
		list.setItemViewCacheSize(0);
		java.util.Map<Integer, String> rows = new java.util.HashMap<>();
		BooleanSupplier noteRows = () -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				RecyclerView.ViewHolder row = list.getChildViewHolder(list.getChildAt(i));
				if (row.getItemViewType() == viewType) {
					String content = OrderTest.texts(row.itemView.findViewById(contentId));
					assertEquals(rows.computeIfAbsent(row.getLayoutPosition(), p -> content), content);
				}
			}
			return true;
		};
		await(() -> noteRows.getAsBoolean() && !list.canScrollVertically(1) || scroll(list, 400));
		await(() -> noteRows.getAsBoolean() && !list.canScrollVertically(-1) || scroll(list, -400));
		return rows.size();
	}

	static boolean scroll(RecyclerView list, int dy) {
		list.scrollBy(0, dy);
		shadowOf(Looper.getMainLooper()).idle();
		return false;
	}

	/** The shown picture views under the view; pictures are not fetched on this host, so each must have a placeholder. */
	static java.util.List<com.facebook.drawee.view.SimpleDraweeView> drawees(View view, java.util.List<com.facebook.drawee.view.SimpleDraweeView> found) {
		if (view instanceof com.facebook.drawee.view.SimpleDraweeView && view.isShown()) {
			found.add((com.facebook.drawee.view.SimpleDraweeView) view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			drawees(((ViewGroup) view).getChildAt(i), found);
		}
		return found;
	}

	static void assertPlaceholders(View root) {
		java.util.List<com.facebook.drawee.view.SimpleDraweeView> shown = drawees(root, new java.util.ArrayList<>());
		assertTrue(shown.size() > 1);
		for (com.facebook.drawee.view.SimpleDraweeView view : shown) {
			assertTrue(view.getId() == View.NO_ID ? view.toString() : view.getResources().getResourceEntryName(view.getId()),
					view.getHierarchy().hasPlaceholderImage());
		}
	}

	/** The people cards scroll sideways under their header; a tap on one opens that local's page. The cards'
	 * and the page's pictures show their placeholders. */
	@Test
	public void homePeopleCardOpensPersonPage() throws Exception {
		final NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().visible().get();
		final View root = home.getWindow().getDecorView();
		await(() -> find(root, "山田优子") != null);
		View card = find(root, "山田优子");
		while (!"501".equals(card.getTag())) {
			card = (View) card.getParent();
		}
		assertTrue(card.getParent() instanceof HomeItemRecyclerView);
		assertPlaceholders(root);
		card.performClick();
		Intent page = shadowOf(home).getNextStartedActivity();
		assertEquals(PCCMainActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("501", page.getStringExtra(PCCMainActivity.USER_ID_KEY));
		PCCMainActivity person = Robolectric.buildActivity(PCCMainActivity.class, page).setup().visible().get();
		await(() -> find(person.getWindow().getDecorView(), "旅行者") != null);
		assertPlaceholders(person.getWindow().getDecorView());
	}

	/** The home's flags are those of the client's user: after a demand, 定制行程 opens the tailor-made list; 602 has no phone and is asked for one. */
	@Test
	public void homeFlagsFollowTheLoggedInUser() throws Exception {
		IncomeTest.login("601");
		server.store().add("logins", StubServer.json("userId", "601"));
		server.store().add("demands", StubServer.json("demandId", "80", "userId", "601", "city", "东京", "year", "2027", "travelDays", "3", "adultCount", "2"));
		NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().visible().get();
		View root = home.getWindow().getDecorView();
		await(() -> forward(root, "定制行程") != null);
		forward(root, "定制行程").performClick();
		assertEquals(TailorMadeItineraryActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		IncomeTest.login("602");
		server.store().add("logins", StubServer.json("userId", "602"));
		Robolectric.buildActivity(NewHomeActivity.class).setup().visible();
		await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof BindPhoneWindow);
	}

	/** The home's 接送机 and 包车游 entries open the car tab of the play list with their own filter chosen. */
	@Test
	public void homeCarEntriesOpenCarTabWithTheirFilter() throws Exception {
		NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().visible().get();
		View root = home.getWindow().getDecorView();
		String[][] entries = {{"接送机", "成田机场接机", "东京一日包车"}, {"包车游", "东京一日包车", "成田机场接机"}};
		for (String[] entry : entries) {
			await(() -> forward(root, entry[0]) != null);
			forward(root, entry[0]).performClick();
			SpotPlayListActivity list = Robolectric.buildActivity(SpotPlayListActivity.class, shadowOf(home).getNextStartedActivity())
					.setup().visible().get();
			await(() -> shows(list.getWindow().getDecorView(), entry[1]));
			assertEquals(1, ((ViewPager) list.findViewById(R.id.view_pager)).getCurrentItem());
			assertEquals(entry[0], ((TextView) list.findViewById(R.id.tv_option)).getText().toString());
			assertFalse(shows(list.getWindow().getDecorView(), entry[2]));
		}
	}

	@Test
	public void bannerTypesOpenWebPageOrCity() throws Exception {
		final NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
		HomeBean.Data.AdCardList ad = new HomeBean.Data.AdCardList();
		ad.type = 1;
		ad.id = "http://api.travelapp.example/ad/winter";
		home.onBannerClick(ad);
		Intent web = shadowOf(home).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(ad.id, web.getStringExtra(WebViewActivity.EXTRA_WEB_URL));

		ad.type = 2;
		ad.id = "2001";
		home.onBannerClick(ad);
		await(() -> shownSpot(home) != null);
		assertTrue(shownSpot(home).contains("2001"));
	}

	/** The intro video screen, started without a video, plays the video bundled with the app. */
	@Test
	public void introVideoPlaysBundledVideo() throws Exception {
		VideoActivity page = Robolectric.buildActivity(VideoActivity.class).setup().get();
		Uri video = Uri.parse(shadowOf((VideoView) page.findViewById(R.id.video_view)).getVideoURIString());
		try (InputStream in = page.getContentResolver().openInputStream(video)) {
			byte[] head = new byte[8];
			assertEquals(8, in.read(head));
			assertEquals("ftyp", new String(head, 4, 4, "US-ASCII"));
		}
	}

	/** Logs in on the login screen the app opened, by phone and password. */
	static void logIn(android.app.Activity from, String phone) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
		login.findViewById(R.id.iv_login_use_password).performClick();
		LoginPasswordActivity password = Robolectric.buildActivity(LoginPasswordActivity.class, shadowOf(login).getNextStartedActivity())
				.setup().get();
		((EditText) password.findViewById(R.id.et_phone)).setText(phone);
		((EditText) password.findViewById(R.id.et_password)).setText("123456");
		password.findViewById(R.id.btn_login).performClick();
		await(password::isFinishing);
	}

	/** The home screen, shown on its "me" tab. */
	static NewHomeActivity meTab() {
		NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().visible().get();
		home.findViewById(R.id.ll_tab_me).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	/** A guest who logs in from the "me" tab comes back to a tab that shows the account. */
	@Test
	public void meTabShowsAccountAfterLoginFromIt() throws Exception {
		AccountManager.getInstance().dispatchAction("cn.zenteno.action.ACTION_LOGOUT", null);
		NewHomeActivity home = meTab();
		home.findViewById(R.id.ll_user_info).performClick();
		logIn(home, "13800000001");
		assertEquals("小林", ((TextView) home.findViewById(R.id.tv_nickname)).getText().toString());
	}

	/** The "me" tab asks a guest to log in before its entries, and shows a user's name and opens them. */
	@Test
	public void meTabNeedsLoginThenOpensItsEntries() throws Exception {
		AccountManager.getInstance().dispatchAction("cn.zenteno.action.ACTION_LOGOUT", null);
		NewHomeActivity guest = meTab();
		assertEquals(guest.getString(R.string.click_login), ((TextView) guest.findViewById(R.id.tv_nickname)).getText().toString());
		guest.findViewById(R.id.rl_my_coupons).performClick();
		assertEquals(com.zenteno.account.activity.LoginActivity.class.getName(),
				shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

		com.zenteno.account.data.User user = new com.zenteno.account.data.User();
		user.userId = "601";
		user.name = "林小雨";
		com.zenteno.account.db.AccountDao.getInstance().saveUser(user);
		cn.beldevan.nilai.user.UserSession.getInstance().clearUser();
		NewHomeActivity home = meTab();
		assertEquals("林小雨", ((TextView) home.findViewById(R.id.tv_nickname)).getText().toString());
		home.findViewById(R.id.rl_my_coupons).performClick();
		assertEquals(CouponListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}
}
