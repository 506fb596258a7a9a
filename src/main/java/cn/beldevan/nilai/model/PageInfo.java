/*
 * Holds paging state as four int fields with plain getters and setters and no checks between them.
 * Every field starts at 0, so a fresh instance never reports a next page, and pageNo is not kept
 * within pageTotal here.
 */
package cn.beldevan.nilai.model;

import java.io.Serializable;

/**
 * 分页信息：hasNext 为 1 时还有下一页。
 */
public class PageInfo implements Serializable {

	private static final long serialVersionUID = 2389135454955354318L;

	private int hasNext;
	private int pageNo;
	private int pageSize;
	private int pageTotal;

	public int getHasNext() {
		return hasNext;
	}

	public void setHasNext(int hasNext) {
		this.hasNext = hasNext;
	}

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getPageTotal() {
		return pageTotal;
	}

	public void setPageTotal(int pageTotal) {
		this.pageTotal = pageTotal;
	}
}
