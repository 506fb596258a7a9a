/*
 * Wraps an HttpURLConnection so that one HTTP event is recorded per connection while the caller
 * uses it as usual. The constructor starts a TransactionState and may add request-info headers.
 * Response getters capture the status and response headers once, through checkResponse. Stream
 * wrappers count the bytes sent and received. The event is submitted by finish when the response
 * body reaches its end, when the body is closed, or when the connection is disconnected after a
 * status was seen. It is submitted by error when an I/O call fails. The completion flag in
 * TransactionState lets only the first of these submit.
 */
package com.ixnodor.agent.app.mobile.g2;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.ixnodor.agent.app.util.StringUtil;

import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.security.Permission;
import java.util.List;
import java.util.Map;

/**
 * HttpURLConnection代理：记录URL、方法、状态码、收发字节数，读完响应(或断开、出错)时提交HTTP事件
 */
public class HttpUrlConnectionDelegate extends HttpURLConnection {

	/**
	 * Requests and responses go through this connection. The superclass is built with the same URL
	 * only to satisfy its constructor.
	 */
	private final HttpURLConnection impl;
	/**
	 * Created with the wrapper, so the timing starts when the wrapper is made, not when it
	 * connects.
	 */
	private final TransactionState transactionState = new TransactionState();
	/**
	 * These counters are updated by the stream wrappers and copied into transactionState only when
	 * finish or error runs.
	 */
	private long bytesSent = 0;
	private long bytesReceived = 0;

	public HttpUrlConnectionDelegate(HttpURLConnection impl) {
		super(impl.getURL());
		this.impl = impl;
		transactionState.setUrl(impl.getURL().toString());
		transactionState.IXNODOR_REQUEST_INFO = HttpInjector.getIxnodorHeader(transactionState);
		// The headers are added only when a server config exists and StringUtil.isAddHeader
		// accepts this URL. The isAddHeader flag then lets checkResponse read the trace header.
		if (MobileDispatcher.mServerConfig != null && StringUtil.isAddHeader(MobileDispatcher.mServerConfig.isAddHttpHeader,
				impl.getURL().toString(), MobileDispatcher.mServerConfig.httpDomainMap)) {
			impl.setRequestProperty("IXNODOR_REQUEST_INFO", transactionState.IXNODOR_REQUEST_INFO);
			impl.setRequestProperty("CLOUDWISEREQUESTINFO", transactionState.IXNODOR_REQUEST_INFO);
			transactionState.isAddHeader = true;
		}
	}

	/**
	 * 响应已到：记录状态码与跟踪头
	 */
	private void checkResponse() {
		// A status of 0 means no response has been captured yet. Once the status is nonzero, the
		// headers are not read again. If getResponseCode throws, the exception is swallowed and
		// the status stays 0, so the next call tries again.
		if (transactionState.getStatusCode() != 0) {
			return;
		}
		try {
			transactionState.setStatusCode(impl.getResponseCode());
			if (transactionState.isAddHeader) {
				String trace = impl.getHeaderField("IXNODOR_TRACE");
				// The first trace header is preferred, and the second is used only when the first
				// is missing or empty. The value "true" gives 1, any other nonempty value gives 0,
				// and an absent header leaves the default 0.
				if (trace == null || trace.equals("")) {
					trace = impl.getHeaderField("CLOUDWISETRACE");
				}
				if (trace != null && !trace.equals("")) {
					transactionState.setRequestTrace(trace.equals("true") ? 1 : 0);
				}
			}
			String appData = impl.getHeaderField("X-ixnodor-App-Data");
			if (appData != null && !appData.equals("")) {
				transactionState.setAppData(appData);
			}
		} catch (IOException e) {
		}
	}

	/**
	 * 结束事务并提交，只提交一次
	 */
	private synchronized void finish() {
		// Whichever of finish and error runs first submits the event. For example, a read that
		// returns -1 followed by close calls finish twice, and the second call does nothing.
		if (!transactionState.isComplete()) {
			// Captures the status even if the caller never asked for the response code.
			checkResponse();
			transactionState.setHttpMethod(impl.getRequestMethod());
			transactionState.setBytesSent(bytesSent);
			transactionState.setBytesReceived(bytesReceived);
			// end() copies the byte counts into TransactionData, so the counts must be set before
			// it runs, and it must run before the event is inserted.
			transactionState.end();
			MobileDispatcher.insertHttpEvent(transactionState);
		}
	}

