package com.ixnodor.agent.app.mobile.okhttp;

import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.ixnodor.agent.app.mobile.g2.HttpUrlConnectionDelegate;
import com.ixnodor.agent.app.mobile.g2.TransactionState;
import com.ixnodor.agent.app.mobile.g2.TransactionStateUtil;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class OkhttpInjector {

    /**
     * Wraps the call so that {@link Call#execute()} and enqueue are instrumented.
     */
    public static Call newCall(OkHttpClient client, Request originalRequest) {
        return new IxnodorCall(client, originalRequest);

    }

    /**
     * Instruments {@link OkUrlFactory#open(java.net.URL)}.
     */
    public static HttpURLConnection open(OkUrlFactory okUrlFactory, URL url) {
        HttpURLConnection urlConnection = okUrlFactory.open(url);
        return new HttpUrlConnectionDelegate(urlConnection);
    }

    /**
     * Reads the trace headers and the received size from the response, completes
     * the transaction and dispatches it. Failed transactions are reported through
     * {@link #okhttpError(TransactionState, Exception)}.
     */
    public static Response inspectAndInstrumentResponse(TransactionState transactionState, Response response) {
        try {
        	// Trace headers are read only when the request headers were added; IXNODOR_TRACE
        	// wins and CLOUDWISETRACE is the fallback. Any non-empty value other than "true" gives
        	// 0.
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
            if (xIxnodorAppData !=null && !"".equals(xIxnodorAppData)) {
            	transactionState.setAppData(xIxnodorAppData);
			}
        	
            long sizeReceived = 0;
            try {
                if (response.body() == null) {
                    sizeReceived = 0;
                } else {
                    sizeReceived = response.body().contentLength();
                    // A length of 0 or -1 (unknown) makes the body be read fully into memory to
                    // measure it.
                    if (sizeReceived <= 0) {
                        // length unknown: read the body to measure it, then rebuild the response with a fresh body
                        response.body();
                        MediaType contentType = response.body().contentType();
                        byte[] bytes = response.body().bytes();
                        // This counts the raw body bytes as delivered by OkHttp.
                        sizeReceived = bytes.length;

                        ResponseBody responseBody = ResponseBody.create(contentType, bytes);
                        // The original body is used up by bytes(), so the response must carry a
                        // new body built from those bytes or the caller would read nothing.
                        response = response.newBuilder()
                                       .body(responseBody)
                                       .build();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            
            // Only a negative size is skipped, so the bytesReceived of 0 set in reinit stays.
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
		// This runs even when instrumentation failed, so the caller always gets a response.
		response = response.newBuilder().build();
        return response;
    }
    
    /**
     * Records the error of the exception on the transaction, completes it and dispatches it.
     */
    public static void okhttpError(TransactionState transactionState, Exception e) {
    	try {
    		// Errors are swallowed so a reporting failure never replaces the caller's exception.
    		TransactionStateUtil.setErrorCodeFromException(transactionState, e);
    		transactionState.end();
    		MobileDispatcher.insertHttpEvent(transactionState,e);
		} catch (Exception ex) {
		}
       
    }
}
