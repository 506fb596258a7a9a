/*
 * Wraps an OkHttp 2 call so that each request it runs is recorded as one HTTP transaction. The
 * constructor copies the request, may add request-id headers, and fills a TransactionState with
 * the URL, the method and the sent size. The inner call is then built from that copied request.
 * execute and enqueue set the start time, then pass the response or failure to OkhttpInjector,
 * which ends the transaction and dispatches it. Each instance creates one TransactionState and
 * shares it with its callback wrapper.
 */
package com.ixnodor.agent.app.mobile.okhttp;

import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.ixnodor.agent.app.mobile.g2.HttpInjector;
import com.ixnodor.agent.app.mobile.g2.TransactionState;
import com.ixnodor.agent.app.util.IxnodorTimer;
import com.ixnodor.agent.app.util.StringUtil;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class IxnodorCall extends Call {
    
    private Call impl;
    private Request request;
    private OkHttpClient client;

    private TransactionState transactionState = new TransactionState();
    private String reqId="";
    
    protected IxnodorCall(OkHttpClient client, Request originalRequest) {
        // The superclass receives the unmodified request, while the inner call receives the copy
        // with the headers.
        super(client, originalRequest);
        this.client = client;
        // reinit must run before newCall so that the inner call sends the added headers and the
        // transaction is already filled in.
        this.request = reinit(originalRequest);
        this.impl = client.newCall(this.request);
        
    }
    
    //初始化观察点 读取request信息 插入agent header
    private Request reinit(Request originalRequest) {
        // A null request is returned as null and leaves the transaction without URL or method.
        Request request = null;
        if(originalRequest!=null){
            Request.Builder builder = originalRequest.newBuilder();
            // The request id is taken even when no header is added, so the transaction always
            // carries it in IXNODOR_REQUEST_INFO.
            reqId = HttpInjector.getIxnodorHeader(transactionState);
            if(MobileDispatcher.mServerConfig!=null&&StringUtil.isAddHeader(MobileDispatcher.mServerConfig.isAddHttpHeader,originalRequest.urlString(),MobileDispatcher.mServerConfig.httpDomainMap)){
                builder.addHeader("IXNODOR_REQUEST_INFO", reqId);
                builder.addHeader("CLOUDWISEREQUESTINFO", reqId);
                transactionState.isAddHeader=true;
            }
            try{
                transactionState.IXNODOR_REQUEST_INFO = reqId;
                String url = originalRequest.urlString();
                transactionState.setUrl(url==null?"":url);
                String method = originalRequest.method();
                transactionState.setHttpMethod(method==null?"":method);
                // Both counters are reset first, so a failure in the steps below still leaves
                // defined values.
                transactionState.setBytesSent(0);
                transactionState.setBytesReceived(0);
                long requestLen = 0;
                try {
                    if(originalRequest.body()!=null){
                        // contentLength may be -1 when the length is unknown, and that value is
                        // stored unchanged as bytesSent.
                        requestLen = originalRequest.body().contentLength();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                transactionState.setBytesSent(requestLen);
            }catch(Exception e){
                CLog.e("[APM]", "reinit--------Error : " +e.toString());
            }
            request = builder.build();
        }
        return request;
    }

    @Override
    public Response execute() throws IOException {
        // Both start fields get the same timer reading, taken just before the blocking network
        // call.
        transactionState.startTimeMicro = IxnodorTimer.getIxnodorTimeMilli();
        transactionState.startTime = transactionState.startTimeMicro;
        Response response = null;
        try{
            response = impl.execute();
        }catch(IOException e){
            try{
                if(response!=null){
                    transactionState.setErrorCode(response.code());
                }
                // The error is recorded and dispatched, then the original IOException is rethrown
                // so the caller sees the same failure. Any exception thrown while reporting is
                // swallowed.
                OkhttpInjector.okhttpError(transactionState, e);
            }catch(Exception ex){
            }
            throw e;
        }
        // The caller must use the returned response, because it may carry a rebuilt body.
        response = OkhttpInjector.inspectAndInstrumentResponse(transactionState,response);
        
        return response;
    }
    
    @Override
    public void enqueue(Callback responseCallback){
        transactionState.startTimeMicro = IxnodorTimer.getIxnodorTimeMilli();
        transactionState.startTime = transactionState.startTimeMicro;
        // The wrapper gets this call's TransactionState, so a completion on OkHttp's thread is
        // measured from this start time.
        impl.enqueue(new IxnodorCallback(responseCallback, transactionState));
    }

    @Override
    public void cancel() {
        // Both this object and the inner call are cancelled, but isCanceled reports only the state
        // of the inner call.
        super.cancel();
        impl.cancel();
    }

    @Override
    public boolean isCanceled() {
        return impl.isCanceled();
    }
}
