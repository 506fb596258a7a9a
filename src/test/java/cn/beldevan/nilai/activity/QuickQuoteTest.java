/*
 * Drives the quick-quote screen QuickListActivity under Robolectric. The static helpers start it
 * for guest 601 and guide 501, tap its views, build the screen each tap started for a result from
 * the recorded intent, and hand that screen's result back through receiveResult. Tests check the
 * dates, remarks, adult count and deposit shown afterwards, and what the TestServer store holds
 * once the quote is sent. Drafts are seeded with PreferencesUtil.saveQuickList under the same
 * 601/501 pair that quote() uses, and the last test quotes from a guest's page through
 * SpeedinessMadeActivity instead.
 */
package cn.beldevan.nilai.activity;

import static cn.beldevan.nilai.activity.DemandTest.await;
import static cn.beldevan.nilai.activity.OrderTest.root;
import static cn.beldevan.nilai.activity.OrderTest.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.TestServer;
import cn.beldevan.nilai.model.Quick;
import cn.beldevan.nilai.user.UserSession;
import cn.beldevan.nilai.utils.Constants;
import cn.beldevan.nilai.utils.PreferencesUtil;

import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.zenteno.account.db.AccountDao;
import com.squareup.timessquare.CalendarCellView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The local's quick quote (QuickListActivity) and the screens it opens to fill it in; the G2 quote (SpeedinessMadeActivity). */
@RunWith(RobolectricTestRunner.class)
public class QuickQuoteTest {

	@Rule
	public TestServer server = new TestServer();

	/**
	 * Uses guestId 601 and guideId 501, the pair the tests pass to saveQuickList, then idles the
	 * main looper so work posted during setup has run before views are read.
	 */
	static QuickListActivity quote() {
		QuickListActivity quote = Robolectric.buildActivity(QuickListActivity.class,
				new Intent().putExtra("guestId", "601").putExtra("guideId", "501")).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return quote;
	}

