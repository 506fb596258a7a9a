/*
 * Walks the guest's side of booking for user 601 against the test server and its store. The
 * reserve tests open ReserveActivity for one service kind, pick a date or a flight, commit, then
 * check the newest stored order and the FillOrderActivity intent that follows. The fill-order
 * tests add a passenger and a coupon and try three pay channels, each ending unpaid. The remaining
 * tests cover the order list, screens destroyed mid-load, detail and cancel, rating, passenger
 * info and the pay-success screen. Child screens are built from the intents their parent started,
 * and their results go back by hand through receiveResult.
 */
package cn.beldevan.nilai.activity;

import static cn.beldevan.nilai.activity.DemandTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.beldevan.nilai.MyApplication;
import cn.beldevan.nilai.R;
import cn.beldevan.nilai.TestServer;
import cn.beldevan.nilai.utils.Constants;
import cn.beldevan.nilai.wxapi.WXPayEntryActivity;

import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.squareup.timessquare.CalendarCellView;
import com.zenteno.account.data.User;
import com.zenteno.account.db.AccountDao;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The guest's side of booking: reserve, fill and pay, the order list and detail, rating (user 601 of the seed). */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

	@Rule
	public TestServer server = new TestServer();

	/**
	 * Runs before every test, so each screen finds account 601 saved; the pd value is used exactly
	 * as written.
	 */
	@Before
	public void login() throws Exception {
		await(Fresco::hasBeenInitialized);
		User user = new User();
		user.userId = "601";
		user.pd = "e14fcd72fc01736928c70c08a0328de5";
		AccountDao.getInstance().saveUser(user);
	}

	/**
	 * Collects the text of every shown TextView in the subtree, depth first and one per line, so a
	 * test can wait for a phrase anywhere on screen. Views with isShown false are left out, which
	 * separates a shown state from a merely inflated one. For example, a layout with a visible "A"
	 * and a hidden "B" yields "A\n".
	 */
	static String texts(View v) {
		StringBuilder b = new StringBuilder();
		if (v instanceof TextView && v.isShown()) {
			b.append(((TextView) v).getText()).append('\n');
		}
		// Putting the instanceof check in the loop condition makes leaf views run zero iterations
		// instead of failing the cast.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			b.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return b.toString();
	}

	/**
	 * Appends v and every descendant that is an instance of type to out, parent before children,
	 * so the list follows the view tree order.
	 */
	static void views(View v, Class<?> type, List<View> out) {
		if (type.isInstance(v)) {
			out.add(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			views(((ViewGroup) v).getChildAt(i), type, out);
		}
	}

	static View root(Activity a) {
		return a.getWindow().getDecorView();
	}

	JSONObject order(String orderNo) {
		return server.store().find("orders", "orderNo", orderNo);
	}

	@Test
	public void reserveMakesOrderAndOpensFillOrder() throws Exception {
		// With kind 7 and service 7002, the select control starts the calendar screen. The airport
		// test passes 9 and gets in-page fragments instead.
		Intent intent = ReserveActivity.createIntent(RuntimeEnvironment.application, 7, "7002", "东京", false);
		ReserveActivity page = Robolectric.buildActivity(ReserveActivity.class, intent).setup().get();
		page.findViewById(R.id.tv_select_flight).performClick();
		Intent calendar = shadowOf(page).getNextStartedActivity();
		assertEquals(ChooseCalendarActivity.class.getName(), calendar.getComponent().getClassName());
		ChooseCalendarActivity choose = Robolectric.buildActivity(ChooseCalendarActivity.class, calendar).setup().get();
		List<View> cells = new ArrayList<>();
		views(root(choose), CalendarCellView.class, cells);
		// Clicks the first selectable cell that is not today and treats it as tomorrow. The
		// serviceDate assertion below checks that assumption.
		for (View cell : cells) {
			if (((CalendarCellView) cell).isSelectable() && !((CalendarCellView) cell).isToday()) {
				cell.performClick(); // tomorrow
				break;
			}
		}
		choose.findViewById(R.id.btn_right_text).performClick();
		// The calendar's result code and intent are handed to the reserve page by hand.
		shadowOf(page).receiveResult(calendar, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
		((ViewGroup) page.findViewById(R.id.sav_meet_adult)).getChildAt(1).performClick();
		// Child 1 of the adult stepper was pressed once just above, which gives the adult count of
		// 1 checked below.
		page.findViewById(R.id.tv_commit).performClick();
		await(page::isFinishing);
		// The newly made order is taken to be the last entry in the store's orders list.
		JSONObject made = server.store().list("orders").getJSONObject(server.store().list("orders").size() - 1);
		assertEquals("7002", made.getString("serviceId"));
		assertEquals(1, made.getIntValue("adultCount"));
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		// Tomorrow is formatted as yyyy-MM-dd from the current clock to match the stored service
		// date.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime()), made.getString("serviceDate"));
		Intent fill = shadowOf(page).getNextStartedActivity();
		assertEquals(FillOrderActivity.class.getName(), fill.getComponent().getClassName());
		assertEquals(made.getString("orderNo"), fill.getStringExtra("orderNo"));
	}

	@Test
	public void airportPickupFindsFlightAndMakesOrder() throws Exception {
		Intent intent = ReserveActivity.createIntent(RuntimeEnvironment.application, 9, "7001", "东京", false);
		ReserveActivity page = Robolectric.buildActivity(ReserveActivity.class, intent).setup().get();
		page.findViewById(R.id.tv_select_flight).performClick();
		// Idling lets the flight-query fragment attach, so that its getView below is not null.
		shadowOf(Looper.getMainLooper()).idle();
		View query = page.getCalendarFragment().getView();
		((EditText) query.findViewById(R.id.et_flight_no)).setText("nh920");
		query.findViewById(R.id.tv_select_takeoff_date).performClick();
		// Idling adds the date picker dialog fragment before it is looked up by its tag.
		shadowOf(Looper.getMainLooper()).idle();
		((DialogFragment) page.getFragmentManager().findFragmentByTag("DatePickerDialog")).getDialog().findViewById(R.id.ok).performClick();
		query.findViewById(R.id.tv_commit).performClick();
		View pickup = page.getServiceFragment().getView();
		// The flight lookup answers asynchronously; the airport code appearing in the pickup
		// fragment shows the result has arrived.
		await(() -> texts(pickup).contains("NRT"));
		((EditText) pickup.findViewById(R.id.et_destination)).setText("新宿华盛顿酒店");
		((ViewGroup) pickup.findViewById(R.id.sav_meet_adult)).getChildAt(1).performClick();
		pickup.findViewById(R.id.tv_commit).performClick();
		await(page::isFinishing);
		JSONObject made = server.store().list("orders").getJSONObject(server.store().list("orders").size() - 1);
		// The flight number was typed in lower case and is expected to be stored in upper case.
		assertEquals("NH920", made.getString("flightNo"));
		assertEquals("新宿华盛顿酒店", made.getString("destination"));
		assertEquals(FillOrderActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void fillOrderStoresPassengerAndCouponButPaymentStaysUnpaid() throws Exception {
		Intent intent = new Intent().putExtra("orderNo", "20261101001");
		FillOrderActivity page = Robolectric.buildActivity(FillOrderActivity.class, intent).setup().get();
		// The service name appears once the order has loaded from the server.
		await(() -> texts(root(page)).contains("成田机场接机"));
		page.findViewById(R.id.tv_passenger_info).performClick();
		Intent linkmanIntent = shadowOf(page).getNextStartedActivity();
		LinkmanActivity linkman = Robolectric.buildActivity(LinkmanActivity.class, linkmanIntent).setup().get();
		((EditText) linkman.findViewById(R.id.et_name)).setText("小林");
		((EditText) linkman.findViewById(R.id.et_mobile_phone)).setText("13800000001");
		// The commit button stays disabled until name, phone and passport number are all filled.
		assertFalse(linkman.findViewById(R.id.tv_commit).isEnabled()); // the passport is needed too
		((EditText) linkman.findViewById(R.id.et_passport_no)).setText("E1234567");
		linkman.findViewById(R.id.tv_commit).performClick();
		// The passenger form's result is handed back to the fill page by hand.
		shadowOf(page).receiveResult(linkmanIntent, shadowOf(linkman).getResultCode(), shadowOf(linkman).getResultIntent());
		page.findViewById(R.id.tv_coupon).performClick();
		Intent coupons = shadowOf(page).getNextStartedActivity();
		SelectCouponListActivity select = Robolectric.buildActivity(SelectCouponListActivity.class, coupons).setup().get();
		((ViewGroup) select.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
		// Picking a coupon reveals the confirm button.
		assertTrue(select.findViewById(R.id.btn_right).isShown());
		select.findViewById(R.id.btn_right).performClick();
		shadowOf(page).receiveResult(coupons, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		// The price with the coupon applied; the same 350 is expected as payPrice on the server.
		assertTrue(texts(root(page)).contains("¥350"));
		page.findViewById(R.id.btn_submit_order).performClick();
		// Submitting reaches the server asynchronously, so the test waits until the order holds a
		// passenger.
		await(() -> order("20261101001").containsKey("passenger"));
		assertEquals("小林", order("20261101001").getJSONObject("passenger").getString("name"));
		assertEquals("350", order("20261101001").getString("payPrice"));
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		// Tapping pay without choosing a channel uses the dialog's preselected one, stored below
		// as payType 1.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_pay).performClick();
		await(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
		// A failed payment leaves the order at status 20.
		assertEquals(20, order("20261101001").getIntValue("status"));
		assertEquals(1, order("20261101001").getIntValue("payType"));
		// WeChat answers through the app's pay callback, unpaid too
		ShadowToast.reset();
		Thread.sleep(1100); // past the button's repeat-click guard
		page.findViewById(R.id.btn_submit_order).performClick();
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_pay_wechat).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_pay).performClick();
		// A one-element array lets the lambda keep the started intent, since a local captured by a
		// lambda must be effectively final.
		Intent[] answer = new Intent[1];
		await(() -> (answer[0] = shadowOf(page).getNextStartedActivity()) != null);
		// Building the WeChat callback screen from that intent delivers its unpaid answer to the
		// app.
		Robolectric.buildActivity(WXPayEntryActivity.class, answer[0]).setup();
		await(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
		// The WeChat attempt records payType 4 and UnionPay below records 5; the status stays 20
		// through all three attempts.
		assertEquals(4, order("20261101001").getIntValue("payType"));
		// UnionPay answers through its pay screen's result, unpaid too
		ShadowToast.reset();
		Thread.sleep(1100);
		page.findViewById(R.id.btn_submit_order).performClick();
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_pay_union_pay).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_pay).performClick();
		await(() -> (answer[0] = shadowOf(page).getNextStartedActivity()) != null);
		// The UnionPay screen is built from the started intent, and its result is passed back by
		// hand. The toast is then read without waiting, so it is expected to appear synchronously.
		Activity plugin = Robolectric.buildActivity(com.unionpay.uppay.PayActivity.class, answer[0]).setup().get();
		shadowOf(page).receiveResult(answer[0], shadowOf(plugin).getResultCode(), shadowOf(plugin).getResultIntent());
		assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
		assertEquals(5, order("20261101001").getIntValue("payType"));
		assertEquals(20, order("20261101001").getIntValue("status"));
	}

	@Test
	public void fillOrderWithoutPassengerSendsNothing() throws Exception {
		Intent intent = new Intent().putExtra("orderNo", "20261101001");
		FillOrderActivity page = Robolectric.buildActivity(FillOrderActivity.class, intent).setup().get();
		await(() -> texts(root(page)).contains("成田机场接机"));
		page.findViewById(R.id.btn_submit_order).performClick();
		assertEquals("请填写出行人信息", ShadowToast.getTextOfLatestToast());
		// A fixed 300 ms pause gives any request time to land before checking that no passenger
		// was stored.
		Thread.sleep(300);
		assertNull(order("20261101001").get("passenger"));
	}

	@Test
	public void orderListShowsServerOrders() throws Exception {
		OrderListActivity page = Robolectric.buildActivity(OrderListActivity.class,
				OrderListActivity.createIndexIntent(RuntimeEnvironment.application, 0)).setup().get();
		// Waits for one seeded order title, then checks the rest against a single snapshot of the
		// screen.
		await(() -> texts(root(page)).contains("东京市内包车一日"));
		String shown = texts(root(page));
		assertTrue(shown.contains("成田机场接机"));
		assertTrue(shown.contains("去评价"));
		// order 003 is Mia's, not this guest's
		assertTrue(!shown.contains("2027-05-10"));
	}

	@Test
	public void orderScreensClosedBeforeTheirDataArrive() throws Exception {
		// Only create, start and resume run here, so both screens begin their loads but are never
		// given a full setup.
		ActivityController<OrderListActivity> list = Robolectric.buildActivity(OrderListActivity.class,
				OrderListActivity.createIndexIntent(RuntimeEnvironment.application, 0)).create().start().resume();
		Intent intent = new Intent().putExtra("orderNo", "20261101001");
		ActivityController<OrderDetailActivity> detail = Robolectric.buildActivity(OrderDetailActivity.class, intent)
				.create().start().resume();
		Thread.sleep(1000); // the counts and the order are fetched and posted, not yet run
		// Both screens are destroyed before their posted results run, and idling then runs those
		// results against destroyed screens; the test passes if nothing throws.
		list.destroy();
		detail.destroy();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void orderDetailShowsOrderAndCancelIsStored() throws Exception {
		Intent intent = new Intent().putExtra("orderNo", "20261101001");
		OrderDetailActivity page = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
		await(() -> texts(root(page)).contains("当地人已接单，请尽快付款"));
		assertTrue(texts(root(page)).contains("成田机场接机"));
		List<View> buttons = new ArrayList<>();
		// Collects every TextView in the operate bar; the first one is expected to be the cancel
		// button.
		views(page.findViewById(R.id.layout_operate), TextView.class, buttons);
		assertEquals("取消订单", ((TextView) buttons.get(0)).getText().toString());
		buttons.get(0).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// After the dialog is confirmed, the page shows the cancelled text, the store holds status
		// 90, and the result for the caller is RESULT_OK.
		await(() -> texts(root(page)).contains("订单已取消"));
		assertEquals(90, order("20261101001").getIntValue("status"));
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
	}

	@Test
	public void ratingIsStoredAndEndsOrder() throws Exception {
		Intent intent = new Intent().putExtra("orderNo", "20261101002");
		CommentRatingActivity page = Robolectric.buildActivity(CommentRatingActivity.class, intent).setup().get();
		await(() -> texts(root(page)).contains("性价比"));
		List<View> bars = new ArrayList<>();
		views(root(page), RatingBar.class, bars);
		// There are three rating options. The first two get 5 stars and the third stays unrated,
		// so the first submit is refused with a toast naming that option.
		assertEquals(3, bars.size());
		for (View bar : bars.subList(0, 2)) {
			((RatingBar) bar).setRating(5);
		}
		((EditText) page.findViewById(R.id.et_comment_content)).setText("司机很准时");
		page.findViewById(R.id.btn_submit_comment).performClick();
		assertEquals("请给“性价比”打分", ShadowToast.getTextOfLatestToast());
		((RatingBar) bars.get(2)).setRating(3);
		// Before this pause the third option was given 3 stars, so the retry is complete.
		Thread.sleep(1100); // the button drops a repeat click within a second
		page.findViewById(R.id.btn_submit_comment).performClick();
		await(page::isFinishing);
		JSONObject comment = server.store().find("comments", "orderNo", "20261101002");
		assertEquals("司机很准时", comment.getString("content"));
		// Option index 2 carries the score of 3 set after the refusal.
		assertEquals(3, comment.getJSONArray("optionList").getJSONObject(2).getIntValue("score"));
		// A stored rating moves the order to status 60.
		assertEquals(60, order("20261101002").getIntValue("status"));
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
	}

	@Test
	public void passengerInfoIsSavedAndShownAgain() throws Exception {
		// This screen gets its login state through the static Constants fields and the
		// application's loginUser, so both are set here before it is built.
		Constants.isLogin = true;
		Constants.userId = "601";
		cn.beldevan.nilai.model.User user = new cn.beldevan.nilai.model.User();
		user.setUserId("601");
		user.setPassword("e14fcd72fc01736928c70c08a0328de5");
		MyApplication.getInstance().loginUser = user;
		PassengerInfoActivity page = Robolectric.buildActivity(PassengerInfoActivity.class).setup().get();
		((EditText) page.findViewById(R.id.tv_passengerinfo_attri1_content)).setText("小林");
		((EditText) page.findViewById(R.id.tv_passengerinfo_attri3_content)).setText("13800000001");
		page.findViewById(R.id.tv_sub_next).performClick();
		await(page::isFinishing);
		// The saved passenger is stored on the server under user 601 with the typed phone.
		assertEquals("13800000001", server.store().find("passengers", "userId", "601").getString("phone"));
		// A fresh instance of the screen is expected to load the saved passenger back from the
		// server.
		PassengerInfoActivity again = Robolectric.buildActivity(PassengerInfoActivity.class).setup().get();
		await(() -> texts(root(again)).contains("小林"));
		// The test server's plainPasswords list must stay empty after both saves and loads.
		assertEquals("[]", server.plainPasswords().toString());
	}

	@Test
	public void paySucceedKeepsSourceAndOpensOrder() throws Exception {
		// The source extra holds two comma-separated values, and only the first is expected in the
		// stored order.
		Intent intent = new Intent().putExtra("orderSource", "朋友推荐,微信").putExtra("orderNo", "20261101001");
		PaySucceedActivity page = Robolectric.buildActivity(PaySucceedActivity.class, intent).setup().get();
		page.findViewById(R.id.tv_submit).performClick();
		await(page::isFinishing);
		assertEquals("朋友推荐", order("20261101001").getString("source"));
		// Submitting finishes the page and opens the order detail screen.
		assertEquals(OrderDetailActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}
}
