/*
 * Robolectric tests of the wish list against TestServer's seeded favourites for user 601. One
 * enters edit mode, checks the row tagged 9101 and deletes it. It expects only that favourite to
 * go, both from the server's "favorites" list and from the pager. The other deletes with nothing
 * checked and expects a toast and no change on the server.
 */
package cn.beldevan.nilai.activity;

import static cn.beldevan.nilai.activity.DemandTest.await;
import static cn.beldevan.nilai.activity.IncomeTest.login;
import static cn.beldevan.nilai.activity.IncomeTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.TestServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The wish list (WishListActivity, from the "me" tab): the server's favourites, and deleting them. */
@RunWith(RobolectricTestRunner.class)
public class WishListTest {

	@Rule
	public TestServer server = new TestServer();

	@Test
	public void showsServersFavouritesAndDeletesTheCheckedOne() throws Exception {
		login("601");
		WishListActivity page = Robolectric.buildActivity(WishListActivity.class).setup().get();
		View pager = page.findViewById(R.id.view_pager);
		// Both a local and a service favourite must be shown before editing starts, which shows
		// the server's list has loaded.
		await(() -> texts(pager).contains("山田优子") && texts(pager).contains("成田机场接机"));
		// The right-hand text button puts the list into edit mode, in which rows can be checked.
		page.findViewById(R.id.btn_right_text).performClick();
		// Rows are tagged with their favoriteId, so the tag picks the exact favourite to check.
		pager.findViewWithTag("9101").performClick();
		page.findViewById(R.id.btn_delete).performClick();
		// Deletion counts only once it is gone on the server and its row has left the pager.
		await(() -> server.store().find("favorites", "favoriteId", "9101") == null && pager.findViewWithTag("9101") == null);
		// The unchecked favourite 9102 must survive.
		assertNotNull(server.store().find("favorites", "favoriteId", "9102"));
	}

	@Test
	public void deleteWithNothingCheckedKeepsFavourites() throws Exception {
		login("601");
		WishListActivity page = Robolectric.buildActivity(WishListActivity.class).setup().get();
		View pager = page.findViewById(R.id.view_pager);
		await(() -> texts(pager).contains("山田优子"));
		page.findViewById(R.id.btn_right_text).performClick();
		// Tapping delete with no row checked gives a toast and sends no request.
		page.findViewById(R.id.btn_delete).performClick();
		assertEquals("请先选择要删除的心愿", ShadowToast.getTextOfLatestToast());
		assertNotNull(server.store().find("favorites", "favoriteId", "9101"));
	}
}
