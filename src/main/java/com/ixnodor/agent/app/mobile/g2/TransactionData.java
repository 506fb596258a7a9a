/*
 * Holds the immutable result captured when a TransactionState ends: its end time, its duration and
 * its byte counts.
 */
package com.ixnodor.agent.app.mobile.g2;

/**
 * 结束时的HTTP事务数据
 */
public class TransactionData {
	private final long timestamp;
	/**
	 * Computed in TransactionState.end as end time minus start time.
	 */
	private final float time;
	private final long bytesSent;
	private final long bytesReceived;

	public TransactionData(long timestamp, float time, long bytesSent, long bytesReceived) {
		this.timestamp = timestamp;
		this.time = time;
		this.bytesSent = bytesSent;
		this.bytesReceived = bytesReceived;
	}

	/**
	 * 结束时间(ms)
	 */
	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * 耗时(ms)
	 */
	public float getTime() {
		return time;
	}

	public long getBytesSent() {
		return bytesSent;
	}

	public long getBytesReceived() {
		return bytesReceived;
	}
}
