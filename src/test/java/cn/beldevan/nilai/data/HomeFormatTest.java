/*
 * Builds the home list from /area/detail replies: home() fetches and parses a HomeBean, and
 * processBean flattens it into typed rows. The tests check the order of the rows, that a comment
 * added to the server's store shows up in a spot's guide list, and that an unknown spot is
 * refused.
 */
package cn.beldevan.nilai.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;


import cn.beldevan.nilai.TestServer;
import cn.beldevan.nilai.api.NilaiApi;

import com.zenteno.core.api.ApiResponse;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** G2 home: the rows of the home list, from the server's /area/detail through NilaiApi and HomeFormat. */
@RunWith(RobolectricTestRunner.class)
public class HomeFormatTest {

	@Rule
	public TestServer server = new TestServer();

	/**
	 * An empty spot id asks for the general home; a spot id asks for that spot's page.
	 */
	private static HomeBean home(String spotId) {
		return new NilaiApi().getAreaDetail(spotId).toObject(HomeBean.class);
	}

	@Test
	public void homeRowsComeFromTheServersCards() {
		// With true passed, the rows open with an ad card and a forward list and end in a footer
		// whose hasPhone is 1.
		List<HomeFormat> rows = HomeFormat.processBean(home(""), true);
		assertEquals(HomeFormat.TYPE_AD_CARD, rows.get(0)._type);
		assertEquals("冬季东京特辑", rows.get(0).adCardList.get(0).title);
		assertEquals(HomeFormat.TYPE_FORWARD_LIST, rows.get(1)._type);
		assertEquals(HomeFormat.TYPE_FOOTER, rows.get(rows.size() - 1)._type);
		assertEquals(1, rows.get(rows.size() - 1).hasPhone);
	}

	@Test
	public void spotHomeListsItsLocalsWithTheirStoredComments() {
		// Storing one comment for guide 502 with grade 3 before the request makes the second guide
		// report a count of 1 and a grade of 3.
		server.store().add("homeComments", StubServer.json("guideId", "502", "grade", 3));
		HomeBean home = home("1001");
		assertEquals("东京", home.data.spot.name);
		assertEquals(2, home.data.commonGuideList.size());
		assertEquals(1, home.data.commonGuideList.get(1).commentCount);
		assertEquals(3, home.data.commonGuideList.get(1).commentGrade);
		// A spot's home carries no hot spot list.
		assertNull(home.data.hotSpotList);
	}

	@Test
	public void unknownSpotIsRefused() {
		ApiResponse res = new NilaiApi().getAreaDetail("9999");
		assertFalse(res.isOk());
	}
}
