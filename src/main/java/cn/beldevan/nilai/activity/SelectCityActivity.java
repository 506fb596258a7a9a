/*
 * Lets the user pick a native city from a list and sends the choice back to the calling screen.
 * getData reads a User and a JSON array of City objects from the starting intent. process then
 * shows each city's getN() value in the ListView. Tapping a row writes that name into the user,
 * returns the user with result code 201 and closes the screen. getJsonFromFile and the image
 * listener are separate helpers for reading an asset file and fading in loaded images.
 */
package cn.beldevan.nilai.activity;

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
import cn.beldevan.nilai.model.City;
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

public class SelectCityActivity extends BaseActivity {
	static String TAG = "SelectCityActivity";
	@InjectView(R.id.mylist)
	ListView mylist;
	
	String cStr = "";

	ArrayAdapter<String> nativeAdapter;
	List<City> cities;

	User user;
	String title;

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
			case 0x2c2:
				int index = msg.arg1;
				break;
			}
		}
	};

	@Override
	protected void refreshDefault() {
		// The image options show a stub drawable while loading, cache in memory and on disc, reset
		// the view before each load, subsample by an integer factor and decode to RGB_565 at two
		// bytes per pixel.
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
		setContentView(R.layout.activity_selectnativeplace);
		// Injection must come after setContentView, because the injector looks up R.id.mylist in
		// the inflated layout and fails if that view is not there.
		ButterKnife.inject(this);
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
		mIntent = new Intent();
		mBundle = new Bundle();
		intent = this.getIntent();

		user = new User();

		// This replaces the placeholder User created above with the caller's User. process
		// dereferences it, so the caller must pass a "user" extra.
		user = (User) intent.getSerializableExtra("user");
		cStr=intent.getStringExtra("cStr");

		cities = new ArrayList<City>();
		try {
			LogUtil.i(TAG, "cStr" + cStr);
			// If parsing throws, cities keeps the empty list built above and the list shows no
			// rows.
			cities = JSON.parseArray(cStr, City.class);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void process() {
		tv_sub_title1.setText(user.getNativeProvince());
		tv_sub_title2.setVisibility(View.GONE);
		tv_sub_next.setText("取消");
		tv_sub_next.setVisibility(View.GONE);

		nativeAdapter = new ArrayAdapter<String>(context,
				R.layout.item_selectnativeplace2,
				R.id.tv_selectnativeplace_content2);
		
		// Rows are added in the same order as cities, so a row position is also the index the
		// click handler uses.
		for (City i : cities) {
			nativeAdapter.add(i.getN());
		}

		mylist.setAdapter(nativeAdapter);
		mylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String city = cities.get(position).getN();
				user.setNativeCity(city);

				mBundle.putSerializable("user", user);
				mIntent.putExtras(mBundle);
				
				// Result code 201 carries the updated user under the "user" key. setResult has to
				// run before the screen is closed.
				setResult(201, mIntent);
				finishAnim();
			}
		});

	}

	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// This path sets no result, so the caller gets the platform's default canceled result and
		// no user.
		case R.id.rl_sub_menu:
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
	 * Reads an asset file into one string. Lines are joined with no separator, so line breaks are
	 * dropped, and the reader uses the platform default charset. On an IOException it returns
	 * whatever was read so far, which is an empty string if open failed.
	 */
	public static String getJsonFromFile(Context context, String jsonFileName) {
		StringBuilder sb = new StringBuilder();
		BufferedReader bf = null;
		try {
			AssetManager assetManager = context.getAssets();
			bf = new BufferedReader(new InputStreamReader(
					assetManager.open(jsonFileName)));
			String line;
			while ((line = bf.readLine()) != null) {
				sb.append(line);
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
		return sb.toString();
	}

	public void onBackPressed() {
		super.onBackPressed();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void handle(int what, Object obj) {
		super.handle(what, obj);
		switch (what) {
		}
	}

	private ImageLoadingListener animateFirstListener;

	/**
	 * Keeps each image URI that has finished loading in a synchronized list, so only its first
	 * display is animated.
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
			// A null bitmap leaves the view unchanged. The first completion for a URI fades the
			// view in over 500 ms and records the URI; a later completion for the same URI sets
			// the bitmap directly, with no animation.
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
