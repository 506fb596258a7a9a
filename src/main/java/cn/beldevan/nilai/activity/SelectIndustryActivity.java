/*
 * Lets the user choose one industry and type a job title, then returns the updated User to the
 * caller with result code 204. getData reads the industries and the User from the intent, marks
 * the industry that matches the user's current one, and builds one divider fewer than there are
 * industries. process then sends a message to the handler, which builds the adapter. Item clicks
 * arrive at the handler as messages: each click leaves exactly one industry selected and copies
 * its name and icon into the user. The text watcher copies every edit into the user's job.
 */
package cn.beldevan.nilai.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.adapter.SelectIndustryAdapter;
import cn.beldevan.nilai.model.QueryIndustry;
import cn.beldevan.nilai.model.User;
import cn.beldevan.nilai.utils.CommonUtils;
import cn.beldevan.nilai.utils.Constants;
import cn.beldevan.nilai.utils.LogUtil;
import cn.beldevan.nilai.utils.TextUtils;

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

public class SelectIndustryActivity extends BaseActivity {
	static String TAG = "SelectIndustryActivity";
	@InjectView(R.id.mylist)
	ListView mylist;
	EditText et_selectindustry_entry;
	
	SelectIndustryAdapter selectIndustryAdapter;

	User user;
	
	List<QueryIndustry> queryIndustries;
	List<QueryIndustry> queryDividers;
	
	String title;
	int pos;
	
	private ImageLoadingListener animateFirstListener;
	private DisplayImageOptions options;
	private RelativeLayout rl_nodata;
	RelativeLayout rl_sub_menu;
	TextView tv_sub_next;
	TextView tv_sub_title1;
	TextView tv_sub_title2;

	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.MSG_SELECTINDUSTRY_ITEM_CLICK:
				int i = msg.arg1;

				// Each step of arg1 covers one industry and one divider, so halving it gives the
				// industry index. For example, arg1 of 4 or 5 both give pos 2.
				pos = i / 2;
				QueryIndustry queryIndustry;
				for (int j=0;j<queryIndustries.size();j++) {
					queryIndustry=queryIndustries.get(pos);
					// Only the item at pos ends up selected and all the others are cleared.
					// Clicking an already-selected item keeps it selected and does not rewrite the
					// user's industry or icon.
					if (j==pos) {
						if (!queryIndustry.isSelected()) {
							queryIndustries.get(j).setSelected(true);
							String industry = queryIndustries.get(pos).getName();
							String iconStr = queryIndustries.get(pos).getIcon();
							user.setIndustry(industry);
							user.setIndustryIcon(iconStr);
						}
					}else {
						queryIndustries.get(j).setSelected(false);
					}
				}
				selectIndustryAdapter.setData(queryIndustries,queryDividers);
				selectIndustryAdapter.notifyDataSetChanged();
				
				break;
			case Constants.MSG_REFRESH_SELECTINDUSTRYADAPTER:
				// The first refresh creates the adapter with this handler, the lists and the image
				// loader, then attaches it to the list. Later refreshes reuse that adapter and
				// only push the current lists.
				if (selectIndustryAdapter==null) {
					selectIndustryAdapter = new SelectIndustryAdapter(context,
							handler, queryIndustries,queryDividers,loader);
					mylist.setAdapter(selectIndustryAdapter);
				}else {
					selectIndustryAdapter.setData(queryIndustries,queryDividers);
					selectIndustryAdapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};

