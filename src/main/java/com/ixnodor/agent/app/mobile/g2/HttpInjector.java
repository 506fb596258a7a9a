/*
 * Wraps Apache HttpClient calls and java.net URL connections so each HTTP exchange is measured and
 * reported as an event. The URL paths only swap an HTTP or HTTPS URLConnection for a delegate
 * object and return any other connection unchanged. Every execute overload follows the same order:
 * create a TransactionState, tag the request with a generated request-info header, let
 * TransactionStateUtil instrument the request, run the client call, then either instrument the
 * response or wrap the response handler. After that it stores the result on the state and passes
 * the state to MobileDispatcher.insertHttpEvent. IOExceptions are recorded through httpClientError
 * and rethrown unchanged, so callers see the same failures they would see without instrumentation.
 */
package com.ixnodor.agent.app.mobile.g2;

import com.ixnodor.agent.app.conf.ConfManager;
import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.ixnodor.agent.app.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.protocol.HttpContext;

/**
 * 此类为http监测类，主要通过监测apache,URL的openConnection方法来实现，监测后创建httpEventjson，并封装为httpevent事件
 */
public final class HttpInjector {

	/**
	 * URL的代理方式
	 * 
	 * @param url
	 * @param proxy
	 * @return
	 */
	public static URLConnection openConnectionWithProxy(URL url, Proxy proxy) {
		URLConnection urlProxyConnection = null;
		try {
			// Opens the connection through the given proxy and then wraps it via
			// openConnection(URLConnection). An IOException is rethrown unchecked by rethrow
			// because this signature declares no checked exceptions.
			urlProxyConnection = openConnection(url
					.openConnection(proxy));
		} catch (IOException e) {
			HttpInjector.<RuntimeException>rethrow(e);
		}
		return urlProxyConnection;
	}

	/**
	 * 该方法是URL的openConnection方法
	 * 
	 * @param url
	 * @return
	 */
	public static URLConnection openConnection(URL url) {
		URLConnection urlC = null;
		try {
			// Same wrapping and unchecked rethrow as the proxy variant, so callers catching
			// IOException still receive the original exception object.
			urlC = openConnection(url.openConnection());
		} catch (IOException e) {
			HttpInjector.<RuntimeException>rethrow(e);
		}
		return urlC;
	}

	@SuppressWarnings("unchecked")
	private static <E extends Throwable> void rethrow(Throwable t) throws E {
		throw (E) t;
	}

	/**
	 * 根据结果的类型实例化代理类
	 * 
	 * @param uc
	 * @return
	 */
	public static URLConnection openConnection(URLConnection uc) {
		URLConnection urlConnection = uc;
		// The HTTPS test must come first because HttpsURLConnection extends HttpURLConnection.
		// Swapping the branches would put HTTPS connections in the plain HTTP delegate.
		// Connections of other types are returned as given.
		if (urlConnection instanceof HttpsURLConnection) {
			urlConnection = new HttpsUrlConnectionDelegate(
					(HttpsURLConnection) urlConnection);
		} else if (urlConnection instanceof HttpURLConnection) {
			urlConnection = new HttpUrlConnectionDelegate(
					(HttpURLConnection) urlConnection);
		}
		return urlConnection;
	}

	/**
	 * URLConnection的代理方式
	 * 
	 * @param connection
	 * @return
	 */
	public static URLConnection openConnectionWithProxy(URLConnection connection) {
		URLConnection connection1 = connection;
		// Performs the same type dispatch as openConnection(URLConnection), so both give the same
		// result for the same connection.
		if (connection1 instanceof HttpsURLConnection) {
			connection1 = new HttpsUrlConnectionDelegate(
					(HttpsURLConnection) connection);
		} else if (connection1 instanceof HttpURLConnection) {
			connection1 = new HttpUrlConnectionDelegate(
					(HttpURLConnection) connection);
		}
		return connection1;
	}

	/**
	 * <p>
	 * Execute an HTTP Request.
	 * </p>
	 * 
	 * <p>
	 * The {@link HttpResponse} returned will be instrumented.
	 * </p>
	 * 
	 * @param client
	 * @param target
	 * @param request
	 * @param context
	 * @return
	 * @throws IOException
	 */
	public static HttpResponse execute(HttpClient client, HttpHost target,
			HttpRequest request, HttpContext context) throws IOException {
		
		// One state per call; it gathers the request, result and error data that insertHttpEvent
		// reports.
		TransactionState transactionState = new TransactionState();

		try {
			// The header step runs before instrumentation so the request-info value is already on
			// the state. For host-based calls, the domain checked is target.toURI(), which holds
			// the scheme, host and port rather than a full path.
			addIxnodorHeader(request, transactionState, target.toURI());

			request = instrumentHostRequest(target, request, transactionState);
			HttpResponse response = client.execute(target, request, context);
			// The instrumented response replaces the client's own, so the caller receives the
			// wrapped object.
			response = instrumentResponse(response, transactionState);

			transactionState.httpResponse = response;
			MobileDispatcher.insertHttpEvent(transactionState);
			return response;

		} catch (IOException ex) {
			// Records and reports the failure, then rethrows the same exception so the caller's
			// own error handling is unaffected.
			httpClientError(transactionState, ex);
			throw ex;
		}
	}

