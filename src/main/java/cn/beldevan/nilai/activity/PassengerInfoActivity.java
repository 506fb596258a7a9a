/*
 * Screen for viewing and editing a passenger profile of six text fields. getData requests the
 * current profile by Constants.userId. handle, for NET_PASSENGERINFO, stores the User and posts
 * MSG_REFRESH_PASSENGERINFO, and handleMessage then fills each non-empty field and shows the
 * content layout. The save button builds a form-style parameter string in editAttri and sends it
 * as NET_EDITPASSENGER. process seeds that string with userId and password, and the save handler
 * appends each non-empty field. forOnce blocks a second save until handle sees the reply. That
 * reply reseeds editAttri and then either closes the screen or shows a failure toast.
 */
package cn.beldevan.nilai.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.model.Request;
import cn.beldevan.nilai.model.User;
import cn.beldevan.nilai.utils.CommonUtils;
import cn.beldevan.nilai.utils.Constants;
import cn.beldevan.nilai.utils.LogUtil;
import cn.beldevan.nilai.utils.TextUtils;

import java.util.ArrayList;

public class PassengerInfoActivity extends BaseActivity {
	private static final String TAG = "PassengerInfoActivity";
	@InjectView(R.id.tv_passengerinfo_attri4_content)
	EditText tv_passengerinfo_attri4_content;
	@InjectView(R.id.tv_passengerinfo_attri3_content)
	EditText tv_passengerinfo_attri3_content;
	@InjectView(R.id.tv_passengerinfo_attri2_content)
	EditText tv_passengerinfo_attri2_content;
	@InjectView(R.id.ll_passengerinfo_content)
	LinearLayout ll_passengerinfo_content;
	@InjectView(R.id.tv_passengerinfo_attri5_content)
	EditText tv_passengerinfo_attri5_content;
	@InjectView(R.id.tv_passengerinfo_attri6_content)
	EditText tv_passengerinfo_attri6_content;
	@InjectView(R.id.tv_passengerinfo_attri1_content)
	EditText tv_passengerinfo_attri1_content;
	RelativeLayout rl_sub_menu;
	TextView tv_sub_title1;
	TextView tv_sub_title2;
	TextView tv_sub_next;
	/**
	 * Save gate: cleared when a save is sent, set again only in handle for NET_EDITPASSENGER, so a
	 * reply that never arrives leaves saving disabled.
	 */
	boolean forOnce = true;
	ArrayList<Object> objects;
	User user;
	/**
	 * Accumulates save parameters and must be reseeded after each send, or the next save would
	 * repeat the earlier fields.
	 */
	StringBuffer editAttri;

	@Override
	protected void refreshDefault() {
	}

	@Override
	protected void loadLayout() {
		myApplication.addActivity(this);
		setContentView(R.layout.activity_passengerinfo);
		// Injection runs after setContentView so the seven ids exist in the view tree when the
		// injector looks them up.
		ButterKnife.inject(this);
	}

	@Override
	protected void findViewById() {
		rl_sub_menu = (RelativeLayout) findViewById(R.id.rl_sub_menu);
		tv_sub_title1 = (TextView) findViewById(R.id.tv_sub_title1);
		tv_sub_title2 = (TextView) findViewById(R.id.tv_sub_title2);
		tv_sub_next = (TextView) findViewById(R.id.tv_sub_next);
	}

	@Override
	protected void setListener() {
		rl_sub_menu.setOnClickListener(this);
		tv_sub_next.setOnClickListener(this);
	}

	@Override
	protected void getData() {
		SparseArray<Request> reqs = new SparseArray<Request>();
		req = new Request();
		req.paramers = "";
		req.host = "http://api.travel-guide.example/rest";
		req.path = "/user/getPassenger?userId=" + Constants.userId;
		reqs.put(0, req);
		// The reply is delivered to handle under NET_PASSENGERINFO.
		getDataFromTask(context, Constants.NET_PASSENGERINFO, reqs, null,
				true, true, false);
	}