	@Override
	protected void refreshDefault() {
		loader = ImageLoader.getInstance();
		animateFirstListener = new AnimateFirstDisplayListener();
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.bg_loading2).cacheInMemory()
				.cacheOnDisc().resetViewBeforeLoading()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_selectindustry);
		// Must come after setContentView, because the injector fails if R.id.mylist is not yet in
		// the layout.
		ButterKnife.inject(this);
	}

	@Override
	protected void findViewById() {
		rl_sub_menu = (RelativeLayout) findViewById(R.id.rl_sub_menu);
		tv_sub_title1 = (TextView) findViewById(R.id.tv_sub_title1);
		tv_sub_title2 = (TextView) findViewById(R.id.tv_sub_title2);
		tv_sub_next = (TextView) findViewById(R.id.tv_sub_next);
		et_selectindustry_entry = (EditText) findViewById(R.id.et_selectindustry_entry);
		rl_nodata = (RelativeLayout) findViewById(R.id.rl_nodata);
	}

	@Override
	protected void setListener() {
		rl_sub_menu.setOnClickListener(this);
		tv_sub_next.setOnClickListener(this);
	}

	@Override
	protected void getData() {
		intent = this.getIntent();
		
		user = new User();
		queryIndustries = new ArrayList<QueryIndustry>();
		queryDividers= new ArrayList<QueryIndustry>();

		// The caller's extras replace the placeholder lists above. Both "queryIndustries" and
		// "user" must be passed, because the code below dereferences them.
		queryIndustries=(ArrayList)intent.getSerializableExtra("queryIndustries");
		user = (User) intent.getSerializableExtra("user");
		// When the user has no industry, the selected flags arrive unchanged. Otherwise only the
		// item whose name equals the user's industry is marked, and every other item is cleared.
		if (!TextUtils.isEmpty(user.getIndustry())) {
			for (int i = 0; i < queryIndustries.size(); i++) {
				if (user.getIndustry().equals(queryIndustries.get(i).getName())) {
					queryIndustries.get(i).setSelected(true);
				}else {
					queryIndustries.get(i).setSelected(false);
				}
			}
		}
		// Builds one divider per gap between industries: three industries give two dividers, and
		// an empty list gives none because the loop bound is -1.
		for (int i=0;i<queryIndustries.size()-1;i++) {
			QueryIndustry divider=new QueryIndustry();
			divider.setDivider(true);
			queryDividers.add(divider);
		}
		LogUtil.i(TAG, "getData|user|" + user);
		LogUtil.i(TAG, "getData|queryIndustries|" + queryIndustries);
	}

	@Override
	protected void process() {
		tv_sub_title1.setText("添加职业");
		tv_sub_title2.setVisibility(View.GONE);
		tv_sub_next.setText("取消");
		tv_sub_next.setVisibility(View.GONE);

		// The watcher is added after the prefill, so filling in the saved job does not go through
		// setJob.
		if (!TextUtils.isEmpty(user.getJob())) {
			et_selectindustry_entry.setText(user.getJob());
		}
	
		et_selectindustry_entry.addTextChangedListener(mTextWatcher);

		// Creates the result intent and bundle that onClick and onBackPressed fill in, so both of
		// those rely on process having run.
		mIntent = new Intent();
		mBundle = new Bundle();
		//初始化adapter
		handler.sendEmptyMessage(Constants.MSG_REFRESH_SELECTINDUSTRYADAPTER);
	}

	/**
	 * Keeps the user's job in step with the text box: every finished edit overwrites it, so an
	 * emptied box stores an empty job.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {
		private CharSequence temp;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			temp = s;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			user.setJob(s.toString());
		}
	};

	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Returns the user, with any industry and job chosen here, under result code 204, then
		// closes the screen.
		case R.id.rl_sub_menu:
			
			LogUtil.i(TAG, "rl_sub_menu|user|" + user);
			mBundle.putSerializable("user", user);
			mIntent.putExtras(mBundle);
			setResult(204, mIntent);
			finishAnim();

			break;
		}
	}

	/**
	 * Switches the view to center-crop and makes it a square whose side is the second value from
	 * CommonUtils.getScreenSize() minus a padding of zero dip.
	 */
	public void setBitmap(ImageView imageView, int screenWidth) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView
				.getLayoutParams();
		int[] screen = CommonUtils.getScreenSize();
		int padding = 0;
		int width = screen[0] - CommonUtils.dip2px(context, padding);
		int photoH = screen[1] - CommonUtils.dip2px(context, padding);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		params.height = photoH;
		params.width = photoH;
		imageView.setLayoutParams(params);
	}

	public void setBitmap(ImageView imageView, int screenWidth, Bitmap loadedImage) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView
				.getLayoutParams();
		int[] screen = CommonUtils.getScreenSize();
		int padding = 0;
		int width = screen[0] - CommonUtils.dip2px(context, padding);
		int photoH = screen[1] - CommonUtils.dip2px(context, padding);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		params.height = photoH;
		params.width = photoH;
		imageView.setLayoutParams(params);
	}

	/**
	 * The result is set before super.onBackPressed finishes the activity, so the caller receives
	 * the user.
	 */
	public void onBackPressed() {
		mBundle.putSerializable("user", user);
		mIntent.putExtras(mBundle);
		setResult(204, mIntent);
		super.onBackPressed();
	}

	protected void onStop() {
		super.onStop();
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void handle(int what, Object obj) {
		super.handle(what, obj);
		switch (what) {
		}
	}

	/**
	 * Keeps each loaded URI in a synchronized list, so an image fades in only the first time it is
	 * shown.
	 */
	public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		public final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			super.onLoadingStarted(imageUri, view);
			ImageView imgs = (ImageView) view;
			setBitmap(imgs, CommonUtils.getScreenSize()[0]);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap is ignored. A first completion fades the view in over 500 ms and
			// records the URI; a repeat sets the bitmap with no animation.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				setBitmap(imageView, CommonUtils.getScreenSize()[0], loadedImage);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				} else {
					((ImageView) view).setImageBitmap(loadedImage);
				}
			}
		}

	}

}
