/*
 * Shows the user's coupons in a list. process() sets the header and posts message 684 with an
 * empty list, which builds the adapter. getData() sends one request tagged 167. handle() receives
 * the reply: a non-null result replaces coupons and posts 684 again so the same adapter is
 * refilled, while a null result shows the no-data panel. The header's "兑换" asks for an
 * invitation code that CouponListPresenter exchanges; its answer is shown and the list loaded again.
 */
package cn.beldevan.nilai.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.adapter.CouponListAdapter;
import cn.beldevan.nilai.data.Coupon;
import cn.beldevan.nilai.model.Request;
import cn.beldevan.nilai.presenter.CouponListPresenter;
import cn.beldevan.nilai.user.UserSession;
import cn.beldevan.nilai.utils.CommonUtils;
import cn.beldevan.nilai.utils.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * 优惠券列表
 */
public class CouponListActivity extends BaseActivity {
	static String TAG = "CouponListActivity";
	
	RelativeLayout rl_sub_menu;
	TextView tv_sub_title1,tv_sub_title2,tv_sub_next;
	
	/**
	 * Static, so every instance shares this field and it points at the list found by the most
	 * recent findViewById() call.
	 */
	public static RecyclerView mylist;
	private RelativeLayout rl_nodata;

	List<Coupon> coupons;
	CouponListAdapter couponListAdapter;
	CouponListPresenter presenter = new CouponListPresenter(this);

	@Override
	protected void refreshDefault() {
		// Resets the shared row index that FavoriteActivity uses to remember which row its dialog
		// is about.
		Constants.tempPos = 0;
	}
	
	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_couponlist);
	}

	@Override
	protected void findViewById() {
		rl_sub_menu = (RelativeLayout) findViewById(R.id.rl_sub_menu);
		tv_sub_title1 = (TextView)findViewById(R.id.tv_sub_title1);
		tv_sub_title2 = (TextView)findViewById(R.id.tv_sub_title2);
		tv_sub_next = (TextView)findViewById(R.id.tv_sub_next);
		
		mylist = (RecyclerView) findViewById(R.id.mylist);
		rl_nodata = (RelativeLayout) findViewById(R.id.rl_nodata);
	}

	@Override
	protected void setListener() {
		rl_sub_menu.setOnClickListener(this);
		tv_sub_next.setOnClickListener(this);
	}

	@Override
	protected void getData() {
		// A user of the new account screens is known to the session, not to Constants.
		if (UserSession.getInstance().getUser() != null) {
			presenter.loadCoupons();
			return;
		}
		// With no network no request goes out and the list keeps whatever it already shows.
		if (CommonUtils.hasNetwork(context)) {
			SparseArray<Request> reqs = new SparseArray<Request>();
			req = new Request();
			req.paramers = "";
			req.host = "http://api.appserver.example/rest";
			req.path = "/coupon/list?userId="+Constants.userId;
			reqs.put(0, req);
			// Tag 167 routes the reply to case 167 of handle().
			getDataFromTask(context, Constants.NET_COUPONLIST, reqs, coupons, true, true, false);
		}
	}

	@Override
	protected void process() {
		tv_sub_title1.setText("优惠券");
		tv_sub_title2.setVisibility(View.GONE);
		tv_sub_next.setText("兑换");
		// Starting with an empty list lets the first 684 message attach an adapter before any
		// server data arrives.
		coupons = new ArrayList<Coupon>();
		handler.sendEmptyMessage(Constants.MSG_REFRESH_COUPONLISTADAPTER);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rl_sub_menu:
			finishAnim();
			break;
		case R.id.tv_sub_next:
			showExchangeDialog();
			break;
		}
	}

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.MSG_REFRESH_COUPONLISTADAPTER:
				// The adapter is built only once; later 684 messages hand it the current list and
				// ask it to redraw.
				if (couponListAdapter == null) {
					couponListAdapter = new CouponListAdapter(context, coupons);
					mylist.setAdapter(couponListAdapter);
				} else {
					couponListAdapter.items = coupons;
					couponListAdapter.notifyDataSetChanged();
				}
				break;

			case 625:
				int position = msg.arg1;
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		if (mylist != null && mylist.getContext() == this) {
			mylist = null;
		}
		super.onDestroy();
	}

	/** The coupons the presenter loaded, shown as the legacy reply is. */
	public void showCoupons(List<Coupon> list) {
		handle(Constants.NET_COUPONLIST, list.isEmpty() ? null : list);
	}

	/** Asks for an invitation code and has the presenter exchange it. */
	private void showExchangeDialog() {
		final EditText codeEdit = new EditText(context);
		codeEdit.setId(R.id.et_coupon_exchange_code);
		new AlertDialog.Builder(context).setTitle("兑换邀请码").setView(codeEdit)
				.setPositiveButton("兑换", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						presenter.loadCouponInfo(codeEdit.getText().toString().trim());
					}
				}).setNegativeButton("取消", null).show();
	}

	/** The server's answer to an exchange; the list is loaded again to show a coupon it gave. */
	public void showExchangeSuccessDialog(String title, String content) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(content).setPositiveButton("确定", null).show();
		presenter.loadCoupons();
	}

	@Override
	public void handle(int tag, Object object) {
		super.handle(tag, object);
		switch (tag) {
		case Constants.NET_COUPONLIST:
			if (object != null) {
				rl_nodata.setVisibility(View.GONE);
				// Only the field reference changes here; the adapter picks up the new list when
				// the 684 message is handled.
				coupons = (List<Coupon>) object;
				handler.sendEmptyMessage(Constants.MSG_REFRESH_COUPONLISTADAPTER);
				Log.i(TAG, "object != null|rl_nodata.getVisibility()|"+rl_nodata.getVisibility());
			} else {
				// The toast appears only when offline; a null reply while online just shows the
				// no-data panel.
				if(!CommonUtils.hasNetwork(context)){
					CommonUtils.showToast(context, "获取优惠券失败！");
				}
				coupons = new ArrayList<Coupon>();
				handler.sendEmptyMessage(Constants.MSG_REFRESH_COUPONLISTADAPTER);
				rl_nodata.setVisibility(View.VISIBLE);
				Log.i(TAG, "object == null|rl_nodata.getVisibility()|"+rl_nodata.getVisibility());
			}
			break;
		}
	}
}
