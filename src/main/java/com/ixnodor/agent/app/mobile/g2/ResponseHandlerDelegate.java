/*
 * Wraps a caller's Apache ResponseHandler so that the response is recorded into a
 * TransactionState, which is then ended, before the caller's handler sees it.
 */
package com.ixnodor.agent.app.mobile.g2;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;

/**
 * 在调用方的ResponseHandler处理响应之前记录响应
 */
public final class ResponseHandlerDelegate<T> implements ResponseHandler<T> {
	private final ResponseHandler<T> impl;
	private final TransactionState transactionState;

	private ResponseHandlerDelegate(ResponseHandler<T> impl, TransactionState transactionState) {
		this.impl = impl;
		this.transactionState = transactionState;
	}

	@Override
	public T handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
		// Runs before the caller's handler, so the transaction ends even if that handler throws.
		TransactionStateUtil.inspectAndInstrument(transactionState, response);
		return impl.handleResponse(response);
	}

	public static <T> ResponseHandler<? extends T> wrap(ResponseHandler<? extends T> impl, TransactionState transactionState) {
		// The unchecked cast lets a handler of a subtype be wrapped under the narrower type.
		return new ResponseHandlerDelegate<T>((ResponseHandler<T>) impl, transactionState);
	}
}
