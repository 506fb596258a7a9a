/*
 * Calls NilaiApi against the TestServer rule's stub server and parses each reply into the data
 * classes the spot pages use. It then checks the values against the server's stored city, its
 * guides and their comments. Spot 1001 is a stored spot and 9999 is not; an empty spot id asks
 * across all guides.
 */
package cn.beldevan.nilai.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.SparseIntArray;

import cn.beldevan.nilai.TestServer;
import cn.beldevan.nilai.data.GoodComment;
import cn.beldevan.nilai.data.SpotDetailBean;
import cn.beldevan.nilai.data.SpotDetailEntity;
import cn.beldevan.nilai.data.SpotGuideList;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A destination's page, its locals and their comments as the spot presenters read them from the server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DestinationApiTest {

	@Rule
	public TestServer server = new TestServer();

	private final NilaiApi api = new NilaiApi();

	@Test
	public void spotPageRowsAndGuidesComeFromStoredCity() {
		// processData turns the detail bean into page rows and is given an empty SparseIntArray;
		// the first row must carry the city's name.
		List<SpotDetailEntity> rows = SpotDetailEntity.processData(api.getSpotDetail("1001").toObject(SpotDetailBean.class),
				new SparseIntArray());
		assertEquals("东京", rows.get(0).name);
		SpotGuideList guides = api.getGuideList("1001", 1, 20).toObject(SpotGuideList.class);
		assertEquals(2, guides.overview.guideNum);
		assertEquals("501", guides.guideList.get(0).guideId);
		// An unknown spot id gives a response that is not ok, not an exception.
		assertFalse(api.getSpotDetail("9999").isOk());
	}

	@Test
	public void guideFilterKeepsLocalsOfServiceTypeAndSortsByComments() {
		// With the trailing filter arguments 1, 7 and 1, exactly one of the spot's guides, 502,
		// comes back.
		SpotGuideList typed = api.getGuideListByFilter("1001", 1, 20, 1, 7, 1).toObject(SpotGuideList.class);
		assertEquals(1, typed.guideList.size());
		assertEquals("502", typed.guideList.get(0).guideId);
		// Sort 2 with an empty spot id lists all guides; the loop checks that commentCount never
		// rises from one entry to the next.
		SpotGuideList all = api.getGuideListBySort("", 1, 20, 2).toObject(SpotGuideList.class);
		for (int i = 1; i < all.guideList.size(); i++) {
			assertTrue(all.guideList.get(i - 1).commentCount >= all.guideList.get(i).commentCount);
		}
		// The overview's guide count must match the number of guides returned.
		assertEquals(all.guideList.size(), all.overview.guideNum);
	}

	@Test
	public void commentsNameTheirLocal() {
		GoodComment comments = api.getCommentList(1, 10).toObject(GoodComment.class);
		assertFalse(comments.commentList.isEmpty());
		// Each comment carries its guide object, whose name comes from the stored person.
		assertEquals("山田优子", comments.commentList.get(0).guide.name);
	}
}
