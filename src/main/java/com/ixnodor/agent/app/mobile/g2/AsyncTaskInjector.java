/*
 * Static wrappers that attach a new "AsyncTask" Ixnodor_trace to a task before starting it through
 * AsyncTask.execute or executeOnExecutor. The JSONObject parse is bracketed by a "JSON" trace.
 */
package com.ixnodor.agent.app.mobile.g2;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public  final class AsyncTaskInjector {


    public  static final <Params, Progress, Result> AsyncTask execute(
            AsyncTask<Params, Progress, Result> paramAsyncTask,
            Params... paramVarArgs
    ) {
        // Tasks that do not implement Ixnodor_Interface, or lack the injected field, run
        // untraced instead of failing.
        try {
            ((Ixnodor_Interface)paramAsyncTask).setCloudwiaseTrace(new Ixnodor_trace("AsyncTask"));
        } catch (ClassCastException|NoSuchFieldError ignore) {

        }
        return paramAsyncTask.execute(paramVarArgs);
    }

    public static final <Params, Progress, Result> AsyncTask executeOnExecutor(
            AsyncTask<Params, Progress, Result> paramAsyncTask,
            Executor paramExecutor,
            Params... paramVarArgs
    ){
        // Same attach step as execute, done before the task runs on the given executor.
        try {
            ((Ixnodor_Interface)paramAsyncTask).setCloudwiaseTrace(new Ixnodor_trace("AsyncTask"));
        } catch (ClassCastException|NoSuchFieldError ignore){

        }
        return paramAsyncTask.executeOnExecutor(paramExecutor, paramVarArgs);
    }

    public static JSONObject init(String paramString) throws JSONException{
        Ixnodor_trace ixnodorTrace = new Ixnodor_trace("JSON");
        // exitTrace runs after a successful parse and also before a JSONException is rethrown
        // unchanged.
        try {
            ixnodorTrace.enterTrace();
            JSONObject mObject = new JSONObject(paramString);
            ixnodorTrace.exitTrace("JSONObject","<init>");
            return mObject;
        } catch (JSONException e) {
            ixnodorTrace.exitTrace("JSONObject","<init>");
            throw e;
        }
    }
}
