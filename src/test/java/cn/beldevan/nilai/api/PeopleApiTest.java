/*
 * Reads a person's profile through NilaiApi and checks guide favourites in the stub server's
 * store. An added favourite must be stored under the adding user and removed again by that user; a
 * delete by another user, or a profile lookup for an unknown person, must not be ok.
 */
package cn.beldevan.nilai.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import cn.beldevan.nilai.TestServer;
import cn.beldevan.nilai.data.TGInfo;

import com.zenteno.core.api.ApiResponse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A local person's page as PersonalPagePresenter reads it, and guide favourites stored by the server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PeopleApiTest {

	@Rule
	public TestServer server = new TestServer();

	@Test
	public void profileComputedFromStoredPersonAndFavouriteStored() {
		NilaiApi api = new NilaiApi();
		TGInfo info = api.getUserProfile("501").toObject(TGInfo.class);
		assertEquals("山田优子", info.user.name);
		// The comment count must equal the size of the full comment list.
		assertEquals(info.comment.all.size(), info.comment.count);
		ApiResponse added = api.addGuideFavorite("501", "601");
		assertTrue(added.isOk());
		// The favoriteId returned by the add is the key for both the store lookup and the delete.
		String id = added.toJsonObject().getString("favoriteId");
		assertEquals("601", server.store().find("favorites", "favoriteId", id).getString("userId"));
		assertTrue(api.deleteFavorite(id, "601").isOk());
		// After the delete, the row is gone from the store.
		assertNull(server.store().find("favorites", "favoriteId", id));
	}

	@Test
	public void unknownPersonAndOthersFavouriteRefused() {
		NilaiApi api = new NilaiApi();
		assertFalse(api.getUserProfile("999").isOk());
		String id = api.addGuideFavorite("501", "601").toJsonObject().getString("favoriteId");
		// The favourite was added by user 601, so deleting it as 602 must not be ok.
		assertFalse(api.deleteFavorite(id, "602").isOk());
	}
}
