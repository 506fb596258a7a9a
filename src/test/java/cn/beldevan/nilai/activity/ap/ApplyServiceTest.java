/*
 * Robolectric tests of publishing a service and filling in each step of its application, plus
 * helpers that other test classes import. A test signs in, seeds a draft in the server's
 * "guideServices" list and opens ApplyServiceActivity with its service_id. It waits for a step's
 * state label, opens the step from the started intent, checks the step's validation toast, then
 * completes it. The assertions read the JSONObject that the store's add returned, so they rely on
 * the server updating that same object in place. Repeated clicks on one view go through
 * clickAgain, which waits out the click guard.
 */
package cn.beldevan.nilai.activity.ap;

import static cn.beldevan.nilai.activity.DemandTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.TestServer;
import cn.beldevan.nilai.activity.ServiceDetailTest;
import cn.beldevan.nilai.views.UploadImageRecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.yancy.gallerypick.activity.GalleryActivity;
import com.zenteno.account.data.User;
import com.zenteno.account.db.AccountDao;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Applying for a service, step by step (SelectServiceTypeActivity, ApplyServiceActivity and its steps). */
@RunWith(RobolectricTestRunner.class)
public class ApplyServiceTest {

	@Rule
	public TestServer server = new TestServer();


	/** Signs the user in, on the app and as the server's last login from this client. */
	/** Fresco is set up in the background at the start; drawee views inflate once it is done. */
	public static void awaitFresco() throws InterruptedException {
		// Polls until a SimpleDraweeView can be built. A NullPointerException counts as Fresco not
		// being ready yet, and the != null check always holds, so success just means no exception.
		await(() -> {
			try {
				return new SimpleDraweeView(RuntimeEnvironment.getApplication()) != null;
			} catch (NullPointerException notYet) {
				return false;
			}
		});
	}

	/**
	 * Waits for Fresco and saves the user locally, then adds a server login record for the same
	 * id, so local and server state agree.
	 */
	void signIn(String userId) throws InterruptedException {
		awaitFresco();
		User user = new User();
		user.userId = userId;
		AccountDao.getInstance().saveUser(user);
		server.store().add("logins", json("userId", userId));
	}

	static JSONObject json(Object... keyValues) {
		// Takes alternating keys and values; for example json("type", 10, "city", "东京") gives
		// {"type":10,"city":"东京"}. A key that is not a String throws ClassCastException, and an
		// odd count throws ArrayIndexOutOfBoundsException.
		return with(new JSONObject(), keyValues);
	}

	/**
	 * Puts the pairs into an existing object and returns that object. This lets it wrap draft(...)
	 * and add fields to the object the server stores.
	 */
	static JSONObject with(JSONObject o, Object... keyValues) {
		for (int i = 0; i < keyValues.length; i += 2) {
			o.put((String) keyValues[i], keyValues[i + 1]);
		}
		return o;
	}

	JSONObject draft(String serviceId, String userId, int type) {
		// Every draft is in spot 1001 (东京) with status 1, the state the application screens edit
		// and submit.
		JSONObject s = json("serviceId", serviceId, "userId", userId, "spotId", "1001", "city", "东京", "type", type, "status", 1);
		return server.store().add("guideServices", s);
	}

