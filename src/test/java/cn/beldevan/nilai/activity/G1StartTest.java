package cn.beldevan.nilai.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.TestServer;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

	/** Umeng analytics, given the app key in the manifest, records the session of a G1 screen. */
	@Test
	public void analyticsRecordsScreenSession() throws Exception {
		Robolectric.buildActivity(LogoActivity.class).setup();
		DemandTest.await(() -> RuntimeEnvironment.getApplication().getSharedPreferences("umeng_general_config", Context.MODE_PRIVATE)
				.getString("session_id", null) != null);
	}
}