	@Override
	protected void process() {
		tv_sub_title1.setText("常用旅客信息");
		tv_sub_title2.setVisibility(View.GONE);
		tv_sub_next.setVisibility(View.VISIBLE);
		tv_sub_next.setText("保存");
		user = new User();
		editAttri = new StringBuffer();
		// Every later field is appended with a leading '&', giving for example
		// userId=7&password=p&phone=123.
		editAttri.append("userId=" + Constants.userId).append(
				"&password=" + myApplication.loginUser.getPassword());
	}

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.MSG_REFRESH_PASSENGERINFO:
				// Fields whose value is empty keep whatever the EditText already shows.
				if (!TextUtils.isEmpty(user.getName())) {
					tv_passengerinfo_attri1_content.setText(user.getName() + "");
				}
				if (!TextUtils.isEmpty(user.getWeixin())) {
					tv_passengerinfo_attri2_content.setText(user.getWeixin()
							+ "");
				}
				if (!TextUtils.isEmpty(user.getPhone())) {
					tv_passengerinfo_attri3_content.setText(user.getPhone()
							+ "");
				}
				if (!TextUtils.isEmpty(user.getIdCard())) {
					tv_passengerinfo_attri4_content.setText(user.getIdCard()
							+ "");
				}
				if (!TextUtils.isEmpty(user.getBakName())) {
					tv_passengerinfo_attri5_content.setText(user.getBakName()
							+ "");
				}
				if (!TextUtils.isEmpty(user.getBakPhone())) {
					tv_passengerinfo_attri6_content.setText(user.getBakPhone()
							+ "");
				}
				// The content block is revealed even when no fields were filled, because handle
				// posts this message on both reply paths.
				ll_passengerinfo_content.setVisibility(View.VISIBLE);
				break;
			}
		}
	};

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rl_sub_menu:
			finishAnim();
			break;
		case R.id.tv_sub_next:
			if (CommonUtils.hasNetwork(context)) {
				// A tap while a save is pending does nothing.
				if (forOnce) {
					forOnce = false;
					SparseArray<Request> reqs = new SparseArray<Request>();
					// Only non-empty fields are sent; an emptied field is left out of the request.
					if (!TextUtils.isEmpty(tv_passengerinfo_attri1_content.getText().toString())) {
						editAttri.append("&name="+ tv_passengerinfo_attri1_content.getText().toString());
					}
					if (!TextUtils
							.isEmpty(tv_passengerinfo_attri2_content.getText().toString())) {
						editAttri.append("&weixin="+ tv_passengerinfo_attri2_content.getText().toString());
					}
					if (!TextUtils
							.isEmpty(tv_passengerinfo_attri3_content.getText().toString())) {
						editAttri.append("&phone="+ tv_passengerinfo_attri3_content.getText().toString());
					}
					if (!TextUtils
							.isEmpty(tv_passengerinfo_attri4_content.getText().toString())) {
						editAttri.append("&idCard="+ tv_passengerinfo_attri4_content.getText().toString());
					}
					if (!TextUtils
							.isEmpty(tv_passengerinfo_attri5_content.getText().toString())) {
						editAttri.append("&bakName="+ tv_passengerinfo_attri5_content.getText().toString());
					}
					if (!TextUtils
							.isEmpty(tv_passengerinfo_attri6_content.getText().toString())) {
						editAttri.append("&bakPhone="+ tv_passengerinfo_attri6_content.getText().toString());
					}

					req = new Request();
					req.paramers = editAttri.toString();
					req.host = "https://api.travel-guide.example/rest";
					req.path = "/user/editPassenger";
					reqs.put(0, req);
					// 日志中隐藏密码
					LogUtil.i("PassengerInfoActivity", "tv_sub_next|editAttri|"+editAttri.toString().replaceAll("password=[^&]*", "password=***"));
					getDataFromTask(context, Constants.NET_EDITPASSENGER, reqs,
							null, false, false, false);

				}
			} else {
				CommonUtils.showToast(context, "请检查网络！");
			}

			break;
		}
	}

	@Override
	public void handle(int tag, Object obj) {
		super.handle(tag, obj);
		switch (tag) {
		case Constants.NET_PASSENGERINFO:
			if (obj != null) {
				// A null reply still posts the refresh. user then stays the empty User made in
				// process, so no field is filled but the content block appears.
				user = (User) obj;
				LogUtil.i(TAG, "NET_PASSENGERINFO|user|" + user);
				handler.sendEmptyMessage(Constants.MSG_REFRESH_PASSENGERINFO);
			} else {

				handler.sendEmptyMessage(Constants.MSG_REFRESH_PASSENGERINFO);
			}

			break;
		case Constants.NET_EDITPASSENGER:
			// The gate reopens whether the save succeeded or failed.
			forOnce = true;
			if (obj != null) {
				String status = (String) obj;
				LogUtil.i(TAG, "NET_EDITPASSENGER|status|" + status);
				// Reseeds with the same prefix as process so the next save starts from only userId
				// and password.
				editAttri = new StringBuffer();
				editAttri.append("userId=" + Constants.userId).append(
						"&password=" + myApplication.loginUser.getPassword());
				finishAnim();
			} else {

				// On failure the screen stays open, and the fields keep the user's edits for
				// another attempt.
				editAttri = new StringBuffer();
				editAttri.append("userId=" + Constants.userId).append(
						"&password=" + myApplication.loginUser.getPassword());
				CommonUtils.showToast(context, "上传失败！");
			}

			break;
		}
	}

}
