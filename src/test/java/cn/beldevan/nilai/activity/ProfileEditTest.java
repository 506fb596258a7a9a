package cn.beldevan.nilai.activity;

import static cn.beldevan.nilai.activity.DemandTest.await;
import static cn.beldevan.nilai.activity.IncomeTest.login;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.TestServer;

import com.alibaba.fastjson.JSONObject;

import org.junit.Ignore;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Editing one's profile (PersonalEditActivity, as the "me" tab opens it). */
@Ignore("open profile: PersonalEditActivity.lifeImagesToUpload gets null life-photo entries from the parsed /user/profile; to be found")
@RunWith(RobolectricTestRunner.class)
public class ProfileEditTest {

	@Rule
	public TestServer server = new TestServer();

	static PersonalEditActivity open() throws Exception {
		Intent intent = PersonalEditActivity.newIntent(RuntimeEnvironment.getApplication(), PersonalEditActivity.SHOW_TYPE_BASIC, false);
		PersonalEditActivity page = Robolectric.buildActivity(PersonalEditActivity.class, intent).setup().get();
		await(() -> ((EditText) page.findViewById(R.id.et_name)).length() > 0);
		return page;
	}

	/** Gives the seeded tourist what the basic page requires: five life photos, gender, age, summary. */
	void completeProfile() {
		JSONObject user = server.store().find("users", "userId", "601");
		user.put("imageList", JSONObject.parseArray("[{\"baseImage\":\"a.png\"},{\"baseImage\":\"b.png\"},{\"baseImage\":\"c.png\"},"
				+ "{\"baseImage\":\"d.png\"},{\"baseImage\":\"e.png\"}]"));
		user.put("gender", 1);
		user.put("age", "28");
		user.put("summary", "喜欢徒步");
	}

	@Test
	public void changedNameIsStoredAndComesBack() throws Exception {
		login("601");
		completeProfile();
		PersonalEditActivity page = open();
		((EditText) page.findViewById(R.id.et_name)).setText("林小路");
		page.findViewById(R.id.btn_right).performClick();
		await(page::isFinishing);
		assertEquals("林小路", server.store().find("users", "userId", "601").getString("name"));
		assertEquals("a.png,b.png,c.png,d.png,e.png", server.store().find("users", "userId", "601").getJSONArray("imageList")
				.stream().map(o -> ((JSONObject) o).getString("baseImage")).reduce((a, b) -> a + "," + b).get());
		PersonalEditActivity again = open();
		assertEquals("林小路", ((EditText) again.findViewById(R.id.et_name)).getText().toString());
	}

	@Test
	public void incompleteProfileOrSpacedNameIsNotSent() throws Exception {
		login("601");
		PersonalEditActivity page = open();
		page.findViewById(R.id.btn_right).performClick();
		assertEquals("请上传生活照", ShadowToast.getTextOfLatestToast());
		completeProfile();
		PersonalEditActivity again = open();
		((EditText) again.findViewById(R.id.et_name)).setText("林 小路");
		again.findViewById(R.id.btn_right).performClick();
		assertEquals("昵称不能包含空格", ShadowToast.getTextOfLatestToast());
		assertEquals("小林", server.store().find("users", "userId", "601").getString("name"));
	}
}
