/*
 * Plays the local's part of seeded order 20261101003 against the test server: accepting it,
 * refusing it with a reason, and changing its price. Before each test, user 501 is saved with type
 * 2. Each test then opens the detail screen and waits for its awaiting-confirmation text, drives
 * the buttons and dialogs, and reads the order back from the server store to check status, reason,
 * price or remark. The texts and root helpers come from OrderTest, and await comes from
 * DemandTest.
 */
package cn.beldevan.nilai.activity;

import static cn.beldevan.nilai.activity.DemandTest.await;
import static cn.beldevan.nilai.activity.OrderTest.root;
import static cn.beldevan.nilai.activity.OrderTest.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.TestServer;

import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.zenteno.account.data.User;
import com.zenteno.account.db.AccountDao;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The local's side of an order (user 501 of the seed; order 003 awaits the answer). */
@RunWith(RobolectricTestRunner.class)
public class OrderGuideTest {

	@Rule
	public TestServer server = new TestServer();

	@Before
	public void login() throws Exception {
		// Fresco must be ready before any screen with its image views is built.
		await(Fresco::hasBeenInitialized);
		User user = new User();
		user.userId = "501";
		user.type = 2;
		AccountDao.getInstance().saveUser(user);
	}

	/**
	 * Looks the order up in the server store on every call, so each assertion sees the latest
	 * write.
	 */
	JSONObject order() {
		return server.store().find("orders", "orderNo", "20261101003");
	}

	OrderDetailActivity openDetail() throws Exception {
		Intent intent = new Intent().putExtra("orderNo", "20261101003");
		OrderDetailActivity page = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
		// The detail loads from the server, so it is ready only once its awaiting-confirmation
		// status text shows.
		await(() -> texts(root(page)).contains("等待当地人确认订单"));
		return page;
	}

	@Test
	public void agreeingMovesOrderToPayment() throws Exception {
		OrderDetailActivity page = openDetail();
		ViewGroup operate = (ViewGroup) page.findViewById(R.id.layout_operate);
		// The operate bar puts accept second and refuse first, and the refuse test below relies on
		// that order.
		assertEquals("接受", ((android.widget.TextView) operate.getChildAt(1)).getText().toString());
		operate.getChildAt(1).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> texts(root(page)).contains("当地人已接单，请尽快付款"));
		// Accepting should leave status 20 in the store, the same status OrderTest finds on an
		// unpaid order.
		assertEquals(20, order().getIntValue("status"));
	}

	@Test
	public void refusingNeedsAReason() throws Exception {
		// Refuse is child 0 of the operate bar.
		OrderDetailActivity page = openDetail();
		((ViewGroup) page.findViewById(R.id.layout_operate)).getChildAt(0).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(Looper.getMainLooper()).idle(); // the dialog's show listener sets the button's check
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming with no reason picked only shows a toast, and the dialog stays usable for the
		// retry below.
		assertEquals("请选择拒绝原因", ShadowToast.getTextOfLatestToast());
		// Picks list item 1. The stored reason checked below is that item's text.
		dialog.getListView().performItemClick(dialog.getListView().getChildAt(1), 1, 1);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Status 90 marks a refused order here, the same value OrderTest expects after a cancel.
		await(() -> order().getIntValue("status") == 90);
		assertEquals("行程已满", order().getString("refuseReason"));
	}

	@Test
	public void changedPriceIsStored() throws Exception {
		OrderDetailActivity detail = openDetail();
		detail.findViewById(R.id.btn_change_order).performClick();
		// The change screen is built from the intent the detail page started.
		Intent intent = shadowOf(detail).getNextStartedActivity();
		ChangeOrderActivity page = Robolectric.buildActivity(ChangeOrderActivity.class, intent).setup().get();
		EditText price = (EditText) page.findViewById(R.id.et_order_price);
		// The price field starts filled with the order's seeded price of 380.
		assertEquals("380", price.getText().toString());
		price.setText("");
		page.findViewById(R.id.btn_save_order).performClick();
		// An empty price is rejected with a toast asking for one.
		assertEquals("请填写价格", ShadowToast.getTextOfLatestToast());
		price.setText("420");
		Thread.sleep(1100); // the button drops a repeat click within a second
		((EditText) page.findViewById(R.id.et_order_remark)).setText("含高速费");
		page.findViewById(R.id.btn_save_order).performClick();
		// The page finishes only after the save completes, so the result code and the stored price
		// and remark are checked after that.
		await(page::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
		assertEquals("420", order().getString("price"));
		assertEquals("含高速费", order().getString("remark"));
	}
}
