/*
 * Robolectric tests that start the app's person screens with intents built here, let the
 * TestServer rule answer their requests, and check what the screens show or which screen they
 * start next. Most tests wait with DemandTest.await until asynchronous loading has finished.
 * personPage wraps that wait for PCCMainActivity, and shows walks the view tree looking for
 * visible text. Several tests change a record in server.store() before building the screen that
 * reads it, so the order is edit first, then build.
 */
package cn.beldevan.nilai.activity;

import static cn.beldevan.nilai.activity.DemandTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.TestServer;
import cn.beldevan.nilai.api.NilaiApi;
import cn.beldevan.nilai.data.TGInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.zenteno.account.db.AccountDao;
import com.zenteno.account.data.User;

import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A local person's comments and details as their page passes them on, and the image viewer. */
@RunWith(RobolectricTestRunner.class)
public class PeopleTest {

	/**
	 * JUnit makes a new PeopleTest instance for each test method, so each test gets its own
	 * TestServer rule object.
	 */
	@Rule
	public TestServer server = new TestServer();


	/** A person's page (PCCMainActivity), once it shows their name from the server. */
	static PCCMainActivity personPage(String userId, String name) throws Exception {
		// The screen is built only after Fresco reports it is initialized, because its image views
		// depend on Fresco.
		await(Fresco::hasBeenInitialized);
		Intent intent = new Intent().putExtra(PCCMainActivity.USER_ID_KEY, userId);
		// setup() runs the activity through create, start and resume, and visible() attaches its
		// window; without visible() no view reports isShown(), and shows() would never match.
		final PCCMainActivity page = Robolectric.buildActivity(PCCMainActivity.class, intent).setup().visible().get();
		// The name comes from the server asynchronously, so callers receive the page only once the
		// loaded profile is on screen.
		await(() -> shows(page.getWindow().getDecorView(), name));
		return page;
	}

