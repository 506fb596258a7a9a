/*
 * Opens ServiceDetailActivity under Robolectric for services seeded in the TestServer store and
 * checks its title, comment sheet, route unfolding, hidden drafts, favourites, booking and the
 * refund policy page it links to, plus the policy a quote takes. open() builds the page from
 * ServiceDetailActivity.createIntent with a service id and an openType, and most tests then wait
 * for the toolbar title, treating a filled title as the sign that the service has loaded. scrollTo
 * moves the RecyclerView one position per wait round until a view id is found, and notifiedRows
 * counts rows from adapter notices so a test can compare them with getItemCount.
 */
package cn.beldevan.nilai.activity;

import static cn.beldevan.nilai.activity.DemandTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.TestServer;
import cn.beldevan.nilai.fragment.CommentFragment;
import cn.beldevan.nilai.views.ActionToolBar;

import com.alibaba.fastjson.JSONObject;
import com.zenteno.account.data.User;
import com.zenteno.account.db.AccountDao;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A service's page (ServiceDetailActivity), its refund policy (RefundPolicyActivity) and favourite. */
@RunWith(RobolectricTestRunner.class)
public class ServiceDetailTest {

	@Rule
	public TestServer server = new TestServer();

	static ServiceDetailActivity open(String serviceId, int openType) throws InterruptedException {
		cn.beldevan.nilai.activity.ap.ApplyServiceTest.awaitFresco();
		// openType is passed through unchanged; draftIsShownOnlyAsPreview shows that 0 leaves a
		// draft's title empty while 1 shows it.
		Intent intent = ServiceDetailActivity.createIntent(RuntimeEnvironment.getApplication(), serviceId, openType);
		return Robolectric.buildActivity(ServiceDetailActivity.class, intent).setup().get();
	}

	static CharSequence title(ServiceDetailActivity page) {
		// The title is read from the ActionToolBar's own text view, not the activity title.
		return ((ActionToolBar) page.findViewById(R.id.action_tool_bar)).getTitleTextView().getText();
	}

	@Test
	public void detailShowsServersServiceAndOpensItsRefundPolicy() throws Exception {
		ServiceDetailActivity page = open("7101", 0);
		await(() -> "镰仓江之岛一日游".contentEquals(title(page)));
		RecyclerView list = (RecyclerView) page.findViewById(R.id.recycler_view);
		// Rows are bound only near the scroll position, so the test jumps to the last item and
		// waits for lv_property to exist.
		list.scrollToPosition(list.getAdapter().getItemCount() - 1);
		await(() -> page.findViewById(R.id.lv_property) != null);
		ListView properties = (ListView) page.findViewById(R.id.lv_property);
		// Row 0 is built straight from the property adapter rather than found on screen, and a
		// click on its tv_content starts the refund policy page.
		properties.getAdapter().getView(0, null, properties).findViewById(R.id.tv_content).performClick();
		Intent policy = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(RefundPolicyActivity.class.getName(), policy.getComponent().getClassName());
		// Service 7101's refund policy is 2; the default 0 would show if the extra were missing.
		assertEquals(2, policy.getIntExtra("refundPolicy", 0));
		RefundPolicyActivity shown = Robolectric.buildActivity(RefundPolicyActivity.class, policy).setup().get();
		// getCreatedFromResId checks the background was made from the drawable for policy 2.
		assertEquals(R.drawable.i_refundpoliceimage_2, shadowOf(shown.findViewById(R.id.iv_image_content).getBackground()).getCreatedFromResId());
		shown.findViewById(R.id.iv_close).performClick();
		assertTrue(shown.isFinishing());
	}

	/** Scrolls service 7101's page, once shown, until the view with this id is laid out; gives its list. */
	static RecyclerView scrollTo(ServiceDetailActivity page, int id) throws InterruptedException {
		await(() -> "镰仓江之岛一日游".contentEquals(title(page)));
		RecyclerView list = (RecyclerView) page.findViewById(R.id.recycler_view);
		// A one-element array lets the lambda move the position forward across rounds, since
		// captured locals must be effectively final.
		int[] next = {0};
		await(() -> {
			list.scrollToPosition(next[0]++);
			return page.findViewById(id) != null;
		});
		return list;
	}

	@Test
	public void commentsOnTheLocalOpenInASheet() throws Exception {
		ServiceDetailActivity page = open("7101", 0);
		scrollTo(page, R.id.tv_comment_count_total);
		assertEquals("2条评价", ((TextView) page.findViewById(R.id.tv_comment_count_total)).getText().toString());
		page.findViewById(R.id.ll_rating_bar_total).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// get(0) requires the comment sheet to be the first fragment the support manager holds.
		CommentFragment sheet = (CommentFragment) page.getSupportFragmentManager().getFragments().get(0);
		RecyclerView comments = (RecyclerView) sheet.getView().findViewById(R.id.recycler_view);
		await(() -> comments.getChildCount() == 2);
		// Service 7101 has two comments in the store; child 1 is the second one.
		assertEquals("安排周到。", ((TextView) comments.getChildAt(1).findViewById(R.id.tv_comment)).getText().toString());
	}