	/**
	 * <p>
	 * Execute an HTTPRequest.
	 * </p>
	 * 
	 * <p>
	 * The result of the response handler will be instrumented.
	 * </p>
	 * 
	 * @param client
	 * @param target
	 * @param request
	 * @param handler
	 * @param context
	 * @return
	 * @throws IOException
	 * @throws ClientProtocolException
	 */
	public static <T> T execute(HttpClient client, HttpHost target,
			HttpRequest request, ResponseHandler<? extends T> handler,
			HttpContext context) throws IOException, ClientProtocolException {

		TransactionState transactionState = new TransactionState();
		try {
			addIxnodorHeader(request, transactionState, target.toURI());

			HttpRequest requestDelegate = instrumentHostRequest(target, request, transactionState);
			// Rather than instrumenting an HttpResponse, this overload wraps the caller's handler
			// with ResponseHandlerDelegate and the transaction state. The value returned is
			// whatever that handler produces.
			T response = client.execute(target, requestDelegate,
					wrapResponseHandler(handler, transactionState),
					context);
			// In handler overloads, httpResponse holds the handler's result of type T, not an
			// HttpResponse.
			transactionState.httpResponse = response;
			MobileDispatcher.insertHttpEvent(transactionState);
			return response;

		} catch (ClientProtocolException ex) {
			httpClientError(transactionState, ex);
			throw ex;
		} catch (IOException ex) {
			httpClientError(transactionState, ex);
			throw ex;
		}
	}

	/**
	 * <p>
	 * Execute an HTTP Request.
	 * </p>
	 * 
	 * <p>
	 * The result of the response handler will be instrumented.
	 * </p>
	 * 
	 * @param client
	 * @param target
	 * @param request
	 * @param handler
	 * @return
	 * @throws IOException
	 * @throws ClientProtocolException
	 */
	public static <T> T execute(HttpClient client, HttpHost target,
			HttpRequest request, ResponseHandler<? extends T> handler)
			throws IOException, ClientProtocolException {

		TransactionState transactionState = new TransactionState();
		try {
			addIxnodorHeader(request, transactionState, target.toURI());

			HttpRequest requestDelegate = instrumentHostRequest(target, request, transactionState);
			T response = client.execute(target, requestDelegate,
					wrapResponseHandler(handler, transactionState));
			
			transactionState.httpResponse = response;
			MobileDispatcher.insertHttpEvent(transactionState);
			return response;

		} catch (ClientProtocolException ex) {
			httpClientError(transactionState, ex);
			throw ex;
		} catch (IOException ex) {
			httpClientError(transactionState, ex);
			throw ex;
		}
	}

	public static String getIxnodorHeader(TransactionState transactionState) {
		String crossProcessID = getRequestID();
		if (transactionState != null) {
			transactionState.setRequestID(crossProcessID);
		}
		StringBuffer sb = new StringBuffer();
		sb.append(ConfManager.mappInfo.appKey);
		sb.append("_");
		sb.append(crossProcessID);
		sb.append("@sdk_android:");
		sb.append(MobileDispatcher.uid);
		sb.append(":");
		sb.append(System.currentTimeMillis());
		sb.append(";");
		return sb.toString();
	}

	public static String getRequestID() {
		UUID uuid = UUID.randomUUID();
		return uuid.toString();
	}

	/**
	 * The header value is always saved on the state. Headers are added only when the server config
	 * is loaded and StringUtil.isAddHeader accepts the domain under the switch and domain map; the
	 * state's isAddHeader flag records that case. The same value goes under two header names, and
	 * any exception is swallowed so that tagging can never stop the request.
	 */
	private static void addIxnodorHeader(HttpRequest request, TransactionState transactionState, String domain) {
		try {
			//拼接CLOUDWISE_REQUEST_INFO
			String IXNODOR_REQUEST_INFO = HttpInjector.getIxnodorHeader(transactionState);
			transactionState.IXNODOR_REQUEST_INFO = IXNODOR_REQUEST_INFO;
			if (MobileDispatcher.mServerConfig != null){
				if (StringUtil.isAddHeader(MobileDispatcher.mServerConfig.isAddHttpHeader,domain, MobileDispatcher.mServerConfig.httpDomainMap)){
					request.addHeader("IXNODOR_REQUEST_INFO", IXNODOR_REQUEST_INFO);
					request.addHeader("CLOUDWISEREQUESTINFO", IXNODOR_REQUEST_INFO);
					transactionState.isAddHeader = true;
				}
			}
		}catch(Exception e){

		}
	}

