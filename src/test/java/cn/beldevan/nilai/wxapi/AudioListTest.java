/*
 * Opens WXEntryActivity with a spot and guide id and waits until three audios from the stub server
 * are both in its audios field and in its adapter. It then works the page through its
 * package-visible views. One test taps an audio row and checks that AudioService is started with
 * that audio set as MyApplication.audiotoplay. The other starts in the not-shared state and checks
 * that the share entry stays visible after the share attempt reports failure.
 */
package cn.beldevan.nilai.wxapi;

import static cn.beldevan.nilai.activity.DemandTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.beldevan.nilai.MyApplication;
import cn.beldevan.nilai.R;
import cn.beldevan.nilai.TestServer;
import cn.beldevan.nilai.service.AudioService;
import cn.beldevan.nilai.utils.Constants;

import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The audio guide list (WXEntryActivity with spotId and guideId, as SpotDetailActivity opens it). */
@RunWith(RobolectricTestRunner.class)
public class AudioListTest {

	@Rule
	public TestServer server = new TestServer();


	/**
	 * Waits on both counts, so rows can be built straight from the adapter once it returns.
	 */
	static WXEntryActivity open() throws InterruptedException {
		Intent intent = new Intent().putExtra("spotId", "1001").putExtra("guideId", "501");
		WXEntryActivity page = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
		await(() -> page.audios.size() == 3 && page.audioListAdapter.getCount() == 3);
		return page;
	}

	@Test
	public void tappedAudioIsHandedToThePlayer() throws Exception {
		WXEntryActivity page = open();
		assertEquals("山田优子", ((TextView) page.listview_header.findViewById(R.id.tv_audiolist_name)).getText().toString());
		// mylist is a static field of the activity, read here without an instance.
		ListView list = WXEntryActivity.mylist;
		View row = list.getAdapter().getView(2, null, list); // after the header: the second audio
		assertEquals("筑地市场怎么逛", ((TextView) row.findViewById(R.id.tv_audiolist_audioname)).getText().toString());
		row.findViewById(R.id.rl_audiolist_frame).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The row tap starts AudioService rather than playing in the activity.
		Intent service = shadowOf(page).getNextStartedService();
		assertEquals(AudioService.class.getName(), service.getComponent().getClassName());
		// 9002 is the second audio, the row tapped above.
		assertEquals("9002", MyApplication.getInstance().audiotoplay.getAudioId());
	}

	@Test
	public void lockedAudioAsksForShareWhichReportsNotShared() throws Exception {
		// Constants.isShared is shared static state; clearing it makes the page show its locked
		// layout.
		Constants.isShared = false;
		WXEntryActivity page = open();
		assertEquals(View.VISIBLE, page.rl_audiolist_wx.getVisibility());
		// While locked, the share entry is shown and the unlocked part is hidden.
		assertEquals(View.GONE, page.rl_audiolist_unlocked.getVisibility());
		page.rl_audiolist_wx.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
		// The failed share leaves the page locked.
		assertEquals(View.VISIBLE, page.rl_audiolist_wx.getVisibility());
	}
}