	static <T extends Activity> T start(Class<T> screen, Intent intent) {
		// setup() takes the activity through create, start and resume, so views and first loads
		// are in place.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Clicks a view clicked before: its listener lets one click a second through. */
	static void clickAgain(Activity page, int id) throws InterruptedException {
		// Sleeps in real time for 1100 ms, just over the one second the listener waits between
		// accepted clicks.
		Thread.sleep(1100);
		page.findViewById(id).performClick();
	}

	static Intent next() {
		// Reads the application-wide record of started activities; returns null when none is left.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static String text(Activity page, int id) {
		TextView view = (TextView) page.findViewById(id);
		// Returns "" for a missing view, so polls against views that are not inflated yet do not
		// throw.
		return view == null ? "" : view.getText().toString();
	}

	@Test
	public void publishingAServiceStoresIt() throws Exception {
		signIn("601");
		SelectServiceTypeActivity page = start(SelectServiceTypeActivity.class, new Intent());
		page.findViewById(R.id.tv_commit).performClick();
		// Committing with no city chosen gives a toast and creates nothing.
		assertEquals("请选择服务城市！", ShadowToast.getTextOfLatestToast());
		// The city picker can only open once the city list has loaded, so the click is repeated
		// until a dialog appears.
		await(() -> {
			page.findViewById(R.id.layout_city).performClick();
			return ShadowDialog.getLatestDialog() != null;
		});
		ListView cities = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_options);
		// Item 0 of the options list is 东京, which sets tv_city and later the stored spot 1001.
		cities.performItemClick(null, 0, 0);
		assertEquals("东京", text(page, R.id.tv_city));
		((RadioGroup) page.findViewById(R.id.rg_type)).check(R.id.rb_type_airport);
		clickAgain(page, R.id.tv_commit);
		// The airport type needs an airport picked, so commit is refused.
		assertEquals("请选择机场！", ShadowToast.getTextOfLatestToast());
		((RadioGroup) page.findViewById(R.id.rg_type)).check(R.id.rb_type_special);
		clickAgain(page, R.id.tv_commit);
		await(() -> server.store().find("guideServices", "userId", "601") != null);
		JSONObject service = server.store().find("guideServices", "userId", "601");
		assertEquals("1001", service.getString("spotId"));
		// The special type is stored as type 10.
		assertEquals(10, service.getIntValue("type"));
		await(page::isFinishing);
		// After storing, the page finishes and opens the next screen with the new serviceId.
		assertEquals(service.getString("serviceId"), next().getStringExtra("service_id"));
	}

