/*
 * Checks CryptoUtil's encoding against form bodies that are built by joining strings. Encoded text
 * must carry no raw "&" or space, so the body splits into exactly three pairs, and URLDecoder must
 * give the original back. decode passes through text that was never encoded, even when it contains
 * a stray "%", and null stays null.
 */
package cn.beldevan.nilai.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.net.URLDecoder;

import org.junit.Test;

/** Free text is encoded so a raw-joined form body or query keeps it whole; the server's form decoding gives it back. */
public class CryptoUtilTest {

	/**
	 * The sample holds the characters that break a raw-joined body: "&", "=", "+", "%", "/" and
	 * spaces.
	 */
	private static final String TEXT = "含早餐 & 接机=是 +100% 50/50";

	@Test
	public void encodedTextSurvivesARawFormBody() throws Exception {
		String body = "userId=7&reason=" + CryptoUtil.encode(TEXT) + "&orderNo=" + CryptoUtil.encrypt("A 1");
		String[] pairs = body.split("&");
		// A raw "&" from TEXT would split the body into more than three pairs.
		assertEquals(3, pairs.length);
		assertFalse(body.contains(" "));
		assertEquals(TEXT, URLDecoder.decode(pairs[1].split("=")[1], "UTF-8"));
		assertEquals("A 1", URLDecoder.decode(pairs[2].split("=")[1], "UTF-8"));
	}

	@Test
	public void decodeUndoesEncodeAndLeavesPlainTextAndNull() {
		assertEquals(TEXT, CryptoUtil.decode(CryptoUtil.encode(TEXT)));
		// This "%" is not followed by hex digits, so URLDecoder would throw on it; decode returns
		// such text unchanged.
		assertEquals("关于我：100%的热情", CryptoUtil.decode("关于我：100%的热情"));
		assertNull(CryptoUtil.encode(null));
		assertNull(CryptoUtil.decode(null));
		assertEquals("", CryptoUtil.toDisplayText(null));
	}
}
