package cn.beldevan.nilai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.TestServer;
import cn.beldevan.nilai.fragment.G1LoginTest;
import cn.beldevan.nilai.fragment.LoginActivity;
import cn.beldevan.nilai.utils.Constants;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The G1 start: LogoActivity → GuideActivity on a first start → MainActivityGroup. */
@RunWith(RobolectricTestRunner.class)
public class G1StartTest {

	@Rule
	public TestServer server = new TestServer();

	@Test
	public void firstStartGoesThroughGuidePagesToTabGroup() {
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		Intent guideIntent = shadowOf(logo).getNextStartedActivity();
		assertEquals(GuideActivity.class.getName(), guideIntent.getComponent().getClassName());

		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, guideIntent).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.awesomepager);
		pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < pager.getChildCount(); i++) {
			View start = pager.getChildAt(i).findViewById(R.id.btn_start);
			if (start != null) {
				start.performClick();
			}
		}
		Intent groupIntent = shadowOf(guide).getNextStartedActivity();
		assertEquals(MainActivityGroup.class.getName(), groupIntent.getComponent().getClassName());
	}

	/** A guest's tap on the 消息 or 日程 tab opens the login screen first; after login the tab opens. */
	@Test
	public void groupSendsGuestToLoginBeforeMessageAndCalendarTabs() throws Exception {
		Constants.isLogin = false;
		ActivityController<MainActivityGroup> controller = Robolectric.buildActivity(MainActivityGroup.class);
		try {
			controller.create();
		} catch (NullPointerException hostCannotEmbed) {
			// the host can't embed the first tab (LocalActivityManager, see README); the tab bar is set up before that
		}
		MainActivityGroup group = controller.get();
		group.findViewById(R.id.tv_tab_calendar).performClick();
		group.findViewById(R.id.tv_tab_message).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(group).getNextStartedActivityForResult().intent.getComponent().getClassName());
		Intent login = shadowOf(group).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertFalse(group.findViewById(R.id.tv_tab_message).isSelected());

		G1LoginTest.login("lin@travelapp.example", "123456");
		DemandTest.await(() -> Constants.isLogin);
		try {
			shadowOf(group).receiveResult(login, Activity.RESULT_OK, null);
		} catch (NullPointerException hostCannotEmbed) {
			// as above: the tab is selected, then embedding it fails on the host
		}
		assertTrue(group.findViewById(R.id.tv_tab_message).isSelected());
	}

	/** Umeng analytics, given the app key in the manifest, records the session of a G1 screen. */
	@Test
	public void analyticsRecordsScreenSession() throws Exception {
		Robolectric.buildActivity(LogoActivity.class).setup();
		DemandTest.await(() -> RuntimeEnvironment.getApplication().getSharedPreferences("umeng_general_config", Context.MODE_PRIVATE)
				.getString("session_id", null) != null);
	}
}