	private synchronized void error(Exception e) {
		if (!transactionState.isComplete()) {
			// Records only the bytes sent and does not call checkResponse, so the status is
			// whatever was captured earlier, or what the exception mapping sets.
			transactionState.setHttpMethod(impl.getRequestMethod());
			transactionState.setBytesSent(bytesSent);
			TransactionStateUtil.setErrorCodeFromException(transactionState, e);
			transactionState.end();
			MobileDispatcher.insertHttpEvent(transactionState, e);
		}
	}

	private InputStream wrap(InputStream in) {
		// A null stream is passed through as null, for example when getErrorStream has no error
		// body.
		if (in == null) {
			return null;
		}
		return new FilterInputStream(in) {
			@Override
			public int read() throws IOException {
				int b = super.read();
				// End of stream (-1) submits the event; a read that returns a byte only counts it.
				if (b == -1) {
					finish();
				} else {
					bytesReceived++;
				}
				return b;
			}

			@Override
			public int read(byte[] buffer, int off, int len) throws IOException {
				int n;
				try {
					n = super.read(buffer, off, len);
				} catch (IOException e) {
					error(e);
					throw e;
				}
				// For example, reads of 512 and then 200 bytes followed by -1 submit the event
				// with 712 bytes received.
				if (n == -1) {
					finish();
				} else {
					bytesReceived += n;
				}
				return n;
			}

			@Override
			public void close() throws IOException {
				super.close();
				// Closing submits the event even if the body was not fully read; bytesReceived
				// then counts only the bytes actually read.
				finish();
			}
		};
	}

	@Override
	public void connect() throws IOException {
		try {
			impl.connect();
		} catch (IOException e) {
			error(e);
			throw e;
		}
	}

	@Override
	public void disconnect() {
		// Submits only when a status was captured. Otherwise the transaction stays open and
		// disconnecting sends no event.
		if (transactionState.getStatusCode() != 0) {
			finish();
		}
		impl.disconnect();
	}

	@Override
	public InputStream getInputStream() throws IOException {
		InputStream in;
		try {
			in = impl.getInputStream();
		} catch (IOException e) {
			checkResponse();
			// A status of 400 or above, such as 404, is a real response whose body comes from the
			// error stream, so it is recorded as finished. A status of 0 (no response) or below
			// 400 is recorded as an error.
			if (transactionState.getStatusCode() >= 400) {
				// 错误响应的内容由getErrorStream读取
				finish();
			} else {
				error(e);
			}
			throw e;
		}
		// Captures the status before the caller starts reading, so finish has it when the stream
		// ends.
		checkResponse();
		return wrap(in);
	}

	@Override
	public InputStream getErrorStream() {
		// The event is not submitted here. It is submitted when the wrapped error stream ends or
		// is closed.
		checkResponse();
		return wrap(impl.getErrorStream());
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		OutputStream out;
		try {
			out = impl.getOutputStream();
		} catch (IOException e) {
			error(e);
			throw e;
		}
		// Only counts bytes; no event is submitted from the output side.
		return new FilterOutputStream(out) {
			@Override
			public void write(int b) throws IOException {
				out.write(b);
				bytesSent++;
			}

			@Override
			public void write(byte[] buffer, int off, int len) throws IOException {
				// Writes straight to the wrapped stream. FilterOutputStream's own array write
				// loops through write(int), which would count every byte twice.
				out.write(buffer, off, len);
				bytesSent += len;
			}
		};
	}

	@Override
	public int getResponseCode() throws IOException {
		try {
			// The code is read from impl first, so a failure is reported through error and
			// rethrown before checkResponse runs.
			int code = impl.getResponseCode();
			checkResponse();
			return code;
		} catch (IOException e) {
			error(e);
			throw e;
		}
	}

	@Override
	public String getResponseMessage() throws IOException {
		try {
			String message = impl.getResponseMessage();
			checkResponse();
			return message;
		} catch (IOException e) {
			error(e);
			throw e;
		}
	}

	@Override
	public Object getContent() throws IOException {
		// Each response accessor calls checkResponse first, so the first accessor the caller uses
		// captures the status.
		checkResponse();
		return impl.getContent();
	}

	@Override
	public Object getContent(Class[] types) throws IOException {
		checkResponse();
		return impl.getContent(types);
	}

	@Override
	public String getContentEncoding() {
		checkResponse();
		return impl.getContentEncoding();
	}

	@Override
	public int getContentLength() {
		checkResponse();
		return impl.getContentLength();
	}

	@Override
	public long getContentLengthLong() {
		checkResponse();
		return impl.getContentLengthLong();
	}

	@Override
	public String getContentType() {
		checkResponse();
		return impl.getContentType();
	}

	@Override
	public long getDate() {
		checkResponse();
		return impl.getDate();
	}

