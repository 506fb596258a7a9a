/*
 * Reports OkHttp 3 callback events on the shared TransactionState, then forwards them unchanged in
 * order to the caller's callback.
 */
package com.ixnodor.agent.app.mobile.okhttp3;

import com.ixnodor.agent.app.mobile.g2.TransactionState;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Httpcallback
 */
public class IxnodorCallback3 implements Callback {
	private Callback impl;
	private TransactionState transactionState;
	public IxnodorCallback3(Callback callback, TransactionState transactionState){
		this.impl = callback;
		this.transactionState = transactionState;
	}
	
	@Override
    public void onFailure(Call call, IOException e) {
        // The transaction is ended and dispatched before the caller's onFailure runs.
        Okhttp3Injector.okhttpError(transactionState, e);
        impl.onFailure(call, e);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The caller receives the inspected response, which may carry a new body that replaces one
        // already read.
        response = Okhttp3Injector.inspectAndInstrumentResponse(transactionState, response);
        impl.onResponse(call, response);
    }

}
