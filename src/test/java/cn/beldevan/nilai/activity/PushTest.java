/*
 * Sends push broadcasts to the app under Robolectric and checks what each leads to: a posted
 * notification whose content intent opens a page, a started activity chosen by whether the home
 * screen is running, or a registration id written to the TestServer store. Each test sends an
 * intent limited to the app's own package, then idles the main looper so the receivers have run
 * before anything is asserted.
 */
package cn.beldevan.nilai.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import cn.beldevan.nilai.TestServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Pushes as the manifest's receivers get them: G1 (AVOS, PushReceiver) and G2 (Xiaomi, MIPushReceiver, also its push id). */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/**
	 * JUnit builds a new PushTest instance for each test, so each test gets its own TestServer,
	 * whose store the last test seeds and reads.
	 */
	@Rule
	public TestServer server = new TestServer();

	@Test
	public void avosPushPostsNotificationOpeningItsTarget() {
		Application app = RuntimeEnvironment.getApplication();
		// setPackage limits the broadcast to this app's receivers; the slideToOpenApp block
		// carries the guide action and guideId that should come back as the opened page and its
		// userId extra.
		app.sendBroadcast(new Intent("com.avos.UPDATE_STATUS").setPackage(app.getPackageName()).putExtra("com.avos.avoscloud.Data",
				"{\"aps\":{\"alert\":\"山田优子发布了新服务\"},\"slideToOpenApp\":{\"action\":\"guide\",\"guideId\":\"501\"}}"));
		// Receivers run on the main looper, so idling it delivers the broadcast before the
		// notification is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		// getNotification(0) reads the notification posted under id 0, so the receiver is expected
		// to post under that id.
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
		// getSavedIntent returns the intent wrapped in the content PendingIntent, i.e. what
		// tapping the notification would start.
		Intent target = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(PersonalActivity.class.getName(), target.getComponent().getClassName());
		// The push's guideId reappears as the page's userId extra: 501 in, 501 out.
		assertEquals("501", target.getStringExtra("userId"));
	}

	@Test
	public void secondAvosPushOpensItsOwnTarget() {
		Application app = RuntimeEnvironment.getApplication();
		// Both pushes land on notification id 0, so the check below passes only if the intent read
		// there carries the second push's 502, not the first push's 501.
		for (String guideId : new String[] {"501", "502"}) {
			app.sendBroadcast(new Intent("com.avos.UPDATE_STATUS").setPackage(app.getPackageName()).putExtra("com.avos.avoscloud.Data",
					"{\"aps\":{\"alert\":\"新服务\"},\"slideToOpenApp\":{\"action\":\"guide\",\"guideId\":\"" + guideId + "\"}}"));
			// Idling after each send makes the pushes arrive in order, 501 then 502.
			shadowOf(Looper.getMainLooper()).idle();
		}
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
		assertEquals("502", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("userId"));
	}

	@Test
	public void miPushOpensGuidePageOverRunningHome() {
		// setup() takes NewHomeActivity through create, start and resume, so the home screen is
		// running when the push arrives; destroy at the end tears it down.
		org.robolectric.android.controller.ActivityController<NewHomeActivity> home = Robolectric.buildActivity(NewHomeActivity.class).setup();
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(app.getPackageName())
				.putExtra("content", "{\"type\":\"guide\",\"guideId\":\"501\"}"));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedActivity();
		// With home running, the receiver opens the guide's page directly instead of going through
		// the launcher.
		assertEquals(PCCMainActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("501", started.getStringExtra(PCCMainActivity.USER_ID_KEY));
		home.destroy();
	}

	@Test
	public void miPushGoesThroughTheLauncherWhenTheAppIsNotRunning() {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(app.getPackageName())
				.putExtra("content", "{\"type\":\"guide\",\"guideId\":\"501\"}"));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedActivity();
		// No activity of the app is running here, so the receiver starts LauncherActivity, and the
		// intent it builds must carry enough for the launcher to open the target later.
		assertEquals(LauncherActivity.class.getName(), started.getComponent().getClassName());
		// Seeds the stored version_code with the app's current versionCode before the launcher is
		// created, so the launcher starts from that stored value.
		com.zenteno.core.display.PreferenceUtil.put("version_code", com.zenteno.core.display.SystemInfo.versionCode);
		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, started).setup().get();
		// Advances the main looper's clock by 1.5 s so work the launcher posted with a delay runs,
		// which is when its starts are recorded.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
		Intent target = shadowOf(launcher).getNextStartedActivity(); // the most recent: home, then the push's target
		assertEquals(PCCMainActivity.class.getName(), target.getComponent().getClassName());
		assertEquals("501", target.getStringExtra(PCCMainActivity.USER_ID_KEY));
		// The next pop gives the earlier start, the home screen, so the launcher opened both, home
		// first and then the target.
		assertEquals(NewHomeActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
	}

	/** The push id the Xiaomi receiver gets is kept by the server for the client's user. */
	@Test
	public void miPushIdIsStoredForUser() throws Exception {
		// Seeds a logins record for userId 601 before the push id arrives, so the id can be tied
		// to that user.
		server.store().add("logins", stubserver.StubServer.json("userId", "601"));
		Application app = RuntimeEnvironment.getApplication();
		// A regId extra with no content extra stands for a registration rather than a message.
		app.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(app.getPackageName()).putExtra("regId", "mi-601"));
		// Waits through DemandTest.await for user 601's stored regId to be mi-601; calling equals
		// on the literal means a regId that is still null gives false instead of throwing.
		DemandTest.await(() -> "mi-601".equals(server.store().find("users", "userId", "601").getString("regId")));
	}
}
