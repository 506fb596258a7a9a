/*
 * Robolectric tests of a local's income, withdrawal and detail screens against the per-test
 * TestServer. login seeds a user straight into the account store. Each test then opens a screen,
 * waits with DemandTest.await for the asynchronous load, and checks both the shown text and the
 * records in server.store(). drawForm fills and submits the withdrawal form, and callers then
 * await either its finish or a toast. texts flattens a view tree into lines so that a whole row
 * can be compared at once.
 */
package cn.beldevan.nilai.activity;

import static cn.beldevan.nilai.activity.DemandTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.TestServer;
import cn.beldevan.nilai.user.UserSession;

import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.zenteno.account.data.User;
import com.zenteno.account.db.AccountDao;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A local's income (IncomeActivity), withdrawal (IncomeDrawActivity) and detail (IncomeDetailActivity). */
@RunWith(RobolectricTestRunner.class)
public class IncomeTest {

	/**
	 * A new TestServer for each test, so the entries stored by one test are not seen by the next.
	 */
	@Rule
	public TestServer server = new TestServer();

	/** Logs in a seeded user with the password hash the server keeps (once images can be shown). */
	static void login(String userId) throws Exception {
		// Waits until the app has initialised Fresco before initialising it again, so the two
		// initialisations do not overlap.
		await(Fresco::hasBeenInitialized);
		// the app initialises Fresco on its pool; once more here, so the image views are ready now
		Fresco.initialize(RuntimeEnvironment.getApplication());
		// Only userId and pd are set; the seeded server data decides what this user has, such as
		// user 605's balance of 900.00.
		User user = new User();
		user.userId = userId;
		user.pd = "e10adc3949ba59abbe56e057f20f883e";
		AccountDao.getInstance().saveUser(user);
		// The session is cleared after the save, and the tests rely on screens built afterwards
		// acting as this user.
		UserSession.getInstance().clearUser();
	}

	/** Every text shown under a view, one a line. */
	static String texts(View v) {
		// A TextView yields its text and a newline. Example: a row holding a title and a price
		// gives "title\nprice\n".
		if (v instanceof TextView) {
			return ((TextView) v).getText() + "\n";
		}
		StringBuilder b = new StringBuilder();
		// The ViewGroup check in the loop condition makes any other view yield an empty string.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			b.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return b.toString();
	}

	static IncomeDrawActivity drawForm(String password) throws Exception {
		// The balance is passed as the string the income screen forwards, not as a number.
		Intent intent = new Intent().putExtra(IncomeDrawActivity.EXTRA_BALANCE, "900.00");
		IncomeDrawActivity form = Robolectric.buildActivity(IncomeDrawActivity.class, intent).setup().get();
		// The payment method is checked asynchronously, so the fields are filled only after
		// rb_alipay is checked.
		await(() -> ((RadioGroup) form.findViewById(R.id.radio_group)).getCheckedRadioButtonId() == R.id.rb_alipay);
		((EditText) form.findViewById(R.id.et_alipay_name)).setText("周航");
		((EditText) form.findViewById(R.id.et_alipay_account)).setText("zhou@pay.example");
		((EditText) form.findViewById(R.id.et_password)).setText(password);
		// Submission is asynchronous; the form is returned so that callers can await its finish or
		// a toast.
		form.findViewById(R.id.tv_commit).performClick();
		return form;
	}

	@Test
	public void balanceIsDrawnAndStoredByServer() throws Exception {
		login("605");
		IncomeActivity page = Robolectric.buildActivity(IncomeActivity.class).setup().get();
		await(() -> ((TextView) page.findViewById(R.id.tv_balance)).getText().toString().equals("账户余额：¥900.00"));
		page.findViewById(R.id.btn_withdraw).performClick();
		Intent next = shadowOf(page).getNextStartedActivity();
		// IncomeActivity forwards the shown balance; drawForm builds its own Intent with the same
		// value instead of reusing this one.
		assertEquals("900.00", next.getStringExtra(IncomeDrawActivity.EXTRA_BALANCE));
		IncomeDrawActivity form = drawForm("123456");
		await(form::isFinishing);
		// Type 2 entries are withdrawals; find returns the entry the server stored for this draw,
		// or null if there is none.
		JSONObject drawn = server.store().find("incomeEntries", "type", 2);
		assertEquals("900.00", drawn.getString("price"));
		assertEquals("zhou@pay.example", drawn.getJSONObject("account").getString("no"));
	}

	@Test
	public void wrongPasswordOrEmptyBalanceDrawsNothing() throws Exception {
		login("605");
		// A password other than the one the draw test succeeds with must be refused with a toast.
		drawForm("654321");
		await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// User 601 has no balance to draw, so even the accepted password ends in a failed request.
		login("601");
		drawForm("123456");
		await(() -> "请求失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		// Neither refused attempt may leave a withdrawal entry on the server.
		assertNull(server.store().find("incomeEntries", "type", 2));
	}

	@Test
	public void drawFormShowsFeeOfLastUsedMethod() throws Exception {
		login("605");
		// A stored withdrawal account of type 3 makes PayPal the last used method, so the form
		// preselects it and shows its fee.
		server.store().add("encashAccounts", JSONObject.parseObject("{\"userId\":\"605\",\"type\":3,\"no\":\"zhou@paypal.example\",\"time\":1}"));
		IncomeDrawActivity form = Robolectric.buildActivity(IncomeDrawActivity.class, new Intent().putExtra(IncomeDrawActivity.EXTRA_BALANCE, "900.00")).setup().get();
		await(() -> ((RadioGroup) form.findViewById(R.id.radio_group)).getCheckedRadioButtonId() == R.id.rb_paypal);
		assertEquals("手续费3%", ((TextView) form.findViewById(R.id.tv_point)).getText().toString());
	}

	@Test
	public void detailListsEntriesAndOpensADraw() throws Exception {
		login("605");
		// Adds a pending 100.00 withdrawal for user 605 on top of the entries the server already
		// has.
		server.store().add("incomeEntries", JSONObject.parseObject("{\"userId\":\"605\",\"type\":2,\"title\":\"提现\","
				+ "\"description\":\"提现申请\",\"date\":\"2026-12-02 10:00\",\"price\":\"100.00\",\"settled\":1,\"status\":\"处理中\","
				+ "\"account\":{\"type\":3,\"no\":\"zhou@paypal.example\"}}"));
		IncomeDetailActivity page = Robolectric.buildActivity(IncomeDetailActivity.class).setup().get();
		RecyclerView list = (RecyclerView) page.findViewById(R.id.recycler_view);
		// Four items are expected, and the first shown row is the withdrawal just added.
		await(() -> list.getAdapter().getItemCount() == 4 && list.getChildCount() > 0);
		// The balance after the draw is 900.00 minus 100.00, which gives 800.00, and the amount
		// shows as a negative.
		assertEquals("提现（处理中）\n›\n提现申请\n2026-12-02 10:00\n-100.00\n余额：800.00\n", texts(list.getChildAt(0)));
		list.getChildAt(0).performClick();
		// Tapping the row shows the draw's detail in frame_layout, including the account it goes
		// to.
		await(() -> texts(page.findViewById(R.id.frame_layout)).contains("zhou@paypal.example"));
	}
}
