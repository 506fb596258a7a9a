/*
 * Robolectric tests of the spot pages, all against the TestServer's seeded data. The first test
 * opens SpotDetailActivity for spot 1001 and finds 山田优子's guide card in the ViewPager. It reads
 * the audio rows, taps one, then runs the AudioService that the tap started, so the row flips to
 * the pause glyph. The second goes from the home screen's destination search to the 接送机 entry and
 * checks which locals are listed. The third seeds twenty extra drivers, stops the server and
 * scrolls to the end, expecting the list to stay on screen.
 */
package cn.beldevan.nilai.activity;

import static cn.beldevan.nilai.activity.DemandTest.await;
import static cn.beldevan.nilai.activity.DestinationTest.root;
import static cn.beldevan.nilai.activity.DestinationTest.tap;
import static cn.beldevan.nilai.activity.HomeTest.shownSpot;
import static cn.beldevan.nilai.activity.PeopleTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.TestServer;
import cn.beldevan.nilai.service.AudioService;

import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.backends.pipeline.Fresco;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** G1 spot audio cards: SpotDetailActivity (spotId) shows each local's audios of the spot and plays one. G2: the spot page's entries. */
@RunWith(RobolectricTestRunner.class)
public class SpotDetailTest {

	@Rule
	public TestServer server = new TestServer();

	/** The audio rows of the shown card of the local named. */
	static LinearLayout audios(SpotDetailActivity page, String local) {
		// Only the cards the ViewPager currently holds as child views are searched. A card that is
		// not laid out yet gives null, so callers poll until the result is non-null.
		ViewPager pager = (ViewPager) page.findViewById(R.id.vp_spotdetail_guidelist);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View card = pager.getChildAt(i);
			// contentEquals compares the local's name with the TextView's CharSequence directly,
			// without first building a String from it.
			if (local.contentEquals(((TextView) card.findViewById(R.id.tv_guidecard_name)).getText())) {
				return (LinearLayout) card.findViewById(R.id.ll_guidecard_audio);
			}
		}
		return null;
	}

	static String row(SpotDetailActivity page, int index) {
		// Throws a NullPointerException if 山田优子's card is not among the pager's children, so it is
		// only called after awaiting audios(...) != null.
		return ((TextView) audios(page, "山田优子").getChildAt(index)).getText().toString();
	}

	@Test
	public void cardListsTheLocalsAudiosAndATapPlaysOne() throws Exception {
		// Every media source reports a 3000 ms duration with no preparation delay. That is why the
		// first row ends in 0'03": 3000 ms is 0 minutes and 3 seconds.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		SpotDetailActivity page = Robolectric.buildActivity(SpotDetailActivity.class,
				new Intent().putExtra("spotId", "1001")).setup().get();
		await(() -> audios(page, "山田优子") != null);
		assertEquals(3, audios(page, "山田优子").getChildCount());
		assertEquals("▶ 浅草寺的清晨  0'03\"", row(page, 0));
		audios(page, "山田优子").getChildAt(0).performClick();
		// Runs the work the click posted to the main thread, so that the service start has been
		// recorded before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(page).getNextStartedService();
		assertEquals(AudioService.class.getName(), started.getComponent().getClassName());
		// Robolectric records a started service but does not run it. Building it from the captured
		// intent and calling startCommand makes it actually play, so the card can show the playing
		// state.
		Robolectric.buildService(AudioService.class, started).create().startCommand(0, 1);
		// The card is looked up again on every poll, and null is tolerated, in case the pager
		// rebuilds its cards while the state changes.
		await(() -> audios(page, "山田优子") != null && row(page, 0).startsWith("❚❚ "));
	}

	/** G2: the spot page (destinations tab) has an entry per service type of its locals; 接送机 lists the locals offering it. */
	@Test
	public void spotEntryListsLocalsOfItsServiceType() throws Exception {
		// The home screen's drawee views can only inflate once Fresco is initialized, so the test
		// waits for that first.
		await(Fresco::hasBeenInitialized);
		NewHomeActivity home = DestinationTest.start(NewHomeActivity.class, new Intent());
		DestinationTest.destinationSearch(home).setText("tokyo");
		tap(root(home), "东京目的地");
		await(() -> String.valueOf(shownSpot(home)).contains("1001"));
		tap(root(home), "接送机");
		// The started intent is read from the application's shadow, not from the home activity's.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SpotForwardServiceActivity.class.getName(), started.getComponent().getClassName());
		SpotForwardServiceActivity page = DestinationTest.start(SpotForwardServiceActivity.class, started);
		await(() -> shows(root(page), "山田优子"));
		// 陈立 is a local of the spot who does not offer 接送机, so the list must not include him.
		assertFalse(shows(root(page), "陈立"));
	}
	/** A later page of the locals offering 接送机 that fails to load leaves the pages shown in view. */
	@Test
	public void laterPageThatFailsKeepsTheShownLocals() throws Exception {
		// Seeds 20 drivers with ids 5101 to 5120 and matching pickup services with ids 7911 to
		// 7930. For example, i = 1 gives "5" + 101 = "5101" and "79" + 11 = "7911". All are type
		// 9, status 3, in spot 1001.
		for (int i = 1; i <= 20; i++) {
			server.store().add("users", JSONObject.parseObject("{userId:'5" + (100 + i) + "',name:'司机" + i + "',type:2,spotId:'1001',city:'东京'}"));
			server.store().add("guideServices", JSONObject.parseObject("{serviceId:'79" + (10 + i) + "',userId:'5" + (100 + i)
					+ "',spotId:'1001',city:'东京',type:9,status:3,title:'成田接机',price:'300'}"));
		}
		SpotForwardServiceActivity page = DestinationTest.start(SpotForwardServiceActivity.class,
				new Intent().putExtra("spotId", "1001").putExtra("serviceType", 9));
		RecyclerView list = (RecyclerView) page.findViewById(R.id.recycler_view);
		// Waits until the adapter holds exactly 20 rows before the server goes down.
		await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 20);
		// With the server stopped, any request for a further page fails.
		server.stop();
		// Scrolling to the last row, index 19, is what triggers the request for the next page.
		list.smoothScrollToPosition(19);
		// Advances the main looper's clock by 5 seconds, so the scroll animation and the failed
		// load's callbacks run.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
		// Passes only if the list is still shown after the load has failed.
		await(list::isShown);
	}
}