	static void tap(View v) {
		// Fails early on a view that is not actually shown, since performClick would still fire
		// its listener on a hidden view and hide a wrong layout state.
		assertTrue(v.isShown());
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a view of the quote and starts the screen it opens with the intent it built. */
	static <T extends Activity> T open(QuickListActivity quote, View tapped, Class<T> type) {
		tap(tapped);
		// peek leaves the recorded start in place so back() can later pop the same entry and reply
		// to it.
		Intent intent = shadowOf(quote).peekNextStartedActivityForResult().intent;
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Building the page from the recorded intent gives it exactly the extras the quote put in.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Hands what the opened screen answered back to the quote. */
	static void back(QuickListActivity quote, Activity page) {
		// Pops the start that open() peeked, so each open needs one matching back; receiveResult
		// uses this intent to find the request code the quote started it with.
		Intent intent = shadowOf(quote).getNextStartedActivityForResult().intent;
		// Delivers the page's setResult values to the quote; a page that never called setResult
		// hands back RESULT_CANCELED and no data.
		shadowOf(quote).receiveResult(intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The days after today the picker lets one tap. */
	static List<View> nextDays(Activity page) {
		List<View> cells = new ArrayList<>(), days = new ArrayList<>();
		views(root(page), CalendarCellView.class, cells);
		for (View cell : cells) {
			// Today is left out, so index 0 is tomorrow and index 1 the day after; the tests rely
			// on this, e.g. get(0) must show as day(1).
			if (((CalendarCellView) cell).isSelectable() && !((CalendarCellView) cell).isToday()) {
				days.add(cell);
			}
		}
		return days;
	}

	static String day(int after) {
		// Calendar.add rolls over month and year ends, so day(1) on a month's last day gives the
		// first of the next month, and a negative count such as day(-3) goes back in time.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, after);
		return new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void reachDatePickedIsShown() {
		QuickListActivity quote = quote();
		CalendarActivity page = open(quote, quote.findViewById(R.id.tv_quicklist_reachdate), CalendarActivity.class);
		// Taps tomorrow, then rl_sub_menu, which the test relies on to close the picker with that
		// date as its result.
		nextDays(page).get(0).performClick();
		page.findViewById(R.id.rl_sub_menu).performClick();
		back(quote, page);
		assertEquals(day(1), text(root(quote), R.id.tv_quicklist_reachdate));
	}

	@Test
	public void daysPickedAreListedAndTakeTheirRemark() throws Exception {
		QuickListActivity quote = quote();
		CalendarMultiActivity days = open(quote, quote.findViewById(R.id.ll_quicklist_initquick), CalendarMultiActivity.class);
		// The later day is tapped first, yet the rows are expected in date order, tomorrow then
		// the day after, not in tap order.
		nextDays(days).get(1).performClick();
		nextDays(days).get(0).performClick();
		days.findViewById(R.id.btn_calendarmulti_confirm).performClick();
		back(quote, days);
		ListView list = (ListView) quote.findViewById(R.id.mylist);
		// The list fills after the result arrives, so the test waits for two child rows instead of
		// asserting at once.
		await(() -> list.getChildCount() == 2);
		assertEquals(day(1), text(list.getChildAt(0), R.id.tv_quicklist_reachdate));
		// Opens the remark screen from the second row; the remark is expected back on that same
		// row, the one for day(2).
		RemarkActivity remark = open(quote, list.getChildAt(1).findViewById(R.id.tv_quicklist_addremark), RemarkActivity.class);
		((EditText) remark.findViewById(R.id.et_remark_entry)).setText("下午接机");
		remark.findViewById(R.id.rl_sub_menu).performClick();
		back(quote, remark);
		// Waits until row 1's remark view is shown before reading its text.
		await(() -> list.getChildAt(1).findViewById(R.id.tv_quicklist_remark).isShown());
		assertEquals(day(2), text(list.getChildAt(1), R.id.tv_quicklist_reachdate));
		assertEquals("下午接机", text(list.getChildAt(1), R.id.tv_quicklist_remark));
	}

	/** A saved plan whose day has passed still opens the days picker, that day picked. */
	@Test
	public void daysPickerOpensOnSavedPlanWithPastDay() throws Exception {
		Quick draft = new Quick();
		draft.setEditAndUnsend(true);
		// A draft that is edited but unsent, whose plan has one day three days ago; it is saved
		// under 601/501 so quote() loads it.
		draft.setPlan("[{\"date\":\"" + day(-3) + "\",\"hasCar\":\"0\",\"remark\":\"\"}]");
		PreferencesUtil.saveQuickList(RuntimeEnvironment.getApplication(), "601", "501", draft);
		QuickListActivity quote = quote();
		// Waits for the modify-days view to show before tapping it, since tap() asserts the view
		// is shown.
		await(() -> quote.findViewById(R.id.ll_quicklist_modifydata).isShown());
		CalendarMultiActivity days = open(quote, quote.findViewById(R.id.ll_quicklist_modifydata), CalendarMultiActivity.class);
		List<View> cells = new ArrayList<>();
		views(root(days), CalendarCellView.class, cells);
		// Counts selected cells over the whole calendar: exactly one, the past day, must come back
		// picked even though it lies before today.
		int picked = 0;
		for (View cell : cells) {
			picked += cell.isSelected() ? 1 : 0;
		}
		assertEquals(1, picked);
	}

	/** The quote's history is asked for with the password the chat hands on, never over plain http. */
	@Test
	public void historyIsAskedForOverHttps() throws Exception {
		// Built directly rather than through quote() so a password extra can be added.
		QuickListActivity quote = Robolectric.buildActivity(QuickListActivity.class, new Intent().putExtra("guestId", "601")
				.putExtra("guideId", "501").putExtra("password", "e14fcd72fc01736928c70c08a0328de5")).setup().get();
		quote.findViewById(R.id.tv_quicklist_history).performClick();
		// The answer to the history request is judged by the empty-history toast text.
		await(() -> "暂无订单历史！".equals(ShadowToast.getTextOfLatestToast()));
		// An empty list prints as []; any password the TestServer saw over plain http would be
		// listed here.
		assertEquals("[]", server.plainPasswords().toString());
	}

	/** The adult count picked before the quote fetches the local's city stays, and the city comes in. */
	@Test
	public void adultsPickedStayWhenTheCityComes() throws Exception {
		// Constants.userId and avos_target_selfId are static, so they are set for guide 501 and
		// guest 601 here and userId is blanked at the end for later tests.
		Constants.userId = "501";
		Constants.avos_target_selfId = "601";
		QuickListActivity quote = quote();
		tap(quote.findViewById(R.id.tv_quicklist_adultcount));
		// Clicks position 2, id 2 of the tourist-detail dialog list, the row that reads 2个成人 as
		// checked below.
		quote.mylist_choosedialog_touristdetail.performItemClick(null, 2, 2);
		tap(quote.findViewById(R.id.tv_quicklist_city));
		// Waits for 东京 to fill the city field; the next assertion checks the adult text was not
		// overwritten when that answer came in.
		await(() -> "东京".equals(text(root(quote), R.id.tv_quicklist_city)));
		assertEquals("2个成人", text(root(quote), R.id.tv_quicklist_adultcount));
		Constants.userId = "";
	}

	@Test
	public void depositPickedIsShownAndSentWithTheQuote() throws Exception {
		// A filled-in unsent draft for tomorrow with ratio 100, so the ratio picked below visibly
		// changes what is sent.
		Quick draft = new Quick();
		draft.setEditAndUnsend(true);
		draft.setAdultCount("2");
		draft.setChildCount("0");
		draft.setReachDate(day(1));
		draft.setCity("东京");
		draft.setRatio(100);
		draft.setRefundPolicy(1);
		draft.setPlan("[{\"date\":\"" + day(1) + "\",\"hasCar\":\"1\",\"remark\":\"\"}]");
		PreferencesUtil.saveQuickList(RuntimeEnvironment.getApplication(), "601", "501", draft);
		QuickListActivity quote = quote();
		PriceRatioActivity price = open(quote, quote.findViewById(R.id.rl_quicklist_price), PriceRatioActivity.class);
		((EditText) price.findViewById(R.id.et_priceratio_price)).setText("350");
		ListView ratios = (ListView) price.findViewById(R.id.mylist);
		// The ratio list fills asynchronously; two rows are expected.
		await(() -> ratios.getChildCount() == 2);
		// Picking the second ratio on a 350 price shows ¥70.00, i.e. 350 × 20% = 70, which matches
		// the ratio 20 later found in the sent order.
		tap(ratios.getChildAt(1).findViewById(R.id.rb_priceratio));
		assertEquals("¥70.00", text(root(price), R.id.tv_priceratio_actualprice));
		price.findViewById(R.id.tv_priceratio_confirm).performClick();
		back(quote, price);
		// The quote shows the price without decimals, ¥350, while the deposit line keeps two.
		assertEquals("¥350", text(root(quote), R.id.tv_quicklist_price));
		assertTrue(text(root(quote), R.id.tv_quicklist_pricedetail).startsWith("应付订金：¥70.00"));
		quote.findViewById(R.id.btn_quicklist_send).performClick();
		// Waits for the quote to finish before looking up the order the send stored for guide 501.
		await(quote::isFinishing);
		JSONObject sent = server.store().find("quickOrders", "guideId", "501");
		assertEquals("350", sent.getString("price"));
		// The ratio is stored as the percent 20, not as the ¥70 amount.
		assertEquals("20", sent.getString("ratio"));
		assertEquals(day(1), sent.getJSONArray("plan").getJSONObject(0).getString("date"));
	}

	/** G2: a local quotes a guest from the guest's page (the title bar's button); the quote takes the city the local serves. */
	@Test
	public void localsQuoteFromGuestPageTakesTheLocalsCity() throws Exception {
		await(Fresco::hasBeenInitialized);
		com.zenteno.account.data.User user = new com.zenteno.account.data.User();
		user.userId = "501";
		user.type = 2;
		AccountDao.getInstance().saveUser(user);
		// clearUser drops whatever user the session holds, leaving the saved type-2 user 501 as
		// the one in the account store.
		UserSession.getInstance().clearUser();
		Intent intent = new Intent().putExtra(PCCMainActivity.USER_ID_KEY, "601").putExtra(PCCMainActivity.INDEX_KEY, 1);
		PCCMainActivity page = Robolectric.buildActivity(PCCMainActivity.class, intent).setup().visible().get();
		await(() -> page.findViewById(R.id.btn_title_bar_right).isShown());
		page.findViewById(R.id.btn_title_bar_right).performClick();
		// The quote is built from the intent the title bar's button started.
		SpeedinessMadeActivity quote = Robolectric.buildActivity(SpeedinessMadeActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
		((TextView) quote.findViewById(R.id.et_price)).setText("300");
		((TextView) quote.findViewById(R.id.et_adult_count)).setText("2");
		quote.findViewById(R.id.btn_submit).performClick();
		await(quote::isFinishing);
		assertEquals("东京", server.store().find("quickOrders", "guestId", "601").getString("city"));
	}
}
