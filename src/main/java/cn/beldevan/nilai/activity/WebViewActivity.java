/*
 * Hosts a WebViewFragment for a URL passed in the intent, with a tool bar whose buttons depend on
 * the mode extras. In help-center mode the title and right button are hidden and back steps
 * through the fragment. Otherwise back closes the page and the right button either reloads or
 * shares. updateShareState lets other code switch a share page's right button between refresh and
 * share. A local broadcast receiver, registered in onCreate and removed in onDestroy, turns share
 * results into toasts.
 */
package cn.beldevan.nilai.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.data.CommentShareInfo;
import cn.beldevan.nilai.dialog.LoadingDialog2;
import cn.beldevan.nilai.fragment.WebViewFragment;
import cn.beldevan.nilai.listener.NoDoubleClickListener;
import cn.beldevan.nilai.views.ActionToolBar;
import cn.beldevan.nilai.views.ToastUtils;

import com.umeng.socialize.Config;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zenteno.core.activity.BaseActivity;
import com.zenteno.core.image.ViewFinder;
import com.zenteno.share.ShareHelper;

/**
 * 展示网页的activity
 */
public class WebViewActivity extends BaseActivity {
	public static final String EXTRA_WEB_URL = "webUrl";
	public static final String EXTRA_IS_SHARE = "extra_is_share";
	public static final String EXTRA_SHARE_INFO = "extra_share_info";
	public static final String EXTRA_HELP_CENTER_INFO = "extra_help_cneter_info";

	private static final String ACTION_SHARE = "action_4_share";

	private String url;
	private ActionToolBar toolBar;
	private WebViewFragment webFragment;
	private boolean isShare;//是否为分享页面
	private CommentShareInfo.ShareInfoEntity shareInfo;
	private boolean shareReady;//分享是否准备好
	private boolean isHelpCenter;//是否为帮助中心页面

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		View decorView = getWindow().getDecorView();
		// The window background is set before the layout is inflated.
		decorView.setBackgroundDrawable(new ColorDrawable(0xff00aafc));

		setContentView(R.layout.activity_web_view);

		Intent intent = getIntent();
		url = intent.hasExtra(EXTRA_WEB_URL) ? intent.getStringExtra(EXTRA_WEB_URL) : intent.getStringExtra("url"); // G1 goToWebview passes url
		isShare = intent.getBooleanExtra(EXTRA_IS_SHARE, false);
		shareInfo = intent.getParcelableExtra(EXTRA_SHARE_INFO);
		isHelpCenter = intent.getBooleanExtra(EXTRA_HELP_CENTER_INFO, false);

		// Without a URL no tool bar, fragment or receiver is set up, so onBackPressed checks
		// for a missing fragment and setPageTitle would find a null field.
		if (!TextUtils.isEmpty(url)) {
			initToolBar();
			initListeners();
			registerShareReceiver();
		}
	}

	private void initToolBar() {
		toolBar = (ActionToolBar) ViewFinder.findView(this, R.id.action_bar);
		if (getIntent().hasExtra("title")) {
			toolBar.setTitle(getIntent().getStringExtra("title")); // G1 goToWebview passes title
		}
		// Help-center pages hide the title and right button. Other pages get a close icon on the
		// back button and hide the right button on share pages until updateShareState shows it.
		if (isHelpCenter) {
			toolBar.getTitleTextView().setVisibility(View.GONE);
			toolBar.findViewById(R.id.btn_right).setVisibility(View.GONE);
		} else {
			((ImageButton) toolBar.findViewById(R.id.btn_back)).setImageResource(R.drawable.ic_action_tool_bar_back_white_close);
			toolBar.findViewById(R.id.btn_right).setVisibility(isShare ? View.GONE : View.VISIBLE);
		}

		webFragment = WebViewFragment.newInstance(url);
		// The fragment is added only here, so webFragment stays null when the URL is empty.
		getSupportFragmentManager().beginTransaction().add(R.id.frame_layout, webFragment).commit();
	}

	private void initListeners() {
		toolBar.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onDebouncedClick(View v) {
				int id = v.getId();
				if (id == R.id.btn_back) {
					// Only help-center pages route back through onBackPressed, letting the
					// fragment step back in history; other pages finish at once.
					if (isHelpCenter) {
						onBackPressed();
					} else {
						finish();
					}
				} else if (id == R.id.btn_right) {
					onRightButtonClick();
				}
			}
		});

	}

	@Override
	protected void onDestroy() {
		// Share resources are released before super.onDestroy, and the receiver is removed after
		// it. With an empty URL no receiver was registered, so unregistering does nothing.
		ShareHelper.release2(this);
		super.onDestroy();
		unregisterShareReceiver();
	}

	private void onRightButtonClick() {
		// Without share info ready (or on non-share pages) the right button reloads the page.
		if (isShare && shareReady) {
			shareToWeixin();
		} else {
			webFragment.reloadPage();
		}
	}

	@Override
	public void onBackPressed() {
		// The activity closes when there is no fragment or the fragment returns true, which lets
		// it use the tap to go back in web history.
		if (webFragment == null || webFragment.handleBackPressed()) {
			super.onBackPressed();
		}
	}

	/**
	 * Assumes the tool bar exists, which is only true when a URL was given.
	 */
	public void setPageTitle(String title) {
		toolBar.setTitle(title);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void shareToWeixin() {
		LoadingDialog2 loadingDialog = new LoadingDialog2(this);
		loadingDialog.setMessage(this.getString(R.string.loading));
		// The loading dialog is handed to the share library through its static Config.dialog field
		// before the share starts.
		Config.dialog = loadingDialog;

		// With no share info nothing is shared, though the dialog is still set.
		if (shareInfo != null) {
			ShareHelper.shareLinkWithImageTo(this, SHARE_MEDIA.WEIXIN_CIRCLE, shareInfo.url,
					shareInfo.title, shareInfo.description, shareInfo.image);
		}
	}

	BroadcastReceiver shareReceiver;

	public void registerShareReceiver() {
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
		// An existing receiver is reused; a new one is created only after unregisterShareReceiver
		// has cleared the field.
		if (shareReceiver == null) {
			shareReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					switch (intent.getAction()) {
						case ACTION_SHARE:
							// A missing isShareOk extra counts as failure.
							if (intent.getBooleanExtra("isShareOk", false)) {
								ToastUtils.showShort(WebViewActivity.this.getString(R.string.share_ok));
							} else {
								ToastUtils.showShort(WebViewActivity.this.getString(R.string.share_fail));
							}
							break;
						default:
							break;
					}
				}
			};
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_SHARE);
		localBroadcastManager.registerReceiver(shareReceiver, filter);
	}

	public void unregisterShareReceiver() {
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
		if (shareReceiver != null) {
			localBroadcastManager.unregisterReceiver(shareReceiver);
			// Clearing the field makes a second unregister call do nothing.
			shareReceiver = null;
		}
	}

	public void updateShareState(boolean shareState) {
		shareReady = shareState;
		// On non-share pages only shareReady changes; the button's visibility and icon stay as
		// they are.
		if (isShare) {
			toolBar.findViewById(R.id.btn_right).setVisibility(View.VISIBLE);
			if (shareState) {
				((ImageButton) toolBar.findViewById(R.id.btn_right)).setImageResource(R.drawable.ic_action_tool_bar_back_white_share);
			} else {
				((ImageButton) toolBar.findViewById(R.id.btn_right)).setImageResource(R.drawable.ic_action_tool_bar_back_white_refresh);
			}
		}
	}
}
