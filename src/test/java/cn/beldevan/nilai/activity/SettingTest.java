/*
 * Robolectric tests of the settings screen, run against the TestServer rule, whose store the tests
 * seed and then inspect. The logout test signs a user in, adds a matching login record on the
 * server and clicks exit. It then expects the local user to be gone at once, and waits for the
 * server record to disappear and the screen to finish. The password test expects a user with no
 * bound phone to get a message dialog and no new screen.
 */
package cn.beldevan.nilai.activity;

import static cn.beldevan.nilai.activity.DemandTest.await;
import static cn.beldevan.nilai.activity.IncomeTest.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.TestServer;

import com.alibaba.fastjson.JSONObject;
import com.zenteno.account.session.AccountManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Settings (SettingActivity): logging out, and the password row without a bound phone. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	@Rule
	public TestServer server = new TestServer();

	@Test
	public void logoutEndsTheServersSession() throws Exception {
		login("601");
		// Seeds the server-side login for user 601, so the test can later see logout remove it
		// from the "logins" list.
		server.store().add("logins", JSONObject.parseObject("{\"userId\":\"601\"}"));
		SettingActivity page = Robolectric.buildActivity(SettingActivity.class).setup().get();
		page.findViewById(R.id.ll_account_exit).performClick();
		// Checked before any waiting, so the local sign-out must happen during the click itself.
		// The server call and the finishing of the screen are only awaited afterwards.
		assertNull(AccountManager.getInstance().getCurrentUser());
		await(() -> server.store().list("logins").isEmpty());
		await(page::isFinishing);
	}

	@Test
	public void passwordRowAsksToBindAPhoneFirst() throws Exception {
		login("602");
		SettingActivity page = Robolectric.buildActivity(SettingActivity.class).setup().get();
		page.findViewById(R.id.ll_set_password).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog's text sits in the platform message view, so it is compared with the string
		// resource rather than with a layout id of the app.
		assertEquals(page.getString(R.string.setting_no_bind_account),
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		// Null means the click opened no screen; it only showed the dialog.
		assertNull(shadowOf(page).getNextStartedActivity());
	}
}
