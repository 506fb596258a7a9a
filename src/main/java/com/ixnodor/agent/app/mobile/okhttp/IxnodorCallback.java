/*
 * Reports OkHttp 2 callback events before forwarding them to the caller's callback. A failure is
 * recorded as an error. A response is inspected and may be rebuilt before it is passed on.
 */
package com.ixnodor.agent.app.mobile.okhttp;

import com.ixnodor.agent.app.mobile.g2.TransactionState;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * HttpTransaction Callback
 */
public class IxnodorCallback implements Callback {
	private Callback impl;
	private TransactionState transactionState;
	public IxnodorCallback(Callback callback, TransactionState transactionState){
		this.impl = callback;
		this.transactionState = transactionState;
	}
	@Override
	public void onFailure(Request request, IOException e) {;
		OkhttpInjector.okhttpError(transactionState, e);
		impl.onFailure(request, e);
	}

	@Override
	public void onResponse(Response response) throws IOException {
		// The response is replaced because its original body may have been read during inspection.
		response = OkhttpInjector.inspectAndInstrumentResponse(transactionState, response);
		impl.onResponse(response);
	}

}
