/*
 * Serializable record of one calendar day that holds its date, status, remark text and the
 * selection shown on screen, with plain accessors.
 */
package cn.beldevan.nilai.model;

import java.io.Serializable;
import java.util.Date;

/**
 * 日历中的一天：status 状态，remarkInfo 为预约备注列表的 JSON 串，selectedDate/selectedTime 为界面上选中的日期。
 */
public class CalendarData implements Serializable {

	private static final long serialVersionUID = 880281332953798264L;

	/**
	 * Both date and selectedDate are strings and selectedTime is a Date; the class never keeps
	 * these in sync.
	 */
	private String date;
	private String status;
	private String remarkInfo;
	private String selectedDate;
	/**
	 * Stays null until a caller sets it.
	 */
	private Date selectedTime;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getRemarkInfo() {
		return remarkInfo;
	}

	public void setRemarkInfo(String remarkInfo) {
		this.remarkInfo = remarkInfo;
	}

	public String getSelectedDate() {
		return selectedDate;
	}

	public void setSelectedDate(String selectedDate) {
		this.selectedDate = selectedDate;
	}

	public Date getSelectedTime() {
		return selectedTime;
	}

	public void setSelectedTime(Date selectedTime) {
		this.selectedTime = selectedTime;
	}
}
