/*
 * Starts AudioService under Robolectric and follows what it reports. A main-looper Handler
 * registered with setHandler copies every message into reports, and playing() reads arg1 of the
 * latest one. The service takes its audio from MyApplication.audiotoplay, downloads it from the
 * stub server into the user cache, and plays it through ShadowMediaPlayer, whose provider makes
 * every source a 3-second sound. Each startCommand call is a further request to the service; its
 * second argument is only the start id. The tests cover playing, pausing and switching, a slow
 * earlier download that must not take over current playback, and a missing file.
 */
package cn.beldevan.nilai.service;

import static cn.beldevan.nilai.activity.DemandTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.beldevan.nilai.MyApplication;
import cn.beldevan.nilai.TestServer;
import cn.beldevan.nilai.model.Audio;
import cn.beldevan.nilai.utils.CacheUtils;
import cn.beldevan.nilai.utils.Constants;

import java.io.File;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The audio guide's player: AudioService fetches the audio the server serves and plays it. */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {

	@Rule
	public TestServer server = new TestServer();

	/** What the service reports (arg1 1 = playing). */
	final List<Message> reports = new ArrayList<>();

	@Before
	public void setUp() {
		// the host's media engine knows every file as a 3 s sound
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		// Each message is copied with Message.obtain because the looper recycles the original once
		// handleMessage returns.
		AudioService.setHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				reports.add(Message.obtain(msg));
			}
		}, 613);
		// Constants.audioId is shared static state, so it is reset to keep a previous test's audio
		// from counting as current.
		Constants.audioId = "-1";
	}


	/**
	 * The id becomes the wav file name under the stub server's audio path; "404" is used for a
	 * file the server lacks.
	 */
	static Audio audio(String id) {
		Audio audio = new Audio();
		audio.setAudioId(id);
		audio.setUrl("http://api.audioguide.example/audio/file/" + id + ".wav");
		return audio;
	}

	boolean playing() {
		// Empty reports count as not playing; otherwise only the latest report decides.
		return !reports.isEmpty() && reports.get(reports.size() - 1).arg1 == 1;
	}

	@Test
	public void playsPausesAndMovesToNextAudio() throws Exception {
		MyApplication app = MyApplication.getInstance();
		app.audios.add(audio("9001"));
		app.audios.add(audio("9002"));
		app.audiotoplay = app.audios.get(0);
		ServiceController<AudioService> service = Robolectric.buildService(AudioService.class).create().startCommand(0, 1);
		await(this::playing);
		assertEquals("9001", Constants.audioId);
		File cached = new File(CacheUtils.getUserCache(app), "9001.wav");
		// The complete file is a 44-byte header plus 3 × 8000 = 24044 bytes, so waiting for that
		// exact length means the download finished rather than merely started.
		await(() -> cached.length() == 44 + 3 * 8000);

		// A further command with audiotoplay unchanged pauses the current audio.
		service.startCommand(0, 2);
		await(() -> !playing());

		app.audiotoplay = app.audios.get(1);
		// After audiotoplay changes, the next command switches to the new audio.
		service.startCommand(0, 3);
		await(() -> playing() && "9002".equals(Constants.audioId));
		// Destroying the service stops playback and reports not playing.
		service.destroy();
		await(() -> !playing());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void cachedAudioKeepsPlayingWhenEarlierDownloadEnds() throws Exception {
		MyApplication app = MyApplication.getInstance();
		app.audiotoplay = audio("9002");
		ServiceController<AudioService> service = Robolectric.buildService(AudioService.class).create().startCommand(0, 1);
		File cached = new File(CacheUtils.getUserCache(app), "9002.wav");
		// 9002 is longer: 44 + 4 × 8000 = 32044 bytes when fully cached.
		await(() -> cached.length() == 44 + 4 * 8000);
		// Delivers the reports already posted, so later checks see only new ones.
		shadowOf(Looper.getMainLooper()).idle();
		// a slow network: 9001's server answers only after 9002 plays again from the cache
		Function<URL, URLConnection> net = (Function<URL, URLConnection>) System.getProperties().get("stubserver.urlOpener");
		CountDownLatch asked = new CountDownLatch(1), answer = new CountDownLatch(1);
		// The wrapper blocks only the 9001 request, signalling asked when the request arrives and
		// holding it until answer opens.
		System.getProperties().put("stubserver.urlOpener", (Function<URL, URLConnection>) url -> {
			if (url.getPath().endsWith("/9001.wav")) {
				asked.countDown();
				try {
					answer.await();
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
			}
			return net.apply(url);
		});
		app.audiotoplay = audio("9001");
		service.startCommand(0, 2);
		// Returns once the 9001 download is under way and held.
		asked.await();
		app.audiotoplay = audio("9002");
		// 9002 is already cached, so it can play again while the 9001 download is still blocked.
		service.startCommand(0, 3);
		await(() -> playing() && "9002".equals(Constants.audioId));
		List<Object> opened = new ArrayList<>();
		// From here on every source the player opens is recorded, so playback started by the late
		// 9001 download would show up.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			opened.add(source);
			return new ShadowMediaPlayer.MediaInfo(3000, 0);
		});
		answer.countDown();
		// the serial executor runs this only after the earlier download has returned
		CountDownLatch ended = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(ended::countDown);
		// Once this latch opens, the 9001 download has returned, and anything it posted is waiting
		// for the idle below.
		ended.await();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("playback replaced by the earlier download", opened.isEmpty());
		assertFalse("the earlier download went on", new File(CacheUtils.getUserCache(app), "9001.wav").exists());
	}

	@Test
	public void missingFileReportsNotPlaying() throws Exception {
		// The stub server has no file for id 404.
		MyApplication.getInstance().audiotoplay = audio("404");
		ServiceController<AudioService> service = Robolectric.buildService(AudioService.class).create().startCommand(0, 1);
		await(() -> reports.size() >= 2);
		// The final report of the failed attempt has arg1 0 and arg2 0.
		assertEquals(0, reports.get(reports.size() - 1).arg1);
		assertEquals(0, reports.get(reports.size() - 1).arg2);
		// a tap on the same audio asks the server again, as loading shows
		service.startCommand(0, 2);
		await(() -> reports.size() >= 4);
		// Index 2 is the first report of the retry, and its arg2 of 1 differs from the 0 the
		// failed attempt ended on.
		assertEquals(1, reports.get(2).arg2);
	}
}
