/*
 * Draws a vertical picker that shows items from a WheelViewAdapter around currentItem, with two
 * lines marking the selected band. Dragging adds to scrollingOffset, and doScroll moves
 * currentItem each time the offset passes half a row, so the selection changes during the drag.
 * Lifting the finger resets the offset, which snaps the wheel to the current item. Every draw
 * rebuilds the row views in an off-screen LinearLayout and draws that layout shifted by the
 * offset; listeners hear only when a drag starts and finishes.
 */
package com.zenteno.datepicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮控件：上下拖动选择一项，松手后停在最近的一项
 */
public class WheelView extends View {
	/** 可见项数 */
	private static final int VISIBLE_ITEMS = 5;

	private WheelViewAdapter viewAdapter;
	private int currentItem;
	private boolean isCyclic;
	/**
	 * 0 means the height is not measured yet; getItemHeight fills it lazily and setViewAdapter
	 * clears it.
	 */
	private int itemHeight;

	/** 拖动偏移 */
	private int scrollingOffset;
	/**
	 * Y of the previous touch event, so each move scrolls only by the distance since the last one.
	 */
	private float lastTouchedY;
	/**
	 * True from the first move until up or cancel. It persists between touch events, so start and
	 * finish are each reported once per drag, and a plain tap reports neither.
	 */
	private boolean isScrollingPerformed;

	/**
	 * Never attached to the window; buildItems measures and lays it out by hand so that onDraw can
	 * draw it.
	 */
	private LinearLayout itemsLayout;
	private Paint linePaint;
	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
		linePaint = new Paint();
		linePaint.setColor(0xFFDDDDDD);
		linePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
	}

	public WheelViewAdapter getViewAdapter() {
		return viewAdapter;
	}

	/** 设置数据，当前项超出新数据时停在最后一项 */
	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		int count = getItemsCount();
		// Keeps the selection inside the new data: with currentItem 9 and 5 items it becomes 4,
		// and with 0 items it becomes 0.
		if (currentItem >= count) {
			currentItem = Math.max(0, count - 1);
		}
		itemHeight = 0;
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void removeScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.remove(listener);
	}

	public boolean isCyclic() {
		return isCyclic;
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			// Out-of-range indexes wrap only when the wheel is cyclic; the double modulo keeps
			// negatives positive, so -1 with 12 items gives 11.
			index = (index % count + count) % count;
		}
		currentItem = index;
		scrollingOffset = 0;
		invalidate();
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private int getItemHeight() {
		if (itemHeight == 0) {
			// Item 0 is measured without constraints, and its height is used for every row.
			View view = getItemsCount() > 0 ? viewAdapter.getItem(0, null, itemsLayout) : null;
			if (view != null) {
				view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				itemHeight = view.getMeasuredHeight();
			}
			if (itemHeight == 0) {
				// Falls back to 40dp when there is no item or when it measures 0.
				itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
			}
		}
		return itemHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		// Asks for five rows of height unless the parent's measure spec says otherwise.
		int height = resolveSize(getItemHeight() * VISIBLE_ITEMS, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	/** 组装当前项上下各 VISIBLE_ITEMS / 2 + 1 项，返回第一项的位置 */
	private int buildItems() {
		itemsLayout.removeAllViews();
		int count = getItemsCount();
		// With five visible items, half is 3, so seven rows are built, from currentItem-3 to
		// currentItem+3; the extra row on each side fills the gap while the offset shifts the
		// list.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = currentItem - half; i <= currentItem + half; i++) {
			View view = null;
			// Outside the data, a non-cyclic wheel gets a blank View so row positions stay fixed;
			// a cyclic wheel wraps the index instead.
			if (isCyclic || (i >= 0 && i < count)) {
				// A null convertView is passed, so new row views are made on every draw.
				view = viewAdapter.getItem((i % count + count) % count, null, itemsLayout);
			}
			if (view == null) {
				view = new View(getContext());
			}
			itemsLayout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getItemHeight()));
		}
		itemsLayout.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		itemsLayout.layout(0, 0, getWidth(), itemsLayout.getMeasuredHeight());
		return currentItem - half;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (getItemsCount() == 0) {
			return;
		}
		int height = getItemHeight();
		int firstItem = buildItems();
		canvas.save();
		// Centres the current row, which sits half rows down in the layout. For example, a view
		// height of 200 and a row height of 40 give a band top of 80 and a shift of 80 - 3*40 =
		// -40, moving row 3 from y 120 to 80; the drag offset is then added.
		canvas.translate(0, (getHeight() - height) / 2 - (currentItem - firstItem) * height + scrollingOffset);
		itemsLayout.draw(canvas);
		canvas.restore();

		// 中间选中项上下两条线
		int top = (getHeight() - height) / 2;
		canvas.drawLine(0, top, getWidth(), top, linePaint);
		canvas.drawLine(0, top + height, getWidth(), top + height, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			// Touches are consumed even when the wheel is disabled or empty, so they do not pass
			// to views behind it.
			return true;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastTouchedY = event.getY();
				if (getParent() != null) {
					// Stops a scrolling parent from taking over vertical drags once the wheel has
					// been touched.
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (!isScrollingPerformed) {
					isScrollingPerformed = true;
					for (OnWheelScrollListener listener : scrollingListeners) {
						listener.onScrollingStarted(this);
					}
				}
				// A positive delta means a downward drag.
				doScroll((int) (event.getY() - lastTouchedY));
				lastTouchedY = event.getY();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (isScrollingPerformed) {
					isScrollingPerformed = false;
					// Dropping the leftover offset snaps the wheel to currentItem, which doScroll
					// has already moved during the drag.
					scrollingOffset = 0;
					invalidate();
					for (OnWheelScrollListener listener : scrollingListeners) {
						listener.onScrollingFinished(this);
					}
				}
				break;
		}
		return true;
	}

	/** 向下拖动显示前面的项，向上拖动显示后面的项 */
	private void doScroll(int delta) {
		int count = getItemsCount();
		int height = getItemHeight();
		scrollingOffset += delta;
		// With a 40px row, an offset of 25 passes 20, so currentItem steps back one and the offset
		// becomes -15. A non-cyclic wheel stops at item 0, and the offset then keeps growing until
		// release. The loops also cover fast moves that span several rows.
		while (scrollingOffset > height / 2 && (isCyclic || currentItem > 0)) {
			currentItem = (currentItem - 1 + count) % count;
			scrollingOffset -= height;
		}
		while (scrollingOffset < -height / 2 && (isCyclic || currentItem < count - 1)) {
			currentItem = (currentItem + 1) % count;
			scrollingOffset += height;
		}
		invalidate();
	}
}
