/*
 * Fills a TransactionState from Apache HttpClient requests, responses and exceptions. The request
 * inspectors set the URL, the method and, when known, the size of the request body. The response
 * inspector sets the status, the trace and app-data headers and the response length, then ends the
 * transaction. setErrorCodeFromException maps an exception to a negative network code, or to the
 * HTTP status for an HttpResponseException.
 */
package com.ixnodor.agent.app.mobile.g2;

import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;

/**
 * 从Apache请求/响应与异常中填充TransactionState
 */
public class TransactionStateUtil {

	// 网络错误码为负数，HTTP错误码为状态码
	public static final int NETWORK_ERROR = -1;
	public static final int BAD_URL = -1000;
	public static final int TIMED_OUT = -1001;
	public static final int CANNOT_CONNECT_TO_HOST = -1004;
	public static final int DNS_LOOKUP_FAILED = -1006;
	public static final int SECURE_CONNECTION_FAILED = -1200;

	public static void setErrorCodeFromException(TransactionState transactionState, Exception e) {
		// The first matching branch wins. An HttpResponseException sets both fields to its status,
		// so a 404 gives statusCode 404 and errorCode 404.
		if (e instanceof HttpResponseException) {
			int status = ((HttpResponseException) e).getStatusCode();
			transactionState.setStatusCode(status);
			transactionState.setErrorCode(status);
		} else if (e instanceof UnknownHostException) {
			transactionState.setErrorCode(DNS_LOOKUP_FAILED);
		} else if (e instanceof SocketTimeoutException || e instanceof ConnectTimeoutException) {
			transactionState.setErrorCode(TIMED_OUT);
		} else if (e instanceof ConnectException) {
			transactionState.setErrorCode(CANNOT_CONNECT_TO_HOST);
		} else if (e instanceof MalformedURLException) {
			transactionState.setErrorCode(BAD_URL);
		} else if (e instanceof SSLException) {
			transactionState.setErrorCode(SECURE_CONNECTION_FAILED);
		} else {
			// Any exception matching no branch above is recorded as -1.
			transactionState.setErrorCode(NETWORK_ERROR);
		}
	}

	public static HttpUriRequest inspectAndInstrument(TransactionState transactionState, HttpUriRequest request) {
		transactionState.setUrl(request.getURI().toString());
		transactionState.setHttpMethod(request.getMethod());
		setBytesSent(transactionState, request);
		return request;
	}

	public static HttpRequest inspectAndInstrument(TransactionState transactionState, HttpHost host, HttpRequest request) {
		String uri = request.getRequestLine().getUri();
		// 请求行中可能是相对路径
		transactionState.setUrl(uri.contains("://") ? uri : host.toURI() + uri);
		transactionState.setHttpMethod(request.getRequestLine().getMethod());
		setBytesSent(transactionState, request);
		return request;
	}

	public static HttpResponse inspectAndInstrument(TransactionState transactionState, HttpResponse response) {
		transactionState.setStatusCode(response.getStatusLine().getStatusCode());
		// The trace is read only when request headers were added. The first header name is
		// preferred, and "true" maps to 1.
		if (transactionState.isAddHeader) {
			Header trace = response.getFirstHeader("IXNODOR_TRACE");
			if (trace == null) {
				trace = response.getFirstHeader("CLOUDWISETRACE");
			}
			if (trace != null && trace.getValue() != null && !trace.getValue().equals("")) {
				transactionState.setRequestTrace(trace.getValue().equals("true") ? 1 : 0);
			}
		}
		Header appData = response.getFirstHeader("X-ixnodor-App-Data");
		if (appData != null && appData.getValue() != null && !appData.getValue().equals("")) {
			transactionState.setAppData(appData.getValue());
		}
		HttpEntity entity = response.getEntity();
		// A content length of -1 (unknown) leaves bytesReceived unchanged, which is 0 unless it
		// was set before.
		if (entity != null && entity.getContentLength() >= 0) {
			transactionState.setBytesReceived(entity.getContentLength());
		}
		// Ends the transaction after the counts are set, since end() copies them into
		// TransactionData.
		transactionState.end();
		return response;
	}

	private static void setBytesSent(TransactionState transactionState, HttpRequest request) {
		// Only requests that carry an entity with a known length, of 0 or more, set bytesSent; for
		// all other requests it is left unchanged.
		if (request instanceof HttpEntityEnclosingRequest) {
			HttpEntity entity = ((HttpEntityEnclosingRequest) request).getEntity();
			if (entity != null && entity.getContentLength() >= 0) {
				transactionState.setBytesSent(entity.getContentLength());
			}
		}
	}
}
