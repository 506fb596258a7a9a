/*
 * Holds the state of one HTTP request, timed from construction until end(). Wrappers and
 * TransactionStateUtil fill in the URL, method, status, error code and byte counts, then call
 * end(), which freezes the timing and counts into a TransactionData.
 */
package com.ixnodor.agent.app.mobile.g2;

import com.ixnodor.agent.app.util.IxnodorTimer;

/**
 * 一次HTTP请求的状态，从创建开始计时，end()时结束
 */
public class TransactionState {

	/**
	 * Both start fields hold IxnodorTimer.getIxnodorTimeMilli() from construction; end() measures
	 * from startTimeMicro.
	 */
	public long startTimeMicro;
	public long startTime;
	public Object httpResponse;
	public String IXNODOR_REQUEST_INFO = "";
	public boolean isAddHeader = false;

	private String url;
	private String httpMethod;
	private int statusCode;
	private int errorCode;
	private long bytesSent;
	private long bytesReceived;
	private int requestTrace;
	private String requestID = "";
	private String httpBody = "";
	private String appData;
	private boolean complete = false;
	private TransactionData transactionData;

	public TransactionState() {
		startTimeMicro = IxnodorTimer.getIxnodorTimeMilli();
		startTime = startTimeMicro;
	}

	public TransactionData end() {
		// Only the first call records; later calls return the same TransactionData, so byte counts
		// set after end() are not reflected in it.
		if (!complete) {
			complete = true;
			long endTime = IxnodorTimer.getIxnodorTimeMilli();
			// For example, a start of 1000 and an end of 1250 give a time of 250 with the current
			// byte counts.
			transactionData = new TransactionData(endTime, endTime - startTimeMicro, bytesSent, bytesReceived);
		}
		return transactionData;
	}

	public boolean isComplete() {
		return complete;
	}

	public TransactionData getTransactionData() {
		return transactionData;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getHttpMethod() {
		return httpMethod;
	}

	public void setHttpMethod(String httpMethod) {
		this.httpMethod = httpMethod;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public void setBytesSent(long bytesSent) {
		this.bytesSent = bytesSent;
	}

	public void setBytesReceived(long bytesReceived) {
		this.bytesReceived = bytesReceived;
	}

	public int getRequestTrace() {
		return requestTrace;
	}

	public void setRequestTrace(int requestTrace) {
		this.requestTrace = requestTrace;
	}

	public String getRequestID() {
		return requestID;
	}

	public void setRequestID(String requestID) {
		this.requestID = requestID;
	}

	public String getHttpBody() {
		return httpBody;
	}

	public void setHttpBody(String httpBody) {
		this.httpBody = httpBody;
	}

	public void setAppData(String appData) {
		this.appData = appData;
	}
}
