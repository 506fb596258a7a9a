/*
 * Tests exchanging a code on the coupon list and showing a user's own invitation code. Each test
 * logs a user in through IncomeTest.login, opens the activity, and waits with DemandTest.await for
 * the shown texts or the server store to change. exchange() drives the whole dialog round trip and
 * returns the answer's text.
 */
package cn.beldevan.nilai.activity;

import static cn.beldevan.nilai.activity.DemandTest.await;
import static cn.beldevan.nilai.activity.IncomeTest.login;
import static cn.beldevan.nilai.activity.IncomeTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.TestServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Coupons (CouponListActivity with CouponListPresenter) and the invitation code a user passes on. */
@RunWith(RobolectricTestRunner.class)
public class CouponTest {

	@Rule
	public TestServer server = new TestServer();

	/** Exchanges a code from the list's header and returns the answer dialog's title. */
	static String exchange(CouponListActivity page, String code) throws Exception {
		// The dialog already shown before the exchange is kept, so the wait below can tell the
		// answer from any earlier dialog.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		page.findViewById(R.id.tv_sub_next).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) ask.findViewById(R.id.et_coupon_exchange_code)).setText(code);
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The answer is the first dialog that is neither the code dialog nor the one shown before.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != ask && ShadowAlertDialog.getLatestAlertDialog() != before);
		// The answer is read from the dialog's message view.
		return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void exchangedCodeAddsACoupon() throws Exception {
		login("601");
		CouponListActivity page = Robolectric.buildActivity(CouponListActivity.class).setup().get();
		View list = page.findViewById(R.id.mylist);
		// The seeded coupon, valid until 2027-06-30, must be listed before an exchange is tried.
		await(() -> texts(list).contains("有效期至2027-06-30"));
		// A code from user 605 earns 601 an invitation coupon, which the server stores under 601's
		// userId.
		assertEquals("获得邀请好友优惠券一张", exchange(page, "NL605"));
		await(() -> texts(list).contains("邀请券"));
		assertEquals("601", server.store().find("coupons", "typeName", "邀请券").getString("userId"));
	}

	@Test
	public void ownOrSecondCodeGivesNothing() throws Exception {
		login("601");
		CouponListActivity page = Robolectric.buildActivity(CouponListActivity.class).setup().get();
		// A user's own code is refused, and no invitation coupon is stored.
		assertEquals("邀请码不正确", exchange(page, "NL601"));
		assertNull(server.store().find("coupons", "typeName", "邀请券"));
		// After one code has been exchanged, any further code is refused as already used.
		exchange(page, "NL605");
		assertEquals("你已兑换过邀请码", exchange(page, "NL602"));
	}

	@Test
	public void invitationCodeIsTheUsersOwn() throws Exception {
		login("605");
		ShareInvitationCodeActivity page = Robolectric.buildActivity(ShareInvitationCodeActivity.class).setup().get();
		// User 605's code reads NL605, and the share button must then become enabled.
		await(() -> "NL605".contentEquals(((TextView) page.findViewById(R.id.tv_invitationcode_code)).getText()));
		View share = page.findViewById(R.id.btn_invitationcode_share);
		await(share::isEnabled);
	}
}
