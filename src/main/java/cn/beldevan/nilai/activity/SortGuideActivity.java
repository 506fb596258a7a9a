/*
 * Shows a filter screen for guides at a spot, where the user picks gender, car, age, personal
 * traits, star sign and occupation, and hands the picks back to the caller. getData reads the spot
 * and the option lists from the launching intent, marks the 不限 entries as defaults and builds
 * querySorts: four condition rows with a divider row between each pair. The grid adapters, the
 * list adapter and the selection dialog post their taps to handler. The handler updates selection
 * flags, the row names in querySorts and the string fields, and puts or removes keys in mBundle.
 * The back arrow, the confirm button and the back key each put mBundle into mIntent and set result
 * code 201.
 */
package cn.beldevan.nilai.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.adapter.SelectMultiAdapter;
import cn.beldevan.nilai.adapter.SortGenderAdapter;
import cn.beldevan.nilai.adapter.SortGuideListAdapter;
import cn.beldevan.nilai.adapter.SortHascarAdapter;
import cn.beldevan.nilai.model.QueryAge;
import cn.beldevan.nilai.model.QueryCondition;
import cn.beldevan.nilai.model.QueryConstellation;
import cn.beldevan.nilai.model.QueryGender;
import cn.beldevan.nilai.model.QueryHasCar;
import cn.beldevan.nilai.model.QueryIndustry;
import cn.beldevan.nilai.model.QueryLabel;
import cn.beldevan.nilai.model.QueryLanguage;
import cn.beldevan.nilai.model.QuerySpot;
import cn.beldevan.nilai.model.Spot;
import cn.beldevan.nilai.utils.CommonUtils;
import cn.beldevan.nilai.utils.Constants;
import cn.beldevan.nilai.utils.LogUtil;
import cn.beldevan.nilai.utils.TextUtils;
import cn.beldevan.nilai.view.ScrollGridView;
import cn.beldevan.nilai.view.ScrollListView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class SortGuideActivity extends BaseActivity {

	static String TAG = "SortGuideActivity";

	private ImageLoadingListener animateFirstListener;
	private DisplayImageOptions options;

	/**
	 * Sets the shared loader and the display options. Images show a stub until loaded, are cached
	 * in memory and on disc, and decode as RGB_565 with integer subsampling.
	 */
	@Override
	protected void refreshDefault() {
		loader = ImageLoader.getInstance();
		animateFirstListener = new AnimateFirstDisplayListener();
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.bg_loading2).cacheInMemory().cacheOnDisc()
				.resetViewBeforeLoading().imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * inject must run after setContentView, because the injector looks up views in the content
	 * that was just set.
	 */
	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_sortguide);
		ButterKnife.inject(this);
	}

	@InjectView(R.id.mylist)
	ScrollListView mylist;

	/**
	 * Views from the shared header bar, looked up by hand in findViewById rather than injected.
	 */
	RelativeLayout rl_sub_menu;
	TextView tv_sub_title1;
	TextView tv_sub_title2;
	TextView tv_sub_next;
	private RelativeLayout rl_nodata;
	String title;

	List<QuerySpot> querySpots = null;
	List<QueryGender> queryGenders = null;
	List<QueryHasCar> queryHasCars = null;
	List<QueryAge> queryAges = null;
	List<QueryLabel> queryLabels = null;
	List<QueryConstellation> queryConstellations = null;
	List<QueryIndustry> queryIndustries = null;
	List<QueryLanguage> queryLanguages = null;
	/**
	 * Index of the last tapped entry, reused by every selection case in handler.
	 */
	int pos = 0;

	// 查询用的数据**************************************************************
	String spotId = "";// 地址id
	/**
	 * gender and hasCar hold the key of the chosen entry, while age, constellation and industry
	 * hold its name. label holds up to five comma-joined trait names, 不限, or "".
	 */
	String gender = "";// 性别
	String hasCar = "";
	String age = "";
	String label = "";
	String constellation = "";
	String industry = "";
	/**
	 * Count of chosen traits, shown as n/5 in labelTitle. The trait dialog and each trait tap
	 * recompute it from label.
	 */
	int curSelection = 0;
	String labelTitle = "";

	// 查询用的数据**************************************************************

	@Override
	protected void findViewById() {
		rl_sub_menu = (RelativeLayout) findViewById(R.id.rl_sub_menu);
		tv_sub_title1 = (TextView) findViewById(R.id.tv_sub_title1);
		tv_sub_title2 = (TextView) findViewById(R.id.tv_sub_title2);
		tv_sub_next = (TextView) findViewById(R.id.tv_sub_next);
		rl_nodata = (RelativeLayout) findViewById(R.id.rl_nodata);
	}

	@Override
	protected void setListener() {
		// Both views are handled by this activity's onClick override.
		rl_sub_menu.setOnClickListener(this);
		tv_sub_next.setOnClickListener(this);
	}

	/**
	 * The intent must carry spot and every list used below, because spot.getSpotId() and each
	 * size() call dereference them without a null check. A fresh mIntent and mBundle are made on
	 * every call, so calling this again drops any keys put so far.
	 */
	@Override
	protected void getData() {
		this.mIntent = new Intent();
		this.mBundle = new Bundle();
		spot = new Spot();

		intent = getIntent();
		spot = (Spot) intent.getSerializableExtra("spot");
		// Seeds the result bundle with the starting spot id, so the caller gets one back even if
		// no other spot is picked.
		mBundle.putString("spotId", spot.getSpotId());

		querySpots = (ArrayList<QuerySpot>) intent.getSerializableExtra("querySpots");
		queryGenders = (ArrayList<QueryGender>) intent.getSerializableExtra("queryGenders");
		queryHasCars = (ArrayList<QueryHasCar>) intent.getSerializableExtra("queryHasCars");
		LogUtil.i(TAG, "getData|spot|" + spot);
		LogUtil.i(TAG, "getData|queryGenders|" + queryGenders);
		LogUtil.i(TAG, "getData|queryHasCars|" + queryHasCars);

		queryAges = (ArrayList<QueryAge>) intent.getSerializableExtra("queryAges");
		queryLabels = (ArrayList<QueryLabel>) intent.getSerializableExtra("queryLabels");
		queryConstellations = (ArrayList<QueryConstellation>) intent.getSerializableExtra("queryConstellations");
		queryIndustries = (ArrayList<QueryIndustry>) intent.getSerializableExtra("queryIndustries");
		queryLanguages = (ArrayList<QueryLanguage>) intent.getSerializableExtra("queryLanguages");
		LogUtil.i(TAG, "getData|queryAges|" + queryAges);
		LogUtil.i(TAG, "getData|queryLanguages|" + queryLanguages);
		// 初始化数据
		for (int i = 0; i < queryGenders.size(); i++) {
			// For gender and car, every entry is set, which leaves only the 不限 entries selected.
			if (queryGenders.get(i).getName().equals("不限")) {
				queryGenders.get(i).setSelected(true);
			} else {
				queryGenders.get(i).setSelected(false);
			}
		}
		for (int i = 0; i < queryHasCars.size(); i++) {
			if (queryHasCars.get(i).getName().equals("不限")) {
				queryHasCars.get(i).setSelected(true);
			} else {
				queryHasCars.get(i).setSelected(false);
			}
		}
		// These loops stop at the first 不限 match and leave the other entries' flags as they
		// arrived.
		for (int i = 0; i < queryAges.size(); i++) {
			if (queryAges.get(i).getName().equals("不限")) {
				queryAges.get(i).setSelected(true);
				break;
			}
		}
		for (int i = 0; i < queryLabels.size(); i++) {
			if (queryLabels.get(i).getName().equals("不限")) {
				queryLabels.get(i).setSelected(true);
				break;
			}
		}
		labelTitle = "选择个人特色（" + curSelection + "/5）";
		for (int i = 0; i < queryConstellations.size(); i++) {
			if (queryConstellations.get(i).getName().equals("不限")) {
				queryConstellations.get(i).setSelected(true);
				break;
			}
		}
		for (int i = 0; i < queryIndustries.size(); i++) {
			if (queryIndustries.get(i).getName().equals("不限")) {
				queryIndustries.get(i).setSelected(true);
				break;
			}
		}

		// The rows are age at 0, traits at 2, star sign at 4 and occupation at 6, with dividers at
		// the odd indices. The handler checks for size 7 and uses these fixed indices, so this
		// order must not change.
		querySorts = new ArrayList<QueryCondition>();
		QueryCondition queryDivider = new QueryCondition();
		// This one divider object is added three times, since it holds no per-row data.
		queryDivider.setDivider(true);// 是分割线

		QueryCondition queryAge = new QueryCondition();
		queryAge.setDivider(false);
		queryAge.setKey("年龄");
		// Each row's name starts as 不限, and the handler replaces it with the chosen name or names.
		queryAge.setName("不限");

		QueryCondition queryLabel = new QueryCondition();
		queryLabel.setDivider(false);
		queryLabel.setKey("个人特色");
		queryLabel.setName("不限");

		QueryCondition queryConstellation = new QueryCondition();
		queryConstellation.setDivider(false);
		queryConstellation.setKey("星座");
		queryConstellation.setName("不限");

		QueryCondition queryIndustry = new QueryCondition();
		queryIndustry.setDivider(false);
		queryIndustry.setKey("职业");
		queryIndustry.setName("不限");
		querySorts.add(queryAge);
		querySorts.add(queryDivider);
		querySorts.add(queryLabel);
		querySorts.add(queryDivider);
		querySorts.add(queryConstellation);
		querySorts.add(queryDivider);
		querySorts.add(queryIndustry);
	}

	@Override
	protected void process() {
		// Fills the header, then posts a refresh instead of building the adapters directly. The
		// refresh runs from the handler's queue after this method returns, and it needs spot and
		// the lists set by getData.
		tv_sub_title1.setText("筛选当地人");
		tv_sub_title2.setVisibility(View.GONE);
		tv_sub_next.setText("重置");
		tv_sub_next.setVisibility(View.VISIBLE);
		handler.sendEmptyMessage(Constants.MSG_REFRESH_SORTGUIDEADAPTER);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// The back arrow returns code 201 with whatever keys mBundle holds.
		case R.id.rl_sub_menu:// 返回
			mIntent.putExtras(mBundle);
			setResult(201, mIntent);
			finishAnim();
			break;
		case R.id.tv_sub_next:// 重置
			// Raising the four flags makes the next tap on each row rebuild its dialog copy from
			// the freshly read lists. Clearing label restarts the trait count at zero. getData
			// then re-reads the lists, rebuilds querySorts with every row at 不限, and starts a new
			// bundle holding only spotId.
			forOnce0 = forOnce2 = forOnce4 = forOnce6 = true;
			label = "";
			getData();
			LogUtil.i(TAG, "tv_sub_next|spot|" + spot);
			LogUtil.i(TAG, "tv_sub_next|queryGenders|" + queryGenders);
			// The refresh hands the new lists to the existing adapters instead of creating new
			// ones.
			handler.sendEmptyMessage(Constants.MSG_REFRESH_SORTGUIDEADAPTER);
			break;
		}
	}

	/**
	 * Tapping the spot-name row only logs querySpots.
	 */
	@OnClick(R.id.rl_sortguide_spotname)
	void rl_sortguide_spotname() {
		LogUtil.i(TAG, "tv_sortguide_spotname|querySpots|" + querySpots);
	}

	@InjectView(R.id.tv_sortguide_spotname)
	TextView tv_sortguide_spotname;
	/**
	 * The currently chosen spot. Every refresh writes its name into tv_sortguide_spotname, so it
	 * must not be null then.
	 */
	Spot spot;
	QuerySpot querySpot;
	SortGuideListAdapter sortGuideListAdapter;
	SortGenderAdapter sortGenderAdapter;

	@InjectView(R.id.gridView_sortguide_gender)
	ScrollGridView gridView_sortguide_gender;

	@InjectView(R.id.gridView_sortguide_hascar)
	ScrollGridView gridView_sortguide_hascar;
	SortHascarAdapter sortHascarAdapter;

	@InjectView(R.id.btn_sortguide)
	RelativeLayout btn_sortguide;

	@InjectView(R.id.rl_sortguide_spotname)
	RelativeLayout rl_sortguide_spotname;

	/**
	 * Only resultCode 200 is acted on, whatever the requestCode. The extras must hold spotId and a
	 * QuerySpot, because b and querySpot are used without null checks. The new spot takes
	 * querySpot's key and name.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.i(TAG, "onActivityResult requestCode" + requestCode);
		switch (resultCode) {
		case 200:
			if (data != null) {
				Bundle b = data.getExtras();
				spotId = b.getString("spotId");
				querySpot = (QuerySpot) b.getSerializable("querySpot");
				LogUtil.i(TAG, "onActivityResult spotId" + spotId);
				spot = new Spot();
				spot.setSpotId(querySpot.getKey());
				spot.setName(querySpot.getName());
				// The bundle is updated too, so the new spot id is what the caller receives.
				mBundle.putString("spotId", spotId);
				tv_sortguide_spotname.setText(spot.getName());
			}
			break;
		}
	}

	/**
	 * The confirm button behaves like the back arrow, returning mBundle with code 201.
	 */
	@OnClick(R.id.btn_sortguide)
	void btn_sortguide() {
		LogUtil.i(TAG, "tv_sortguide_spotname|querySpots|" + querySpots);
		mIntent.putExtras(mBundle);
		setResult(201, mIntent);
		finishAnim();
	}

	@Override
	public void onBackPressed() {
		// setResult has to come before the activity finishes for the caller to receive the result.
		mIntent.putExtras(mBundle);
		setResult(201, mIntent);
		finishAnim();
		super.onBackPressed();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Scratch field that the selection cases assign while looping. Each case assigns it before
	 * use.
	 */
	QueryCondition queryCondition;
	List<QueryCondition> querySorts;

	/**
	 * Dialog-side copies of the age, trait, star sign and occupation lists, named after their row
	 * index in querySorts. Each is built once per reset, guarded by its forOnce flag, so selections made in
	 * the dialog survive when it is reopened.
	 */
	ArrayList<QueryCondition> queryConditions0;
	ArrayList<QueryCondition> queryConditions2;
	ArrayList<QueryCondition> queryConditions4;
	ArrayList<QueryCondition> queryConditions6;
	boolean forOnce0 = true;
	boolean forOnce2 = true;
	boolean forOnce4 = true;
	boolean forOnce6 = true;

	/**
	 * Adapters and the dialog are given this handler and post their taps to it, with the tapped
	 * index in arg1. Created with no looper, it is bound to the thread that constructs the
	 * activity.
	 */
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			/**
			 * 处理消息
			 */
			switch (msg.what) {
			case Constants.MSG_REFRESH_SORTGUIDEADAPTER:// 刷新筛选列表
				LogUtil.i(TAG, "|MSG_REFRESH_SORTGUIDEADAPTER|spot|" + spot);
				tv_sortguide_spotname.setText(spot.getName());
				// Each adapter is created on the first refresh and reused afterwards, so the grids
				// and the list keep the same adapter across resets.
				if (sortGenderAdapter == null) {
					sortGenderAdapter = new SortGenderAdapter(context, handler, queryGenders, loader);
					gridView_sortguide_gender.setAdapter(sortGenderAdapter);
				} else {
					sortGenderAdapter.setData(queryGenders);
					sortGenderAdapter.notifyDataSetChanged();
				}
				if (sortHascarAdapter == null) {
					sortHascarAdapter = new SortHascarAdapter(context, handler, queryHasCars, loader);
					gridView_sortguide_hascar.setAdapter(sortHascarAdapter);
				} else {
					sortHascarAdapter.setData(queryHasCars);
					sortHascarAdapter.notifyDataSetChanged();
				}
				if (sortGuideListAdapter == null) {
					sortGuideListAdapter = new SortGuideListAdapter(context, handler, querySorts, loader);
					mylist.setAdapter(sortGuideListAdapter);
				} else {
					sortGuideListAdapter.setData(querySorts);
					sortGuideListAdapter.notifyDataSetChanged();
				}
				break;
			case Constants.MSG_SORTGUIDELIST_ITEM_CLICK:// 点击了筛选条目
				// arg1 is the row index in querySorts. Divider rows at odd indices match none of
				// the branches below.
				int pos2 = msg.arg1;
				// Guards the fixed indices 0, 2, 4 and 6 used below.
				if (querySorts == null || querySorts.size() != 7) {
					return;
				}
				if (pos2 == 0) {// 点击了年龄
					// The copy is built only while its flag is set. A later tap reopens the dialog
					// over the same objects, with their selection flags.
					if (forOnce0) {
						forOnce0 = false;
						queryConditions0 = new ArrayList<QueryCondition>();
						for (QueryAge queryAge : queryAges) {
							QueryCondition queryCondition = new QueryCondition();
							queryCondition.setKey(queryAge.getKey());
							queryCondition.setName(queryAge.getName());
							queryCondition.setIcon(queryAge.getIcon());
							queryCondition.setSelected(queryAge.isSelected());
							queryConditions0.add(queryCondition);
						}
					}
					// The dialog is opened with a limit of 1, a count of 0 and the icon flag off.
					// Its taps come back as MSG_SELECTAGE_ITEM_CLICK.
					showSelectAttiDialog("选择年龄", queryConditions0, 1, 0, false, Constants.MSG_SELECTAGE_ITEM_CLICK);
				}
				if (pos2 == 2) {// 点击了 个人特色
					if (forOnce2) {
						forOnce2 = false;
						queryConditions2 = new ArrayList<QueryCondition>();
						for (QueryLabel queryLabel : queryLabels) {
							QueryCondition queryCondition = new QueryCondition();
							queryCondition.setKey(queryLabel.getKey());
							queryCondition.setName(queryLabel.getName());
							// Trait copies take no icon.
							queryCondition.setSelected(queryLabel.isSelected());
							queryConditions2.add(queryCondition);
						}
					}
					String[] templabels2 = label.split(",");
					// Counts the names already in label. For example, "a,b" splits into 2 parts,
					// so the title reads (2/5). Empty or 不限 counts as 0, because "".split(",")
					// would still give one element.
					curSelection = (TextUtils.isEmpty(label) || label.equals("不限")) ? 0 : templabels2.length;
					labelTitle = "选择个人特色（" + curSelection + "/5）";
					showSelectAttiDialog(labelTitle, queryConditions2, 5, curSelection, false, Constants.MSG_SELECTLABEL_ITEM_CLICK);
				}
				if (pos2 == 4) {// 点击了 星座
					if (forOnce4) {
						forOnce4 = false;
						queryConditions4 = new ArrayList<QueryCondition>();
						for (QueryConstellation queryConstellation : queryConstellations) {
							QueryCondition queryCondition = new QueryCondition();
							queryCondition.setKey(queryConstellation.getKey());
							queryCondition.setName(queryConstellation.getName());
							queryCondition.setIcon(queryConstellation.getIcon());
							// Star-sign copies do not take the source's selected flag, so they
							// start unselected.
							queryConditions4.add(queryCondition);
						}
					}
					showSelectAttiDialog("选择星座", queryConditions4, 1, 0, false, Constants.MSG_SELECTCONSTELLATION_ITEM_CLICK);
				}
				if (pos2 == 6) {// 点击了 职业
					if (forOnce6) {
						forOnce6 = false;
						queryConditions6 = new ArrayList<QueryCondition>();
						for (QueryIndustry queryIndustry : queryIndustries) {
							QueryCondition queryCondition = new QueryCondition();
							queryCondition.setKey(queryIndustry.getKey());
							queryCondition.setName(queryIndustry.getName());
							queryCondition.setIcon(queryIndustry.getIcon());
							queryCondition.setSelected(queryIndustry.isSelected());
							queryConditions6.add(queryCondition);
						}
					}
					// Only the occupation dialog passes true for the icon flag.
					showSelectAttiDialog("选择职业", queryConditions6, 1, 0, true, Constants.MSG_SELECTINDDUSTRY_ITEM_CLICK);
				}
				break;
			// Single choice: tapping the selected entry clears it, the row name and the bundle key,
			// and tapping another selects it and clears the rest.
			case Constants.MSG_SELECTAGE_ITEM_CLICK:// 选择了年龄
				attriDialog.dismiss();
				pos = msg.arg1;
				for (int i = 0; i < queryConditions0.size(); i++) {
					queryCondition = queryConditions0.get(i);
					if (i == pos) {
						if (queryCondition.isSelected()) {
							queryConditions0.get(i).setSelected(false);
							querySorts.get(0).setName("不限");
							mBundle.remove("age");
						} else {
							queryConditions0.get(i).setSelected(true);
							// Age is stored by entry name, as are star sign and occupation, while
							// gender and car store entry keys.
							age = queryCondition.getName();
							querySorts.get(0).setName(age);
							mBundle.putString("age", age);
						}
					} else {
						queryConditions0.get(i).setSelected(false);
					}
				}
				selectMultiAdapter.setData(queryConditions0);
				selectMultiAdapter.notifyDataSetChanged();
				sortGuideListAdapter.setData(querySorts);
				sortGuideListAdapter.notifyDataSetChanged();
				break;
			case Constants.MSG_SELECTLABEL_ITEM_CLICK:// selectmulti
				pos = msg.arg1;
				// arg2 seeds the count before it is adjusted below. At the end of this case the
				// count is recomputed from label, so the title always matches label.
				curSelection = msg.arg2;
				queryCondition = queryConditions2.get(pos);
				// Picking 不限 clears every other trait, sets label to 不限 and closes the dialog.
				if (queryCondition.getName().equals("不限")) {
					for (int i = 0; i < queryConditions2.size(); i++) {
						queryConditions2.get(i).setSelected(false);
					}
					queryConditions2.get(pos).setSelected(true);
					curSelection = 0;
					label = "不限";
					querySorts.get(2).setName(label);
					selectMultiAdapter.setData(queryConditions2, 5, curSelection);
					selectMultiAdapter.notifyDataSetChanged();
					attriDialog.dismiss();
				} else {
					// ***********************************************
					LogUtil.i(TAG, "MSG_SELECTLABEL_ITEM_CLICK|before-templabels|" + label);
					// Any other pick first deselects 不限 and strips it from label. For example,
					// label "不限" becomes "", and "a,不限" becomes "a".
					for (int i = 0; i < queryConditions2.size(); i++) {
						if (queryConditions2.get(i).getName().equals("不限")) {
							queryConditions2.get(i).setSelected(false);
						}
					}
					StringBuffer tempbuffer = new StringBuffer();
					String[] templabels = label.split(",");
					for (int i = 0; i < templabels.length; i++) {
						if (!templabels[i].equals("不限")) {
							if (TextUtils.isEmpty(tempbuffer.toString())) {
								tempbuffer.append(templabels[i]);
							} else {
								tempbuffer.append("," + templabels[i]);
							}
						}
					}
					label = tempbuffer.toString();
					LogUtil.i(TAG, "MSG_SELECTLABEL_ITEM_CLICK|templabels|" + label);
					// ***********************************************
					if (queryCondition.isSelected()) {
						// Deselecting rebuilds label without this name, so "a,b,c" minus "b" gives
						// "a,c". If nothing is left, the row shows 不限 while label stays "".
						queryConditions2.get(pos).setSelected(false);
						curSelection--;
						StringBuffer buffer = new StringBuffer();
						String[] labels = label.split(",");
						for (int i = 0; i < labels.length; i++) {
							if (!labels[i].equals(queryConditions2.get(pos).getName())) {
								if (TextUtils.isEmpty(buffer.toString())) {
									buffer.append(labels[i]);
								} else {
									buffer.append("," + labels[i]);
								}
							}
						}
						label = buffer.toString();
						querySorts.get(2).setName(TextUtils.isEmpty(label) ? "不限" : label);
					} else {
						// Selecting appends the name, so "a,b" plus "c" gives "a,b,c". When the
						// count reaches 5, the dialog closes.
						queryConditions2.get(pos).setSelected(true);
						curSelection++;
						StringBuffer addBuffer = new StringBuffer(label);
						if (TextUtils.isEmpty(addBuffer.toString())) {
							addBuffer.append(queryConditions2.get(pos).getName());
						} else {
							addBuffer.append("," + queryConditions2.get(pos).getName());
						}
						label = addBuffer.toString();
						querySorts.get(2).setName(label);
						if (curSelection == 5) {
							selectMultiAdapter.setData(queryConditions2, 5, curSelection);
							selectMultiAdapter.notifyDataSetChanged();
							attriDialog.dismiss();
						}
					}
				}
				// label is put into the bundle on every trait tap, including when it is "" or 不限.
				mBundle.putString("label", label);
				LogUtil.i(TAG, "MSG_SELECTLABEL_ITEM_CLICK|label|" + label);
				selectMultiAdapter.setData(queryConditions2, 5, curSelection);
				selectMultiAdapter.notifyDataSetChanged();
				sortGuideListAdapter.setData(querySorts);
				sortGuideListAdapter.notifyDataSetChanged();

				// Recounts label for the title. For example, "a,c" gives (2/5).
				String[] templabels = label.split(",");
				curSelection = (TextUtils.isEmpty(label) || label.equals("不限")) ? 0 : templabels.length;
				labelTitle = "选择个人特色（" + curSelection + "/5）";
				// tv_selectattri is the title view of the most recently built dialog, so this
				// writes to it even after that dialog was dismissed.
				tv_selectattri.setText(labelTitle);
				break;
			case Constants.MSG_SELECTCONSTELLATION_ITEM_CLICK:// 选择了星座
				// Same single-choice toggle as age, applied to the star-sign copy and row 4.
				attriDialog.dismiss();
				pos = msg.arg1;
				for (int i = 0; i < queryConditions4.size(); i++) {
					queryCondition = queryConditions4.get(i);
					if (i == pos) {
						if (queryCondition.isSelected()) {
							queryConditions4.get(i).setSelected(false);
							querySorts.get(4).setName("不限");
							mBundle.remove("constellation");
						} else {
							queryConditions4.get(i).setSelected(true);
							constellation = queryCondition.getName();
							querySorts.get(4).setName(constellation);
							mBundle.putString("constellation", constellation);
						}
					} else {
						queryConditions4.get(i).setSelected(false);
					}
				}
				selectMultiAdapter.setData(queryConditions4);
				selectMultiAdapter.notifyDataSetChanged();
				sortGuideListAdapter.setData(querySorts);
				sortGuideListAdapter.notifyDataSetChanged();
				break;
			case Constants.MSG_SELECTINDDUSTRY_ITEM_CLICK:// 选择了职业
				// Same single-choice toggle as age, applied to the occupation copy and row 6.
				attriDialog.dismiss();
				pos = msg.arg1;
				for (int i = 0; i < queryConditions6.size(); i++) {
					queryCondition = queryConditions6.get(i);
					if (i == pos) {
						if (queryCondition.isSelected()) {
							queryConditions6.get(i).setSelected(false);
							querySorts.get(6).setName("不限");
							mBundle.remove("industry");
						} else {
							queryConditions6.get(i).setSelected(true);
							industry = queryCondition.getName();
							querySorts.get(6).setName(industry);
							mBundle.putString("industry", industry);
						}
					} else {
						queryConditions6.get(i).setSelected(false);
					}
				}
				selectMultiAdapter.setData(queryConditions6);
				selectMultiAdapter.notifyDataSetChanged();
				sortGuideListAdapter.setData(querySorts);
				sortGuideListAdapter.notifyDataSetChanged();
				break;
			// Toggles the car choice. hasCar holds the entry key, not its name. Deselecting clears
			// the field and drops it from the bundle.
			case Constants.MSG_SORTHASCAR_ITEM_CLICK:// 选择了是否有车
				pos = msg.arg1;
				for (int i = 0; i < queryHasCars.size(); i++) {
					if (i == pos) {
						if (queryHasCars.get(pos).isSelected()) {
							queryHasCars.get(pos).setSelected(false);
							hasCar = "";
							mBundle.remove("hasCar");
						} else {
							queryHasCars.get(pos).setSelected(true);
							hasCar = queryHasCars.get(pos).getKey();
							mBundle.putString("hasCar", hasCar);
						}
					} else {
						queryHasCars.get(i).setSelected(false);
					}
				}
				sortHascarAdapter.setData(queryHasCars);
				sortHascarAdapter.notifyDataSetChanged();
				break;
			case Constants.MSG_SORTGENDER_ITEM_CLICK:// 选择了性别
				pos = msg.arg1;

				// Gender follows the car pattern. Tapping the selected entry leaves every entry,
				// 不限 included, deselected and removes gender from the bundle.
				for (int i = 0; i < queryGenders.size(); i++) {
					if (i == pos) {
						if (queryGenders.get(pos).isSelected()) {
							queryGenders.get(pos).setSelected(false);
							gender = "";
							mBundle.remove("gender");
						} else {
							queryGenders.get(pos).setSelected(true);
							gender = queryGenders.get(pos).getKey();
							mBundle.putString("gender", gender);
						}
					} else {
						queryGenders.get(i).setSelected(false);
					}
				}
				sortGenderAdapter.setData(queryGenders);
				sortGenderAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * State of the current dialog. Each showSelectAttiDialog call replaces these, and the handler
	 * always acts on the last one shown.
	 */
	AlertDialog attriDialog;
	TextView tv_selectattri;
	SelectMultiAdapter selectMultiAdapter;

	/**
	 * Builds a new dialog on every call from dialog_selectattri, with no padding around its view.
	 * The adapter receives the activity's own queryConditions list, handler and msgwhat, so taps
	 * arrive as that message and the handler edits the same objects before passing them back with
	 * setData.
	 */
	void showSelectAttiDialog(String title, List<QueryCondition> queryConditions, int multiSelection, int curSelection, boolean icon, int msgwhat) {
		attriDialog = new AlertDialog.Builder(context).create();
		View dialog_selectattri = inflater.inflate(R.layout.dialog_selectattri, null);
		attriDialog.setView(dialog_selectattri, 0, 0, 0, 0);
		tv_selectattri = (TextView) dialog_selectattri.findViewById(R.id.tv_selectattri);
		ListView mylist_selectattri = (ListView) dialog_selectattri.findViewById(R.id.mylist_selectattri);
		tv_selectattri.setText(title);
		selectMultiAdapter = new SelectMultiAdapter(context, handler, queryConditions, multiSelection, curSelection, icon, msgwhat, loader);
		mylist_selectattri.setAdapter(selectMultiAdapter);
		// A touch outside closes the dialog without posting any message to the handler.
		attriDialog.setCanceledOnTouchOutside(true);
		attriDialog.show();
	}

	/**
	 * Resizes each image view when loading starts and again on completion. A URI not seen before
	 * by this instance fades in, and a repeat is set directly. displayedImages is a synchronized
	 * list of the URIs already shown.
	 */
	public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		public final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			super.onLoadingStarted(imageUri, view);
			// The view is cast to ImageView, and setBitmap casts its params to
			// RelativeLayout.LayoutParams, so targets must match both.
			ImageView imageView = ((ImageView) view);
			setBitmap(imageView, CommonUtils.getScreenSize()[0]);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			boolean firstDisplay = false;
			if (loadedImage != null) {
				// Only the first load of a URI through this listener animates. For example,
				// loading the same URI again skips the 500 ms fade.
				firstDisplay = !displayedImages.contains(imageUri);
				ImageView imageView = (ImageView) view;
				setBitmap(imageView, CommonUtils.getScreenSize()[0], loadedImage);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				} else {
					imageView.setImageBitmap(loadedImage);
				}
			}
		}
	}

	/**
	 * Sizes the view from CommonUtils.getScreenSize() and sets center-crop scaling. The cast
	 * requires the view to sit in a RelativeLayout.
	 */
	public void setBitmap(ImageView imageView, int screenWidth) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
		int[] screen = CommonUtils.getScreenSize();
		int i = screen[0] - CommonUtils.dip2px(context, 0);
		int photoH = screen[1] - CommonUtils.dip2px(context, 0);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		params.height = photoH;
		params.width = photoH;
		imageView.setLayoutParams(params);
	}

	/**
	 * Applies the same size and scale type as the two-argument form. The listener sets the bitmap
	 * itself afterwards.
	 */
	public void setBitmap(ImageView imageView, int screenWidth, Bitmap bitmap) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
		int[] screen = CommonUtils.getScreenSize();
		int i = screen[0] - CommonUtils.dip2px(context, 0);
		int photoH = screen[1] - CommonUtils.dip2px(context, 0);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		params.height = photoH;
		params.width = photoH;
		imageView.setLayoutParams(params);
	}

	@Override
	public void handle(int tag, Object object) {
		super.handle(tag, object);
		switch (tag) {

		}
	}
}
