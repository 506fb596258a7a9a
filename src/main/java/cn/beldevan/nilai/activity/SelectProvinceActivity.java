/*
 * Shows the provinces read from the bundled asset city.min.js as a list and passes the tapped
 * province, on the user record, to SelectCityActivity. getData takes the User from the "user"
 * extra and parses the asset's citylist into Province objects. process fills the adapter in that
 * same order, so a tapped position indexes provinces directly. When the city screen returns result
 * 201, the chosen city is copied onto the user, and the user goes back to the caller with result
 * 210; the menu button and the back key also return 210 with the user as it stands. mIntent and
 * mBundle are created in getData, so every return path needs getData to have run.
 */
package cn.beldevan.nilai.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.model.Province;
import cn.beldevan.nilai.model.User;
import cn.beldevan.nilai.utils.CommonUtils;
import cn.beldevan.nilai.utils.LogUtil;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择省
 * 
 */
public class SelectProvinceActivity extends BaseActivity {
	ArrayAdapter<String> nativeAdapter;
	static String TAG = SelectProvinceActivity.class.getSimpleName();
	private RelativeLayout rl_nodata;
	RelativeLayout rl_sub_menu;
	TextView tv_sub_title1;
	TextView tv_sub_title2;
	TextView tv_sub_next;
	@InjectView(R.id.mylist)
	ListView mylist;
	String title;
	User user;
	/**
	 * Filled from the asset in getData; when parsing fails it stays the empty list made there, and
	 * the screen shows no rows.
	 */
	List<Province> provinces;

	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener;

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 706:
				int pos = msg.arg1;
				break;
			}
		}
	};

	@Override
	protected void refreshDefault() {
		// Display options: a stub image while loading, memory and disk caching, the view cleared
		// before each load, decoding with an integer sample size, and RGB_565 bitmaps at two bytes
		// per pixel.
		loader = ImageLoader.getInstance();
		animateFirstListener = new AnimateFirstDisplayListener();
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.bg_loading2) // 加载中显示的图片
				.cacheInMemory().cacheOnDisc().resetViewBeforeLoading()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_selectnativeplace);
        // Must come after setContentView, because it looks mylist up in the inflated layout.
        ButterKnife.inject(this);//注入view
	}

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
		rl_sub_menu.setOnClickListener(this);
		tv_sub_next.setOnClickListener(this);
	}

	@Override
	protected void getData() {
		// The result intent and bundle live from here on; onClick, onBackPressed and
		// onActivityResult all write into them.
		mIntent = new Intent();
		mBundle = new Bundle();
		intent = getIntent();

		user = new User();
		// The caller must pass a User under "user", because the click and result handlers call its
		// setters directly.
		user = (User) intent.getSerializableExtra("user");

		provinces = new ArrayList<Province>();
		// The asset comes back as one string with its line breaks dropped; its citylist value is
		// read as text and handed to fastjson.
		String cityStr = getJsonFromFile(context, "city.min.js");
		JSONObject dataJson;
		try {
			dataJson = new JSONObject(cityStr);
			String citylist = dataJson.getString("citylist");
			LogUtil.i(TAG, "citylist" + citylist);
			provinces = JSON.parseArray(citylist,
					Province.class);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void process() {
		tv_sub_title1.setText("选择家乡");
		tv_sub_title2.setVisibility(View.GONE);

		tv_sub_next.setText("取消");
		tv_sub_next.setVisibility(View.GONE);

		nativeAdapter = new ArrayAdapter<String>(context,
				R.layout.item_selectnativeplace,
				R.id.tv_selectnativeplace_content);
		// Rows are added in the same order as provinces, which is what lets the click handler use
		// position as an index.
		for (Province province : provinces) {
			nativeAdapter.add(province.getP());
		}
		mylist.setAdapter(nativeAdapter);

		mylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The province's getC value is passed to the city screen unchanged as the cStr
				// extra.
				String p = provinces.get(position).getP();
				String cStr = provinces.get(position).getC();

				user.setNativeProvince(p);
				// The city from an earlier choice is blanked, and onActivityResult fills it when
				// the city screen answers with 201.
				user.setNativeCity("");

				intent = new Intent(context,
						SelectCityActivity.class);
				intent.putExtra("user", user);
				intent.putExtra("cStr", cStr);
				// The answer arrives in onActivityResult, which switches on the result code alone.
				startActivityForResult(intent, 101);
				CommonUtils.runActivityAnim((Activity) context, false);
			}
		});

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Returns the user with its current province and city as result 210, then closes.
		case R.id.rl_sub_menu: {
			mBundle.putSerializable("user", user);
			mIntent.putExtras(mBundle);
			setResult(210, mIntent);

			finishAnim();
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Makes the view a square whose side is the second value of getScreenSize minus dip2px of 0,
	 * with centre-crop scaling; the view's layout params must be RelativeLayout params or the cast
	 * throws.
	 */
	public void setBitmap(ImageView imageView, int screenWidth) {

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView
				.getLayoutParams();
		int[] screen = CommonUtils.getScreenSize();
		int i = screen[0] - CommonUtils.dip2px(context,
				0.0f);
		int photoH = screen[1] - CommonUtils.dip2px(context,
				0.0f);

		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		params.height = photoH;
		params.width = photoH;
		imageView.setLayoutParams(params);
	}

	/**
	 * Same sizing as the two-argument form; the caller sets the bitmap afterwards.
	 */
	public void setBitmap(ImageView imageView, int screenWidth, Bitmap bitmap) {

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView
				.getLayoutParams();

		int[] screen = CommonUtils.getScreenSize();

		int i = screen[0] - CommonUtils.dip2px(context,
				0.0f);
		int photoH = screen[1] - CommonUtils.dip2px(context,
				0.0f);

		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		params.height = photoH;
		params.width = photoH;
		imageView.setLayoutParams(params);
	}

	/**
	 * Loader callbacks: the view is resized when a load starts, and a URI is faded in on its first
	 * completed load.
	 */
	public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * URIs already faded in once; the synchronized wrapper keeps concurrent contains and add
		 * calls consistent.
		 */
		public final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			super.onLoadingStarted(imageUri, view);

			ImageView imageView = (ImageView) view;

			setBitmap(imageView,
					CommonUtils.getScreenSize()[0]);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap leaves the view as it is.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);

				setBitmap(imageView,
						CommonUtils.getScreenSize()[0], loadedImage);

				// The first completion for a URI fades in over 500 ms and records the URI; later
				// completions for that URI set the bitmap at once.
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
	 * Reads a text asset line by line in the platform default charset and joins the lines with no
	 * separator, so "{" and "}" on two lines become "{}". On an IOException it returns what was
	 * read before the failure, possibly nothing; the reader is closed whenever it was opened.
	 */
	public static String getJsonFromFile(Context context, String fileName) {
		StringBuilder stringBuilder = new StringBuilder();
		BufferedReader bf = null;
		try {
			AssetManager assetManager = context.getAssets();
			bf = new BufferedReader(new InputStreamReader(
					assetManager.open(fileName)));
			String line;
			while ((line = bf.readLine()) != null) {
				stringBuilder.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (bf != null) {
				try {
					bf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return stringBuilder.toString();
	}

	@Override
	public void onBackPressed() {
		// The result is set before super finishes the screen, so the caller receives the user.
		mBundle.putSerializable("user", user);
		mIntent.putExtras(mBundle);
		setResult(210, mIntent);
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only result 201 is handled; any other result code leaves this screen open.
		switch (resultCode) {
		case 201:
			if (data != null) {
				// Only the city is taken from the returned user; the province set at click time
				// stays.
				User temp = (User) data.getExtras().getSerializable("user");
				LogUtil.i(TAG, "onActivityResult case 201|temp|"
						+ temp);
				user.setNativeCity(temp.getNativeCity());

				mBundle.putSerializable("user", user);
				mIntent.putExtras(mBundle);
				setResult(210, mIntent);

				finishAnim();
			}
			break;
		}
	}

	@Override
	public void handle(int tag, Object object) {
		super.handle(tag, object);

		switch (tag) {

		}
	}

}
