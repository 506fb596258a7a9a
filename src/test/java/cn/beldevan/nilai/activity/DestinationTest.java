/*
 * Tests the destinations tab of NewHomeActivity, place search, the city pages with their guide and
 * service filters, city service lists and the guide search. Activities are started visible through
 * start(), driven by tap(), which clicks what a user would touch for a shown text, and polled with
 * DemandTest.await plus the text finders of HomeTest and PeopleTest. A page started for a result
 * is built from the caller's pending intent, and its result is passed back with returnTo(). The
 * chosen-spot preference is cleared before each test and again where the tab is opened, so the tab
 * starts on its list.
 */
package cn.beldevan.nilai.activity;

import static cn.beldevan.nilai.activity.DemandTest.await;
import static cn.beldevan.nilai.activity.HomeTest.find;
import static cn.beldevan.nilai.activity.HomeTest.shownSpot;
import static cn.beldevan.nilai.activity.PeopleTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.TestServer;
import cn.beldevan.nilai.fragment.DestinationFragment;
import cn.beldevan.nilai.fragment.SpotDetailFragment;
import cn.beldevan.nilai.wxapi.WXEntryActivity;

import com.edmodo.rangebar.RangeBar;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.zenteno.core.display.PreferenceUtil;

import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Destinations, search, the spot pages with their filters, a city's services and the guide search. */
@RunWith(RobolectricTestRunner.class)
public class DestinationTest {

	@Rule
	public TestServer server = new TestServer();

	@Before
	public void images() throws Exception {
		// Pictures load through the image library, which must be initialised first.
		await(Fresco::hasBeenInitialized);
	}

	/** No destination chosen yet (an earlier test's choice stays in the kept preferences): the tab opens on the list. */
	@Before
	public void noSpotChosen() {
		PreferenceUtil.remove(SpotDetailFragment.PREF_SELECTED_SPOT_ID);
	}