	/**
	 * <p>
	 * Execute an HTTP Request.
	 * </p>
	 * 
	 * <p>
	 * The {@link HttpResponse} returned will be instrumented.
	 * </p>
	 * 
	 * @param httpclient
	 * @param target
	 * @param req
	 * @return
	 * @throws IOException
	 */
	public static HttpResponse execute(HttpClient httpclient, HttpHost target,
			HttpRequest req) throws IOException {
		TransactionState transactionState = new TransactionState();
		try {
			addIxnodorHeader(req, transactionState, target.toURI());

			req = instrumentHostRequest(target, req, transactionState);
			HttpResponse response = httpclient.execute(target, req);
			response = instrumentResponse(response, transactionState);

			transactionState.httpResponse = response;
			MobileDispatcher.insertHttpEvent(transactionState);
			return response;

		} catch (IOException ex) {
			httpClientError(transactionState, ex);
			throw ex;
		}
	}

	public static HttpResponse execute(HttpClient httpclient,
			HttpUriRequest req, HttpContext context) throws IOException {
		TransactionState transactionState = new TransactionState();
		try {
			// For URI requests, the domain passed to the header check is the full request URI
			// rather than just the host.
			addIxnodorHeader(req, transactionState, req.getURI().toString());
			// Resolves to the HttpUriRequest overload, which checks the server switch before any
			// body is read.
			getHttpPostParams(req, transactionState);

			req = instrumentUriRequest(req, transactionState);
			HttpResponse response = httpclient.execute(req, context);
			response = instrumentResponse(response, transactionState);
			transactionState.httpResponse = response;
			
			MobileDispatcher.insertHttpEvent(transactionState);

			return response;

		} catch (IOException ex) {
			httpClientError(transactionState, ex);
			throw ex;
		}
	}

	public static <T> T execute(HttpClient httpclient, HttpUriRequest req,
			ResponseHandler<? extends T> responseHandler, HttpContext context)
			throws IOException, ClientProtocolException {
		TransactionState transactionState = new TransactionState();
		try {
			addIxnodorHeader(req, transactionState, req.getURI().toString());
			getHttpPostParams(req, transactionState);

			req = instrumentUriRequest(req, transactionState);
			T response = httpclient.execute(req, wrapResponseHandler(
					responseHandler, transactionState), context);
			transactionState.httpResponse = response;
			MobileDispatcher.insertHttpEvent(transactionState);
			return response;

		} catch (ClientProtocolException ex) {
			httpClientError(transactionState, ex);
			throw ex;
		} catch (IOException ex) {
			httpClientError(transactionState, ex);
			throw ex;
		}
	}

	public static <T> T execute(HttpClient httpclient, HttpUriRequest req,
			ResponseHandler<? extends T> responseHandler) throws IOException,
			ClientProtocolException {
		TransactionState transactionState = new TransactionState();
		try {
			addIxnodorHeader(req, transactionState, req.getURI().toString());
			getHttpPostParams(req, transactionState);

			req = instrumentUriRequest(req, transactionState);
			T response = httpclient.execute(req, wrapResponseHandler(
					responseHandler, transactionState));
			transactionState.httpResponse = response;
			MobileDispatcher.insertHttpEvent(transactionState);
			return response;
		} catch (ClientProtocolException ex) {
			httpClientError(transactionState, ex);
			throw ex;
		} catch (IOException ex) {
			httpClientError(transactionState, ex);
			throw ex;
		}
	}

	public static HttpResponse execute(HttpClient httpclient, HttpUriRequest req)
			throws IOException {
		TransactionState transactionState = new TransactionState();
		try {
			addIxnodorHeader(req, transactionState, req.getURI().toString());
			getHttpPostParams(req, transactionState);

			req = instrumentUriRequest(req, transactionState);
			HttpResponse response = httpclient.execute(req);
			response = instrumentResponse(response, transactionState);
			transactionState.httpResponse = response;

			MobileDispatcher.insertHttpEvent(transactionState);

			return response;

		} catch (IOException ex) {
			httpClientError(transactionState, ex);
			throw ex;
		}
	}

