/*
 * Robolectric tests for the profile pickers. Each test builds a picker from an Intent that carries
 * its inputs, taps list rows or grid cells, and then reads the result code and result Intent from
 * the activity's shadow. The hometown test chains two pickers. The city picker's result must be
 * handed back to the province picker through receiveResult before the province picker's own result
 * exists. The static helpers tap and label supply the clicks and the inputs the tests share.
 */
package cn.beldevan.nilai.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.model.QueryIndustry;
import cn.beldevan.nilai.model.QueryLabel;
import cn.beldevan.nilai.model.User;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The G1 profile pickers: what is chosen goes back to the screen that started them, in the result. */
@RunWith(RobolectricTestRunner.class)
public class G1PickerTest {

	/** Taps the clickable frame of row (or cell) i of a laid-out list or grid. */
	static void tap(ViewGroup list, int i, int frame) {
		// Idling the main looper first lets the list or grid finish laying out, so getChildAt(i)
		// returns a child instead of null.
		shadowOf(Looper.getMainLooper()).idle();
		list.getChildAt(i).findViewById(frame).performClick();
		// Idling again runs whatever the click posted, such as a toast or a result, before the
		// caller asserts on it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void hometownPickedInCityListReachesCaller() {
		// An empty User is enough here, because the test reads the chosen province and city back
		// from the User in the result.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectProvinceActivity.class).putExtra("user", new User());
		SelectProvinceActivity provinces = Robolectric.buildActivity(SelectProvinceActivity.class, intent).setup().get();
		// Row 2 (zero-based) must be the province the final assertion expects.
		shadowOf((ListView) provinces.findViewById(R.id.mylist)).performItemClick(2);
		// The same Intent builds the city picker and later routes its result back to the province
		// picker.
		Intent cityIntent = shadowOf(provinces).getNextStartedActivityForResult().intent;
		SelectCityActivity cities = Robolectric.buildActivity(SelectCityActivity.class, cityIntent).setup().get();
		shadowOf((ListView) cities.findViewById(R.id.mylist)).performItemClick(1);
		// The city picker sets its result as soon as a row is clicked, so the code can be checked
		// before any result is forwarded.
		assertEquals(201, shadowOf(cities).getResultCode());
		// receiveResult delivers the city result to the province picker as onActivityResult would,
		// and only then does the province picker set its own result.
		shadowOf(provinces).receiveResult(cityIntent, 201, shadowOf(cities).getResultIntent());

		// The province picker answers its caller with 210, a code of its own that differs from the
		// 201 it received.
		assertEquals(210, shadowOf(provinces).getResultCode());
		User chosen = (User) shadowOf(provinces).getResultIntent().getSerializableExtra("user");
		// Joining both fields with a space lets one assertion check province and city together.
		assertEquals("广东 深圳", chosen.getNativeProvince() + " " + chosen.getNativeCity());
	}

	/**
	 * Builds a QueryLabel with only its name set, which is all the label grid needs to show a
	 * cell.
	 */
	static QueryLabel label(String name) {
		QueryLabel label = new QueryLabel();
		label.setName(name);
		return label;
	}

	@Test
	public void atMostFiveLabelsAndTheChosenOnesReachCaller() {
		ArrayList<QueryLabel> labels = new ArrayList<>();
		for (String name : "热情,幽默,健谈,细心,靠谱,吃货".split(",")) {
			labels.add(label(name));
		}
		// Five of the six labels arrive already chosen in the comma-separated "label" extra, so
		// the grid starts at its limit.
		Intent intent = new Intent().putExtra("label", "热情,幽默,健谈,细心,靠谱").putExtra("queryLabels", labels);
		SelectLabelActivity page = Robolectric.buildActivity(SelectLabelActivity.class, intent).setup().get();
		ViewGroup grid = (ViewGroup) page.findViewById(R.id.gridView_selectlabel);
		// Cell 5, the unchosen sixth label, is refused at the limit and the picker shows a toast.
		tap(grid, 5, R.id.rl_selectlabelgrid_frame);
		assertEquals("最多选择5个特色标签", ShadowToast.getTextOfLatestToast());
		// Tapping chosen cell 1 unselects it and frees a slot, so the same tap on cell 5 now
		// succeeds.
		tap(grid, 1, R.id.rl_selectlabelgrid_frame);
		tap(grid, 5, R.id.rl_selectlabelgrid_frame);
		// The choice is returned on back press, and the expected string keeps grid order with the
		// unselected label removed.
		page.onBackPressed();

		assertEquals(207, shadowOf(page).getResultCode());
		assertEquals("热情,健谈,细心,靠谱,吃货", shadowOf(page).getResultIntent().getStringExtra("label"));
	}

	@Test
	public void oneIndustryAndTypedJobReachCaller() {
		ArrayList<QueryIndustry> industries = new ArrayList<>();
		for (String name : "教师,翻译,导游".split(",")) {
			QueryIndustry industry = new QueryIndustry();
			industry.setName(name);
			industries.add(industry);
		}
		User user = new User();
		user.setIndustry("教师");
		// The user already has an industry; the picker keeps one industry, so the tapped one must
		// replace it.
		Intent intent = new Intent().putExtra("queryIndustries", industries).putExtra("user", user);
		SelectIndustryActivity page = Robolectric.buildActivity(SelectIndustryActivity.class, intent).setup().get();
		// Child 4 of the laid-out list is the row whose industry the final assertion expects.
		tap((ViewGroup) page.findViewById(R.id.mylist), 4, R.id.rl_selectindustry_frame);
		((EditText) page.findViewById(R.id.et_selectindustry_entry)).setText("中学英语老师");
		// rl_sub_menu submits: the result carries the user with the tapped industry and the typed
		// job.
		page.findViewById(R.id.rl_sub_menu).performClick();

		assertEquals(204, shadowOf(page).getResultCode());
		User chosen = (User) shadowOf(page).getResultIntent().getSerializableExtra("user");
		assertEquals("导游 中学英语老师", chosen.getIndustry() + " " + chosen.getJob());
	}
}
