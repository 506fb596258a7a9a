package com.zenteno.datepicker;

/**
 * 滚轮滚动监听器
 */
public interface OnWheelScrollListener {
	/** 开始滚动 */
	void onScrollingStarted(WheelView wheel);

	/** 滚动结束 */
	void onScrollingFinished(WheelView wheel);
}
