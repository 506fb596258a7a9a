/*
 * Holds one stored row as read back from the events table: its row id, its type and its serialized
 * event text.
 */
package com.ixnodor.agent.app.mobile.db;

/**
 * 数据库中的一条采集记录
 */
public class MEvent {
	private long _id;
	private String type;
	private String event;

	public MEvent(long _id, String type, String event) {
		this._id = _id;
		this.type = type;
		this.event = event;
	}

	public long get_id() {
		return _id;
	}

	public String getType() {
		return type;
	}

	public String getEvent() {
		return event;
	}
}
