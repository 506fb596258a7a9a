/*
 * Shows a user's profile page. It requests the profile for the "userId" extra through the base
 * class's task mechanism and hands the parsed parts to PersonalFragment. The fragment and
 * AudioService both report back through one Handler. That handler starts playback of the voice
 * introduction on a click and relays playback state to the fragment.
 */
package cn.beldevan.nilai.activity;

import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.fragment.PersonalFragment;
import cn.beldevan.nilai.model.Audio;
import cn.beldevan.nilai.model.Car;
import cn.beldevan.nilai.model.GuideService;
import cn.beldevan.nilai.model.Image;
import cn.beldevan.nilai.model.Request;
import cn.beldevan.nilai.model.Sns;
import cn.beldevan.nilai.model.User;
import cn.beldevan.nilai.service.AudioService;
import cn.beldevan.nilai.utils.Constants;

import java.util.List;

/**
 * 个人主页：PersonalFragment 显示 "userId" 的资料（/user/profile），语音介绍由 AudioService 播放
 */
public class PersonalActivity extends BaseFragmentActivity {

	static final String TAG = "PersonalActivity";
	PersonalFragment personalFragment;
	String userId;
	User user;

	/**
	 * The handler's second case matches the code 613 that its first case registers with
	 * AudioService, so the service's status messages return to this same handler.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.MSG_PERSONAL_ITEM_AUDIOCLICK:// 播放语音介绍
				// Nothing plays until the profile has loaded and includes an audio address.
				if (user != null && user.getAudio() != null) {
					Audio audio = new Audio();
					audio.setUrl(user.getAudio());
					audio.setAudioId(personalFragment.getAudioId(user.getAudio()));
					AudioService.setHandler(handler, 613);
					// The audio is stored on the application object before startService is called,
					// so it is already in place when the service starts.
					myApplication.audiotoplay = audio;
					startService(new android.content.Intent(context, AudioService.class));
				}
				break;
			case 613:// AudioService 回报播放状态
				if (user != null) {
					// The arg1 and arg2 values of the service's message are passed to the fragment
					// unchanged.
					personalFragment.refreshUImediastate(user, msg.arg1, msg.arg2);
				}
				break;
			}
		}
	};

	@Override
	protected void refreshDefault() {
		userId = getIntent().getStringExtra("userId");
	}

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_personal);
	}

	@Override
	protected void findViewById() {
	}

	@Override
	protected void setListener() {
		findViewById(R.id.iv_personal_close).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_personal_close) {
			finishAnim();
		}
	}

	@Override
	protected void getData() {
		SparseArray<Request> reqs = new SparseArray<Request>();
		// Builds a single request under key 0 that carries the user id as a query parameter. The
		// reply arrives in handle with tag NET_PERSONAL.
		req = new Request();
		req.paramers = "";
		req.host = "http://api.travelguide.example/rest";
		req.path = "/user/profile?userId=" + userId;
		reqs.put(0, req);
		getDataFromTask(context, Constants.NET_PERSONAL, reqs, null, false, true, false);
	}

	@Override
	protected void process() {
		// Both handle and the handler use personalFragment, so the fragment must exist before
		// either of them runs.
		personalFragment = new PersonalFragment(handler);
		getSupportFragmentManager().beginTransaction().add(R.id.fl_personal, personalFragment).commit();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handle(int tag, Object object) {
		super.handle(tag, object);
		// A null result is ignored, and the page stays as it was.
		if (tag == Constants.NET_PERSONAL && object != null) {
			// PersonalParser: user, [car, car images], images, snss, guideServices, ...
			List<Object> objects = (List<Object>) object;
			user = (User) objects.get(0);
			// The code requires the car list at index 1 to be non-empty, with the Car as its first
			// element.
			List<Object> carInfo = (List<Object>) objects.get(1);
			personalFragment.refreshUI(user, (List<Image>) objects.get(2), (List<Sns>) objects.get(3),
					(List<GuideService>) objects.get(4), carInfo, (Car) carInfo.get(0));
		}
	}
}