	/**
	 * visible() makes the activity's window visible, so its views can report isShown().
	 */
	static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().visible().get();
	}

	static View root(Activity a) {
		return a.getWindow().getDecorView();
	}

	/** Taps the shown text as a user would: its clickable view or its row. */
	static void tap(View root, String text) throws Exception {
		await(() -> find(root, text) != null);
		// Walks up from the view holding the text, itself first; the first one with a click
		// listener is clicked, or, if its parent is an AdapterView, the list gets an item click at
		// that view's position and id.
		for (View v = find(root, text); v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			AdapterView<?> list = v.getParent() instanceof AdapterView ? (AdapterView<?>) v.getParent() : null;
			if (v.hasOnClickListeners() || list != null) {
				if (v.hasOnClickListeners()) {
					v.performClick();
				} else {
					list.performItemClick(v, list.getPositionForView(v), list.getItemIdAtPosition(list.getPositionForView(v)));
				}
				// Idles the looper so the tap's posted work runs before the caller checks.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		// Reached when no view up to the root is clickable or a list row.
		throw new AssertionError("no tap on " + text);
	}

	/** The search field of the home's destinations tab, once its cities are loaded. */
	static EditText destinationSearch(NewHomeActivity home) throws Exception {
		// Cleared so the tab opens on its region list rather than a spot chosen earlier.
		PreferenceUtil.remove(SpotDetailFragment.PREF_SELECTED_SPOT_ID);
		home.findViewById(R.id.ll_tab_spot).performClick();
		// The region 亚洲 shows once the cities have loaded.
		await(() -> shows(root(home), "亚洲"));
		for (Fragment f : home.getSupportFragmentManager().getFragments()) {
			if (f instanceof DestinationFragment) {
				return (EditText) f.getView().findViewById(R.id.et_search);
			}
		}
		// Null when no DestinationFragment is attached.
		return null;
	}

	/** Hands the started screen's result back to its caller. */
	static void returnTo(Activity caller, Intent request, Activity callee) {
		// Results are not passed back by themselves here: the callee's result code and intent are
		// handed to the caller as the answer to that request.
		shadowOf(caller).receiveResult(request, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
	}

	@Test
	public void destinationTabShowsTappedCityAndPickerReturnsCity() throws Exception {
		NewHomeActivity home = start(NewHomeActivity.class, new Intent());
		home.findViewById(R.id.ll_tab_spot).performClick();
		tap(root(home), "亚洲"); // the region brings its cities into view
		tap(root(home), "大阪");
		// The spot id shown must become 1002, the id that 大阪目的地 returns in the search test.
		await(() -> String.valueOf(shownSpot(home)).contains("1002"));
		// the spot's city name opens the destination picker, whose choice the spot page loads
		await(() -> shows(root(home), "大阪"));
		home.findViewById(R.id.tv_city_name).performClick();
		// The city name starts the picker for a result, and that request intent builds the picker.
		Intent request = shadowOf(home).getNextStartedActivityForResult().intent;
		DestinationActivity picker = start(DestinationActivity.class, request);
		tap(root(picker), "曼谷");
		// Picking 曼谷 returns spot_id 1003, and the home then shows 曼谷.
		assertEquals("1003", shadowOf(picker).getResultIntent().getStringExtra("spot_id"));
		returnTo(home, request, picker);
		await(() -> shows(root(home), "曼谷"));
	}

	/** With no answer from the server the destinations tab shows the failure and its refresh button, not the loading. */
	@Test
	public void destinationTabWithoutServerShowsFailure() throws Exception {
		// The server is stopped before the home starts, so every request from it fails.
		server.stop();
		NewHomeActivity home = start(NewHomeActivity.class, new Intent());
		PreferenceUtil.remove(SpotDetailFragment.PREF_SELECTED_SPOT_ID);
		home.findViewById(R.id.ll_tab_spot).performClick();
		// Passes once any DestinationFragment shows its refresh button.
		await(() -> {
			for (Fragment f : home.getSupportFragmentManager().getFragments()) {
				if (f instanceof DestinationFragment && f.getView().findViewById(R.id.btn_refresh).isShown()) {
					return true;
				}
			}
			return false;
		});
	}

	@Test
	public void searchPlaceReturnsPickOrOpensSpotAndKeepsHistory() throws Exception {
		// Opened to select a place for the spot page, so a pick finishes the search with a result.
		Intent fromSpot = new Intent().putExtra(SearchPlaceActivity.OPEN_ACTION, SearchPlaceActivity.ACTION_SELECT)
				.putExtra(SearchPlaceActivity.EXTRA_FROM, SpotDetailFragment.class.getName());
		SearchPlaceActivity select = start(SearchPlaceActivity.class, fromSpot);
		await(() -> shows(root(select), "东京"));
		((EditText) select.findViewById(R.id.et_search)).setText("osaka");
		tap(root(select), "大阪目的地");
		assertTrue(select.isFinishing());
		assertEquals("1002", shadowOf(select).getResultIntent().getStringExtra("spot_id"));

		// from the home screen's search: the pick is in the history, a hot city opens its spot page
		SearchPlaceActivity view = start(SearchPlaceActivity.class, new Intent());
		await(() -> shows(root(view), "大阪"));
		// A hot city started from the home search opens SpotDetailActivity, whose guides include
		// 山田优子.
		tap(root(view), "东京");
		Intent spot = shadowOf(view).getNextStartedActivity();
		assertEquals(SpotDetailActivity.class.getName(), spot.getComponent().getClassName());
		SpotDetailActivity page = start(SpotDetailActivity.class, spot);
		await(() -> shows(root(page), "山田优子"));
	}

	/** A search in the destinations tab gives a row per business of each city found: 接送机 opens its tab, 目的地 shows the spot in place. */
	@Test
	public void destinationSearchRowsDoWhatTheyName() throws Exception {
		NewHomeActivity home = start(NewHomeActivity.class, new Intent());
		EditText search = destinationSearch(home);
		search.setText("tokyo");
		// The 接送机 row starts SpotPlayListActivity on tab 9.
		tap(root(home), "东京接送机");
		Intent tab = shadowOf(home).getNextStartedActivity();
		assertEquals(SpotPlayListActivity.class.getName(), tab.getComponent().getClassName());
		assertEquals(9, tab.getIntExtra(SpotPlayListActivity.EXTRA_TAB, 0));
		search.setText("seoul");
		tap(root(home), "首尔目的地");
		// The 目的地 row for seoul shows spot 1004 in the tab, and the home stays open.
		await(() -> String.valueOf(shownSpot(home)).contains("1004"));
		assertFalse(home.isFinishing());
	}

	/** A region's name finds its cities: the one tapped shows in the tab, the home stays. */
	@Test
	public void destinationSearchByRegionShowsCityInPlace() throws Exception {
		NewHomeActivity home = start(NewHomeActivity.class, new Intent());
		// Typing a region's Latin name lists its cities; 巴黎 then shows as spot 2001.
		destinationSearch(home).setText("europe");
		tap(root(home), "巴黎");
		assertFalse(home.isFinishing());
		await(() -> String.valueOf(shownSpot(home)).contains("2001"));
	}

	@Test
	public void spotMajorFiltersGuidesAndSelectSpotOpensAnother() throws Exception {
		SpotMajorActivity major = tokyoGuidesSorting();
		// The sort button started the guide filter for a result.
		Intent request = shadowOf(major).getNextStartedActivityForResult().intent;
		SortGuideActivity sort = start(SortGuideActivity.class, request);
		// Choosing 男 and confirming gives result code 201, after which only 陈立 of the two guides
		// shows.
		tap(root(sort), "男");
		sort.findViewById(R.id.btn_sortguide).performClick();
		assertEquals(201, shadowOf(sort).getResultCode());
		returnTo(major, request, sort);
		await(() -> shows(root(major), "陈立") && !shows(root(major), "山田优子"));

		// SelectSpotActivity is built from the same request with from set to main, so picking 曼谷
		// starts Bangkok's city page with spotId 1003.
		SelectSpotActivity select = start(SelectSpotActivity.class, new Intent(request).putExtra("from", "main"));
		tap(root(select), "曼谷");
		Intent other = shadowOf(select).getNextStartedActivity();
		assertEquals("1003", other.getStringExtra("spotId"));
		SpotMajorActivity bangkok = start(SpotMajorActivity.class, other);
		await(() -> shows(root(bangkok), "Somchai"));
	}

	/** A long press on a city opens its page once: no click follows to open it again. */
	@Test
	public void selectSpotLongPressOpensCityOnce() throws Exception {
		SpotMajorActivity major = tokyoGuidesSorting();
		Intent request = shadowOf(major).getNextStartedActivityForResult().intent;
		SelectSpotActivity select = start(SelectSpotActivity.class, new Intent(request).putExtra("from", "main"));
		await(() -> find(root(select), "曼谷") != null);
		// The press goes to the row holding the text, not the text itself.
		View city = (View) find(root(select), "曼谷").getParent();
		// Earlier starts are cleared so only those caused by this press are counted.
		shadowOf(select).clearNextStartedActivities();
		long t = SystemClock.uptimeMillis();
		city.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// One second held down passes the platform's long-press timeout, so the long press fires
		// before the finger lifts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		city.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// Exactly one start: the long press opens 1003, and the lift that follows opens nothing
		// more.
		assertEquals("1003", shadowOf(select).getNextStartedActivity().getStringExtra("spotId"));
		assertNull(shadowOf(select).getNextStartedActivity());
	}

	/** A guide filter choice tapped on and off again is not sent back. */
	@Test
	public void guideFilterTappedTwiceIsNotSent() throws Exception {
		SpotMajorActivity major = tokyoGuidesSorting();
		SortGuideActivity sort = start(SortGuideActivity.class, shadowOf(major).getNextStartedActivityForResult().intent);
		tap(root(sort), "男");
		// The second tap undoes the first, so the result carries no gender.
		tap(root(sort), "男");
		sort.findViewById(R.id.btn_sortguide).performClick();
		assertTrue(TextUtils.isEmpty(shadowOf(sort).getResultIntent().getStringExtra("gender")));
	}

	/** G1: Tokyo's city page with its guides, its sort button tapped. */
	private SpotMajorActivity tokyoGuidesSorting() throws Exception {
		// Tokyo's page is spot 1001, with an empty English name.
		SpotMajorActivity major = start(SpotMajorActivity.class,
				new Intent().putExtra("spotId", "1001").putExtra("name", "东京").putExtra("englishName", ""));
		await(() -> shows(root(major), "山田优子"));
		major.findViewById(R.id.btn_sort_spotmajor).performClick();
		return major;
	}

	/** G1: Tokyo's city page on its services tab. */
	private SpotMajorActivity tokyoServices() throws Exception {
		SpotMajorActivity major = start(SpotMajorActivity.class,
				new Intent().putExtra("spotId", "1001").putExtra("name", "东京").putExtra("englishName", ""));
		await(() -> shows(root(major), "山田优子"));
		// The first choice switches the page to its services, where 成田机场接机 is listed.
		major.findViewById(R.id.ll_spotmajor_choice1).performClick();
		await(() -> shows(root(major), "成田机场接机"));
		return major;
	}

	@Test
	public void spotMajorFiltersServicesByPrice() throws Exception {
		SpotMajorActivity major = tokyoServices();
		major.findViewById(R.id.btn_sort_spotmajor).performClick();
		Intent request = shadowOf(major).getNextStartedActivityForResult().intent;
		SortGuideServiceActivity sort = start(SortGuideServiceActivity.class, request);
		((RangeBar) sort.findViewById(R.id.rangebar_sortguideservice_price)).setThumbIndices(2, 3);
		sort.findViewById(R.id.btn_sortguideservice).performClick();
		assertEquals(202, shadowOf(sort).getResultCode());
		returnTo(major, request, sort);
		// The list then keeps 镰仓江之岛一日游 and drops 成田机场接机.
		await(() -> shows(root(major), "镰仓江之岛一日游") && !shows(root(major), "成田机场接机"));
	}

	/** G1: a city's service row names its type and opens the page the server serves for it. */
	@Test
	public void spotMajorServiceRowOpensItsServedPage() throws Exception {
		SpotMajorActivity major = tokyoServices();
		assertNotNull(find(root(major), "接送机"));
		((View) find(root(major), "成田机场接机").getParent()).findViewById(R.id.rl_spotmajor_guideservice_frame).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent page = shadowOf(major).getNextStartedActivity();
		// The service opens in WXEntryActivity, and the page at its webjs_url must contain 航班落地即接.
		assertEquals(WXEntryActivity.class.getName(), page.getComponent().getClassName());
		assertTrue(WebViewTest.fetch(page.getStringExtra("webjs_url")).contains("航班落地即接"));
	}

	@Test
	public void cityServicesFilterByCategory() throws Exception {
		// Tokyo's services list opens with type "0".
		CityServiceListActivity list = start(CityServiceListActivity.class,
				new Intent().putExtra("spotId", "1001").putExtra("type", "0"));
		await(() -> shows(root(list), "成田机场接机"));
		list.findViewById(R.id.tv_sub_next).performClick();
		Intent request = shadowOf(list).getNextStartedActivityForResult().intent;
		CityServiceCategoryActivity category = start(CityServiceCategoryActivity.class, request);
		tap(root(category), "包车");
		// Picking 包车 gives result code 150, and the list then shows 东京一日包车 but not 成田机场接机.
		assertEquals(150, shadowOf(category).getResultCode());
		returnTo(list, request, category);
		await(() -> shows(root(list), "东京一日包车"));
		assertFalse(shows(root(list), "成田机场接机"));
	}

	@Test
	public void spotForwardServiceListsGuidesOfServiceType() throws Exception {
		// Service type 7 in Tokyo lists 陈立 but not 山田优子.
		SpotForwardServiceActivity page = start(SpotForwardServiceActivity.class,
				new Intent().putExtra("spotId", "1001").putExtra("serviceType", 7));
		await(() -> shows(root(page), "陈立"));
		assertFalse(shows(root(page), "山田优子"));
	}

	@Test
	public void searchGuideNarrowsToChosenCity() throws Exception {
		SearchGuideActivity page = start(SearchGuideActivity.class, new Intent());
		await(() -> shows(root(page), "山田优子"));
		page.findViewById(R.id.rb_select_spot).performClick();
		// The city choice opens in a popup window, found as the application's latest one.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertNotNull(popup);
		tap(popup, "曼谷");
		// Picking 曼谷 narrows the list to Somchai, dropping 山田优子.
		await(() -> shows(root(page), "Somchai") && !shows(root(page), "山田优子"));
	}
}
