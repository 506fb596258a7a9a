/*
 * Wraps an HttpsURLConnection so that HTTPS calls are recorded the same way as plain HTTP.
 * Certificate, cipher, principal, hostname-verifier and socket-factory calls go straight to the
 * original connection and have no effect on the recorded event. Every other call goes through an
 * inner HttpUrlConnectionDelegate built on that same connection, which counts bytes, captures the
 * status and submits the event. Because both paths reach one underlying connection, settings made
 * through either path apply to the same request. Building this wrapper also builds the inner one,
 * so timing starts and request-info headers may be added at construction.
 */
package com.ixnodor.agent.app.mobile.g2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.net.URL;
import java.security.Permission;
import java.security.Principal;
import java.security.cert.Certificate;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocketFactory;

/**
 * HttpsURLConnection代理：HTTP部分交给HttpUrlConnectionDelegate记录，SSL部分直接转给原连接
 */
public class HttpsUrlConnectionDelegate extends HttpsURLConnection {

	/**
	 * Used only for the SSL-specific calls below.
	 */
	private final HttpsURLConnection impl;
	/**
	 * Wraps the same impl; its constructor starts the transaction timer and may set request
	 * headers on impl.
	 */
	private final HttpUrlConnectionDelegate delegate;

	public HttpsUrlConnectionDelegate(HttpsURLConnection impl) {
		super(impl.getURL());
		this.impl = impl;
		this.delegate = new HttpUrlConnectionDelegate(impl);
	}

	@Override
	public String getCipherSuite() {
		// The SSL accessors bypass the delegate, so they neither capture the status nor submit
		// anything.
		return impl.getCipherSuite();
	}

	@Override
	public Certificate[] getLocalCertificates() {
		return impl.getLocalCertificates();
	}

	@Override
	public Certificate[] getServerCertificates() throws SSLPeerUnverifiedException {
		return impl.getServerCertificates();
	}

	@Override
	public Principal getPeerPrincipal() throws SSLPeerUnverifiedException {
		return impl.getPeerPrincipal();
	}

	@Override
	public Principal getLocalPrincipal() {
		return impl.getLocalPrincipal();
	}

	@Override
	public HostnameVerifier getHostnameVerifier() {
		return impl.getHostnameVerifier();
	}

	@Override
	public void setHostnameVerifier(HostnameVerifier v) {
		// The verifier and socket factory are set directly on impl, which is the connection the
		// delegate also drives, so they apply to its connect.
		impl.setHostnameVerifier(v);
	}

	@Override
	public SSLSocketFactory getSSLSocketFactory() {
		return impl.getSSLSocketFactory();
	}

	@Override
	public void setSSLSocketFactory(SSLSocketFactory sf) {
		impl.setSSLSocketFactory(sf);
	}

	@Override
	public void connect() throws IOException {
		// Goes through the delegate so that a failed connect is recorded as an error event before
		// it is rethrown.
		delegate.connect();
	}

	@Override
	public void disconnect() {
		// The delegate submits the event here only if a status was already captured.
		delegate.disconnect();
	}

	@Override
	public InputStream getInputStream() throws IOException {
		// Returns the delegate's counting stream; reaching its end or closing it submits the
		// event.
		return delegate.getInputStream();
	}

	@Override
	public InputStream getErrorStream() {
		return delegate.getErrorStream();
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		// Returns the delegate's counting stream, so the bytes written are included in the event.
		return delegate.getOutputStream();
	}

	@Override
	public int getResponseCode() throws IOException {
		// Response getters go through the delegate so that whichever is called first captures the
		// status and trace headers.
		return delegate.getResponseCode();
	}

	@Override
	public String getResponseMessage() throws IOException {
		return delegate.getResponseMessage();
	}

	@Override
	public Object getContent() throws IOException {
		return delegate.getContent();
	}

	@Override
	public Object getContent(Class[] types) throws IOException {
		return delegate.getContent(types);
	}

	@Override
	public String getContentEncoding() {
		return delegate.getContentEncoding();
	}

	@Override
	public int getContentLength() {
		return delegate.getContentLength();
	}

	@Override
	public long getContentLengthLong() {
		return delegate.getContentLengthLong();
	}

	@Override
	public String getContentType() {
		return delegate.getContentType();
	}

	@Override
	public long getDate() {
		return delegate.getDate();
	}

	@Override
	public long getExpiration() {
		return delegate.getExpiration();
	}

	@Override
	public long getLastModified() {
		return delegate.getLastModified();
	}

