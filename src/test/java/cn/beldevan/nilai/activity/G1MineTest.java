/*
 * Tests the "me" page for a logged-in local, the balance screen it opens, and the about screen.
 * loginAsLocal and text are shared helpers; the calendar tests, for example, call both. Values
 * that come from the server, such as the name and the balance, are awaited. Fixed labels are
 * asserted at once.
 */
package cn.beldevan.nilai.activity;

import static cn.beldevan.nilai.activity.DemandTest.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.TestServer;
import cn.beldevan.nilai.fragment.G1LoginTest;
import cn.beldevan.nilai.utils.Constants;
import cn.beldevan.nilai.utils.PreferencesUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The G1 "me" page (MineActivity, MainActivityGroup's last tab, started directly here), the balance it opens, and "about". */
@RunWith(RobolectricTestRunner.class)
public class G1MineTest {

	@Rule
	public TestServer server = new TestServer();

	/** The local 周航 logs in through the G1 login screen. */
	static void loginAsLocal() throws Exception {
		// Cleared first, so the wait below returns only after this login has set it again.
		Constants.isLogin = false;
		G1LoginTest.login("zhou@travelapp.example", "123456");
		await(() -> Constants.isLogin);
	}

	/**
	 * The id must belong to a TextView inside the given view. Otherwise the lookup returns null or
	 * the cast fails.
	 */
	static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	@Test
	public void localSeesNameNoticeAndOpensBalance() throws Exception {
		loginAsLocal();
		MineActivity page = Robolectric.buildActivity(MineActivity.class).setup().get();
		View root = page.getWindow().getDecorView();
		await(() -> "周航".equals(text(root, R.id.tv_leftmenu_userinfo_name)));
		assertEquals("新用户指南", text(root, R.id.tv_leftmenu_name12));
		assertEquals(View.VISIBLE, page.findViewById(R.id.rl_leftmenu_frame11).getVisibility());
		page.findViewById(R.id.rl_leftmenu_frame1).performClick();
		assertEquals(UserBalanceActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void returnFromBalanceKeepsPage() throws Exception {
		loginAsLocal();
		MineActivity page = Robolectric.buildActivity(MineActivity.class).setup().get();
		page.findViewById(R.id.rl_leftmenu_frame1).performClick();
		// Feeds back a cancelled result from the balance screen. The page must stay open rather
		// than finish.
		shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivity(), android.app.Activity.RESULT_CANCELED, null);
		assertEquals(false, page.isFinishing());
	}

	@Test
	public void balanceIsWhatServerComputes() throws Exception {
		loginAsLocal();
		UserBalanceActivity page = Robolectric.buildActivity(UserBalanceActivity.class).setup().get();
		// Waits for the balance from the server, shown with two decimal places.
		await(() -> "900.00".equals(text(page.getWindow().getDecorView(), R.id.tv_userbalance_balance)));
		assertEquals("[]", server.plainPasswords().toString());
	}

	@Test
	public void aboutShowsVersionAndYear() {
		AboutActivity page = Robolectric.buildActivity(AboutActivity.class).setup().get();
		View root = page.getWindow().getDecorView();
		assertEquals("版本号:1.0", text(root, R.id.tv_versioncode_about));
		assertEquals(PreferencesUtil.getStandardDateY() + " travelguide.example All rights reserved", text(root, R.id.tv_copyright_about));
	}
}
