/*
 * Reports an error event, then polls the stub server's errorLog for a row carrying the saved
 * user's id, and checks the stored error text and type. The report still carries user 42 after
 * UserSession.clearUser, and the test relies on this.
 */
package cn.beldevan.nilai.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import cn.beldevan.nilai.TestServer;
import cn.beldevan.nilai.user.UserSession;

import com.alibaba.fastjson.JSONObject;
import com.zenteno.account.data.User;
import com.zenteno.account.db.AccountDao;
import com.zenteno.core.AppContainer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** An error event of the signed-in user is stored by the server's error log. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StatReporterTest {

	@Rule
	public TestServer server = new TestServer();

	@Test
	public void errorEventOfSignedInUserReachesTheServer() throws Exception {
		// The reporter works inside an initialised AppContainer, so it is set up with the
		// Robolectric application first.
		AppContainer.init((Application) RuntimeEnvironment.getApplication());
		User user = new User();
		user.userId = "42";
		AccountDao.getInstance().saveUser(user);
		UserSession.getInstance().clearUser();

		new StatReporter().reportEvent(3, "解析联系人消息异常", "content");

		JSONObject log = null;
		// Polls at most 100 times with 100 ms pauses (about 10 s), because the event reaches the
		// server off the test thread.
		for (int i = 0; i < 100 && log == null; i++) {
			Thread.sleep(100);
			log = server.store().find("errorLog", "userId", "42");
		}
		assertNotNull(log);
		assertEquals("解析联系人消息异常", log.getString("error"));
		// The int type 3 is stored as the string "3".
		assertEquals("3", log.getString("type"));
	}
}
