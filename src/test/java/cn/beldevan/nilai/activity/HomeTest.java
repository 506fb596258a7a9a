package cn.beldevan.nilai.activity;

import static cn.beldevan.nilai.activity.DemandTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.TestServer;
import cn.beldevan.nilai.data.HomeBean;
import cn.beldevan.nilai.fragment.SpotDetailFragment;
import cn.beldevan.nilai.views.HomeItemRecyclerView;

import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The home tab of NewHomeActivity: the server's home, a hot spot shown on the spot tab, the banner routes. */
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

	/** The people cards scroll sideways under their header; a tap on one opens that local's page. */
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
		card.performClick();
		Intent page = shadowOf(home).getNextStartedActivity();
		assertEquals(PCCMainActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("501", page.getStringExtra(PCCMainActivity.USER_ID_KEY));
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

	/** The "me" tab asks a guest to log in before its entries, and shows a user's name and opens them. */
	@Test
	public void meTabNeedsLoginThenOpensItsEntries() throws Exception {
		cn.beldevan.nilai.user.UserSession.getInstance().clearUser();
		NewHomeActivity guest = Robolectric.buildActivity(NewHomeActivity.class).setup().visible().get();
		guest.findViewById(R.id.ll_tab_me).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(guest.getString(R.string.click_login), ((TextView) guest.findViewById(R.id.tv_nickname)).getText().toString());
		guest.findViewById(R.id.rl_my_coupons).performClick();
		assertEquals(com.zenteno.account.activity.LoginActivity.class.getName(),
				shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

		com.zenteno.account.data.User user = new com.zenteno.account.data.User();
		user.userId = "601";
		user.name = "林小雨";
		com.zenteno.account.db.AccountDao.getInstance().saveUser(user);
		cn.beldevan.nilai.user.UserSession.getInstance().clearUser();
		NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().visible().get();
		home.findViewById(R.id.ll_tab_me).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("林小雨", ((TextView) home.findViewById(R.id.tv_nickname)).getText().toString());
		home.findViewById(R.id.rl_my_coupons).performClick();
		assertEquals(CouponListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}
}