	/**
	 * <p>
	 * Execute an HTTP request. The returned response will be instrumented.
	 * </p>
	 * 
	 * @param httpclient
	 * @param req
	 * @param context
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static HttpResponse execute(final AbstractHttpClient httpclient,
			final HttpUriRequest req, final HttpContext context)
			throws ClientProtocolException, IOException {
		// Takes AbstractHttpClient, so calls whose static client type is that class bind here
		// instead of to the HttpClient overload. The delegate is kept in its own variable, and req
		// stays the original request.
		TransactionState transactionState = new TransactionState();

		try {
			addIxnodorHeader(req, transactionState, req.getURI().toString());
			getHttpPostParams(req, transactionState);

			HttpUriRequest httpRequestDelegate = instrumentUriRequest(req,
					transactionState);
			HttpResponse response = httpclient.execute(httpRequestDelegate,
					context);
			response = instrumentResponse(response, transactionState);
			transactionState.httpResponse = response;

			MobileDispatcher.insertHttpEvent(transactionState);

			return response;

		} catch (ClientProtocolException e) {
			httpClientError(transactionState, e);
			throw e;
		} catch (IOException e) {
			httpClientError(transactionState, e);
			throw e;
		}
	}

	/*
	 * Records the error on the transaction and reports it, unless the
	 * transaction is already complete.
	 */
	private static void httpClientError(TransactionState transactionState,
			Exception exception) {
		// The isComplete check stops an already completed transaction from being ended and
		// reported a second time.
		if (!transactionState.isComplete()) {
			TransactionStateUtil.setErrorCodeFromException(transactionState,
					exception);
			
			transactionState.end();

			MobileDispatcher.insertHttpEvent(transactionState, exception);
		}
	}

	private static HttpUriRequest instrumentUriRequest(HttpUriRequest req,
			TransactionState transactionState) {
		// These helpers forward to TransactionStateUtil, and each returns the object the caller
		// must use from then on in place of the one passed in.
		return TransactionStateUtil.inspectAndInstrument(
				transactionState, req);
	}

	private static HttpRequest instrumentHostRequest(HttpHost target,
			HttpRequest req, TransactionState transactionState) {
		return TransactionStateUtil.inspectAndInstrument(
				transactionState, target, req);
	}

	private static HttpResponse instrumentResponse(HttpResponse response,
			TransactionState transactionState) {
		return TransactionStateUtil.inspectAndInstrument(transactionState,
				response);
	}

	private static <T> ResponseHandler<? extends T> wrapResponseHandler(
			ResponseHandler<? extends T> responseHandler,
			TransactionState transactionState) {
		return ResponseHandlerDelegate.wrap(responseHandler, transactionState);
	}
	
	
	/**
	 * Reads the body only for POST requests with a non-null, repeatable entity, because reading a
	 * non-repeatable entity would consume the content the client still has to send. The bytes are
	 * decoded and URL-encoded with the platform default charset before being stored. Read errors
	 * are printed and leave the body unset, and the stream is closed in every case.
	 */
	private static void getHttpPostParams(HttpPost req, TransactionState transactionState){
    	if(req != null && null != transactionState && req.getMethod().toUpperCase().equals("POST")){
    		InputStream inStream = null;
 			try {
 				HttpEntity entity = req.getEntity();
 				if (entity == null || !entity.isRepeatable()) {
 					return;
 				}
 				inStream = entity.getContent();
 				ByteArrayOutputStream bos = new ByteArrayOutputStream();
 				int c;
 				while ((c = inStream.read()) != -1) {
 					bos.write(c);
 				}
 				transactionState.setHttpBody(URLEncoder.encode(new String(bos.toByteArray())));
 			} catch (IllegalStateException e) {
 				e.printStackTrace();
 			} catch (IOException e) {
 				e.printStackTrace();
 			}finally{
 				if (inStream != null) {
 					try {
						inStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
 				}
 			}
     	}
	}
	
	/**
	 * Requires both a loaded server config and its isOpenPostParams switch. Only HttpPost
	 * instances are read, and the cast makes overload resolution pick the HttpPost method instead
	 * of this one again.
	 */
	private static void getHttpPostParams(HttpUriRequest req, TransactionState transactionState){
		if (MobileDispatcher.mServerConfig != null){
			if (MobileDispatcher.mServerConfig.isOpenPostParams){
		    	if(req != null && null != transactionState && req instanceof HttpPost){
		    		HttpPost post = (HttpPost)req;
		    		getHttpPostParams(post,transactionState);
		    	}
			}
		}
	}
}
