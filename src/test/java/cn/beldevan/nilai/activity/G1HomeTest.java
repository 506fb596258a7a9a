/*
 * Drives the home tab and the screens it opens against the test server. Each test scrolls a list
 * until the expected text shows, climbs to the clickable frame, and checks the class of the
 * activity it starts. home() resets the paging statics and sets the handler before building
 * MainActivity, so each test starts from page one. Robolectric only records started intents, so
 * each test builds the next screen itself from the recorded intent. The login test feeds the login
 * screen's result back to the home tab by hand.
 */
package cn.beldevan.nilai.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.TestServer;
import cn.beldevan.nilai.fragment.G1LoginTest;
import cn.beldevan.nilai.fragment.LoginActivity;
import cn.beldevan.nilai.utils.Constants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The G1 home tab (MainActivity, started as MainActivityGroup hosts it: the group hands it its
 * handler first), its subject cards (SpotSubjectActivity) and destinations (ChooseSpotActivity),
 * and the app list (RecordAppActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class G1HomeTest {

	@Rule
	public TestServer server = new TestServer();

	/** The view showing the text once it shows (the list, if any, scrolled down until then). */
	private static View shown(android.app.Activity page, ListView list, String text) throws Exception {
		View root = page.getWindow().getDecorView();
		// Each poll that misses scrolls the list by 300 pixels, so rows further down get created
		// and searched. With a null list, the poll just waits.
		DemandTest.await(() -> {
			if (HomeTest.find(root, text) != null) {
				return true;
			}
			if (list != null) {
				list.scrollListBy(300);
			}
			return false;
		});
		return HomeTest.find(root, text);
	}

	private static MainActivity home() {
		// pageNo and isFinNOTLmore are statics that outlive a single test. They are reset before
		// every build so the list starts again at page 1.
		Constants.pageNo = 1;
		Constants.isFinNOTLmore = true;
		MainActivity.setHandler(new Handler(Looper.getMainLooper()));
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void subjectCardOpensItsSubjectWithItsLocals() throws Exception {
		MainActivity home = home();
		ListView cards = (ListView) home.findViewById(R.id.mylist);
		View title = shown(home, cards, "东京的当地人");
		// Climbs from the title text up to the card's frame view, which is the view that gets
		// clicked.
		while (title.getId() != R.id.rl_cardlist_frame1) {
			title = (View) title.getParent();
		}
		title.performClick();
		// Runs queued main-thread work, so an activity started from posted work is already
		// recorded when it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent opened = shadowOf(home).getNextStartedActivity();
		assertEquals(SpotSubjectActivity.class.getName(), opened.getComponent().getClassName());

		SpotSubjectActivity subject = Robolectric.buildActivity(SpotSubjectActivity.class, opened).setup().get();
		shown(subject, null, "他们在东京生活多年，带你看不一样的东京。");
		shown(subject, null, "山田优子");
	}

	@Test
	public void destinationsListTheServerCitiesAndOpenOne() throws Exception {
		MainActivity home = home();
		shown(home, (ListView) home.findViewById(R.id.mylist), "东京");
		home.findViewById(R.id.tv_main_next).performClick();
		Intent opened = shadowOf(home).getNextStartedActivity();
		assertEquals(ChooseSpotActivity.class.getName(), opened.getComponent().getClassName());

		ChooseSpotActivity choose = Robolectric.buildActivity(ChooseSpotActivity.class, opened).setup().get();
		View paris = shown(choose, (ListView) choose.findViewById(R.id.listview_choosespot), "巴黎");
		while (paris.getId() != R.id.rl_choosespotgrid_frame) {
			paris = (View) paris.getParent();
		}
		paris.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent spot = shadowOf(choose).getNextStartedActivity();
		assertEquals(SpotMajorActivity.class.getName(), spot.getComponent().getClassName());
		// The intent must carry the tapped city's spotId as the string 2001.
		assertEquals("2001", spot.getStringExtra("spotId"));
	}

	/** The title bar's message entry sends a guest to login first, then opens the message list. */
	@Test
	public void messageEntrySendsGuestToLoginThenOpensPeers() throws Exception {
		// Cleared so the home tab treats the user as a guest and the later wait depends on this
		// login.
		Constants.isLogin = false;
		MainActivity home = home();
		home.findViewById(R.id.rl_sub_next).performClick();
		Intent login = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		LoginActivity page = G1LoginTest.login("lin@travelapp.example", "123456");
		DemandTest.await(() -> Constants.isLogin);
		// Returns the login screen's result code to the home tab. The home tab must then start the
		// peer list for a result.
		shadowOf(home).receiveResult(login, shadowOf(page).getResultCode(), null);
		assertEquals(PeerListActivity.class.getName(), shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void appListShowsTheServerApps() throws Exception {
		RecordAppActivity apps = Robolectric.buildActivity(RecordAppActivity.class).setup().get();
		// RecordAppActivity.mylist is a static field, read straight off the class and passed in as
		// the list to scroll.
		shown(apps, RecordAppActivity.mylist, "旅行翻译");
		shown(apps, RecordAppActivity.mylist, "汇率换算");
	}
}
