/*
 * Shows the signed-in user's favorites and lets the user delete one after confirming in a dialog.
 * getData fetches the whole list, handle replaces favorites with it and posts a message that binds
 * or refreshes the adapter. A delete starts from an adapter message with the row index, opens the
 * dialog, sends the delete request and records the chosen item in pendingFav; when the server
 * answers, handle posts a second message that removes that item locally by id. Pull-to-refresh
 * reloads the full list; load-more is off.
 */
package cn.beldevan.nilai.activity;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.adapter.FavoriteListAdapter;
import cn.beldevan.nilai.model.Favorite;
import cn.beldevan.nilai.model.Request;
import cn.beldevan.nilai.model.Response;
import cn.beldevan.nilai.utils.CommonUtils;
import cn.beldevan.nilai.utils.Constants;
import cn.beldevan.nilai.utils.LogUtil;
import cn.beldevan.nilai.utils.PreferencesUtil;
import cn.beldevan.nilai.view.XListView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class FavoriteActivity extends BaseActivity implements XListView.IXListViewListener{

	static String TAG = FavoriteActivity.class.getSimpleName();

	RelativeLayout rl_sub_menu;
	TextView tv_sub_title1, tv_sub_title2, tv_sub_next;

	FavoriteListAdapter favoriteListAdapter;
	List<Favorite> favorites;

	public View favdialog;
	public AlertDialog favDialog = null;
	public TextView tv_cancel_favdialog, tv_confirm_favdialog;
	
	Response response;
	/**
	 * Set when a delete is sent and read when its success message is handled; a later delete
	 * overwrites it.
	 */
	Favorite pendingFav;
	private RelativeLayout rl_nodata;
	public static XListView mylist;

	@Override
	protected void refreshDefault() {
		// Constants.tempPos is shared state; showFavDialog sets it to the row being deleted.
		Constants.tempPos = 0;
	}

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_favorite);
	}

	@Override
	protected void findViewById() {
		rl_sub_menu = (RelativeLayout) findViewById(R.id.rl_sub_menu);
		tv_sub_title1 = (TextView) findViewById(R.id.tv_sub_title1);
		tv_sub_title2 = (TextView) findViewById(R.id.tv_sub_title2);
		tv_sub_next = (TextView) findViewById(R.id.tv_sub_next);
		mylist = (XListView) findViewById(R.id.mylist);
		rl_nodata = (RelativeLayout) findViewById(R.id.rl_nodata);
	}

	@Override
	protected void setListener() {
		rl_sub_menu.setOnClickListener(this);
		// Only pull-to-refresh is used here, since the list arrives in one response.
		mylist.setPullLoadEnable(false);
		mylist.setXListViewListener(this);
	}

	@Override
	protected void getData() {
		if (CommonUtils.hasNetwork(context)) {
			SparseArray<Request> reqs = new SparseArray<Request>();
			req = new Request();
			req.paramers = "";
			req.host = "http://api.travelguide.example/rest";
			// The list depends only on Constants.userId, so a refresh re-reads everything.
			req.path = "/favorite/list?userId=" + Constants.userId;
			reqs.put(0, req);
			// tag 142: favorite list request
			getDataFromTask(context, Constants.NET_FAVORITELIST, reqs,
					favorites, true, true, false);
		}
	}

	@Override
	protected void process() {
		tv_sub_title1.setText("收藏");
		tv_sub_title2.setVisibility(View.GONE);
		tv_sub_next.setVisibility(View.GONE);
		favorites = new ArrayList<Favorite>();
		handler.sendEmptyMessage(Constants.MSG_REFRESH_FAVORITELISTADAPTER);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.rl_sub_menu:
			finishAnim();
			break;
		}
	}

	@Override
	public void onRefresh() {
		// Reloads the whole list; the delayed onLoad ends the refresh after 5000 ms if no response
		// has done it first.
		getData();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				onLoad();
			}
		}, 5000);

	}

	@Override
	public void onLoadMore() {
		
	}

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 626: list data ready
			case Constants.MSG_REFRESH_FAVORITELISTADAPTER:
				if (favoriteListAdapter == null) {
					favoriteListAdapter = new FavoriteListAdapter(context,
							handler, favorites, loader);
					mylist.setAdapter(favoriteListAdapter);
					 onLoad();
				} else {
					favoriteListAdapter.setData(favorites);
					favoriteListAdapter.notifyDataSetChanged();
					 onLoad();
				}
				break;
			// 637: ask before removing a favorite
			case Constants.MSG_FAVORITELIST_SHOW_FAVDIALOG:
				int pos = msg.arg1;
				showFavDialog(pos);
				break;
			// 636: favorite removed on the server, drop it from the list
			case Constants.MSG_FAVORITELIST_CANCEL_FAVORITE:
				if (favoriteListAdapter != null && favorites != null
						&& favorites.size() >= 0) {
					// Removes the favorite whose delete was sent, matched by its id, so a reload in
					// between does not remove a different row.
					removeFavorite(pendingFav);
					favoriteListAdapter.setData(favorites);
					favoriteListAdapter.notifyDataSetChanged();
					if (favorites.size() == 0) {
						rl_nodata.setVisibility(View.VISIBLE);
					}
					onLoad();
				}
				break;
			}
		};
	};

	public void showFavDialog(int pos) {
		Constants.tempPos = pos;
		// pos must be a valid index into favorites at the time the dialog opens.
		final Favorite chosenFav = favorites.get(pos);
		favDialog = new AlertDialog.Builder(this).create();
		favdialog = inflater.inflate(R.layout.dialog_fav, null);
		// A new dialog and view are inflated on each call, replacing the public fields.
		favDialog.setView(favdialog, 0, 0, 0, 0);
		tv_cancel_favdialog = (TextView) favdialog
				.findViewById(R.id.tv_cancel_favdialog);
		tv_confirm_favdialog = (TextView) favdialog
				.findViewById(R.id.tv_confirm_favdialog);
		favDialog.show();
		tv_cancel_favdialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				favDialog.dismiss();
			}
		});
		tv_confirm_favdialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (favorites != null && favorites.size() >= 0) {
					// The favorite was taken when the dialog opened, so a reload while the dialog
					// is open does not change which one is deleted.
					Favorite cancelFav = chosenFav;
					pendingFav = cancelFav;
					if (CommonUtils.hasNetwork(context)) {
						SparseArray<Request> reqs = new SparseArray<Request>();
						req = new Request();
						StringBuffer sb = new StringBuffer();
						// The delete is sent as form parameters userId and favoriteIds, with one
						// id per call.
						req.paramers = sb
								.append("userId=" + Constants.userId)
								.append("&favoriteIds="
										+ cancelFav.getFavoriteId()).toString();
						req.host = "http://api.travelguide.example/rest";
						req.path = "/favorite/delete";
						reqs.put(0, req);
						// tag 143: favorite delete request
						getDataFromTask(context,
								Constants.NET_CANCELFAV, reqs,
								response, false, false, false);
					}
				}
				// Dismissed whether or not a request went out; without a network nothing is sent
				// and the list is unchanged.
				favDialog.dismiss();
			}
		});
	}
	
	private void onLoad() {

		if (mylist == null) {
			return;
		}
		mylist.stopRefresh();
		mylist.stopLoadMore();

		String refreshTime = PreferencesUtil.getStandardDate();
		mylist.setRefreshTime(refreshTime);

	}

	/**
	 * Removes only the first match. Ids are compared as strings, so numbers and text compare alike
	 * and a null id matches only another null.
	 */
	private void removeFavorite(Favorite fav) {
		if (fav == null) {
			return;
		}
		for (int i = 0; i < favorites.size(); i++) {
			if (String.valueOf(favorites.get(i).getFavoriteId()).equals(
					String.valueOf(fav.getFavoriteId()))) {
				favorites.remove(i);
				return;
			}
		}
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		// Clears the static list only if it is still this activity's view.
		if (mylist == findViewById(R.id.mylist)) {
			mylist = null;
		}
		super.onDestroy();
	}
	
	@Override
	public void handle(int tag, Object object) {
		super.handle(tag, object);
		switch (tag) {
		case Constants.NET_FAVORITELIST:
			if (object != null) {
				rl_nodata.setVisibility(View.GONE);
				// Replaces the list outright rather than appending; the adapter gets the new list
				// when the message is handled.
				favorites = (List<Favorite>) object;
				handler.sendEmptyMessage(Constants.MSG_REFRESH_FAVORITELISTADAPTER);
				LogUtil.i(TAG, "object != null|rl_nodata.getVisibility()|"
					 + rl_nodata.getVisibility());
			} else {
				if (!CommonUtils.hasNetwork(context)) {
					CommonUtils.showToast(context, "获取收藏失败！");
				}
				// Shown on any null result, with a toast only when the network is down.
				rl_nodata.setVisibility(View.VISIBLE);
				 LogUtil.i(TAG, "object == null|rl_nodata.getVisibility()|" +
				 rl_nodata.getVisibility());
			}
			break;
		case Constants.NET_CANCELFAV:
			if (object != null) {
				CommonUtils.showToast(context, "取消收藏成功！");
				MobclickAgent.onEvent(context, "CancelFavorite_1");
				
				// The deleted item is still in the list here; it is removed when the posted
				// message is handled, which then re-checks for an empty list.
				if (favorites != null && favorites.size() == 0) {
					rl_nodata.setVisibility(View.VISIBLE);
				}else{
					rl_nodata.setVisibility(View.GONE);
				}
				handler.sendEmptyMessage(Constants.MSG_FAVORITELIST_CANCEL_FAVORITE);
			} else {
				CommonUtils.showToast(context, "取消收藏失败！");
			}
			break;
		}
	}
}
