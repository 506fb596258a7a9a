/*
 * Tests writing a demand and reading one back, plus the travel assistant, the tailor-made list and
 * quick quotes. Each test builds an activity with Robolectric, drives it by clicks or text, and
 * polls with await until the page or the server store shows the result. await is shared by the
 * other activity tests, and the picker helpers come from PickerDialogTest.
 */
package cn.beldevan.nilai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static cn.beldevan.nilai.dialog.PickerDialogTest.drag;
import static cn.beldevan.nilai.dialog.PickerDialogTest.press;
import static cn.beldevan.nilai.dialog.PickerDialogTest.wheel;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.TestServer;
import cn.beldevan.nilai.dialog.PickerDialogTest;

import com.alibaba.fastjson.JSONObject;
import com.zenteno.account.data.User;
import com.zenteno.account.db.AccountDao;

import java.util.Calendar;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Writing a demand (EditDemandActivity → DemandDetailsActivity) and reading one back; the travel assistant, tailor-made and quick quotes. */
@RunWith(RobolectricTestRunner.class)
public class DemandTest {

	@Rule
	public TestServer server = new TestServer();

	/**
	 * Polls the condition every 20 ms of real time, running the main looper's pending tasks
	 * between polls, and fails with "timed out" after 15 s; real sleeping lets network threads
	 * deliver while idling runs their callbacks. A condition that is already true returns without
	 * idling at all.
	 */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); Thread.sleep(20)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Joins every child's text, one per line; every child must be a TextView or the cast fails.
	 */
	static String text(LinearLayout layout) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < layout.getChildCount(); i++) {
			b.append(((TextView) layout.getChildAt(i)).getText()).append('\n');
		}
		return b.toString();
	}

	@Test
	public void demandWrittenIsStoredByServer() throws Exception {
		// The demand arrives as JSON in the intent, so the details page shows it without a server
		// call.
		String params = "{\"toUserId\":\"501\",\"year\":\"2027\",\"month\":\"5\",\"day\":\"1\",\"travelDays\":\"3\",\"adultCount\":\"2\",\"childCount\":\"0\",\"remark\":\"想看樱花\"}";
		Intent intent = new Intent().putExtra("demand_params", params).putExtra("user_id", "501");
		DemandDetailsActivity page = Robolectric.buildActivity(DemandDetailsActivity.class, intent).setup().get();
		final LinearLayout content = (LinearLayout) page.findViewById(R.id.layout_content);
		await(() -> text(content).contains("想看樱花"));
		// Nothing is stored until submit is clicked.
		assertNull(server.store().find("demands", "toUserId", "501"));
		page.findViewById(R.id.btn_submit).performClick();
		await(() -> server.store().find("demands", "toUserId", "501") != null);
		assertEquals("3", server.store().find("demands", "toUserId", "501").getString("travelDays"));
		// The page finishes once the server has taken the demand.
		await(page::isFinishing);
	}

	@Test
	public void demandEditedOnHomeIsStoredByServer() throws Exception {
		// Saving user 601 makes the demand page act as signed in.
		User user = new User();
		user.userId = "601";
		AccountDao.getInstance().saveUser(user);
		EditDemandActivity page = PickerDialogTest.demandScreen();
		page.findViewById(R.id.tv_out_city).performClick();
		// The wheels fill in after the picker opens, so the drags wait for the year wheel's
		// adapter.
		await(() -> wheel(R.id.wheel_year).getViewAdapter() != null);
		drag(wheel(R.id.wheel_year), 2);
		drag(wheel(R.id.wheel_month), 1);
		press(R.id.btn_confirm);
		page.findViewById(R.id.tv_out_day).performClick();
		drag(wheel(R.id.wheel_year), 1);
		drag(wheel(R.id.wheel_month), 3);
		drag(wheel(R.id.wheel_day), 7);
		press(R.id.btn_confirm);
		((ViewGroup) page.findViewById(R.id.table_play_days)).getChildAt(2).performClick();
		((ViewGroup) page.findViewById(R.id.table_number_of_adult)).getChildAt(1).performClick();
		((ViewGroup) page.findViewById(R.id.table_number_of_children)).getChildAt(0).performClick();
		page.findViewById(R.id.tv_wx).performClick();
		((TextView) page.findViewById(R.id.et_weixin)).setText("wx601");
		// The remark is written on AddContentActivity, started by the remark row, and its result
		// is handed back to the demand page by hand.
		page.findViewById(R.id.layout_remark).performClick();
		Intent remark = shadowOf(page).getNextStartedActivity();
		AddContentActivity content = Robolectric.buildActivity(AddContentActivity.class, remark).setup().get();
		((TextView) content.findViewById(R.id.et_content)).setText("想看大本钟");
		content.findViewById(R.id.btn_confirm).performClick();
		shadowOf(page).receiveResult(remark, shadowOf(content).getResultCode(), shadowOf(content).getResultIntent());
		// Confirm starts DemandDetailsActivity, whose submit sends the demand and finishes the
		// edit page.
		page.findViewById(R.id.btn_confirm).performClick();
		DemandDetailsActivity details = Robolectric.buildActivity(DemandDetailsActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
		details.findViewById(R.id.btn_submit).performClick();
		await(page::isFinishing);
		// The stored demand is found by the city the first picker chose.
		JSONObject demand = server.store().find("demands", "city", "伦敦");
		assertEquals("伦敦", demand.getString("city"));
		assertEquals((Calendar.getInstance().get(Calendar.YEAR) + 1) + "-3-7", demand.getString("year") + "-" + demand.getString("month") + "-" + demand.getString("day"));
		assertEquals("5", demand.getString("travelDays"));
		assertEquals("想看大本钟", demand.getString("remark"));
	}

	@Test
	public void demandReadShowsWhatServerHolds() throws Exception {
		JSONObject demand = new JSONObject();
		// The seeded demand's id is the string "77", while the intent passes the int 77.
		demand.put("demandId", "77");
		demand.put("year", "2027");
		demand.put("city", "曼谷");
		demand.put("travelDays", "5");
		server.store().add("demands", demand);
		Intent intent = new Intent().putExtra("demand_id", 77).putExtra("user_id", "501");
		DemandDetailsActivity page = Robolectric.buildActivity(DemandDetailsActivity.class, intent).setup().get();
		final LinearLayout content = (LinearLayout) page.findViewById(R.id.layout_content);
		// Each field of the stored demand is shown as a label with its value.
		await(() -> text(content).contains("出游城市：曼谷"));
	}

	@Test
	public void travelAssistantAsksServersScript() throws Exception {
		TravelAssistantActivity page = Robolectric.buildActivity(TravelAssistantActivity.class).setup().get();
		TextView answer = (TextView) page.findViewById(R.id.btn_i_know);
		android.support.v7.widget.RecyclerView cities = (android.support.v7.widget.RecyclerView) page.findViewById(R.id.recycler_view_city);
		// A loop of its own rather than await: while waiting for the city list it taps the 好的
		// button whenever it shows, and advances the looper by 200 ms per round so delayed steps
		// run.
		for (long end = System.currentTimeMillis() + 15000; cities.getAdapter() == null; Thread.sleep(20)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
			if ("好的".equals(answer.getText().toString()) && answer.getVisibility() == android.view.View.VISIBLE) {
				answer.performClick();
			}
		}
		// The server's script gives three cities.
		assertEquals(3, cities.getAdapter().getItemCount());
	}

	@Test
	public void tailorMadeListsLocalsOfDemandCity() throws Exception {
		// A demand of user 601 for 巴黎 is seeded, and the page must list exactly one local for that
		// city.
		server.store().add("demands", com.alibaba.fastjson.JSON.parseObject("{demandId:'78',userId:'601',city:'巴黎',year:'2027',travelDays:'3',adultCount:'2'}"));
		TailorMadeItineraryActivity page = Robolectric.buildActivity(TailorMadeItineraryActivity.class).setup().get();
		android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) page.findViewById(R.id.recycler_view);
		await(() -> list.getChildCount() == 1);
		assertEquals("李安娜", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
	}

	@Test
	public void quickQuoteIsStoredForGuest() throws Exception {
		// User 501 is saved as the signed-in user, and the UserSession is cleared.
		User user = new User();
		user.userId = "501";
		AccountDao.getInstance().saveUser(user);
		cn.beldevan.nilai.user.UserSession.getInstance().clearUser();
		Intent intent = new Intent().putExtra("json", "{toUser:{userId:'601',name:'小林'},user:{serviceCity:'东京'}}").putExtra("guide_user_id", "601");
		SpeedinessMadeActivity page = Robolectric.buildActivity(SpeedinessMadeActivity.class, intent).setup().get();
		assertEquals("小林", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
		((TextView) page.findViewById(R.id.et_price)).setText("300");
		((TextView) page.findViewById(R.id.et_adult_count)).setText("2");
		page.findViewById(R.id.btn_submit).performClick();
		await(page::isFinishing);
		// The signed-in user 501 is stored as guideId and the intent's toUser 601 as guestId, with
		// the price typed and the user's serviceCity.
		JSONObject quick = server.store().find("quickOrders", "guestId", "601");
		assertEquals("501", quick.getString("guideId"));
		assertEquals("300", quick.getString("price"));
		assertEquals("东京", quick.getString("city"));
	}

	@Test
	public void emptyDateKeepsDemandUnsent() {
		User user = new User();
		user.userId = "601";
		AccountDao.getInstance().saveUser(user);
		Intent intent = new Intent().putExtra(EditDemandActivity.EXTRA_USER_ID, "501");
		EditDemandActivity page = Robolectric.buildActivity(EditDemandActivity.class, intent).setup().get();
		// With no date picked, confirm starts no page.
		page.findViewById(R.id.btn_confirm).performClick();
		assertNull(shadowOf(page).getNextStartedActivity());
	}

	@Test
	public void demandConfirmedLoggedOutOpensLoginAndSendsNothing() {
		// With no user saved in this test, confirm opens LoginActivity and starts nothing after
		// it.
		EditDemandActivity page = PickerDialogTest.demandScreen();
		page.findViewById(R.id.btn_confirm).performClick();
		assertEquals(com.zenteno.account.activity.LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(page).getNextStartedActivity());
	}
}
