package cn.beldevan.nilai.activity;

import static cn.beldevan.nilai.activity.DemandTest.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.TestServer;
import cn.beldevan.nilai.service.AudioService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** G1 spot audio cards: SpotDetailActivity (spotId) shows each local's audios of the spot and plays one. */
@RunWith(RobolectricTestRunner.class)
public class SpotDetailTest {

	@Rule
	public TestServer server = new TestServer();

	/** The audio rows of the shown card of the local named. */
	static LinearLayout audios(SpotDetailActivity page, String local) {
		ViewPager pager = (ViewPager) page.findViewById(R.id.vp_spotdetail_guidelist);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View card = pager.getChildAt(i);
			if (local.contentEquals(((TextView) card.findViewById(R.id.tv_guidecard_name)).getText())) {
				return (LinearLayout) card.findViewById(R.id.ll_guidecard_audio);
			}
		}
		return null;
	}

	static String row(SpotDetailActivity page, int index) {
		return ((TextView) audios(page, "山田优子").getChildAt(index)).getText().toString();
	}

	@Test
	public void cardListsTheLocalsAudiosAndATapPlaysOne() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		SpotDetailActivity page = Robolectric.buildActivity(SpotDetailActivity.class,
				new Intent().putExtra("spotId", "1001")).setup().get();
		await(() -> audios(page, "山田优子") != null);
		assertEquals(3, audios(page, "山田优子").getChildCount());
		assertEquals("▶ 浅草寺的清晨  0'03\"", row(page, 0));
		audios(page, "山田优子").getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(page).getNextStartedService();
		assertEquals(AudioService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(AudioService.class, started).create().startCommand(0, 1);
		await(() -> audios(page, "山田优子") != null && row(page, 0).startsWith("❚❚ "));
	}
}
