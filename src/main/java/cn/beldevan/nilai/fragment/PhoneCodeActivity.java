/*
 * A country picker screen. It requests the country list over the network and gets back both the
 * countries and the side-bar index entries. It sorts the countries by pinyin into a
 * pull-to-refresh list with a letter side bar, and returns the tapped country to its caller.
 * Network replies reach handle, which fills the side bar and posts a refresh message; the handler
 * builds or updates the adapter on that message. When the adapter reports a tap, the handler
 * stores the picked country on the application object and finishes with result 1000.
 */
package cn.beldevan.nilai.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.activity.BaseActivity;
import cn.beldevan.nilai.adapter.SideBarAdapter;
import cn.beldevan.nilai.model.Country;
import cn.beldevan.nilai.model.PhoneCodeList;
import cn.beldevan.nilai.model.Request;
import cn.beldevan.nilai.utils.CommonUtils;
import cn.beldevan.nilai.utils.Constants;
import cn.beldevan.nilai.utils.LettersComparator;
import cn.beldevan.nilai.utils.LogUtil;
import cn.beldevan.nilai.utils.PinyinComparator;
import cn.beldevan.nilai.utils.PreferencesUtil;
import cn.beldevan.nilai.view.SideBar;
import cn.beldevan.nilai.view.XListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PhoneCodeActivity extends BaseActivity implements XListView.IXListViewListener{

	static final String TAG = "PhoneCodeActivity";

	RelativeLayout rl_phonecode;
	ImageView iv_sub_menu;
	TextView tv_sub_title1, tv_sub_title2, tv_sub_next;

	RelativeLayout rl_phonecode_mylist;
	SideBar sideBar;
	XListView mylist;
	SideBarAdapter sideBarAdapter;
	List<Object> objects;
	List<Country> countries;
	/**
	 * Holds the list last handed to the adapter. Taps are looked up here because getData replaces
	 * countries with a new empty list while a reload is still pending.
	 */
	private List<Country> shownCountries;
	ArrayList<PhoneCodeList> phoneCodeLists;

	private PinyinComparator pinyinComparator;
	private LettersComparator lettersComparator;

	@Override
	protected void loadLayout() {
		myApplication.addActivityUserInfo(this);
		setContentView(R.layout.activity_phonecode);
	}

	@Override
	protected void findViewById() {
		rl_phonecode = (RelativeLayout) findViewById(R.id.rl_phonecode);
		iv_sub_menu = (ImageView) findViewById(R.id.iv_sub_menu);
		tv_sub_title1 = (TextView) findViewById(R.id.tv_sub_title1);
		tv_sub_title2 = (TextView) findViewById(R.id.tv_sub_title2);
		tv_sub_next = (TextView) findViewById(R.id.tv_sub_next);

		rl_phonecode_mylist = (RelativeLayout) findViewById(R.id.rl_phonecode_mylist);
		sideBar = (SideBar) findViewById(R.id.sideBar);
		mylist = (XListView) findViewById(R.id.mylist);
	}

	@Override
	protected void setListener() {

		// Only pull-to-refresh is used; load-more stays off, so onLoadMore does nothing.
		mylist.setPullLoadEnable(false);
		mylist.setXListViewListener(this);

		iv_sub_menu.setOnClickListener(this);
		tv_sub_next.setOnClickListener(this);

		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {

				// Maps the first character of the touched letter to the first row of that section.
				// A result of -1 means no country starts with it, so the list does not scroll.
				int position = sideBarAdapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					mylist.setSelection(position);
				}
			}
		});
	}

	@Override
	protected void getData() {

		objects = new ArrayList<Object>();
		phoneCodeLists = new ArrayList<PhoneCodeList>();
		countries = new ArrayList<Country>();
		// With no network no request is sent, and countries stays the empty list created just
		// above.
		if (CommonUtils.hasNetwork(context)) {
			SparseArray<Request> reqs = new SparseArray<Request>();
			req = new Request();
			req.paramers = "";
			req.host = "http://api.sample-host.example/rest";
			req.path = "/data/countryList";
			reqs.put(0, req);
			// 166: country list request tag
			getDataFromTask(context, Constants.NET_COUNTRYLIST, reqs, countries, true, true, false);
		}
	}

	@Override
	protected void refreshDefault() {

	}

	@Override
	protected void process() {
		tv_sub_title2.setText("选择国家");
		tv_sub_title1.setVisibility(View.GONE);
		tv_sub_next.setText("注册");
		tv_sub_next.setVisibility(View.GONE);

		lettersComparator = new LettersComparator();
		pinyinComparator = new PinyinComparator();

		// Shows the list right away with whatever countries holds, so the adapter exists before
		// any network reply; handle posts the same message again when data arrives.
		phoneCodeHandler.sendEmptyMessage(Constants.MSG_REFRESH_SIDEBARADAPTER);
	}

	// 673: show or refresh the country list; 675: a country was picked (arg1 = position)
	private final Handler phoneCodeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.MSG_REFRESH_SIDEBARADAPTER: {

				// The adapter is created only once; later refreshes hand it the new list and
				// notify it instead of replacing it.
				// Every list handed to the adapter is sorted by pinyin first.
				Collections.sort(countries, pinyinComparator);
				shownCountries = countries;
				if (sideBarAdapter == null) {
					sideBarAdapter = new SideBarAdapter(context, phoneCodeHandler, countries);
					mylist.setAdapter(sideBarAdapter);
					// onLoad runs in both branches so any running pull-to-refresh animation stops
					// once the list is shown.
					onLoad();
				} else {
					sideBarAdapter.setData(countries);
					sideBarAdapter.notifyDataSetChanged();
					onLoad();
				}
			}
				break;
			case Constants.MSG_PHONECODE_2_PHONEREGISTER: {
				// arg1 carries the row position that the adapter reported for the tap.
				int position = msg.arg1;
				LogUtil.i(TAG, "phonecode|" + position);
				myApplication.country = new Country();
				// The position must index the same countries list the adapter shows, or a
				// different country is picked.
				myApplication.country = shownCountries.get(position);
				// The country goes back through myApplication.country, not an Intent; this only
				// sets result code 1000.
				setResult(1000);
				finishAnim();
			}
				break;
			}
		}
	};

	public AlertDialog findpsdDialog = null;
	public View findpsddialog;
	public RelativeLayout rl_findpsddialogd;

	@SuppressLint("NewApi")
	public void findPsdDialog() {
		// Builds a dialog from dialog_findpsd with zero padding around the view. Touching outside
		// it or tapping its root layout closes it.
		findpsdDialog = new AlertDialog.Builder(context).create();
		findpsddialog = inflater.inflate(R.layout.dialog_findpsd, null);
		findpsdDialog.setView(findpsddialog, 0, 0, 0, 0);

		rl_findpsddialogd = (RelativeLayout) findpsddialog.findViewById(R.id.rl_findpsddialogd);
		findpsdDialog.setCanceledOnTouchOutside(true);
		findpsdDialog.show();
		rl_findpsddialogd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				findpsdDialog.dismiss();
			}
		});
	}

	@Override
	public void onClick(View view) {
		// super.onClick runs first for every view; only iv_sub_menu is handled here, and it closes
		// the screen.
		super.onClick(view);
		switch (view.getId()) {
		case R.id.iv_sub_menu: {
			LogUtil.i(TAG, "onTouchl iv_sub_menu");
			finishAnim();
		}
			break;
		}
	}

	@Override
	public void onRefresh() {
		getData();
		// Stops the refresh indicator after 5000 ms even when no reply comes, because onLoad
		// otherwise runs only after data arrives.
		phoneCodeHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 5000);
	}

	@Override
	public void onLoadMore() {

	}

	private void onLoad() {
		mylist.stopRefresh();
		mylist.stopLoadMore();
		// Labels the list header with the time of this load, formatted by
		// PreferencesUtil.getStandardDate.
		String refreshTime = PreferencesUtil.getStandardDate();
		mylist.setRefreshTime(refreshTime);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void handle(int tag, Object object) {
		super.handle(tag, object);
		switch (tag) {
		case Constants.NET_COUNTRYLIST: {
			LogUtil.i(TAG, "handle case Constants.NET_COUNTRYLIST|");
			// A null reply is ignored, and the current list stays on screen.
			if (object != null) {
				LogUtil.i(TAG, "handle case Constants.NET_COUNTRYLIST|object|" + object.toString());
				// The reply is a list with countries at index 0 and side-bar entries at index 1.
				objects = (ArrayList<Object>) object;
				countries = (ArrayList<Country>) objects.get(0);
				phoneCodeLists = (ArrayList<PhoneCodeList>) objects.get(1);
				if (phoneCodeLists != null) {
					// Sorting runs before "#" is added, so "#" is always the last side-bar entry.
					Collections.sort(phoneCodeLists, lettersComparator);
					PhoneCodeList phoneCodeList = new PhoneCodeList();
					phoneCodeList.setIndex("#");
					phoneCodeLists.add(phoneCodeList);
					// invalidate makes the side bar redraw with the new letters.
					sideBar.setLetters(phoneCodeLists);
					sideBar.invalidate();
				}
				phoneCodeHandler.sendEmptyMessage(Constants.MSG_REFRESH_SIDEBARADAPTER);
			}
		}
			break;
		}
	}
}
