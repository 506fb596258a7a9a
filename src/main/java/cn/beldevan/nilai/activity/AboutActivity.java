package cn.beldevan.nilai.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.utils.PreferencesUtil;

public class AboutActivity extends BaseActivity {
	static final String TAG = "SettingActivity";
	RelativeLayout rl_sub_menu;
	TextView tv_sub_title1, tv_sub_title2, tv_sub_next;
	@InjectView(R.id.tv_copyright_about)
	TextView tv_copyright_about;
	Button btn_mark_about;
	// 版本显示
	TextView tv_versioncode_about;

	@Override
	protected void refreshDefault() {
	}

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_about);
		inflater = LayoutInflater.from(this);
		// Fills tv_copyright_about through the generated injector; the other views are looked up
		// by hand in findViewById.
		ButterKnife.inject(this);
	}

	@Override
	protected void findViewById() {
		rl_sub_menu = (RelativeLayout) findViewById(R.id.rl_sub_menu);
		tv_sub_title1 = (TextView) findViewById(R.id.tv_sub_title1);
		tv_sub_title2 = (TextView) findViewById(R.id.tv_sub_title2);
		tv_sub_next = (TextView) findViewById(R.id.tv_sub_next);

		tv_versioncode_about = (TextView) findViewById(R.id.tv_versioncode_about);
		btn_mark_about = (Button) findViewById(R.id.btn_mark_about);
	}

	@Override
	protected void setListener() {
		rl_sub_menu.setOnClickListener(this);
		btn_mark_about.setOnClickListener(this);
	}

	@Override
	protected void getData() {
	}

	@Override
	protected void process() {
		tv_sub_next.setVisibility(View.GONE);
		tv_sub_title2.setVisibility(View.GONE);

		tv_sub_title1.setVisibility(View.VISIBLE);
		tv_sub_title1.setText("关于");
		PackageManager pm = getPackageManager();// 得到PackageManager对象
		// Stays empty if the package lookup fails, so the label is shown with no version after it.
		String version = "";
		try {
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			version = pi.versionName;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		tv_versioncode_about.setText("版本号:" + version);

		tv_copyright_about.setText(PreferencesUtil.getStandardDateY()
				+ " travelguide.example All rights reserved");
	}

	@Override
	public void onClick(View v) {
		// The mark button has no case here, so its clicks are handled only by BaseActivity.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rl_sub_menu:
			finishAnim();
			break;
		default:
			break;
		}
	}

	@Override
	public void handle(int operation, Object result) {
		super.handle(operation, result);
		switch (operation) {
		default:
			break;
		}
	}
}