	/** Whether a TextView under view shows text. */
	static boolean shows(View view, String text) {
		// The match is a substring match and counts only views that are actually shown; for
		// example, "优子" matches a shown TextView reading "山田优子", but a hidden one does not.
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
			return true;
		}
		// This is a depth-first search that returns at the first match. For a view that is not a
		// ViewGroup, the loop condition fails at once and the method falls through to false.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (shows(((ViewGroup) view).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void moreCommentsShowsServersComments() throws Exception {
		await(Fresco::hasBeenInitialized);
		// Fetches profile 501 directly through NilaiApi on the test thread and turns its comment
		// list into the JSON extra that the comments screen reads.
		TGInfo info = new NilaiApi().getUserProfile("501").toObject(TGInfo.class);
		Intent intent = new Intent().putExtra("__comments_json", JSON.toJSONString(info.comment.all));
		MoreCommentActivity page = Robolectric.buildActivity(MoreCommentActivity.class, intent).setup().visible().get();
		assertTrue(shows(page.getWindow().getDecorView(), "优子非常热情，吃得很开心！"));
	}

	@Test
	public void localPeopleInfoShowsProfileAndNeedsBothParts() {
		TGInfo info = new NilaiApi().getUserProfile("501").toObject(TGInfo.class);
		Intent intent = new Intent().putExtra("__user_infos", JSON.toJSONString(info.user))
				.putExtra("__car_infos", JSON.toJSONString(info.car));
		// The screen needs both the user part and the car part, serialized as JSON.
		LocalPeopleInfoActivity page = Robolectric.buildActivity(LocalPeopleInfoActivity.class, intent).setup().visible().get();
		assertTrue(shows(page.getWindow().getDecorView(), "留学生"));
		// The same intent without its car part makes the freshly built screen finish itself during
		// setup.
		intent.removeExtra("__car_infos");
		assertTrue(Robolectric.buildActivity(LocalPeopleInfoActivity.class, intent).setup().get().isFinishing());
	}

	@Test
	public void imageBrowserOpensByActionAtIndexAndNeedsImages() throws Exception {
		await(Fresco::hasBeenInitialized);
		// Resolves the action only within this app's package, so the check proves the manifest
		// maps this action to ImageBrowseActivity.
		Intent intent = new Intent("cn.beldevan.nilai.activity.ImageBrowseActivity")
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		assertEquals(ImageBrowseActivity.class.getName(), target.activityInfo.name);
		// __index is zero-based. Index 1 in a list of three URLs is therefore the second image.
		intent.setClassName(target.activityInfo.packageName, target.activityInfo.name)
				.putExtra("__array_urls", new String[] {"http://api.travelapp.example/img/a.png",
						"http://api.travelapp.example/img/b.png", "http://api.travelapp.example/img/c.png"})
				.putExtra("__index", 1);
		ImageBrowseActivity page = Robolectric.buildActivity(ImageBrowseActivity.class, intent).setup().get();
		// The counter is one-based over the list size: index 1 with three URLs gives "2/3".
		assertEquals("2/3", ((TextView) page.findViewById(R.id.tv_index)).getText().toString());
		assertFalse(page.isFinishing());
		// With no image list at all, the browser finishes during setup.
		assertTrue(Robolectric.buildActivity(ImageBrowseActivity.class, new Intent()).setup().get().isFinishing());
	}

	@Test
	public void videoPlaysGivenAddress() {
		String url = "http://api.travelapp.example/files/intro.mp4";
		Intent intent = new Intent().putExtra(VideoActivity.EXTRA_VIDEO_URI, url);
		VideoActivity page = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
		// Robolectric's VideoView shadow records the URI it was given, so the check needs no real
		// playback.
		assertEquals(url, shadowOf((VideoView) page.findViewById(R.id.video_view)).getVideoURIString());
	}

	@Test
	public void personPageShowsServersProfile() throws Exception {
		// The test passes when personPage's wait sees the name; the wait itself is the assertion.
		PCCMainActivity page = personPage("501", "山田优子");
	}

	/** The header shows the image that holds the picture: the large one where the person has it, else the head. */
	@Test
	public void personPageHeaderShowsTheImageThatHoldsThePicture() throws Exception {
		// With user 502's record as it is served, only the small header image is shown.
		PCCMainActivity head = personPage("502", "陈立");
		assertTrue(head.findViewById(R.id.iv_header_image_small).isShown());
		assertFalse(head.findViewById(R.id.iv_header_image_big).isShown());
		// Sets a large logo on user 501's stored record before the page is built, so the page
		// loads it and switches to the big header.
		server.store().find("users", "userId", "501").put("appLargeLogo", "http://api.travelapp.example/img/a.png");
		PCCMainActivity large = personPage("501", "山田优子");
		assertTrue(large.findViewById(R.id.iv_header_image_big).isShown());
		assertFalse(large.findViewById(R.id.iv_header_image_small).isShown());
	}

	/** The page of a person without comments (the home card 陈立) shows them, with no comment part. */
	@Test
	public void personPageWithoutCommentsShowsNoCommentPart() throws Exception {
		PCCMainActivity page = personPage("502", "陈立");
		assertFalse(page.findViewById(R.id.layout_comment).isShown());
	}

	@Test
	public void goodCommentsListServersComments() throws Exception {
		await(Fresco::hasBeenInitialized);
		// The list is keyed by the spotId extra; the title extra is given as the caller passes it.
		Intent intent = new Intent().putExtra("spotId", "1001").putExtra("title", "好评当地人");
		final GoodCommentActivity page = Robolectric.buildActivity(GoodCommentActivity.class, intent).setup().visible().get();
		// The comment text appears only after the list has loaded from the server.
		await(() -> shows(page.getWindow().getDecorView(), "优子非常热情，吃得很开心！"));
	}

	/** Three served photo entries, as the server's imageList holds them. */
	private static JSONArray threePhotos() {
		// Each entry carries only a thumbnail key, with images named a, b and c.
		JSONArray photos = new JSONArray();
		for (String name : new String[] {"a", "b", "c"}) {
			JSONObject photo = new JSONObject();
			photo.put("thumbnail", "http://api.travelapp.example/img/" + name + ".png");
			photos.add(photo);
		}
		return photos;
	}

	/** A comment with three photos still opens its guide's page when tapped. */
	@Test
	public void goodCommentWithPhotosOpensGuide() throws Exception {
		await(Fresco::hasBeenInitialized);
		// Attaches the photos to stored comment 9001 before the list loads, so the tapped item is
		// one that holds images.
		server.store().find("homeComments", "commentId", "9001").put("imageList", threePhotos());
		Intent intent = new Intent().putExtra("spotId", "1001").putExtra("title", "好评当地人");
		final GoodCommentActivity page = Robolectric.buildActivity(GoodCommentActivity.class, intent).setup().visible().get();
		DestinationTest.tap(page.getWindow().getDecorView(), "优子非常热情，吃得很开心！");
		Intent guide = shadowOf(page).getNextStartedActivity();
		// A missing intent is mapped to null so that the assertion fails with a message rather
		// than a NullPointerException.
		assertEquals("501", guide == null ? null : guide.getStringExtra("__user_id"));
	}

	/** G1: the guide page shows the server's profile and opens the guide's car. */
	@Test
	public void g1PersonalPageShowsProfileAndOpensCar() throws Exception {
		// This screen reads its id from the "userId" extra, while the started guide intent above
		// uses "__user_id".
		final PersonalActivity page = Robolectric.buildActivity(PersonalActivity.class, new Intent().putExtra("userId", "501"))
				.setup().visible().get();
		await(() -> shows(page.getWindow().getDecorView(), "山田优子"));
		// The car row starts a screen, and the intent it started is fed straight into
		// CarInfoActivity.
		page.findViewById(R.id.rl_personal_attr3).performClick();
		Intent car = shadowOf(page).getNextStartedActivity();
		CarInfoActivity info = Robolectric.buildActivity(CarInfoActivity.class, car).setup().visible().get();
		// Idling the main looper runs the tasks the car screen posted, so its details are on
		// screen before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shows(info.getWindow().getDecorView(), "7座"));
	}

	/** G1: a life photo on the guide page opens the group viewer at that photo, and a tap on it closes the viewer. */
	@Test
	public void g1PersonalPhotoOpensGroupViewer() throws Exception {
		await(Fresco::hasBeenInitialized);
		// Gives user 501 three life photos, so the grid on the page gets three cells.
		server.store().find("users", "userId", "501").put("imageList", threePhotos());
		final PersonalActivity page = Robolectric.buildActivity(PersonalActivity.class, new Intent().putExtra("userId", "501"))
				.setup().visible().get();
		// Waits until the grid has been inflated and holds exactly one cell per photo.
		await(() -> page.findViewById(R.id.gridView_personalimage) != null
				&& ((ViewGroup) page.findViewById(R.id.gridView_personalimage)).getChildCount() == 3);
		((ViewGroup) page.findViewById(R.id.gridView_personalimage)).getChildAt(1)
				.findViewById(R.id.rl_personalimage_grid_frame).performClick();
		// Runs the work the click posted, so the group viewer's start is recorded before it is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent group = shadowOf(page).getNextStartedActivity();
		ShowGroupActivity viewer = Robolectric.buildActivity(ShowGroupActivity.class, group).setup().visible().get();
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.viewpager_group);
		// The viewer pages through all three photos and opens at position 1, the same cell that
		// was tapped.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		View shown = null;
		// ViewPager children are kept in no fixed item order, so the loop picks the child whose
		// tag equals the current item, 1.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if ((int) pager.getChildAt(i).getTag() == 1) {
				shown = pager.getChildAt(i);
			}
		}
		// Clicking the photo on display closes the viewer once the looper has run.
		shown.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void personPageFavouriteIsStoredThenRemoved() throws Exception {
		// Saving user 602 in AccountDao makes it the account the page sends with its favourite
		// request.
		User user = new User();
		user.userId = "602";
		AccountDao.getInstance().saveUser(user);
		PCCMainActivity page = personPage("501", "山田优子");
		page.findViewById(R.id.btn_collect).performClick();
		// The favourite is stored asynchronously, so the test waits for the server record before
		// reading it.
		await(() -> server.store().find("favorites", "userId", "602") != null);
		assertEquals("501", server.store().find("favorites", "userId", "602").getString("guideId"));
		// The success toast comes after the stored record, so it needs its own wait.
		await(() -> page.getString(R.string.collection_of_success).equals(ShadowToast.getTextOfLatestToast()));
		// opened again, the page can't know; favouriting again keeps the one favourite, and the next tap removes it
		ShadowToast.reset();
		PCCMainActivity again = personPage("501", "山田优子");
		again.findViewById(R.id.btn_collect).performClick();
		await(() -> again.getString(R.string.collection_of_success).equals(ShadowToast.getTextOfLatestToast()));
		// After the second favourite, user 602 still has exactly one favourite record.
		assertEquals(1, server.store().list("favorites").stream()
				.filter(f -> "602".equals(((JSONObject) f).getString("userId"))).count());
		// The second tap on the same page removes the favourite, and the test waits until the
		// record is gone.
		again.findViewById(R.id.btn_collect).performClick();
		await(() -> server.store().find("favorites", "userId", "602") == null);
	}

	/** G1: the guide page opened with the id the web bridge passes shows the server's guide. */
	@Test
	public void g1GuideDetailShowsServersGuide() throws Exception {
		// GuideDetailActivity takes its id from the "guideId" extra.
		final GuideDetailActivity page = Robolectric.buildActivity(GuideDetailActivity.class, new Intent().putExtra("guideId", "501"))
				.setup().visible().get();
		await(() -> shows(page.getWindow().getDecorView(), "山田优子"));
	}
}
