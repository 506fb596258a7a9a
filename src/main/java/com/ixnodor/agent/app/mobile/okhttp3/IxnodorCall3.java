package com.ixnodor.agent.app.mobile.okhttp3;

import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.ixnodor.agent.app.mobile.g2.HttpInjector;
import com.ixnodor.agent.app.mobile.g2.TransactionState;
import com.ixnodor.agent.app.util.IxnodorTimer;
import com.ixnodor.agent.app.util.StringUtil;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.http.HttpEngine;

/**
 * The OkHttp 3 form of IxnodorCall: wraps a call built from the request with the added headers
 * and shares one TransactionState for timing and outcome.
 */
public class IxnodorCall3 implements Call {
    
    private Call impl;
    private Request request;
    private OkHttpClient client;

    private TransactionState transactionState = new TransactionState();
    private String reqId="";
    
    // engine of the wrapped call, filled by getField()
    public HttpEngine engine;
    
    public IxnodorCall3(OkHttpClient client, Request originalRequest) {
        this.client = client;
        this.request = reinit(originalRequest);
        this.impl = client.newCall(this.request);
        
     
    }

    //初始化观察点 读取request信息 插入agent header
    private Request reinit(Request originalRequest) {
        Request request = null;
        if(originalRequest!=null){
            Request.Builder builder = originalRequest.newBuilder();
            reqId = HttpInjector.getIxnodorHeader(transactionState);
            // Same rule as in OkHttp 2: the request id is always taken, and the headers are added
            // only when the server config allows this URL.
            if(MobileDispatcher.mServerConfig!=null&&StringUtil.isAddHeader(MobileDispatcher.mServerConfig.isAddHttpHeader,originalRequest.url().toString(),MobileDispatcher.mServerConfig.httpDomainMap)){
                // The id is added under both header names; the response check reads both names as
                // well.
                builder.addHeader("IXNODOR_REQUEST_INFO", reqId);
                builder.addHeader("CLOUDWISEREQUESTINFO", reqId);
                transactionState.isAddHeader=true;
            }
            try{
                transactionState.IXNODOR_REQUEST_INFO = reqId;
                String url = originalRequest.url().toString();
                transactionState.setUrl(url==null?"":url);
                String method = originalRequest.method();
                transactionState.setHttpMethod(method==null?"":method);
                transactionState.setBytesSent(0);
                transactionState.setBytesReceived(0);
                try {
                    if(originalRequest.body()!=null){
                        // The length is kept as bytesSent; an unknown length (-1) leaves it at 0.
                        long length = originalRequest.body().contentLength();
                        if (length > 0) transactionState.setBytesSent(length);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }catch(Exception e){
                CLog.e("[APM]", "reinit--------Error : " +e.toString());
            }
            // Built after the try block, so a failure filling the transaction still returns the
            // rewritten request.
            request = builder.build();
        }
        return request;
    }
    
    @Override
    public void cancel() {
        impl.cancel();
    }

    @Override
    public void enqueue(Callback callback) {
        // Unlike execute, this does not set a start time before the async call.
        impl.enqueue(new IxnodorCallback3(callback,transactionState));
    }

    @Override
    public Response execute() throws IOException {
        // The start time is taken just before the blocking call, so it covers network time only.
        transactionState.startTimeMicro = IxnodorTimer.getIxnodorTimeMilli();
        transactionState.startTime = transactionState.startTimeMicro;
        Response response = null;
        try{
            response = impl.execute();
        }catch(IOException e){
            try{
                // response is still null after impl.execute throws, so this branch never runs.
                if(response!=null){
                    transactionState.setErrorCode(response.code());
                }
                Okhttp3Injector.okhttpError(transactionState, e);
            }catch(Exception ex){
            }
            // The same IOException is rethrown after reporting, keeping the caller's error
            // handling intact.
            throw e;
        }
        response = Okhttp3Injector.inspectAndInstrumentResponse(transactionState,response);
        
        return response;
    }

    @Override
    public boolean isCanceled() {
        return impl.isCanceled();
    }

    @Override
    public boolean isExecuted() {
        return impl.isExecuted();
    }

    @Override
    public Request request() {
        // Returns the wrapped call's request, which carries the added headers, not the caller's
        // original.
        return impl.request();
    }

    /**
     * Calls enqueue(Callback, boolean) of the wrapped call by reflection.
     * @param callback
     * @param flag
     */
    public void enqueue(Callback callback, boolean flag) {
        // Both reflective helpers look up "okhttp3.RealCall" by name; if that class or member is absent,
        // the Throwable is only printed and nothing runs.
        String className = "okhttp3.RealCall";
        try {
            Class callClass = Class.forName(className);
            Method enqueue = callClass.getDeclaredMethod("enqueue", Callback.class, Boolean.TYPE);
            enqueue.setAccessible(true);
            enqueue.invoke(impl, callback, flag);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    /**
     * Reads the engine field of the wrapped call by reflection.
     */
    public void getField() {
        String className = "okhttp3.RealCall";
        try {
            Class callClass = Class.forName(className);

            Field field = callClass.getDeclaredField("engine");
            field.setAccessible(true);

            // engine stays null if the lookup fails; callers must check it.
            engine = (HttpEngine) field.get(impl);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    /**
     * @return the wrapped call
     */
    public Call getCall() {
        return impl;
    }

}
