package cn.beldevan.nilai.activity;

import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.data.User;
import cn.beldevan.nilai.model.Request;
import cn.beldevan.nilai.model.Share;
import cn.beldevan.nilai.utils.CommonUtils;
import cn.beldevan.nilai.user.UserSession;
import cn.beldevan.nilai.utils.Constants;

/**
 * 邀请码: the user's own invitation code and the text to pass on (GET /invitationCode/get, tag 56,
 * ShareInvitationCodeParser), shared through the WeChat share dialog. Started from the "me" pages
 * (with "isMine") or as a tab of the activity group, where it has no back button.
 */
public class ShareInvitationCodeActivity extends BaseActivity {
	static String TAG = "ShareInvitationCodeActivity";

	RelativeLayout rl_sub_menu;
	TextView tv_sub_title1, tv_sub_title2, tv_sub_next;
	TextView tv_invitationcode_code, tv_invitationcode_text;
	Button btn_invitationcode_share;

	@Override
	protected void refreshDefault() {
	}

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_shareinvitationcode);
	}

	@Override
	protected void findViewById() {
		rl_sub_menu = (RelativeLayout) findViewById(R.id.rl_sub_menu);
		tv_sub_title1 = (TextView) findViewById(R.id.tv_sub_title1);
		tv_sub_title2 = (TextView) findViewById(R.id.tv_sub_title2);
		tv_sub_next = (TextView) findViewById(R.id.tv_sub_next);
		tv_invitationcode_code = (TextView) findViewById(R.id.tv_invitationcode_code);
		tv_invitationcode_text = (TextView) findViewById(R.id.tv_invitationcode_text);
		btn_invitationcode_share = (Button) findViewById(R.id.btn_invitationcode_share);
	}

	@Override
	protected void setListener() {
		rl_sub_menu.setOnClickListener(this);
		btn_invitationcode_share.setOnClickListener(this);
	}

	@Override
	protected void getData() {
		if (CommonUtils.hasNetwork(context)) {
			SparseArray<Request> reqs = new SparseArray<Request>();
			req = new Request();
			req.paramers = "";
			req.host = "http://api.travel-guide.example/rest";
			// a user of the new account screens is known to the session, not to Constants
			User user = UserSession.getInstance().getUser();
			req.path = "/invitationCode/get?userId=" + (user != null ? user.userId : Constants.userId);
			reqs.put(0, req);
			getDataFromTask(context, Constants.NET_INVITATIONCODE, reqs, null, true, true, false);
		}
	}

	@Override
	protected void process() {
		tv_sub_title1.setText("邀请码");
		tv_sub_title2.setVisibility(View.GONE);
		tv_sub_next.setVisibility(View.GONE);
		// a tab of the activity group has no screen to go back to
		rl_sub_menu.setVisibility(getParent() == null ? View.VISIBLE : View.INVISIBLE);
		btn_invitationcode_share.setEnabled(false);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rl_sub_menu:
			finishAnim();
			break;
		case R.id.btn_invitationcode_share:
			if (share != null) {
				showSoicalBindDialog(share, context);
			}
			break;
		}
	}

	@Override
	public void handle(int tag, Object object) {
		super.handle(tag, object);
		switch (tag) {
		case Constants.NET_INVITATIONCODE:
			if (object != null) {
				share = (Share) object;
				tv_invitationcode_code.setText(share.getInvitationCode());
				tv_invitationcode_text.setText(share.getShareText());
				btn_invitationcode_share.setEnabled(true);
			} else {
				CommonUtils.showToast(context, "获取邀请码失败！");
			}
			break;
		}
	}
}
