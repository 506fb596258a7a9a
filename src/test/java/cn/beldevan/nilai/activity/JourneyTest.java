/*
 * Robolectric tests of journey editing and templates against the per-test TestServer. setUp seeds
 * a login, a demand and a draft journey, and returns the journey JSONObject as held in the store,
 * so that awaiting changes on it, such as status becoming 1, shows a save arriving. Choosers are
 * started for a result, and Robolectric runs each activity on its own. The tests therefore hand
 * results back by hand with receiveResult, innermost first, before submitting. The helpers rows,
 * items and price read the list and the total the same way for every screen.
 */
package cn.beldevan.nilai.activity;

import static cn.beldevan.nilai.activity.DemandTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.TestServer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zenteno.account.data.User;
import com.zenteno.account.db.AccountDao;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Editing a journey (JourneyActivity → AddJourneyActivity → AddJourneyServiceActivity), reading one, templates. */
@RunWith(RobolectricTestRunner.class)
public class JourneyTest {

	/**
	 * Each test gets its own TestServer, so removals and edits of stored journeys stay within one
	 * test.
	 */
	@Rule
	public TestServer server = new TestServer();

	/** Logs userId in on the client and the server; stores a draft journey of a demand from 601 to 501. */
	JSONObject setUp(String userId) {
		// The user is saved on the client, and a matching "logins" record makes the server accept
		// it too.
		User user = new User();
		user.userId = userId;
		AccountDao.getInstance().saveUser(user);
		server.store().add("logins", JSON.parseObject("{userId:'" + userId + "'}"));
		// Demand 70 goes from traveller 601 to local 501, and journey 71 is written by 501 for it.
		server.store().add("demands", JSON.parseObject("{demandId:'70',userId:'601',toUserId:'501',city:'东京',year:'2027',month:'5',day:'1',travelDays:'2',adultCount:'2',withWho:'家庭',playType:1}"));
		// Journey 71 starts as a draft (status 0) with two days: day 1 holds one place, and day 2
		// is empty.
		return server.store().add("journeys", JSON.parseObject("{journeyId:'71',demandId:'70',userId:'501',toUserId:'601',isTemplate:0,status:0,"
				+ "list:[{dayIndex:1,places:[{name:'浅草寺',spotName:'东京',type:2}]},{dayIndex:2,places:[]}]}"));
	}

	/**
	 * setup() creates, starts and resumes the activity and makes it visible, so its views are laid
	 * out when it is returned.
	 */
	static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static int rows(Activity page) {
		RecyclerView list = (RecyclerView) page.findViewById(R.id.recycler_view);
		// Gives -1 when the screen has no list, so a missing list is not mistaken for an empty
		// one.
		return list == null ? -1 : list.getChildCount();
	}

	static int items(Activity page) {
		RecyclerView list = (RecyclerView) page.findViewById(R.id.recycler_view);
		// Counts adapter items, including rows not laid out, unlike rows, which counts only the
		// laid-out children.
		return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
	}

	/** The total under the day list (the day rows hold a tv_price of their own). */
	static CharSequence price(Activity page) {
		// A plain findViewById on the page could return a day row's tv_price, so the search starts
		// from btn_submit's parent.
		return ((TextView) ((View) page.findViewById(R.id.btn_submit).getParent()).findViewById(R.id.tv_price)).getText();
	}

	static Intent journey(int id) {
		// The journey id is an int extra, and the user id is the traveller of the demand.
		return new Intent().putExtra("journey_id", id).putExtra("user_id", "601");
	}

