/*
 * Runs a splash screen or a first-run guide, then hands off to NewHomeActivity. If the stored
 * "version_code" preference matches the running version code, the splash image stays for 1500 ms
 * and then startMainActivity runs. Otherwise the image is hidden and a three-page ViewPager with a
 * dot indicator is shown. Only the start button on the last page leaves the guide and records the
 * version. An Intent passed in the "action" extra is relaunched after the home screen, but only if
 * it resolves to an activity in this app's own package.
 */
package cn.beldevan.nilai.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.views.DotViewLayout;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zenteno.core.AppContainer;
import com.zenteno.core.activity.BaseActivity;
import com.zenteno.core.display.PreferenceUtil;
import com.zenteno.core.display.SystemInfo;
import com.zenteno.core.image.ViewFinder;

import java.util.ArrayList;
import java.util.List;

public class LauncherActivity extends BaseActivity
{

	private DotViewLayout dotViewLayout;
	/**
	 * Read from the "action" extra; null when none was passed, in which case only the home screen
	 * opens.
	 */
	private Intent        pendingAction;
	private Adapter adapter = new Adapter();


	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launcher);

		pendingAction = getIntent().getParcelableExtra("action");

		ImageView imageView = ViewFinder.findView(this, R.id.iv_launcher);

		// The guide pages are only shown once per app version
		if (PreferenceUtil.getInt("version_code") == SystemInfo.versionCode)
		{
			AppContainer.postToMainDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					startMainActivity();
				}
			}, 1500L);
		}
		else
		{
			// Guide path: no timer is scheduled, so the screen stays until the start button on the
			// last page is tapped.
			imageView.setVisibility(View.GONE);

			ViewPager viewPager = ViewFinder.findView(this, R.id.view_pager);
			dotViewLayout = ViewFinder.findView(this, R.id.layout_dots);

			dotViewLayout.setVisibility(View.VISIBLE);
			viewPager.setVisibility(View.VISIBLE);

			viewPager.setAdapter(adapter);
			dotViewLayout.setPager(viewPager);
			dotViewLayout.refreshDots();
			viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
			{
				@Override
				public void onPageSelected(int position)
				{
					// Index 2 is the last of the adapter's three pages, where the start button
					// takes the place of the dots; changing the page count means changing this
					// index and the one in instantiateItem.
					if (position == 2)
					{
						dotViewLayout.setVisibility(View.GONE);
					}
					else
					{
						dotViewLayout.setVisibility(View.VISIBLE);
					}
				}
			});
		}
	}

	private void startMainActivity()
	{
		// Home starts first so the pending action opens on top of it; finish then drops the
		// launcher from the back stack.
		startActivity(new Intent(this, NewHomeActivity.class));
		if (pendingAction != null && targetsOwnActivity(pendingAction))
		{
			startActivity(pendingAction);
		}
		finish();
	}

	private boolean targetsOwnActivity(Intent intent)
	{
		// A null result means no activity matched; a match in another package also returns false,
		// so that action is skipped.
		ComponentName component = intent.resolveActivity(getPackageManager());
		if (component == null || !getPackageName().equals(component.getPackageName()))
		{
			return false;
		}
		// Pinning the resolved component makes the later startActivity open exactly this activity.
		// Clearing the two grant flags keeps the relaunched intent from passing on read or write
		// access to its data URI.
		intent.setComponent(component);
		intent.setFlags(intent.getFlags()
				& ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
		return true;
	}

	/**
	 * Left empty so the back key cannot leave before the hand-off.
	 */
	@Override
	public void onBackPressed()
	{
	}

	@Override
	public boolean isFullScreen()
	{
		return true;
	}

	private final class Adapter extends PagerAdapter
	{

		/**
		 * The three arrays are read by the same position and must keep equal lengths; getCount
		 * looks only at imageIds.
		 */
		private final int[]    imageIds  = {R.drawable.ic_launcher_item_1, R.drawable.ic_launcher_item_2, R.drawable.ic_launcher_item_3};
		private final String[] titles    = {"最细心的当地人", "最地道的当地人", "最友善的当地人"};
		private final String[] subtitles = {"帮你定制贴心的出行计划", "为你提供独一无二的当地服务", "当你感受融入异乡的旅行体验"};

		@Override
		public int getCount()
		{
			return imageIds.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			// Each page is inflated fresh, added to the container and returned as its own key,
			// which isViewFromObject matches by identity.
			View view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_launcher_, container, false);
			((ImageView) ViewFinder.findChild(view, R.id.iv_launcher_item)).setImageResource(imageIds[position]);
			((TextView) ViewFinder.findChild(view, R.id.tv_text_top)).setText(titles[position]);
			((TextView) ViewFinder.findChild(view, R.id.tv_text_bottom)).setText(subtitles[position]);

			if (position == 2)
			{
				ImageView startImageView = ViewFinder.findChild(view, R.id.btn_start_go);
				startImageView.setVisibility(View.VISIBLE);
				ViewFinder.setImageSelector(startImageView, R.drawable.ic_launcher_start_button_normal, R.drawable.ic_launcher_start_button_focus, 0, 0);
				startImageView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						List<Object> list = new ArrayList<>();
						list.add(v);
						MobileDispatcher.monitorListener(list, "cn/beldevan/nilai/activity/LauncherActivity$Adapter$1",
								"onClick", "onClick(Landroid/view/View;)V");
						startMainActivity();
						// Still runs after startMainActivity has called finish; once stored, later
						// launches take the delayed splash path.
						PreferenceUtil.put("version_code", SystemInfo.versionCode);
					}
				});
			}
			else
			{
				view.findViewById(R.id.btn_start_go).setVisibility(View.GONE);
			}

			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object o)
		{
			return view == o;
		}
	}
}
