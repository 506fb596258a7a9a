/*
 * Runs NilaiApi end to end against the stub server. It covers a parsed city search, a non-ASCII
 * query value, an upload whose bytes come back through a later download, an error log saved in the
 * server's store, and a failure status passed back to the caller. JUnit builds a new test instance
 * per test, so each test gets its own TestServer rule.
 */
package cn.beldevan.nilai.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import cn.beldevan.nilai.TestServer;
import cn.beldevan.nilai.data.SearchCity;

import com.alibaba.fastjson.JSON;
import com.zenteno.core.api.ApiResponse;
import com.zenteno.core.download.HttpUtils;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** G2: NilaiApi over BaseApi and HttpClient2 (https) to the stub server and back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NilaiApiTest {

	@Rule
	public TestServer server = new TestServer();

	@Test
	public void cityListComesBackParsed() {
		ApiResponse res = new NilaiApi().searchCity();
		assertTrue(res.isSuccess());
		// The data object is serialised again and parsed into SearchCity; its first group must
		// have the key hot.
		SearchCity cities = JSON.parseObject(res.toJsonObject().getJSONObject("data").toJSONString(), SearchCity.class);
		assertEquals("hot", cities.spotList.get(0).key);
		assertEquals("东京", cities.spotList.get(0).cityList.get(0).name);
	}

	@Test
	public void rawTextInTheQueryReachesTheServer() {
		// The non-ASCII city name must reach the server intact for it to match two airports.
		ApiResponse res = new NilaiApi().getAirportByCity("东京");
		assertEquals(2, res.toJsonObject().getJSONArray("airportList").size());
	}

	@Test
	public void uploadedFileIsServedByLaterGet() throws Exception {
		byte[] voice = "amr-voice".getBytes("UTF-8");
		ApiResponse res = new NilaiApi().uploadBytes(2, "chat 1", 3, voice);
		assertTrue(res.isSuccess());
		// Only the temp file's path is reused as the download target.
		File target = new File(File.createTempFile("down", ".amr").getPath());
		// The url returned by the upload is fetched with HttpUtils, and the bytes on disk must
		// equal those uploaded.
		assertTrue(HttpUtils.download(res.toJsonObject().getString("url"), target));
		assertArrayEquals(voice, Files.readAllBytes(target.toPath()));
	}

	@Test
	public void errorLogIsStored() {
		new NilaiApi().uploadErrorLog(1, "42", "消息发送失败", "im");
		// Reads the server's store directly to check the error text saved for user 42.
		assertEquals("消息发送失败", server.store().find("errorLog", "userId", "42").getString("error"));
	}

	@Test
	public void errorStatusReachesTheCaller() {
		// For this flight the server answers with status 1, which isSuccess reports as a failure.
		ApiResponse res = new NilaiApi().getFlightInfo("ZZ999", "NRT");
		assertFalse(res.isSuccess());
		assertEquals(1, res.getStatusCode());
	}
}