	@Test
	public void stepsAreSavedAndOnlyACompleteApplicationIsSubmitted() throws Exception {
		signIn("601");
		// Price and images are already set, but there is no title, so the explain step shows 未完善.
		JSONObject service = with(draft("9902", "601", 10), "price", "300", "images", "http://api.travelapp.example/img/a.png");
		ApplyServiceActivity page = start(ApplyServiceActivity.class, new Intent().putExtra("service_id", "9902"));
		await(() -> text(page, R.id.tv_explain_state).equals("未完善"));
		page.findViewById(R.id.tv_commit).performClick();
		assertEquals("请先完善所有服务信息！", ShadowToast.getTextOfLatestToast());

		page.findViewById(R.id.layout_explain).performClick();
		ServiceDescriptionActivity step = start(ServiceDescriptionActivity.class, next());
		((EditText) step.findViewById(R.id.et_description)).setText("清晨逛市场");
		step.findViewById(R.id.tv_commit).performClick();
		// A description without a title is refused; the title is then added and the step saved.
		assertEquals("请填写服务标题！", ShadowToast.getTextOfLatestToast());
		((EditText) step.findViewById(R.id.et_title)).setText("筑地早市");
		clickAgain(step, R.id.tv_commit);
		await(step::isFinishing);
		assertEquals("筑地早市", service.getString("title"));

		await(() -> text(page, R.id.tv_explain_state).equals("已完成"));
		// sent for review from elsewhere meanwhile: the server refuses, and the page says so and stays
		service.put("status", 2);
		clickAgain(page, R.id.tv_commit);
		await(() -> "提交失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(page.isFinishing());
		service.put("status", 1);
		clickAgain(page, R.id.tv_commit);
		// With status back to 1, the submit goes through and the server moves the service to
		// status 2.
		await(() -> service.getIntValue("status") == 2);
		await(page::isFinishing);
	}

	@Test
	public void carIsChosenFromTheLocalsCars() throws Exception {
		// On the seeded server, 501 already owns the car 丰田埃尔法. Picking its row stores its id,
		// 8101, as carId.
		signIn("501");
		JSONObject service = draft("9903", "501", 7);
		ApplyServiceActivity page = start(ApplyServiceActivity.class, new Intent().putExtra("service_id", "9903"));
		await(() -> text(page, R.id.tv_car_state).equals("未完善"));
		page.findViewById(R.id.layout_car).performClick();
		CarServiceEditActivity step = start(CarServiceEditActivity.class, next());
		step.findViewById(R.id.tv_commit).performClick();
		// Commit is refused before a car is picked.
		assertEquals("请选择车辆！", ShadowToast.getTextOfLatestToast());
		await(() -> text(step, R.id.tv_name).equals("丰田埃尔法"));
		((RecyclerView) step.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
		clickAgain(step, R.id.tv_commit);
		await(step::isFinishing);
		assertEquals("8101", service.getString("carId"));
	}

	@Test
	public void newCarNeedsItsPhotos() throws Exception {
		signIn("601");
		// A type 9 draft with an airport set; 601 owns no car, so the step shows the add-car image
		// area.
		draft("9904", "601", 9).put("airport", "NRT");
		ApplyServiceActivity page = start(ApplyServiceActivity.class, new Intent().putExtra("service_id", "9904"));
		await(() -> text(page, R.id.tv_car_state).equals("未完善"));
		page.findViewById(R.id.layout_car).performClick();
		CarServiceEditActivity step = start(CarServiceEditActivity.class, next());
		assertNotNull(step.findViewById(R.id.layout_add_car_image));
		step.findViewById(R.id.tv_commit).performClick();
		assertEquals("请上传车辆图片！", ShadowToast.getTextOfLatestToast());
		// The refused commit must not have created a car.
		assertNull(server.store().find("cars", "userId", "601"));
	}

	@Test
	public void routeStopsAreAddedAndStored() throws Exception {
		signIn("601");
		// Route type and hours are preset, so only the stops are missing.
		JSONObject service = with(draft("9905", "601", 11), "routeType", 1, "meetingHour", "09", "backHour", "17");
		ApplyServiceActivity page = start(ApplyServiceActivity.class, new Intent().putExtra("service_id", "9905"));
		await(() -> text(page, R.id.tv_route_state).equals("未完善"));
		page.findViewById(R.id.layout_route).performClick();
		ServiceLinesActivity lines = start(ServiceLinesActivity.class, next());
		lines.findViewById(R.id.tv_commit).performClick();
		assertEquals("请添加行程！", ShadowToast.getTextOfLatestToast());
		await(() -> lines.findViewById(R.id.tv_add_item) != null);
		lines.findViewById(R.id.tv_add_item).performClick();
		Intent request = shadowOf(lines).getNextStartedActivityForResult().intent;
		// The first stop's screen is titled for stop 1.
		assertEquals("添加第1站", request.getStringExtra("extra_title"));
		AddPlayLineActivity stop = start(AddPlayLineActivity.class, request);
		((EditText) stop.findViewById(R.id.et_name)).setText("浅草寺");
		((EditText) stop.findViewById(R.id.et_hour)).setText("2");
		stop.findViewById(R.id.tv_commit).performClick();
		RecyclerView.Adapter<?> rows = ((RecyclerView) lines.findViewById(R.id.recycler_view)).getAdapter();
		// The array is read after the result is delivered, so it must be filled while
		// receiveResult runs. Its first element has to equal the row count after the stop is
		// added.
		int[] notified = ServiceDetailTest.notifiedRows(rows);
		// Hands the stop screen's result intent back to the route screen as RESULT_OK.
		shadowOf(lines).receiveResult(request, Activity.RESULT_OK, shadowOf(stop).getResultIntent());
		assertEquals(rows.getItemCount(), notified[0]);
		clickAgain(lines, R.id.tv_commit);
		await(lines::isFinishing);
		assertEquals("浅草寺", service.getJSONArray("route").getJSONObject(0).getString("name"));
	}

	@Test
	public void priceStepStoresThePriceItsUnitAndWhatItIncludes() throws Exception {
		signIn("601");
		// notInclude and serviceHour are preset, so the step needs only a price and what it
		// includes.
		JSONObject service = with(draft("9906", "601", 10), "notInclude", "餐费", "serviceHour", 4);
		ApplyServiceActivity page = start(ApplyServiceActivity.class, new Intent().putExtra("service_id", "9906"));
		await(() -> text(page, R.id.tv_price_state).equals("未完善"));
		page.findViewById(R.id.layout_price).performClick();
		ServicePriceActivity step = start(ServicePriceActivity.class, next());
		step.findViewById(R.id.btn_submit).performClick();
		assertEquals("请输入服务价格！", ShadowToast.getTextOfLatestToast());
		step.findViewById(R.id.tv_set_price).performClick();
		Intent request = shadowOf(step).getNextStartedActivityForResult().intent;
		SetServicePriceActivity price = start(SetServicePriceActivity.class, request);
		((EditText) price.findViewById(R.id.et_price)).setText("0300");
		((RadioGroup) price.findViewById(R.id.rg_price_unit)).check(R.id.rb_unit_time);
		price.findViewById(R.id.tv_commit).performClick();
		shadowOf(step).receiveResult(request, Activity.RESULT_OK, shadowOf(price).getResultIntent());
		assertEquals("300", text(step, R.id.tv_price));
		step.findViewById(R.id.layout_include).performClick();
		request = shadowOf(step).getNextStartedActivityForResult().intent;
		AddMediaContentActivity include = start(AddMediaContentActivity.class, request);
		((EditText) include.findViewById(R.id.et_content)).setText("门票 ");
		include.findViewById(R.id.tv_commit).performClick();
		shadowOf(step).receiveResult(request, Activity.RESULT_OK, shadowOf(include).getResultIntent());
		clickAgain(step, R.id.btn_submit);
		await(step::isFinishing);
		assertEquals(300, service.getIntValue("price"));
		assertEquals(2, service.getIntValue("priceUnit"));
		assertEquals("门票", service.getString("include"));
		await(() -> text(page, R.id.tv_price_state).equals("已完成"));
	}

	@Test
	public void photoStepUploadsThePickedImageAndStoresIt() throws Exception {
		signIn("601");
		JSONObject service = draft("9907", "601", 10);
		ApplyServiceActivity page = start(ApplyServiceActivity.class, new Intent().putExtra("service_id", "9907"));
		await(() -> text(page, R.id.tv_image_state).equals("未完善"));
		page.findViewById(R.id.layout_image).performClick();
		ServicePhotoActivity step = start(ServicePhotoActivity.class, next());
		step.findViewById(R.id.tv_commit).performClick();
		assertEquals("请上传服务图片！", ShadowToast.getTextOfLatestToast());
		// Writes a 40 by 30 PNG to the cache directory to serve as the picked photo.
		File photo = new File(step.getCacheDir(), "market.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		UploadImageRecyclerView images = (UploadImageRecyclerView) step.findViewById(R.id.rv_upload_image);
		// Waits for the add cell, which appears only after the list has laid out its first child.
		await(() -> images.getChildCount() > 0);
		images.getChildAt(0).findViewById(R.id.iv_add_image).performClick();
		// GalleryActivity starts a picker of its own. That picker's result, carrying the photo's
		// file URI, is delivered back to the gallery.
		GalleryActivity gallery = start(GalleryActivity.class, next());
		shadowOf(gallery).receiveResult(shadowOf(gallery).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(photo)));
		// Commit is pressed only after the upload has finished.
		await(() -> !images.isUploading());
		clickAgain(step, R.id.tv_commit);
		await(step::isFinishing);
		// The service's images field must equal the URL the server recorded for the first upload.
		assertEquals(server.store().list("uploads").getJSONObject(0).getString("url"), service.getString("images"));
	}

	/** Drags a wheel of a picker as far as it goes (up to its last item when up, else its first). */
	static void drag(Dialog picker, int wheelId, boolean up) {
		View wheel = picker.findViewById(wheelId);
		// All three events use time 0. The 100000 pixel move is far beyond any wheel's height, so
		// the wheel ends at its last item when moved up and at its first item when moved down.
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, up ? -100000 : 100000, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	@Test
	public void routeTimesArePickedAndAReturnBeforeTheStartIsRefused() throws Exception {
		signIn("601");
		JSONObject service = draft("9908", "601", 11);
		// A stop is preset, so the route step already shows 已完成 and only the times are tested.
		service.put("route", JSONObject.parseArray("[{\"name\": \"浅草寺\", \"hour\": \"2\", \"description\": \"\"}]"));
		ApplyServiceActivity page = start(ApplyServiceActivity.class, new Intent().putExtra("service_id", "9908"));
		await(() -> text(page, R.id.tv_route_state).equals("已完成"));
		page.findViewById(R.id.layout_route).performClick();
		ServiceLinesActivity lines = start(ServiceLinesActivity.class, next());
		await(() -> lines.findViewById(R.id.layout_play_duration) != null);
		lines.findViewById(R.id.layout_play_duration).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		// The start hour is moved to its last item, which makes the return come before the start,
		// so the pick is refused.
		drag(picker, R.id.wheel_hour, true);
		picker.findViewById(R.id.btn_confirm).performClick();
		assertEquals("请选择正确的时间区间！", ShadowToast.getTextOfLatestToast());
		lines.findViewById(R.id.tv_commit).performClick();
		// The refused pick is not kept, so commit still finds no duration.
		assertEquals("请选择游玩时长！", ShadowToast.getTextOfLatestToast());
		lines.findViewById(R.id.layout_play_duration).performClick();
		// The start hour is moved to its first item, 00; the return stays at 18, giving "00:00 -
		// 18:00".
		drag(picker, R.id.wheel_hour, false);
		picker.findViewById(R.id.btn_confirm).performClick();
		await(() -> text(lines, R.id.tv_play_duration).equals("00:00 - 18:00"));
		clickAgain(lines, R.id.tv_commit);
		await(lines::isFinishing);
		assertEquals("00", service.getString("meetingHour"));
		assertEquals("18", service.getString("backHour"));
	}

	@Test
	public void anAddedCarIsStoredAndListed() throws Exception {
		// 501 already has one car on the server, so after adding one the list shows two.
		signIn("501");
		JSONObject service = draft("9909", "501", 7);
		ApplyServiceActivity page = start(ApplyServiceActivity.class, new Intent().putExtra("service_id", "9909"));
		await(() -> text(page, R.id.tv_car_state).equals("未完善"));
		page.findViewById(R.id.layout_car).performClick();
		CarServiceEditActivity step = start(CarServiceEditActivity.class, next());
		step.findViewById(R.id.btn_add).performClick();
		step.findViewById(R.id.layout_add_car_image).performClick();
		GalleryActivity gallery = start(GalleryActivity.class, next());
		// The first photo creates the ClipData and the others are appended, giving four items. The
		// stored carImages then has four comma-separated URLs.
		ClipData photos = null;
		for (int i = 0; i < 4; i++) {
			File photo = new File(step.getCacheDir(), "car" + i + ".png");
			try (FileOutputStream out = new FileOutputStream(photo)) {
				Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			if (photos == null) {
				photos = ClipData.newRawUri(null, Uri.fromFile(photo));
			} else {
				photos.addItem(new ClipData.Item(Uri.fromFile(photo)));
			}
		}
		Intent picked = new Intent();
		picked.setClipData(photos);
		shadowOf(gallery).receiveResult(shadowOf(gallery).getNextStartedActivity(), Activity.RESULT_OK, picked);
		UploadImageRecyclerView images = (UploadImageRecyclerView) step.findViewById(R.id.rv_upload_image);
		await(() -> !images.isUploading());
		step.findViewById(R.id.layout_car_mode).performClick();
		((EditText) step.findViewById(R.id.et_car_mode)).setText("本田奥德赛");
		step.findViewById(R.id.layout_car_seat_size).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_options)).performItemClick(null, 3, 3);
		step.findViewById(R.id.layout_car_year).performClick();
		Dialog year = ShadowDialog.getLatestDialog();
		// Moving the year wheel up to its last item picks the current year.
		drag(year, R.id.wheel_year, true);
		year.findViewById(R.id.btn_confirm).performClick();
		step.findViewById(R.id.layout_car_driving_licence).performClick();
		// The licence date is confirmed as the dialog opens. It is stored as the current year
		// minus 40, on January 1; a current year Y gives (Y-40)-01-01.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		// The switch sets passengerInsurance to "1".
		step.findViewById(R.id.btn_switch).performClick();
		step.findViewById(R.id.tv_commit).performClick();
		await(step::isFinishing);
		// The new car's id is written back onto the service as carId.
		JSONObject car = server.store().find("cars", "carId", service.getString("carId"));
		assertEquals("本田奥德赛", car.getString("carModel"));
		assertEquals(7, car.getIntValue("seatCount"));
		int thisYear = Calendar.getInstance().get(Calendar.YEAR);
		assertEquals(String.valueOf(thisYear), car.getString("carYear"));
		assertEquals((thisYear - 40) + "-01-01", car.getString("drivingLicenceDate"));
		assertEquals("1", car.getString("passengerInsurance"));
		assertEquals(4, car.getString("carImages").split(",").length);

		await(() -> text(page, R.id.tv_car_state).equals("已完成"));
		// The car row was clicked before, so the click guard must be waited out.
		clickAgain(page, R.id.layout_car);
		CarServiceEditActivity again = start(CarServiceEditActivity.class, next());
		RecyclerView cars = (RecyclerView) again.findViewById(R.id.recycler_view);
		// Row 0 holds the car that was already there; the new car is row 1.
		await(() -> cars.getChildCount() == 2);
		assertEquals("本田奥德赛", ((TextView) cars.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());
	}
}