	@Override
	public String getHeaderField(int n) {
		return delegate.getHeaderField(n);
	}

	@Override
	public String getHeaderField(String name) {
		return delegate.getHeaderField(name);
	}

	@Override
	public long getHeaderFieldDate(String name, long defaultValue) {
		return delegate.getHeaderFieldDate(name, defaultValue);
	}

	@Override
	public int getHeaderFieldInt(String name, int defaultValue) {
		return delegate.getHeaderFieldInt(name, defaultValue);
	}

	@Override
	public long getHeaderFieldLong(String name, long defaultValue) {
		return delegate.getHeaderFieldLong(name, defaultValue);
	}

	@Override
	public String getHeaderFieldKey(int n) {
		return delegate.getHeaderFieldKey(n);
	}

	@Override
	public Map<String, List<String>> getHeaderFields() {
		return delegate.getHeaderFields();
	}

	@Override
	public void addRequestProperty(String field, String newValue) {
		// Request properties pass through the delegate to the same impl, so the result equals
		// setting them directly.
		delegate.addRequestProperty(field, newValue);
	}

	@Override
	public void setRequestProperty(String field, String newValue) {
		delegate.setRequestProperty(field, newValue);
	}

	@Override
	public String getRequestProperty(String field) {
		return delegate.getRequestProperty(field);
	}

	@Override
	public Map<String, List<String>> getRequestProperties() {
		return delegate.getRequestProperties();
	}

	@Override
	public String getRequestMethod() {
		// The delegate reads the method from impl when it records the event, so a method set here
		// is the one recorded.
		return delegate.getRequestMethod();
	}

	@Override
	public void setRequestMethod(String method) throws ProtocolException {
		delegate.setRequestMethod(method);
	}

	@Override
	public boolean getAllowUserInteraction() {
		return delegate.getAllowUserInteraction();
	}

	@Override
	public void setAllowUserInteraction(boolean newValue) {
		delegate.setAllowUserInteraction(newValue);
	}

	@Override
	public int getConnectTimeout() {
		return delegate.getConnectTimeout();
	}

	@Override
	public void setConnectTimeout(int timeout) {
		delegate.setConnectTimeout(timeout);
	}

	@Override
	public int getReadTimeout() {
		return delegate.getReadTimeout();
	}

	@Override
	public void setReadTimeout(int timeout) {
		delegate.setReadTimeout(timeout);
	}

	@Override
	public boolean getDefaultUseCaches() {
		return delegate.getDefaultUseCaches();
	}

	@Override
	public void setDefaultUseCaches(boolean newValue) {
		delegate.setDefaultUseCaches(newValue);
	}

	@Override
	public boolean getUseCaches() {
		return delegate.getUseCaches();
	}

	@Override
	public void setUseCaches(boolean newValue) {
		delegate.setUseCaches(newValue);
	}

	@Override
	public boolean getDoInput() {
		return delegate.getDoInput();
	}

	@Override
	public void setDoInput(boolean newValue) {
		delegate.setDoInput(newValue);
	}

	@Override
	public boolean getDoOutput() {
		return delegate.getDoOutput();
	}

	@Override
	public void setDoOutput(boolean newValue) {
		delegate.setDoOutput(newValue);
	}

	@Override
	public long getIfModifiedSince() {
		return delegate.getIfModifiedSince();
	}

	@Override
	public void setIfModifiedSince(long newValue) {
		delegate.setIfModifiedSince(newValue);
	}

	@Override
	public boolean getInstanceFollowRedirects() {
		return delegate.getInstanceFollowRedirects();
	}

	@Override
	public void setInstanceFollowRedirects(boolean followRedirects) {
		delegate.setInstanceFollowRedirects(followRedirects);
	}

	@Override
	public void setChunkedStreamingMode(int chunkLength) {
		delegate.setChunkedStreamingMode(chunkLength);
	}

	@Override
	public void setFixedLengthStreamingMode(int contentLength) {
		delegate.setFixedLengthStreamingMode(contentLength);
	}

	@Override
	public void setFixedLengthStreamingMode(long contentLength) {
		delegate.setFixedLengthStreamingMode(contentLength);
	}

	@Override
	public Permission getPermission() throws IOException {
		return delegate.getPermission();
	}

	@Override
	public URL getURL() {
		return delegate.getURL();
	}

	@Override
	public boolean usingProxy() {
		return delegate.usingProxy();
	}

	@Override
	public String toString() {
		// Reports the underlying connection's text, since the delegate forwards toString to impl.
		return delegate.toString();
	}
}
