/*
 * Robolectric tests of the apply-to-be-a-local flow, with helpers shared from ApplyServiceTest.
 * The first shows that a user without a city is first sent to city selection. After the test gives
 * the user an area and a pending service on the server, a fresh screen shows the review state, and
 * tapping the service row opens that service. The second makes the first Asian city closed to
 * applications. Confirming it then brings up another dialog and keeps commit disabled, while the
 * next city, 曼谷, enables commit and is passed on to profile editing.
 */
package cn.beldevan.nilai.activity.ap;

import static cn.beldevan.nilai.activity.DemandTest.await;
import static cn.beldevan.nilai.activity.ap.ApplyServiceTest.json;
import static cn.beldevan.nilai.activity.ap.ApplyServiceTest.next;
import static cn.beldevan.nilai.activity.ap.ApplyServiceTest.start;
import static cn.beldevan.nilai.activity.ap.ApplyServiceTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.TestServer;
import cn.beldevan.nilai.activity.PersonalEditActivity;
import cn.beldevan.nilai.activity.SelectGuideCityActivity;

import com.zenteno.account.data.User;
import com.zenteno.account.db.AccountDao;
import com.zenteno.datepicker.WheelView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Becoming a local (ApplyLocalsActivity, as the Me tab opens it). */
@RunWith(RobolectricTestRunner.class)
public class ApplyLocalsTest {

	@Rule
	public TestServer server = new TestServer();

	@Test
	public void localAppliesWithCityFirstThenWaitsForReview() throws Exception {
		// The screens here inflate drawee views, which need Fresco to be ready.
		ApplyServiceTest.awaitFresco();
		User user = new User();
		user.userId = "601";
		// The user is only stored locally through AccountDao; no server login record is added,
		// unlike in ApplyServiceTest.signIn.
		AccountDao.getInstance().saveUser(user);
		ApplyLocalsActivity page = start(ApplyLocalsActivity.class, new Intent());
		// 开始完善 is shown while the user has no area yet, and its click leads to city selection.
		await(() -> text(page, R.id.btn_personal).equals("开始完善"));
		page.findViewById(R.id.btn_personal).performClick();
		assertEquals(SelectGuideCityActivity.class.getName(), next().getComponent().getClassName());
		// Changes the server's data directly: user 601 gets the area 东京 and a type 10 draft with
		// status 1. A freshly built screen then shows the new state.
		server.store().find("users", "userId", "601").put("area", "东京");
		server.store().add("guideServices", json("serviceId", "9901", "userId", "601", "spotId", "1001", "city", "东京", "type", 10, "status", 1));
		ApplyLocalsActivity again = start(ApplyLocalsActivity.class, new Intent());
		await(() -> text(again, R.id.btn_personal).equals("审核中") && text(again, R.id.tv_title).equals("特色体验 · 东京"));
		RecyclerView list = (RecyclerView) again.findViewById(R.id.recycler_view);
		// The second child of the list is the service row; its click passes the service's id as
		// service_id.
		list.getChildAt(1).performClick();
		assertEquals("9901", next().getStringExtra("service_id"));
	}

	@Test
	public void cityMustBeOpenToLocalsBeforeTheNextStep() throws Exception {
		ApplyServiceTest.awaitFresco();
		// Marks the first city of the "asia" list as closed to applications. The picker opens on
		// item 0, so confirming without moving picks that city.
		server.store().find("spotList", "key", "asia").getJSONArray("cityList").getJSONObject(0).put("isApply", 0);
		SelectGuideCityActivity page = start(SelectGuideCityActivity.class, new Intent());
		page.findViewById(R.id.rl_guide_city).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		WheelView cities = (WheelView) picker.findViewById(R.id.wheel_month);
		// The wheel's adapter is filled only once the city list has loaded; 5 cities are expected.
		await(() -> cities.getViewAdapter() != null && cities.getViewAdapter().getItemsCount() == 5);
		picker.findViewById(R.id.btn_confirm).performClick();
		// A closed city brings up a second dialog, separate from the picker.
		assertTrue(ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog() != picker);
		assertFalse(page.findViewById(R.id.tv_commit).isEnabled());
		// The city row was clicked before, so the click guard must be waited out.
		ApplyServiceTest.clickAgain(page, R.id.rl_guide_city);
		// Item 1 is the open city 曼谷, which then travels as extra_area.
		cities.setCurrentItem(1);
		picker.findViewById(R.id.btn_confirm).performClick();
		assertTrue(page.findViewById(R.id.tv_commit).isEnabled());
		page.findViewById(R.id.tv_commit).performClick();
		Intent edit = next();
		assertEquals(PersonalEditActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("曼谷", edit.getStringExtra("extra_area"));
	}
}
