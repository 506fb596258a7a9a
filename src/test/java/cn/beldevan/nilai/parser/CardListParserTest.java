/*
 * Fetches the home card list from the stub server with HttpUtils.get and passes the raw body to
 * CardListParser. The parsed result is a list: element 0 holds the cards, element 1 holds the
 * guides for each card in the same order, and element 3 holds the paging info. A page beyond the
 * last yields null rather than an empty list.
 */
package cn.beldevan.nilai.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import cn.beldevan.nilai.TestServer;
import cn.beldevan.nilai.model.Card;
import cn.beldevan.nilai.model.Guide;
import cn.beldevan.nilai.model.PageInfo;

import com.zenteno.core.download.HttpUtils;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** G1 home: MainActivity's /index/list request, answered by the server and read by its CardListParser. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CardListParserTest {

	@Rule
	public TestServer server = new TestServer();

	private static List<Object> page(int pageNo, int pageSize) throws Exception {
		return new CardListParser().parserJson(HttpUtils.get("http://api.travelguide.example/rest/index/list?pageNo="
				+ pageNo + "&pageSize=" + pageSize + "&version=3"));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void cardsAreWebPagesSubjectsThenCitiesWithTheirLocals() throws Exception {
		List<Object> objects = page(1, 4);
		List<Card> cards = (List<Card>) objects.get(0);
		// Card types identify the kinds named in the test: type 4 comes first and type 3 third,
		// and the fourth card is a city.
		assertEquals(4, cards.get(0).getType());
		assertEquals(3, cards.get(2).getType());
		assertEquals("东京", cards.get(3).getTitle());
		// The guide lists line up with the cards by index, so index 3 holds the locals of the city
		// card at index 3.
		assertEquals("山田优子", ((List<List<Guide>>) objects.get(1)).get(3).get(0).getName());
		assertEquals(1, ((PageInfo) objects.get(3)).getHasNext());
	}

	@Test
	public void pagePastTheEndHasNoCards() throws Exception {
		// Page 5 at ten per page lies past the data the server holds, so the parser returns null.
		assertNull(page(5, 10));
	}
}
