/*
 * Tabbed main screen on top of AbstractActivityGroup. Four tab views map by index to an id and an
 * activity class, and selectTab marks the chosen tab and shows its activity in the container
 * through setContainerView. Opening the message or calendar tab needs login: without it,
 * LoginActivity starts with the tab index as request code, and the tab opens on return if login
 * succeeded. While resumed, the group listens for chat messages and shows a badge on the message
 * tab. process opens the first tab.
 */
package cn.beldevan.nilai.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.Receiver.ChatMessageReceiver;
import cn.beldevan.nilai.callback.MessageAlertListener;
import cn.beldevan.nilai.fragment.LoginActivity;
import cn.beldevan.nilai.model.ChatMessage;
import cn.beldevan.nilai.model.Peer;
import cn.beldevan.nilai.utils.CommonUtils;
import cn.beldevan.nilai.utils.Constants;

/**
 * 主页：底部选项卡，按id在容器中切换首页、消息、日程、我的
 */
public class MainActivityGroup extends AbstractActivityGroup implements MessageAlertListener {

	/**
	 * Both arrays follow the tab order (0 home, 1 messages, 2 calendar, 3 mine) and must match the
	 * tabs array in length.
	 */
	private static final String[] TAB_IDS = {"MainActivity", "PeerListActivity", "CalendarDataActivity", "MineActivity"};
	private static final Class<?>[] TAB_CLASSES = {MainActivity.class, PeerListActivity.class, CalendarDataActivity.class, MineActivity.class};

	private ViewGroup container;
	private TextView[] tabs;
	private View messageBadge;

	@Override
	protected void refreshDefault() {
		// 子页面通过这个handler通知主页
		MainActivity.setHandler(baseHandler);
		CalendarDataActivity.setHandler(baseHandler);
	}

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_main_group);
	}

	@Override
	protected void findViewById() {
		container = (ViewGroup) findViewById(R.id.ll_main_container);
		tabs = new TextView[] {(TextView) findViewById(R.id.tv_tab_home), (TextView) findViewById(R.id.tv_tab_message),
				(TextView) findViewById(R.id.tv_tab_calendar), (TextView) findViewById(R.id.tv_tab_mine)};
		messageBadge = findViewById(R.id.iv_message_badge);
	}

	@Override
	protected void setListener() {
		for (TextView tab : tabs) {
			tab.setOnClickListener(this);
		}
	}

	@Override
	protected void getData() {
	}

	@Override
	protected void process() {
		selectTab(0);
	}

	@Override
	protected ViewGroup getContainer() {
		return container;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		for (int i = 0; i < tabs.length; i++) {
			if (v != tabs[i]) {
				continue;
			}
			// 消息(1)、日程(2)需要登录：未登录先去登录，登录成功后在onActivityResult中打开
			if (Constants.isLogin || i == 0 || i == 3) {
				selectTab(i);
			} else {
				// The tab index is the request code, and onActivityResult reads it back.
				startActivityForResult(new Intent(this, LoginActivity.class), i);
				CommonUtils.runActivityAnim(this, false);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the two login-gated codes are handled, and the login flag is checked again, so a
		// cancelled login keeps the current tab.
		if ((requestCode == 1 || requestCode == 2) && Constants.isLogin) {
			selectTab(requestCode);
		}
	}

	private void selectTab(int index) {
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setSelected(i == index);
		}
		// Opening the messages tab clears its unread badge.
		if (index == 1) {
			messageBadge.setVisibility(View.GONE);
		}
		setContainerView(TAB_IDS[index], TAB_CLASSES[index]);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered under a fixed key only while resumed; onPause removes it, so alerts arrive
		// only while this screen is in the foreground.
		ChatMessageReceiver.registerSessionListener("MainActivityGroup", this);
	}

	@Override
	protected void onPause() {
		ChatMessageReceiver.unregisterSessionListener("MainActivityGroup");
		super.onPause();
	}

	/**
	 * 收到新消息：消息选项卡显示未读标记
	 */
	@Override
	public void onMessageAlert(ChatMessage msg, Peer peer) {
		// No badge when the message tab is already showing.
		if (!tabs[1].isSelected()) {
			messageBadge.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onMessageSend(String msgContent, ChatMessage myMessage) {
	}
}