	/** Unfolding the route shows the stops after the first, tells the list of every row it adds, and each stop keeps its card. */
	@Test
	public void unfoldingTheRouteShowsItsOtherStops() throws Exception {
		// Appends three stops to service 7101's route in the store before the page loads, so the
		// page has stops to unfold.
		for (String stop : new String[] {"长谷寺", "镰仓大佛", "小町通"}) {
			server.store().find("guideServices", "serviceId", "7101").getJSONArray("route").add(
					JSONObject.parseObject("{name:'" + stop + "',hour:'1',description:'步行',images:'http://api.travelapp.example/img/r7101a.png'}"));
		}
		ServiceDetailActivity page = open("7101", 0);
		RecyclerView list = scrollTo(page, R.id.tv_show_all_route);
		int[] next = {0};
		// Counting starts from the item count before the click, so afterwards rows[0] reflects
		// only what notices reported.
		int[] rows = notifiedRows(list.getAdapter());
		page.findViewById(R.id.tv_show_all_route).performClick();
		// If the adapter grew without notifying insertions or a change, rows[0] would lag behind
		// getItemCount and this assertion fails.
		assertEquals(list.getAdapter().getItemCount(), rows[0]);
		// Scrolls until some visible card title reads 江之岛, a stop not among the three appended, so
		// it comes from the route the service already had.
		await(() -> {
			list.scrollToPosition(next[0]++);
			for (int i = 0; i < list.getChildCount(); i++) {
				TextView stop = (TextView) list.getChildAt(i).findViewById(R.id.tv_route_card_title);
				if (stop != null && "江之岛".contentEquals(stop.getText())) return true;
			}
			return false;
		});
		// scrolled down and back, each stop's card shows its own stop
		assertTrue(HomeTest.rowsKeepTheirContent(list, 16, R.id.tv_route_card_title) > 3);
	}

	/** The row count that a list learns from its adapter's notices from now on. */
	public static int[] notifiedRows(RecyclerView.Adapter<?> adapter) {
		int[] rows = {adapter.getItemCount()};
		adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
			// A full change resets to the adapter's real count; range inserts and removes adjust
			// by their count, and range changes or moves leave it as it is.
			@Override public void onChanged() { rows[0] = adapter.getItemCount(); }
			@Override public void onItemRangeInserted(int start, int count) { rows[0] += count; }
			@Override public void onItemRangeRemoved(int start, int count) { rows[0] -= count; }
		});
		return rows;
	}

	@Test
	public void draftIsShownOnlyAsPreview() throws Exception {
		JSONObject draft = new JSONObject();
		draft.put("serviceId", "9901");
		draft.put("userId", "501");
		// The draft 9901 belongs to user 501 with type 10 and status 1, the values this test
		// relies on to keep it off the normal page.
		draft.put("type", 10);
		draft.put("status", 1);
		draft.put("title", "草稿服务");
		server.store().add("guideServices", draft);
		ServiceDetailActivity hidden = open("9901", 0);
		ServiceDetailActivity preview = open("9901", 1);
		await(() -> "草稿服务".contentEquals(title(preview)));
		// Checked after the preview's title appears, so the normal page, opened earlier, has had
		// at least as long to load and still shows an empty title.
		assertEquals("", title(hidden).toString());
	}

	@Test
	public void favoriteNeedsLoginThenIsStored() throws Exception {
		ServiceDetailActivity guest = open("7101", 0);
		await(() -> title(guest).length() > 0);
		// With no user saved, tapping favourite must not create a record; the check is immediate,
		// not awaited.
		guest.findViewById(R.id.tv_collect).performClick();
		assertNull(server.store().find("favorites", "serviceId", "7101"));
		User user = new User();
		user.userId = "601";
		// After saving user 601 a second page is opened to follow the logged-in path.
		AccountDao.getInstance().saveUser(user);
		ServiceDetailActivity page = open("7101", 0);
		await(() -> title(page).length() > 0);
		page.findViewById(R.id.tv_collect).performClick();
		await(() -> server.store().find("favorites", "serviceId", "7101") != null);
		assertEquals("601", server.store().find("favorites", "serviceId", "7101").getString("userId"));
		// The favourite view is expected to turn selected once the store has the record.
		await(() -> page.findViewById(R.id.tv_collect).isSelected());
		assertTrue(page.findViewById(R.id.rl_bottom).isShown());
	}

	/** Booking the airport pickup opens the airport form for the service's city. */
	@Test
	public void bookingAirportPickupOpensAirportForm() throws Exception {
		IncomeTest.login("601");
		ServiceDetailActivity page = open("7001", 0);
		await(() -> "成田机场接机".contentEquals(title(page)));
		page.findViewById(R.id.tv_button_order).performClick();
		Intent reserve = shadowOf(page).getNextStartedActivity();
		// The booking intent carries the service's city, 东京, under EXTRA_CITY.
		assertEquals("东京", reserve.getStringExtra(ReserveActivity.EXTRA_CITY));
		// A non-null service fragment means the reserve page set up its form from this intent.
		assertNotNull(Robolectric.buildActivity(ReserveActivity.class, reserve).setup().get().getServiceFragment());
	}

	@Test
	public void quoteTakesThePolicyPicked() {
		QuickListActivity quote = Robolectric.buildActivity(QuickListActivity.class,
				new Intent().putExtra("guestId", "601").putExtra("guideId", "501")).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		TextView shown = (TextView) quote.findViewById(R.id.tv_quicklist_refundpolice);
		// A new quote shows 宽松 before any pick.
		assertEquals("宽松", shown.getText().toString());
		quote.findViewById(R.id.rl_quicklist_refundpolice).performClick();
		Intent pick = shadowOf(quote).getNextStartedActivityForResult().intent;
		RefundPolicyActivity page = Robolectric.buildActivity(RefundPolicyActivity.class, pick).setup().get();
		ListView policies = (ListView) page.findViewById(R.id.lv_refund_policy);
		// Clicks the radio button in row 2, built straight from the adapter; the quote should then
		// show 严格.
		policies.getAdapter().getView(2, null, policies).findViewById(R.id.rb_refundpolicy).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Works like QuickQuoteTest.back: the recorded start intent lets receiveResult find the
		// request code the quote used.
		shadowOf(quote).receiveResult(pick, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("严格", shown.getText().toString());
	}
}