	@Test
	public void editedJourneyIsStoredByServer() throws Exception {
		// Logged in as 501, the journey's author, so the screen opens as the editor.
		JSONObject stored = setUp("501");
		JourneyActivity page = start(JourneyActivity.class, journey(71));
		await(() -> rows(page) == 2);
		((RecyclerView) page.findViewById(R.id.recycler_view)).getChildAt(0).findViewById(R.id.btn_add).performClick();
		Intent add = shadowOf(page).getNextStartedActivityForResult().intent;
		AddJourneyActivity chooser = start(AddJourneyActivity.class, add);
		chooser.findViewById(R.id.btn_add_service).performClick();
		Intent toService = shadowOf(chooser).getNextStartedActivityForResult().intent;
		AddJourneyServiceActivity service = start(AddJourneyServiceActivity.class, toService);
		((EditText) service.findViewById(R.id.et_js_price)).setText("200");
		service.findViewById(R.id.btn_confirm).performClick();
		// Results go back innermost first: service to chooser, then chooser to journey.
		shadowOf(chooser).receiveResult(toService, Activity.RESULT_OK, shadowOf(service).getResultIntent());
		shadowOf(page).receiveResult(add, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
		// The total under the list already includes the new service price before any save.
		assertTrue(price(page).toString().contains("200.0"));

		page.findViewById(R.id.btn_submit).performClick();
		// The save is asynchronous; the stored object shows it once its status becomes 1.
		await(() -> stored.getIntValue("status") == 1);
		JSONObject day1 = stored.getJSONArray("list").getJSONObject(0);
		// The price typed into the service editor is stored as day 1's airportServicePrice, and
		// day 1's existing place is kept.
		assertEquals(200, day1.getIntValue("airportServicePrice"));
		assertEquals(1, day1.getJSONArray("places").size());
	}

	/** A journey the server no longer has: the screen says so and closes instead of loading on. */
	@Test
	public void journeyTheServerLacksClosesWithAMessage() throws Exception {
		// The journey is removed from the store before the screen asks for it.
		server.store().list("journeys").remove(setUp("501"));
		JourneyActivity page = start(JourneyActivity.class, journey(71));
		await(page::isFinishing);
		assertEquals("请求失败，请稍后重试", ShadowToast.getTextOfLatestToast());
	}

	/** Service prices left empty take the day's service row and its price off. */
	@Test
	public void emptiedServiceLeavesDayAndTotal() throws Exception {
		// Day 1 starts with a car service price of 150, which the day row shows as 包车.
		setUp("501").getJSONArray("list").getJSONObject(0).put("carServicePrice", 150);
		JourneyActivity page = start(JourneyActivity.class, journey(71));
		await(() -> rows(page) == 2);
		View day1 = ((RecyclerView) page.findViewById(R.id.recycler_view)).getChildAt(0);
		assertNotNull(HomeTest.find(day1, "包车"));
		day1.findViewById(R.id.btn_add).performClick();
		Intent add = shadowOf(page).getNextStartedActivityForResult().intent;
		AddJourneyActivity chooser = start(AddJourneyActivity.class, add);
		chooser.findViewById(R.id.btn_add_service).performClick();
		Intent toService = shadowOf(chooser).getNextStartedActivityForResult().intent;
		AddJourneyServiceActivity service = start(AddJourneyServiceActivity.class, toService);
		// Confirming without typing any price clears the day's services.
		service.findViewById(R.id.btn_confirm).performClick();
		shadowOf(chooser).receiveResult(toService, Activity.RESULT_OK, shadowOf(service).getResultIntent());
		shadowOf(page).receiveResult(add, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
		// Idling lets the journey list rebind after the results arrive.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(price(page).toString().contains("150"));
		// The same day1 view is checked again after the rebind: the 包车 row is gone and 150 has
		// left the total.
		assertNull(HomeTest.find(day1, "包车"));
	}

	@Test
	public void placeFoundInCityIsStoredWithItsDay() throws Exception {
		JSONObject stored = setUp("501");
		JourneyActivity page = start(JourneyActivity.class, journey(71));
		await(() -> rows(page) == 2);
		((RecyclerView) page.findViewById(R.id.recycler_view)).getChildAt(1).findViewById(R.id.btn_add).performClick();
		Intent add = shadowOf(page).getNextStartedActivityForResult().intent;
		AddJourneyActivity chooser = start(AddJourneyActivity.class, add);
		chooser.findViewById(R.id.btn_add_place).performClick();
		Intent toPlace = shadowOf(chooser).getNextStartedActivityForResult().intent;
		AddJourneyInfoActivity search = start(AddJourneyInfoActivity.class, toPlace);
		// The search screen first shows the demand's city, and typing waits for it.
		await(() -> "东京".equals(((TextView) search.findViewById(R.id.tv_city_name)).getText().toString()));
		((EditText) search.findViewById(R.id.et_place)).setText("东京塔");
		search.findViewById(R.id.btn_search).performClick();
		ListView found = (ListView) search.findViewById(R.id.list_view);
		// The search must give exactly one match, which is clicked and then confirmed with
		// btn_right_text.
		await(() -> found.getChildCount() == 1);
		found.performItemClick(found.getChildAt(0), 0, 0);
		search.findViewById(R.id.btn_right_text).performClick();
		shadowOf(chooser).receiveResult(toPlace, Activity.RESULT_OK, shadowOf(search).getResultIntent());
		shadowOf(page).receiveResult(add, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
		page.findViewById(R.id.btn_submit).performClick();
		await(() -> stored.getIntValue("status") == 1);
		JSONObject place = stored.getJSONArray("list").getJSONObject(1).getJSONArray("places").getJSONObject(0);
		assertEquals("东京塔", place.getString("name"));
		// The chosen place is stored on day 2 together with the server's spot id for it.
		assertEquals("1001", place.getString("spotId"));
	}

	@Test
	public void guestReadsJourneyWithItsTotal() throws Exception {
		// Logged in as 601, the traveller, on a journey already submitted (status 1).
		JSONObject stored = setUp("601");
		stored.put("status", 1);
		// A fractional price checks that the total keeps its decimals.
		stored.getJSONArray("list").getJSONObject(0).put("carServicePrice", 150.5);
		JourneyActivity page = start(JourneyActivity.class, journey(71));
		await(() -> rows(page) == 2);
		assertTrue(price(page).toString().contains("150.5"));
		View day1 = ((RecyclerView) page.findViewById(R.id.recycler_view)).getChildAt(0);
		assertEquals("浅草寺", ((TextView) day1.findViewById(R.id.tv_place)).getText().toString());
		// The reader's layout has no add-day button at all.
		assertNull(page.findViewById(R.id.btn_add_day));
	}

	@Test
	public void refusedSaveKeepsEditorAndLastDayStays() throws Exception {
		// Without a journey_id extra, the screen closes at once.
		assertTrue(start(JourneyActivity.class, new Intent()).isFinishing());
		JSONObject stored = setUp("501");
		// Leaves a single day, so the delete below must be refused.
		stored.put("list", JSON.parseArray("[{dayIndex:1,places:[]}]"));
		JourneyActivity page = start(JourneyActivity.class, journey(71));
		await(() -> rows(page) == 1);
		// delete mode, then the only day cannot go
		page.findViewById(R.id.btn_right).performClick();
		((android.view.ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(0).performClick();
		RecyclerView list = (RecyclerView) page.findViewById(R.id.recycler_view);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		list.getChildAt(0).findViewById(R.id.btn_delete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("你的行程中至少要有一天", ShadowToast.getTextOfLatestToast());
		// After the refused delete, the list still has its one row.
		assertEquals(1, rows(page));
		// the journey is gone on the server: the save is refused and the editor stays
		server.store().list("journeys").remove(stored);
		page.findViewById(R.id.btn_right_text).performClick();
		page.findViewById(R.id.btn_submit).performClick();
		await(() -> "行程提交失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		// On a refused save, the editor shows a toast and stays open.
		assertTrue(!page.isFinishing());
	}

	@Test
	public void editedTemplateIsStoredAndDeletedOne() throws Exception {
		setUp("601");
		// Template 80 has one day; template 81 is empty and is later deleted.
		JSONObject template = server.store().add("journeys", JSON.parseObject(
				"{journeyId:'80',userId:'601',isTemplate:1,list:[{dayIndex:1,places:[{name:'东京塔',type:2}]}]}"));
		server.store().add("journeys", JSON.parseObject("{journeyId:'81',userId:'601',isTemplate:1,list:[{dayIndex:1,places:[]}]}"));
		MeTemplateActivity list = start(MeTemplateActivity.class, new Intent().putExtra("user_id", "601").putExtra("edit", true));
		// The two templates give three adapter items in this list.
		await(() -> items(list) == 3);
		((RecyclerView) list.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
		Intent edit = shadowOf(list).getNextStartedActivity();
		// The first card opens template 80.
		assertEquals(80, edit.getIntExtra("template_id", 0));
		EditTemplateActivity page = start(EditTemplateActivity.class, edit);
		await(() -> rows(page) == 1);
		page.findViewById(R.id.btn_add_day).performClick();
		page.findViewById(R.id.btn_submit).performClick();
		await(page::isFinishing);
		// Adding a day and submitting stores two days on template 80.
		assertEquals(2, template.getJSONArray("list").size());
		// the saved template reloads the list (a new adapter, out of delete mode): wait for it first
		RecyclerView cards = (RecyclerView) list.findViewById(R.id.recycler_view);
		// Reading cards before the reload could hit the old adapter, so the test waits for the
		// two-day title.
		await(() -> ((TextView) cards.getChildAt(0).findViewById(R.id.tv_title)).getText().toString().startsWith("2天"));
		// delete mode of the list: the second card goes on the server
		list.findViewById(R.id.btn_right).performClick();
		((android.view.ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(0).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Card 1 is template 81, which is deleted on the server while template 80 stays.
		cards.getChildAt(1).findViewById(R.id.btn_delete).performClick();
		await(() -> server.store().find("journeys", "journeyId", "81") == null);
		assertNotNull(server.store().find("journeys", "journeyId", "80"));
	}
}
