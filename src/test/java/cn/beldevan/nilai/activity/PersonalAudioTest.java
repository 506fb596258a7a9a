/*
 * A single test opens PersonalAudioActivity with a saved clip's address and length. It then checks
 * the displayed length, and that the shared AudioPlayer2 plays the clip, pauses on one click of
 * the play button, and plays again on the next.
 */
package cn.beldevan.nilai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.TestServer;
import cn.beldevan.nilai.media.AudioPlayer2;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** A local's voice clip (PersonalAudioActivity, as the profile editor opens it): AudioPlayer2 behind PlayVolumeButton. */
@RunWith(RobolectricTestRunner.class)
public class PersonalAudioTest {

	@Rule
	public TestServer server = new TestServer();

	@Test
	public void savedClipPlaysAndTheButtonPausesAndReplaysIt() {
		// ShadowMediaPlayer needs media info for every data source; this provider gives any source
		// a 3000 ms duration with no preparation delay, so the clip prepares without a real file.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		Intent intent = new Intent().putExtra("extra_from_new_personal_edit", true)
				.putExtra("extra_audio", "http://api.audioguide.example/audio/file/9001.wav").putExtra("extra_audio_second", 3);
		// The extras give the clip's address and its length in seconds, 3.
		PersonalAudioActivity page = Robolectric.buildActivity(PersonalAudioActivity.class, intent).setup().get();
		// Runs the tasks posted during setup, including the start of playback.
		shadowOf(Looper.getMainLooper()).idle();
		// The length is shown as whole seconds followed by a double quote: 3 becomes 3".
		assertEquals("3\"", ((TextView) page.findViewById(R.id.tv_personalaudio_time)).getText().toString());
		// The state is read from the singleton instance, the same player the button drives.
		AudioPlayer2 player = AudioPlayer2.getInstance();
		assertTrue(player.isPlaying());
		page.findViewById(R.id.playbtn_personalaudio).performClick();
		// Pausing takes effect at once, with no looper run.
		assertFalse(player.isPlaying());
		page.findViewById(R.id.playbtn_personalaudio).performClick();
		// Unlike the pause, replaying needs the looper to run before the player reports it is
		// playing.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(player.isPlaying());
	}
}
