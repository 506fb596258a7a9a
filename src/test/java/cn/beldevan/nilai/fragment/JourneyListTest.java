/*
 * Checks that JourneyListFragment, hosted in a bare FragmentActivity, shows a local's journeys
 * from the stub server and turns them into rows that open JourneyActivity. The test saves a user,
 * seeds a demand and a journey linked by demandId into the server store, attaches the fragment,
 * and then passes it the local's userId through setUserInfo. Rows are polled until two exist. Then
 * the first title is checked, along with the journey_id extras of the intents that the row click
 * and the second row's button start.
 */
package cn.beldevan.nilai.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.TestServer;
import cn.beldevan.nilai.activity.JourneyActivity;
import cn.beldevan.nilai.data.ToUserInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zenteno.account.data.User;
import com.zenteno.account.db.AccountDao;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The journey list of a local's page (PCCMainActivity's JourneyListFragment) shows what the server holds. */
@RunWith(RobolectricTestRunner.class)
public class JourneyListTest {

	@Rule
	public TestServer server = new TestServer();

	@Test
	public void listShowsServersJourneysAndOpensThem() throws Exception {
		User user = new User();
		user.userId = "601";
		// The saved user's id 601 matches the demand's userId, and the demand's toUserId 501
		// matches the local given to the fragment below.
		AccountDao.getInstance().saveUser(user);
		server.store().add("demands", JSON.parseObject("{demandId:'70',userId:'601',toUserId:'501',city:'东京',year:'2027',month:'5',day:'1',travelDays:'2',adultCount:'2'}"));
		// Journey 71 points at demand 70, whose city and travelDays make the expected title: 东京 +
		// 2 + 天定制行程.
		server.store().add("journeys", JSON.parseObject("{journeyId:'71',demandId:'70',userId:'501',isTemplate:0,status:1,list:[]}"));
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		JourneyListFragment fragment = new JourneyListFragment();
		// commitNow attaches the fragment synchronously, so its recycler view can be found right
		// after.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		ToUserInfo info = new ToUserInfo();
		info.toUser = new ToUserInfo.ToUser();
		info.toUser.userId = "501";
		fragment.setUserInfo(info);
		RecyclerView list = (RecyclerView) host.findViewById(R.id.recycler_view);
		// Polls for up to 15 s in 20 ms steps, idling the main looper each round, until two rows
		// are laid out; only journey 71 is seeded here, and the second row's journey 900 is not.
		for (long end = System.currentTimeMillis() + 15000; list.getChildCount() < 2; Thread.sleep(20)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("东京2天定制行程", ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
		list.getChildAt(0).performClick();
		// getNextStartedActivity removes the intent it returns, so the later call sees only the
		// start caused by the second click.
		Intent open = shadowOf(host).getNextStartedActivity();
		assertEquals(JourneyActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(71, open.getIntExtra("journey_id", 0));
		list.getChildAt(1).findViewById(R.id.btn_left).performClick();
		assertEquals(900, shadowOf(host).getNextStartedActivity().getIntExtra("journey_id", 0));
	}
}
