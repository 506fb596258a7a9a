/*
 * Runs a four-page swipe-through intro shown in a ReViewPager, with a row of four indicator images
 * tracking the current page. The listener highlights the matching indicator on each page change.
 * On the last page (index 3) it hides the indicator row and starts a one-second Timer that calls
 * goHome. Moving off that page cancels the timer. goHome is reached from that timer, from the
 * start button on the fourth page, or from the pager's onEndPageSelected callback. It stops the
 * timer, opens MainActivityGroup and finishes this activity.
 */
package cn.beldevan.nilai.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.adapter.ReViewPagerAdapter;
import cn.beldevan.nilai.utils.CommonUtils;
import cn.beldevan.nilai.view.ReViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 欢迎页
 */
public class GuideActivity extends BaseActivity implements View.OnClickListener {
	private List<View> pageViews;
	private Button btnStart;
	private LinearLayout llFrame;
	private ReViewPager viewPager;
	/**
	 * Fixed at four entries, one per page, so page positions 0 to 3 index it directly.
	 */
	private ImageView[] ivIndex;
	private Timer timer;
	private TimerTask task;

	/**
	 * ViewPager监听事件 1.分别是四页引导界面指示器 2.第4页时自动进入主页
	 */
	private ReViewPager.ViewListener mListener = new ReViewPager.ViewListener() {

		@Override
		public void onPageSelected(int position) {
			// resetIndex indexes ivIndex by position, so the pager must never report a position
			// outside 0 to 3.
			resetIndex(position);
			// Index 3 is the fourth and last page, the one that holds the start button.
			if (position == 3) {
				startTask();
			} else {
				stopTask();
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onEndPageSelected() {
			goHome();
		}
	};

	/**
	 * 进入主页
	 * 
	 */
	private void goHome() {
		// Clears a static flag on ReViewPager, which every pager instance shares, before leaving
		// the guide.
		ReViewPager.isCenter = false;
		// Cancels any pending auto-advance so the timer cannot call goHome again after the start
		// button or end callback already did.
		stopTask();
		Intent i = new Intent(GuideActivity.this, MainActivityGroup.class);
		startActivity(i);
		CommonUtils.runActivityAnim(GuideActivity.this, false);
		finishAnim();
	}

	/**
	 * 重置指示器状态
	 * 
	 * @param index
	 */
	private void resetIndex(int index) {
		// Every indicator is reset before one is highlighted, so exactly one shows the selected
		// image.
		for (ImageView iv : ivIndex) {
			iv.setImageResource(R.drawable.tech_flag);
		}
		ivIndex[index].setImageResource(R.drawable.tech_flag_sel);

		// The indicator row is hidden on the last page and shown on the other three.
		if (index == 3) {
			llFrame.setVisibility(View.GONE);
		} else {
			llFrame.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View view) {

		if (view == btnStart) {
			goHome();
		}
	}

	@Override
	protected void refreshDefault() {
	}

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_guide);
	}

	@Override
	protected void findViewById() {
		llFrame = (LinearLayout) findViewById(R.id.ll_index);
		ivIndex = new ImageView[4];
		ivIndex[0] = (ImageView) findViewById(R.id.iv_index1);
		ivIndex[1] = (ImageView) findViewById(R.id.iv_index2);
		ivIndex[2] = (ImageView) findViewById(R.id.iv_index3);
		ivIndex[3] = (ImageView) findViewById(R.id.iv_index4);

		viewPager = (ReViewPager) findViewById(R.id.awesomepager);
		// 导航页面显示的图片,从资源中获得
		LayoutInflater lInflater = getLayoutInflater();
		pageViews = new ArrayList<View>();
		pageViews.add(lInflater.inflate(R.layout.item_logo1, null));
		pageViews.add(lInflater.inflate(R.layout.item_logo2, null));
		pageViews.add(lInflater.inflate(R.layout.item_logo3, null));

		// The fourth page is held separately so its start button can be looked up before the page
		// joins the list.
		View holderView = lInflater.inflate(R.layout.item_logo4, null);
		btnStart = (Button) holderView.findViewById(R.id.btn_start);
		pageViews.add(holderView);

		viewPager.setAdapter(new ReViewPagerAdapter(pageViews, this));
		viewPager.setOnChangeListener(mListener, true);

	}

	@Override
	protected void setListener() {
		btnStart.setOnClickListener(this);
	}

	@Override
	protected void getData() {
	}

	@Override
	protected void process() {
	}

	/**
	 * 开启定时进入主页的任务
	 * 
	 */
	private void startTask() {
		// A new Timer is built on each call because a java.util.Timer cannot schedule again once
		// cancelled, and stopTask cancels it.
		timer = new Timer();
		task = new TimerTask() {

			@Override
			public void run() {
				goHome();
			}
		};

		// 1 * 1000 ms gives a one-second delay before goHome runs on the Timer's own thread.
		timer.schedule(task, 1 * 1000);
	}

	/**
	 * 结束任务
	 * 
	 */
	private void stopTask() {
		// The null check turns repeated stopTask calls, or a call before any startTask, into
		// no-ops.
		if (timer != null) {
			timer.cancel();
			task.cancel();
			timer.purge();
			timer = null;
			task = null;
		}
	}
}
