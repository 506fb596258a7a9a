package cn.beldevan.nilai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.TestServer;

import com.alibaba.fastjson.JSONObject;
import com.zenteno.account.data.User;
import com.zenteno.account.db.AccountDao;

import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Writing a demand (EditDemandActivity → DemandDetailsActivity) and reading one back. */
@RunWith(RobolectricTestRunner.class)
public class DemandTest {

	@Rule
	public TestServer server = new TestServer();

	static void await(BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); Thread.sleep(20)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static String text(LinearLayout layout) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < layout.getChildCount(); i++) {
			b.append(((TextView) layout.getChildAt(i)).getText()).append('\n');
		}
		return b.toString();
	}

	@Test
	public void demandWrittenIsStoredByServer() throws Exception {
		String params = "{\"toUserId\":\"501\",\"year\":\"2027\",\"month\":\"5\",\"day\":\"1\",\"travelDays\":\"3\",\"adultCount\":\"2\",\"childCount\":\"0\",\"remark\":\"想看樱花\"}";
		Intent intent = new Intent().putExtra("demand_params", params).putExtra("user_id", "501");
		DemandDetailsActivity page = Robolectric.buildActivity(DemandDetailsActivity.class, intent).setup().get();
		final LinearLayout content = (LinearLayout) page.findViewById(R.id.layout_content);
		await(() -> text(content).contains("想看樱花"));
		assertNull(server.store().find("demands", "toUserId", "501"));
		page.findViewById(R.id.btn_submit).performClick();
		await(() -> server.store().find("demands", "toUserId", "501") != null);
		assertEquals("3", server.store().find("demands", "toUserId", "501").getString("travelDays"));
		await(page::isFinishing);
	}

	@Test
	public void demandReadShowsWhatServerHolds() throws Exception {
		JSONObject demand = new JSONObject();
		demand.put("demandId", "77");
		demand.put("year", "2027");
		demand.put("city", "曼谷");
		demand.put("travelDays", "5");
		server.store().add("demands", demand);
		Intent intent = new Intent().putExtra("demand_id", 77).putExtra("user_id", "501");
		DemandDetailsActivity page = Robolectric.buildActivity(DemandDetailsActivity.class, intent).setup().get();
		final LinearLayout content = (LinearLayout) page.findViewById(R.id.layout_content);
		await(() -> text(content).contains("出游城市：曼谷"));
	}

	@Test
	public void emptyDateKeepsDemandUnsent() {
		User user = new User();
		user.userId = "601";
		AccountDao.getInstance().saveUser(user);
		Intent intent = new Intent().putExtra(EditDemandActivity.EXTRA_USER_ID, "501");
		EditDemandActivity page = Robolectric.buildActivity(EditDemandActivity.class, intent).setup().get();
		page.findViewById(R.id.btn_confirm).performClick();
		assertNull(shadowOf(page).getNextStartedActivity());
	}
}
