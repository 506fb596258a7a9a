/*
 * Tests for plays: the spot list, the detail page with praise, photo browsing and deletion,
 * subjects, the spot lists, and the creation flow. Flows across several screens are driven by
 * hand. next() builds whichever activity was just started from the intent it was given. Results
 * travel back through receiveResult, as they would between real activities. login() prepares user
 * 601 on both sides: AccountDao and UserSession on the client, and a logins record in the server
 * store. It must run before any screen that sends that user.
 */
package cn.beldevan.nilai.activity;

import static cn.beldevan.nilai.activity.DemandTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.TestServer;
import cn.beldevan.nilai.data.Image;
import cn.beldevan.nilai.data.Place;
import cn.beldevan.nilai.data.Play;
import cn.beldevan.nilai.user.UserSession;

import com.alibaba.fastjson.JSONObject;
import com.yancy.gallerypick.activity.GalleryActivity;
import com.zenteno.account.data.User;
import com.zenteno.account.db.AccountDao;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Plays: the lists, the detail, a subject, and creating a play (PlayTypeActivity → … → PlayCreateActivity). */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {

	/**
	 * JUnit builds a new PlayTest instance, and so a new TestServer rule object, for each test
	 * method.
	 */
	@Rule
	public TestServer server = new TestServer();


	/**
	 * Collects the text of every shown TextView, depth-first, one per line. For example, a group
	 * holding shown views "a" and "b" yields "a\nb\n"; hidden views add nothing, but their
	 * children are still visited.
	 */
	static String texts(View v) {
		StringBuilder b = new StringBuilder();
		if (v instanceof TextView && v.isShown()) {
			b.append(((TextView) v).getText()).append('\n');
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			b.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return b.toString();
	}

	/**
	 * Covers the whole window, including views outside the content area.
	 */
	static String shown(Activity page) {
		return texts(page.getWindow().getDecorView());
	}

	/** User 601 signed in on this client (and so, for the server, the client's user). */
	void login() {
		User user = new User();
		user.userId = "601";
		AccountDao.getInstance().saveUser(user);
		// Drops any user the session already holds, so it does not keep one from before this save.
		UserSession.getInstance().clearUser();
		// This record in the store is the only way the server learns which user the client is.
		server.store().add("logins", new JSONObject(java.util.Collections.singletonMap("userId", (Object) "601")));
	}

	static <T extends Activity> T next(Activity from, Class<T> type) {
		// Some screens start the next one through the application and others through the activity,
		// so the application's queue is checked first. Reading an intent consumes it.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null) {
			intent = shadowOf(from).getNextStartedActivity();
		}
		// Fails at once if the started screen is of a different type than expected.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void playListShowsServerPlaysOfSpot() throws Exception {
		Intent intent = new Intent().putExtra("spot_id", "1001").putExtra("city_name", "东京");
		NewPlayListActivity page = Robolectric.buildActivity(NewPlayListActivity.class, intent).setup().get();
		await(() -> shown(page).contains("筑地的早餐"));
		// Each play is listed with its city and place joined by a hyphen. A play from another spot
		// must not appear.
		assertTrue(shown(page).contains("东京-筑地场外市场"));
		assertFalse(shown(page).contains("塞纳河畔的旧书摊"));
	}

	@Test
	public void createdPlayIsStoredAndListed() throws Exception {
		login();
		PlayTypeActivity types = Robolectric.buildActivity(PlayTypeActivity.class).setup().get();
		// The spot entry leads to the edit page; the stored play's type, checked below as 2, comes
		// from this path.
		types.findViewById(R.id.ll_spot).performClick();
		PlayEditActivity edit = next(types, PlayEditActivity.class);
		((EditText) edit.findViewById(R.id.et_playedit_title)).setText("浅草寺的清晨");
		((EditText) edit.findViewById(R.id.et_playedit_summary)).setText("早上六点的浅草寺几乎没有游客，雷门的灯笼、仲见世的店铺都还没开门，很适合拍照和散步。");
		// a photo from the gallery: the grid's add cell
		File photo = new File(edit.getCacheDir(), "asakusa.png");
		// Writes a real 40 by 30 PNG, so the gallery result points to a file that can be decoded
		// and uploaded.
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		GridView grid = (GridView) edit.findViewById(R.id.gridView_playedit_image);
		// The image grid fills after layout; its first cell is the add cell.
		await(() -> grid.getChildCount() > 0);
		grid.getChildAt(0).findViewById(R.id.sdv_playimage_grid).performClick();
		GalleryActivity gallery = next(edit, GalleryActivity.class);
		// GalleryActivity starts its own picker. Handing that picker's intent back with the file's
		// URI as data acts as choosing this photo.
		shadowOf(gallery).receiveResult(shadowOf(gallery).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(photo)));
		// the place: searched in the first city of /play/baseInfo
		await(() -> edit.findViewById(R.id.rl_place_info).performClick() && shadowOf(edit).peekNextStartedActivity() != null);
		SearchJourneyActivity search = next(edit, SearchJourneyActivity.class);
		EditText keyword = (EditText) search.findViewById(R.id.et_place);
		keyword.setText("浅草");
		// Sends the search action as the keyboard's search key would.
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		View results = search.findViewById(R.id.recycler_view);
		await(() -> texts(results).contains("浅草寺"));
		((ViewGroup) results).getChildAt(0).performClick();
		// The search screen's result is delivered to the edit page against the request the edit
		// page started for a result.
		shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				shadowOf(search).getResultIntent());
		assertEquals("浅草寺", ((TextView) edit.findViewById(R.id.tv_playedit_placeinfo_name)).getText().toString());
		// Publishing hands off to PlayCreateActivity, which sends the play to the server.
		edit.findViewById(R.id.btn_right_text).performClick();
		PlayCreateActivity create = next(edit, PlayCreateActivity.class);
		await(() -> server.store().find("plays", "title", "浅草寺的清晨") != null);
		JSONObject play = server.store().find("plays", "title", "浅草寺的清晨");
		assertEquals("601", play.getString("userId"));
		assertEquals("1001", play.getString("spotId"));
		// Type 2 matches the spot path chosen at the start of this flow.
		assertEquals(2, play.getIntValue("type"));
		// 9003 is the placeId of the search result that was chosen.
		assertEquals("9003", play.getJSONObject("placeInfo").getString("placeId"));
		// The stored image is an http address, so the local file was uploaded before the play was
		// saved.
		assertTrue(play.getJSONArray("imageList").getJSONObject(0).getString("image").startsWith("http"));
		await(create::isFinishing);
		// The list filtered by user_id must now include the new play.
		NewPlayListActivity mine = Robolectric.buildActivity(NewPlayListActivity.class,
				new Intent().putExtra("user_id", "601")).setup().get();
		await(() -> shown(mine).contains("浅草寺的清晨"));
	}

	@Test
	public void publishingChecksTitleAndSummaryFirst() {
		login();
		PlayEditActivity edit = Robolectric.buildActivity(PlayEditActivity.class, new Intent().putExtra("type", 0)).setup().get();
		edit.findViewById(R.id.btn_right_text).performClick();
		// The title is checked before the summary.
		assertEquals("请填写标题！", ShadowToast.getTextOfLatestToast());
		((EditText) edit.findViewById(R.id.et_playedit_title)).setText("标题");
		((EditText) edit.findViewById(R.id.et_playedit_summary)).setText("太短的描述");
		edit.findViewById(R.id.btn_right_text).performClick();
		// "太短的描述" has fewer than 30 characters, so it is refused.
		assertEquals("描述不少于30字！", ShadowToast.getTextOfLatestToast());
		edit.findViewById(R.id.btn_right_text).performClick();
		// None of the three clicks started a screen, because the queue is still empty after all of
		// them.
		assertNull(shadowOf(edit).getNextStartedActivity());
	}

	@Test
	public void refusedPlayShowsRetry() throws Exception {
		login();
		Image image = new Image();
		image.image = "http://api.travelapp.example/img/p1.png";
		image.isCover = true;
		ArrayList<Image> images = new ArrayList<>();
		images.add(image);
		Play play = new Play();
		play.title = "没有地点的玩法";
		play.summary = "这段描述足够长，超过了三十个字，但是这个玩法没有选择地点，所以服务器不会保存它。";
		// The Place is empty, so the play carries no place; the page shows a retry button and
		// nothing is stored.
		Intent intent = new Intent().putExtra("images", images).putExtra("play", play).putExtra("placeInfo", new Place());
		PlayCreateActivity create = Robolectric.buildActivity(PlayCreateActivity.class, intent).setup().get();
		await(() -> create.findViewById(R.id.btn_retry).isShown());
		assertTrue(shown(create).contains("发布失败"));
		assertNull(server.store().find("plays", "title", "没有地点的玩法"));
	}

	@Test
	public void playDetailShowsPlayAndStoresPraise() throws Exception {
		login();
		PlayDetailActivity page = Robolectric.buildActivity(PlayDetailActivity.class,
				PlayDetailActivity.createIntent(RuntimeEnvironment.getApplication(), "8004")).setup().get();
		await(() -> shown(page).contains("筑地的早餐"));
		assertTrue(shown(page).contains("山田优子"));
		page.findViewById(R.id.tv_praise).performClick();
		// The praise count updates on the page, and a favourite record of type "3" is stored for
		// play 8004 under user 601.
		await(() -> shown(page).contains("赞 1"));
		JSONObject praise = server.store().find("favorites", "businessId", "8004");
		assertEquals("601", praise.getString("userId"));
		assertEquals("3", praise.getString("type"));
	}

	/** With three photos or more, the first is shown large and the rest in a row; a tap opens the browser at that photo. */
	@Test
	public void playDetailRowOfPhotosOpensBrowser() throws Exception {
		// Keeps the play's first photo so the browser's URL list can be checked against it.
		JSONObject photo = server.store().find("plays", "playId", "8004").getJSONArray("imageList").getJSONObject(0);
		// Adds two photos, bringing the play to three: the first is shown large and the other two
		// in the row.
		for (String name : new String[] {"b", "c"}) {
			JSONObject more = new JSONObject();
			more.put("image", "http://api.travelapp.example/img/" + name + ".png");
			more.put("thumbnail", more.get("image"));
			server.store().find("plays", "playId", "8004").getJSONArray("imageList").add(more);
		}
		PlayDetailActivity page = Robolectric.buildActivity(PlayDetailActivity.class,
				PlayDetailActivity.createIntent(RuntimeEnvironment.getApplication(), "8004")).setup().visible().get();
		ViewGroup row = (ViewGroup) page.findViewById(R.id.rv_items);
		// The row holds only the photos after the first, so it has 2 children.
		await(() -> row.getChildCount() == 2);
		row.getChildAt(1).performClick();
		Intent browse = shadowOf(page).getNextStartedActivity();
		assertEquals(ImageBrowseActivity.class.getName(), browse.getComponent().getClassName());
		// Row position i opens the browser at index i + 1, because the first photo is outside the
		// row: position 1 gives index 2.
		assertEquals(2, browse.getIntExtra("__index", -1));
		// The browser gets the full list, starting with the large photo.
		assertEquals(photo.getString("image"), browse.getStringArrayExtra("__array_urls")[0]);
	}

	@Test
	public void ownerDeletesPlayFromDetail() throws Exception {
		login();
		// Makes user 601 the owner, so the detail page shows its delete button.
		server.store().find("plays", "playId", "8004").put("userId", "601");
		PlayDetailActivity page = Robolectric.buildActivity(PlayDetailActivity.class,
				PlayDetailActivity.createIntent(RuntimeEnvironment.getApplication(), "8004")).setup().get();
		// The button appears only after the play has loaded and ownership is known.
		await(() -> page.findViewById(R.id.btn_right_text).isShown());
		page.findViewById(R.id.btn_right_text).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(page::isFinishing);
		assertNull(server.store().find("plays", "playId", "8004"));
	}

	@Test
	public void subjectListsItsPlays() throws Exception {
		Intent intent = new Intent().putExtra(PlaySubjectActivity.EXTRA_SUBJECT_ID, "31");
		PlaySubjectActivity page = Robolectric.buildActivity(PlaySubjectActivity.class, intent).setup().get();
		// Only the plays of subject 31 are listed, under the subject's title.
		await(() -> shown(page).contains("筑地的早餐"));
		assertTrue(shown(page).contains("东京美食"));
		assertFalse(shown(page).contains("东京塔最佳机位"));
	}

	@Test
	public void spotPlayListShowsLocalsOfSpot() throws Exception {
		Intent intent = new Intent().putExtra(SpotPlayListActivity.EXTRA_SPOT_ID, "1001")
				.putExtra(SpotPlayListActivity.EXTRA_SPOT_NAME, "东京");
		SpotPlayListActivity page = Robolectric.buildActivity(SpotPlayListActivity.class, intent).setup().get();
		// Lists the locals of spot 1001 along with the spot's name.
		await(() -> shown(page).contains("山田优子"));
		assertTrue(shown(page).contains("东京"));
	}

	/** The 体验 and 线路 tabs (as the home tab's entries open them) list the services of the spot's locals. */
	@Test
	public void spotPlayListExperienceAndRouteTabsListServices() throws Exception {
		Intent intent = new Intent().putExtra(SpotPlayListActivity.EXTRA_TAB, 10).putExtra(SpotPlayListActivity.EXTRA_SPOT_ID, "1001")
				.putExtra(SpotPlayListActivity.EXTRA_SPOT_NAME, "东京");
		SpotPlayListActivity page = Robolectric.buildActivity(SpotPlayListActivity.class, intent).setup().visible().get();
		await(() -> shown(page).contains("筑地市场美食之旅"));
		((ViewPager) page.findViewById(R.id.view_pager)).setCurrentItem(3);
		await(() -> shown(page).contains("镰仓江之岛一日游"));
	}

	@Test
	public void customPlaceNeedsName() {
		// The name starts empty; the city is passed in and is returned unchanged.
		Intent intent = new Intent().putExtra("name", "").putExtra("city", "东京");
		EditJourneyPlaceActivity page = Robolectric.buildActivity(EditJourneyPlaceActivity.class, intent).setup().get();
		page.findViewById(R.id.btn_right_text).performClick();
		assertEquals("请填写地点名称", ShadowToast.getTextOfLatestToast());
		// With no name, the screen shows a toast and stays open.
		assertFalse(page.isFinishing());
		((EditText) page.findViewById(R.id.et_name)).setText("路边小店");
		page.findViewById(R.id.btn_right_text).performClick();
		// Once named, the screen returns both the entered name and the city it was given.
		assertEquals("路边小店", shadowOf(page).getResultIntent().getStringExtra("name"));
		assertEquals("东京", shadowOf(page).getResultIntent().getStringExtra("city"));
	}
}
