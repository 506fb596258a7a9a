package com.ixnodor.agent.app.mobile.okhttp3;

import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.ixnodor.agent.app.mobile.g2.HttpUrlConnectionDelegate;
import com.ixnodor.agent.app.mobile.g2.TransactionState;
import com.ixnodor.agent.app.mobile.g2.TransactionStateUtil;

import java.net.HttpURLConnection;
import java.net.URL;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.OkUrlFactory;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Instrumentation hooks for OkHttp 3.
 */
public class Okhttp3Injector {

	/**
	 * Instruments {@link Call#enqueue(okhttp3.Callback)}, {@link Call#execute()}
	 */
	public static Call newCall(OkHttpClient client, Request originalRequest) {
		return new IxnodorCall3(client, originalRequest);

	}

	/**
	 * Instruments {@link OkUrlFactory#open(java.net.URL)}.
	 */
	public static HttpURLConnection open(OkUrlFactory okUrlFactory, URL url) {
		HttpURLConnection urlConnection = okUrlFactory.open(url);
		return new HttpUrlConnectionDelegate(urlConnection);
	}

	/**
	 * Reads the trace headers and the received size from the response,
	 * completes the transaction and dispatches it. Failed transactions are
	 * reported through {@link #okhttpError(TransactionState, Exception)}.
	 */
	public static Response inspectAndInstrumentResponse(TransactionState transactionState, Response response) {
		try {
			// The trace value is read only when the request headers were added; IXNODOR_TRACE
			// wins, CLOUDWISETRACE is the fallback, and only "true" gives 1.
			if (transactionState.isAddHeader) {
				String clodwiseTrace = response
						.header("IXNODOR_TRACE");
				if (clodwiseTrace != null && !clodwiseTrace.equals("")) {
					transactionState.setRequestTrace(clodwiseTrace
							.equals("true") ? 1 : 0);
				} else {
					String clodwiseWithoutUpperTrace = response
							.header("CLOUDWISETRACE");
					if (clodwiseWithoutUpperTrace != null
							&& !clodwiseWithoutUpperTrace.equals("")) {
						transactionState
								.setRequestTrace(clodwiseWithoutUpperTrace
										.equals("true") ? 1 : 0);
					}
				}
			}
			String xIxnodorAppData = response.header("X-ixnodor-App-Data");
			if (xIxnodorAppData != null && !"".equals(xIxnodorAppData)) {
				transactionState.setAppData(xIxnodorAppData);
			}
			long sizeReceived = 0;
			try {
				if (response.body() == null) {
					sizeReceived = 0;
				} else {
					sizeReceived = response.body().contentLength();
					// A length of 0 or -1 means the body is read into memory to count it, then
					// replaced with a new body because the original can be read only once.
					if (sizeReceived <= 0) {
						// length unknown: read the body to measure it, then rebuild the response with a fresh body
						response.body();
						MediaType contentType = response.body().contentType();
						byte[] bytes = response.body().bytes();
						// Counts the raw body bytes as delivered by OkHttp.
						sizeReceived = bytes.length;

						ResponseBody responseBody = ResponseBody.create(contentType,
								bytes);
						response = response.newBuilder()
								.body(responseBody).build();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (sizeReceived >= 0) {
				transactionState.setBytesReceived(sizeReceived);
			}
			// Complete and dispatch the transaction
			transactionState.setStatusCode(response.code());
			transactionState.end();
			MobileDispatcher.insertHttpEvent(transactionState);
		} catch (Exception e) {
			CLog.e("[APM]", "-------" + e.toString());
		}
		// Runs even when instrumentation failed, so a response is always returned.
		response = response.newBuilder().build();
		return response;
	}

	/**
	 * Records the error of the exception on the transaction, completes it and dispatches it.
	 */
	public static void okhttpError(TransactionState transactionState, Exception e) {
		try {
			// Exceptions are swallowed so that reporting never masks the caller's error.
			TransactionStateUtil.setErrorCodeFromException(transactionState, e);
			transactionState.end();
			MobileDispatcher.insertHttpEvent(transactionState, e);
		} catch (Exception ex) {
		}
	}
	
	/**
	 * Unwraps an instrumented call.
	 * @param call
	 * @return the wrapped call, or call itself when it is not instrumented
	 */
	public static Call getCall(Call call) {
	    // Lets code that needs the real OkHttp call get past the wrapper; any other call comes
	    // back unchanged.
	    if(call instanceof IxnodorCall3) {
	        return  ((IxnodorCall3) call).getCall() ;
	    }
	    return call;
	}
}
