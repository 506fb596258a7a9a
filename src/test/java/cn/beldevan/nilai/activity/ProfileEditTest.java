/*
 * Tests for PersonalEditActivity. They check that saved fields reach the server and return when
 * the editor is reopened, and that the checks made before sending work. They also drive the
 * sub-screens for labels, the about-me text, life photos and ID photos, and test uploads that
 * overlap in UploadImageView. completeProfile edits the store directly, so it must run before
 * open(), which reads the profile as the page loads. Sub-screens are built from the intent the
 * editor started for a result via opened() and returned with handBack(). pick() acts out the
 * gallery choosing a freshly written PNG.
 */
package cn.beldevan.nilai.activity;

import static cn.beldevan.nilai.activity.DemandTest.await;
import static cn.beldevan.nilai.activity.IncomeTest.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.TestServer;
import cn.beldevan.nilai.views.UploadImageRecyclerView;
import cn.beldevan.nilai.views.UploadImageView;

import com.alibaba.fastjson.JSONObject;
import com.yancy.gallerypick.activity.GalleryActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Editing one's profile (PersonalEditActivity, as the "me" tab opens it). */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditTest {

	/**
	 * JUnit builds a new ProfileEditTest instance, and so a new TestServer rule object, for each
	 * test method.
	 */
	@Rule
	public TestServer server = new TestServer();

	static PersonalEditActivity open() throws Exception {
		return open(PersonalEditActivity.SHOW_TYPE_BASIC);
	}

	static PersonalEditActivity open(int showType) throws Exception {
		Intent intent = PersonalEditActivity.newIntent(RuntimeEnvironment.getApplication(), showType, false);
		PersonalEditActivity page = Robolectric.buildActivity(PersonalEditActivity.class, intent).setup().get();
		// The name field fills only once the profile has loaded, so a non-empty name means the
		// page holds the server's data.
		await(() -> ((EditText) page.findViewById(R.id.et_name)).length() > 0);
		return page;
	}

	/** Gives the seeded tourist what the basic page requires: five life photos, gender, age, summary. */
	void completeProfile() {
		// Changes user 601's stored record in place; a page that has already loaded does not see
		// the change.
		JSONObject user = server.store().find("users", "userId", "601");
		user.put("imageList", JSONObject.parseArray("[{\"baseImage\":\"a.png\"},{\"baseImage\":\"b.png\"},{\"baseImage\":\"c.png\"},"
				+ "{\"baseImage\":\"d.png\"},{\"baseImage\":\"e.png\"}]"));
		user.put("gender", 1);
		user.put("age", "28");
		user.put("summary", "喜欢徒步");
	}

	@Test
	public void changedNameIsStoredAndComesBack() throws Exception {
		login("601");
		completeProfile();
		PersonalEditActivity page = open();
		((EditText) page.findViewById(R.id.et_name)).setText("林小路");
		// Saving finishes the editor once the server has accepted the profile.
		page.findViewById(R.id.btn_right).performClick();
		await(page::isFinishing);
		assertEquals("林小路", server.store().find("users", "userId", "601").getString("name"));
		// Joins the stored baseImage values with commas in list order. Five entries give
		// "a.png,b.png,c.png,d.png,e.png", which shows the photos survived the save unchanged and
		// in order.
		assertEquals("a.png,b.png,c.png,d.png,e.png", server.store().find("users", "userId", "601").getJSONArray("imageList")
				.stream().map(o -> ((JSONObject) o).getString("baseImage")).reduce((a, b) -> a + "," + b).get());
		// A freshly built editor loads the saved name from the server.
		PersonalEditActivity again = open();
		assertEquals("林小路", ((EditText) again.findViewById(R.id.et_name)).getText().toString());
	}

	/** A name saved in the editor the "me" tab opened shows on the tab when the editor returns. */
	@Test
	public void nameSavedFromMeTabShowsOnIt() throws Exception {
		login("601");
		completeProfile();
		NewHomeActivity home = HomeTest.meTab();
		tap(home.findViewById(R.id.ll_edit));
		// The me tab starts the editor for a result, so the editor is built from that request.
		PersonalEditActivity page = opened(home, PersonalEditActivity.class);
		await(() -> ((EditText) page.findViewById(R.id.et_name)).length() > 0);
		((EditText) page.findViewById(R.id.et_name)).setText("林小路");
		page.findViewById(R.id.btn_right).performClick();
		await(page::isFinishing);
		// Delivering the editor's result to the home screen is what brings the new nickname onto
		// the tab.
		handBack(home, page);
		await(() -> "林小路".equals(((TextView) home.findViewById(R.id.tv_nickname)).getText().toString()));
	}

	@Test
	public void incompleteProfileOrSpacedNameIsNotSent() throws Exception {
		login("601");
		PersonalEditActivity page = open();
		// Without completeProfile, the life photo check is the first to fail.
		page.findViewById(R.id.btn_right).performClick();
		assertEquals("请上传生活照", ShadowToast.getTextOfLatestToast());
		completeProfile();
		// The page is reopened because the first page loaded the profile before completeProfile
		// changed the store.
		PersonalEditActivity again = open();
		((EditText) again.findViewById(R.id.et_name)).setText("林 小路");
		again.findViewById(R.id.btn_right).performClick();
		assertEquals("昵称不能包含空格", ShadowToast.getTextOfLatestToast());
		// The stored name is still the seeded one, so neither refused save reached the server.
		assertEquals("小林", server.store().find("users", "userId", "601").getString("name"));
	}

	/** Clicks a view the user can see. */
	static void tap(View v) {
		// A hidden control fails the test here instead of being clicked behind the user's back.
		assertTrue(v.isShown());
		v.performClick();
	}

	/** Starts the screen the editor opened for a result, with the intent it built. */
	static <T extends Activity> T opened(Activity editor, Class<T> type) {
		// Reading the for-result request consumes it.
		Intent intent = shadowOf(editor).getNextStartedActivityForResult().intent;
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Hands the finished screen's result back to the editor. */
	static void handBack(Activity editor, Activity screen) {
		assertTrue(screen.isFinishing());
		// Passes the original request intent with the screen's result code and data, as the
		// framework would on return.
		shadowOf(editor).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	/** A fresh photo in the screen's cache folder. */
	static File photo(Activity from) throws Exception {
		// The nanoTime name gives each call a distinct file; the mid-upload test relies on this to
		// get two different paths.
		File photo = new File(from.getCacheDir(), "p" + System.nanoTime() + ".png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return photo;
	}

	/** Picks a fresh photo in the picker the screen opened. */
	static void pick(Activity from) throws Exception {
		File photo = photo(from);
		// The gallery is built from the screen's last started intent; its inner picker's result
		// then carries the file's URI.
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
		shadowOf(gallery).receiveResult(shadowOf(gallery).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
	}

	@Test
	public void pickedLabelsShowInTheEditor() throws Exception {
		login("601");
		// The ID-card variant of the editor is the one that offers the label row.
		PersonalEditActivity page = open(PersonalEditActivity.SHOW_TYPE_ID_CARD);
		tap(page.findViewById(R.id.rl_label));
		SelectTagActivity tags = opened(page, SelectTagActivity.class);
		RecyclerView list = (RecyclerView) tags.findViewById(R.id.recycler_view);
		// At least two tags must be laid out before the first two can be tapped.
		await(() -> list.getChildCount() > 1);
		tap(list.getChildAt(0));
		tap(list.getChildAt(1));
		tap(tags.findViewById(R.id.btn_right));
		handBack(page, tags);
		// The chosen labels are shown joined by commas, in the order they were tapped.
		assertEquals("美食达人,摄影爱好者", ((TextView) page.findViewById(R.id.tv_label)).getText().toString());
	}

	@Test
	public void aboutMeAsksBeforeDroppingTextAndIsSaved() throws Exception {
		login("601");
		completeProfile();
		PersonalEditActivity page = open();
		tap(page.findViewById(R.id.rl_summary));
		MyselfDescribeActivity describe = opened(page, MyselfDescribeActivity.class);
		String summary = "喜欢徒步，也喜欢在老街里找小吃，周末常去郊外的山里走走。";
		((EditText) describe.findViewById(R.id.et_content)).setText(summary);
		// Going back with unsaved text raises a confirmation dialog instead of closing the screen.
		describe.onBackPressed();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The negative button keeps the screen open with its text.
		assertFalse(describe.isFinishing());
		tap(describe.findViewById(R.id.btn_right));
		handBack(page, describe);
		assertEquals(summary, ((TextView) page.findViewById(R.id.tv_summary)).getText().toString());
		// The new summary is sent to the server only when the editor itself is saved.
		tap(page.findViewById(R.id.btn_right));
		await(page::isFinishing);
		assertEquals(summary, server.store().find("users", "userId", "601").getString("summary"));
	}

	@Test
	public void addedLifePhotoIsUploadedAndSaved() throws Exception {
		login("601");
		completeProfile();
		PersonalEditActivity page = open();
		tap(page.findViewById(R.id.rl_life_image));
		UploadImageActivity upload = opened(page, UploadImageActivity.class);
		UploadImageRecyclerView grid = (UploadImageRecyclerView) upload.findViewById(R.id.rv_upload_image);
		// Six cells: the five stored photos, plus the add cell at index 5.
		await(() -> grid.getChildCount() == 6);
		tap(grid.getChildAt(5).findViewById(R.id.iv_add_image));
		pick(upload);
		// Commits only after the grid has finished uploading, so the new photo carries a server
		// address.
		await(() -> !grid.isUploading());
		tap(upload.findViewById(R.id.tv_commit));
		handBack(page, upload);
		tap(page.findViewById(R.id.btn_right));
		await(page::isFinishing);
		assertEquals(6, server.store().find("users", "userId", "601").getJSONArray("imageList").size());
		// The sixth photo was uploaded, so its stored address starts with http.
		assertTrue(server.store().find("users", "userId", "601").getJSONArray("imageList").getJSONObject(5).getString("baseImage").startsWith("http"));
	}

	@Test
	public void idPhotosAreUploadedAndShownInTheEditor() throws Exception {
		login("601");
		PersonalEditActivity page = open(PersonalEditActivity.SHOW_TYPE_ID_CARD);
		tap(page.findViewById(R.id.rl_id_card));
		UploadIDPhotoActivity photos = opened(page, UploadIDPhotoActivity.class);
		// For each of the three ID views, the test taps the view, chooses the album in the dialog,
		// then picks a photo.
		int[] views = {R.id.uiv_front, R.id.uiv_back, R.id.uiv_passport};
		for (int id : views) {
			tap(photos.findViewById(id));
			tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_album));
			pick(photos);
		}
		for (int id : views) {
			// Commits only once all three uploads have reported success.
			await(() -> ((UploadImageView) photos.findViewById(id)).getUploadImage().isUploadSucceed);
		}
		// Clicks commit repeatedly until the screen finishes, checking after each click.
		await(() -> { tap(photos.findViewById(R.id.tv_commit)); return photos.isFinishing(); });
		handBack(page, photos);
		// The editor lists all three ID photos, and the hint that they are missing is hidden.
		assertEquals(3, ((ViewGroup) page.findViewById(R.id.ll_id_card_layout)).getChildCount());
		assertEquals(View.GONE, page.findViewById(R.id.tv_id_card_point).getVisibility());
	}

	/**
	 * A photo picked again while the first one still uploads keeps its own upload's address, and
	 * the first upload's end does not let the page be sent while the second still runs.
	 */
	@Test
	public void photoPickedAgainMidUploadKeepsItsOwnAddress() throws Exception {
		login("601");
		PersonalEditActivity page = open(PersonalEditActivity.SHOW_TYPE_ID_CARD);
		tap(page.findViewById(R.id.rl_id_card));
		UploadIDPhotoActivity photos = opened(page, UploadIDPhotoActivity.class);
		UploadImageView front = (UploadImageView) photos.findViewById(R.id.uiv_front);
		String first = photo(photos).getPath();
		String second = photo(photos).getPath();
		// Maps each local path to the address its upload reported, or to an empty string on
		// failure. The await loop reads it while the callbacks fill it.
		Map<String, String> urls = new ConcurrentHashMap<>();
		// Records the view's own address each time an upload reports success.
		List<String> held = new ArrayList<>();
		// For each upload end that comes before the second photo's result, records whether the
		// view would let the page be sent.
		List<Boolean> sendableMidUpload = new ArrayList<>();
		front.setUploadStateListener(new UploadImageView.UploadStateListener() {
			@Override
			public void onImageUploaded(String localPath, String netPath) {
				urls.put(localPath, netPath);
				held.add(front.getUploadImage().netUrl);
			}

			@Override
			public void onImageFailed(String localPath) {
				urls.put(localPath, "");
			}

			@Override
			public void onFinished() {
				if (!urls.containsKey(second)) {
					// rejectIfUploading returns true when it refuses, so the negation records
					// whether sending would have been allowed.
					sendableMidUpload.add(!front.rejectIfUploading());
				}
			}
		});
		front.setPathFromUser(first);
		// the first upload reaches the server before the second photo is picked
		for (long end = System.currentTimeMillis() + 15000; server.store().find("uploads", "key", new File(first).getName()) == null; Thread.sleep(20)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
		}
		Thread.sleep(200);
		// The second photo is picked while the first upload's reply may still be on its way.
		front.setPathFromUser(second);
		// Both uploads have reported, and the view no longer refuses sending.
		await(() -> urls.size() == 2 && !front.rejectIfUploading());
		// The view ends up holding the second upload's address.
		assertEquals(urls.get(second), front.getUploadImage().netUrl);
		// The first upload's address was never the one held by the view when an upload ended.
		assertFalse(held.contains(urls.get(first)));
		// No upload that ended before the second photo's result left the page sendable.
		assertFalse(sendableMidUpload.contains(true));
	}
}
