/*
 * Checks that the favourites screen, opened for a user id set directly in Constants, lists the
 * guide data the test server holds for that user.
 */
package cn.beldevan.nilai.activity;

import static cn.beldevan.nilai.activity.DemandTest.await;
import static cn.beldevan.nilai.activity.IncomeTest.texts;

import android.view.View;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.TestServer;
import cn.beldevan.nilai.utils.Constants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The old favourites screen (FavoriteActivity): the guides the server holds for the user. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteTest {

	@Rule
	public TestServer server = new TestServer();

	@Test
	public void showsServersFavouriteGuides() throws Exception {
		Constants.userId = "601";
		FavoriteActivity page = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
		View list = page.findViewById(R.id.mylist);
		// Polls instead of asserting once, because the list fills only after the server reply
		// arrives. Both texts must be present in the same check.
		await(() -> texts(list).contains("山田优子") && texts(list).contains("东京"));
	}
}