	@Override
	public long getExpiration() {
		checkResponse();
		return impl.getExpiration();
	}

	@Override
	public long getLastModified() {
		checkResponse();
		return impl.getLastModified();
	}

	@Override
	public String getHeaderField(int n) {
		checkResponse();
		return impl.getHeaderField(n);
	}

	@Override
	public String getHeaderField(String name) {
		checkResponse();
		return impl.getHeaderField(name);
	}

	@Override
	public long getHeaderFieldDate(String name, long defaultValue) {
		checkResponse();
		return impl.getHeaderFieldDate(name, defaultValue);
	}

	@Override
	public int getHeaderFieldInt(String name, int defaultValue) {
		checkResponse();
		return impl.getHeaderFieldInt(name, defaultValue);
	}

	@Override
	public long getHeaderFieldLong(String name, long defaultValue) {
		checkResponse();
		return impl.getHeaderFieldLong(name, defaultValue);
	}

	@Override
	public String getHeaderFieldKey(int n) {
		checkResponse();
		return impl.getHeaderFieldKey(n);
	}

	@Override
	public Map<String, List<String>> getHeaderFields() {
		checkResponse();
		return impl.getHeaderFields();
	}

	@Override
	public void addRequestProperty(String field, String newValue) {
		// Request setters and getters are forwarded without recording. The method is read from
		// impl only at finish or error, so a method set later is still recorded.
		impl.addRequestProperty(field, newValue);
	}

	@Override
	public void setRequestProperty(String field, String newValue) {
		impl.setRequestProperty(field, newValue);
	}

	@Override
	public String getRequestProperty(String field) {
		return impl.getRequestProperty(field);
	}

	@Override
	public Map<String, List<String>> getRequestProperties() {
		return impl.getRequestProperties();
	}

	@Override
	public String getRequestMethod() {
		return impl.getRequestMethod();
	}

	@Override
	public void setRequestMethod(String method) throws ProtocolException {
		impl.setRequestMethod(method);
	}

	@Override
	public boolean getAllowUserInteraction() {
		return impl.getAllowUserInteraction();
	}

	@Override
	public void setAllowUserInteraction(boolean newValue) {
		impl.setAllowUserInteraction(newValue);
	}

	@Override
	public int getConnectTimeout() {
		return impl.getConnectTimeout();
	}

	@Override
	public void setConnectTimeout(int timeout) {
		impl.setConnectTimeout(timeout);
	}

	@Override
	public int getReadTimeout() {
		return impl.getReadTimeout();
	}

	@Override
	public void setReadTimeout(int timeout) {
		impl.setReadTimeout(timeout);
	}

	@Override
	public boolean getDefaultUseCaches() {
		return impl.getDefaultUseCaches();
	}

	@Override
	public void setDefaultUseCaches(boolean newValue) {
		impl.setDefaultUseCaches(newValue);
	}

	@Override
	public boolean getUseCaches() {
		return impl.getUseCaches();
	}

	@Override
	public void setUseCaches(boolean newValue) {
		impl.setUseCaches(newValue);
	}

	@Override
	public boolean getDoInput() {
		return impl.getDoInput();
	}

	@Override
	public void setDoInput(boolean newValue) {
		impl.setDoInput(newValue);
	}

	@Override
	public boolean getDoOutput() {
		return impl.getDoOutput();
	}

	@Override
	public void setDoOutput(boolean newValue) {
		impl.setDoOutput(newValue);
	}

	@Override
	public long getIfModifiedSince() {
		return impl.getIfModifiedSince();
	}

	@Override
	public void setIfModifiedSince(long newValue) {
		impl.setIfModifiedSince(newValue);
	}

	@Override
	public boolean getInstanceFollowRedirects() {
		return impl.getInstanceFollowRedirects();
	}

	@Override
	public void setInstanceFollowRedirects(boolean followRedirects) {
		impl.setInstanceFollowRedirects(followRedirects);
	}

	@Override
	public void setChunkedStreamingMode(int chunkLength) {
		impl.setChunkedStreamingMode(chunkLength);
	}

	@Override
	public void setFixedLengthStreamingMode(int contentLength) {
		impl.setFixedLengthStreamingMode(contentLength);
	}

	@Override
	public void setFixedLengthStreamingMode(long contentLength) {
		impl.setFixedLengthStreamingMode(contentLength);
	}

	@Override
	public Permission getPermission() throws IOException {
		return impl.getPermission();
	}

	@Override
	public URL getURL() {
		return impl.getURL();
	}

	@Override
	public boolean usingProxy() {
		return impl.usingProxy();
	}

	@Override
	public String toString() {
		return impl.toString();
	}
}
