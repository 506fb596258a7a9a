/*
 * Shows a set of images in a swipeable pager, starting at the index from the "pos" extra. getData
 * reads the images list and pos, and process posts a refresh message so that the pager is set up
 * on the handler. The first refresh creates ImagePagerAdapter, later ones rebind its data, and
 * each refresh jumps to pos. Tapping the root layout, or a close message arriving on handler, ends
 * the screen.
 */
package cn.beldevan.nilai.activity;

import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.adapter.ImagePagerAdapter;
import cn.beldevan.nilai.model.Image;
import cn.beldevan.nilai.utils.Constants;
import cn.beldevan.nilai.utils.LogUtil;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 显示组图的界面
 */

public class ShowGroupActivity extends BaseActivity {
	static final String TAG = "ShowGroupActivity";
	RelativeLayout rl_showgroup;
	/**
	 * Static, so every instance of this class shares it, and each refreshDefault replaces it.
	 */
	public static ImageLoader loader;

	ViewPager viewpager_group;

	ImagePagerAdapter imagePagerAdapter;
	int pos = 0;

	ArrayList<Image> images;

	@Override
	protected void refreshDefault() {
		loader = ImageLoader.getInstance();
	}

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_showgroup);
	}

	@Override
	protected void findViewById() {
		rl_showgroup = (RelativeLayout) findViewById(R.id.rl_showgroup);
		viewpager_group = (ViewPager) findViewById(R.id.viewpager_group);
	}

	@Override
	protected void setListener() {
		rl_showgroup.setOnClickListener(this);
	}

	@Override
	protected void getData() {
		images = new ArrayList<Image>();
		intent = getIntent();
		images = (ArrayList<Image>) intent.getSerializableExtra("images");
		pos = intent.getIntExtra("pos", 0);
	}

	@Override
	protected void process() {
		handler.sendEmptyMessage(Constants.MSG_REFRESH_IMAGEPAGERADAPTER);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rl_showgroup:
			finishAnim();
			break;
		default:
			break;
		}
	}

	@Override
	public void handle(int tag, Object object) {
		super.handle(tag, object);
	}

	/**
	 * It is declared after process but initialised at construction, like any instance field
	 * initialiser, so it exists before a lifecycle method posts to it; the adapter is given it as
	 * well.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.MSG_REFRESH_IMAGEPAGERADAPTER:
				if (imagePagerAdapter == null) {
					imagePagerAdapter = new ImagePagerAdapter(
							context, handler, images, loader);
					viewpager_group.setAdapter(imagePagerAdapter);

					// Keeps two pages on each side of the current one alive.
					viewpager_group.setOffscreenPageLimit(2);
				} else {
					imagePagerAdapter.setData(images);
					imagePagerAdapter.notifyDataSetChanged();
				}
				viewpager_group.setCurrentItem(pos);
				break;
			case Constants.MSG_CLOSEDETAIL_GROUP:
				LogUtil.i(TAG, "MSG_CLOSEDETAIL_GROUP");
				finishAnim();
				break;
			}
		}
	};
}
