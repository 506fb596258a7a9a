/*
 * A ListView with pull-to-refresh at the top and load-more at the bottom, triggered either by
 * dragging up or by tapping the footer. onTouchEvent tracks the finger's raw y. At the top it
 * grows the header's height and, on release, starts a refresh if the drag passed headerHeight. At
 * the bottom it adds up the upward drag in footerPull and starts a load on release. pullRefreshing
 * and pullLoading hold that state until the caller calls stopRefresh or stopLoadMore.
 */
package cn.beldevan.nilai.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.beldevan.nilai.R;

/**
 * 下拉刷新、上拉（或点底部）加载更多的列表
 */
public class XListView extends ListView {
	/** 拖动距离与头部伸出高度之比 */
	private static final float OFFSET_RADIO = 1.8f;
	/** 上拉超过此距离（dp）松手即加载更多 */
	private static final int PULL_LOAD_MORE_DELTA = 50;

	/**
	 * -1 means no drag is in progress; it is set again on the first event of a gesture.
	 */
	private float lastY = -1;
	/**
	 * The total upward drag in pixels during one gesture at the bottom of the list.
	 */
	private float footerPull;
	private IXListViewListener listViewListener;

	private LinearLayout headerView;
	private View headerContent;
	private TextView headerHint;
	private TextView headerTime;
	/** 头部刷新时的高度 */
	private int headerHeight;
	private boolean enablePullRefresh = true;
	private boolean pullRefreshing;

	private View footerView;
	private TextView footerHint;
	private boolean enablePullLoad;
	private boolean pullLoading;
	/**
	 * Ensures the footer is added only once, no matter how many times setAdapter is called.
	 */
	private boolean isFooterReady;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		headerHeight = (int) (60 * density);
		footerPull = 0;

		headerView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		headerContent = headerView.findViewById(R.id.xlistview_header_content);
		headerHint = (TextView) headerView.findViewById(R.id.xlistview_header_hint);
		headerTime = (TextView) headerView.findViewById(R.id.xlistview_header_time);
		// The header starts collapsed; its height is the only thing that shows it.
		setHeaderHeight(0);
		addHeaderView(headerView);

		footerView = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
		footerHint = (TextView) footerView.findViewById(R.id.xlistview_footer_hint);
		footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Load-more stays off until the caller enables it.
		setPullLoadEnable(false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部只加一次，并且在最后
		if (!isFooterReady) {
			isFooterReady = true;
			addFooterView(footerView);
		}
		// Adding the footer before the adapter makes it the list's last item.
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		enablePullRefresh = enable;
		headerContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		enablePullLoad = enable;
		// Any pending load state is reset whenever the mode changes.
		pullLoading = false;
		footerHint.setVisibility(enable ? View.VISIBLE : View.GONE);
		footerHint.setText(R.string.xlistview_footer_hint_normal);
	}

	public void stopRefresh() {
		if (pullRefreshing) {
			pullRefreshing = false;
			// Only collapses the header if a refresh was running.
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (pullLoading) {
			pullLoading = false;
			footerHint.setText(R.string.xlistview_footer_hint_normal);
		}
	}

	public void setRefreshTime(String time) {
		headerTime.setText(time);
	}

	public void setXListViewListener(IXListViewListener listener) {
		listViewListener = listener;
	}

	private int getHeaderVisibleHeight() {
		return headerView.getLayoutParams() == null ? 0 : headerView.getLayoutParams().height;
	}

	/**
	 * Creates ListView layout params when the header has none yet, and clamps the height to 0 or
	 * more so that dragging up cannot make it negative.
	 */
	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams params = headerView.getLayoutParams();
		if (params == null) {
			params = new ListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
		}
		params.height = Math.max(0, height);
		headerView.setLayoutParams(params);
	}

	private void startLoadMore() {
		// Ignores repeated requests while a load is pending, whether they come from a tap or a
		// drag.
		if (enablePullLoad && !pullLoading) {
			pullLoading = true;
			footerHint.setText(R.string.xlistview_loading);
			if (listViewListener != null) {
				listViewListener.onLoadMore();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Covers gestures whose DOWN event was handled elsewhere, so deltaY starts from the first
		// event seen here.
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastY = ev.getRawY();
				footerPull = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				// A positive deltaY means the finger moved down.
				float deltaY = ev.getRawY() - lastY;
				lastY = ev.getRawY();
				// The header keeps reacting while it is partly open, even if the finger moves back
				// up, so it can shrink again.
				if (enablePullRefresh && getFirstVisiblePosition() == 0 && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
					// 顶部下拉：伸出头部
					setHeaderHeight(getHeaderVisibleHeight() + (int) (deltaY / OFFSET_RADIO));
					if (!pullRefreshing) {
						headerHint.setText(getHeaderVisibleHeight() > headerHeight
								? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
					}
					// Consuming the move stops the list from scrolling while the header changes
					// size.
					return true;
				} else if (getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
					// 底部上拉
					footerPull -= deltaY;
					// The hint only changes when loading is enabled and idle.
					if (enablePullLoad && !pullLoading) {
						// The threshold is 50 dp; at density 2 that is 100 px of upward drag.
						footerHint.setText(footerPull > PULL_LOAD_MORE_DELTA * getResources().getDisplayMetrics().density
								? R.string.xlistview_footer_hint_ready : R.string.xlistview_footer_hint_normal);
					}
				}
				break;
			default:
				// UP, CANCEL and any other action end the gesture.
				lastY = -1;
				if (getFirstVisiblePosition() == 0 && getHeaderVisibleHeight() > 0) {
					// A refresh starts only when the header is taller than headerHeight; at
					// density 2 that is 120 px, which takes about 216 px of finger travel because
					// of the 1.8 ratio.
					if (enablePullRefresh && !pullRefreshing && getHeaderVisibleHeight() > headerHeight) {
						pullRefreshing = true;
						headerHint.setText(R.string.xlistview_loading);
						if (listViewListener != null) {
							listViewListener.onRefresh();
						}
					}
					// 刷新时停在刷新高度，否则收起
					setHeaderHeight(pullRefreshing ? headerHeight : 0);
				} else if (footerPull > PULL_LOAD_MORE_DELTA * getResources().getDisplayMetrics().density) {
					// A footer drag counts only when the header is not open.
					startLoadMore();
				}
				footerPull = 0;
				break;
		}
		// The event still goes to ListView for normal scrolling and clicks.
		return super.onTouchEvent(ev);
	}

	/** 刷新和加载更多的回调 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
