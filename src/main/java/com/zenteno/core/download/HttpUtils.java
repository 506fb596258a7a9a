/*
 * Static facade that logs each target URL and hands the call to the shared HttpClient2 instance.
 * Results and exceptions pass through unchanged. Only the progress-reporting download checks its
 * input first.
 */
package com.zenteno.core.download;

import com.zenteno.core.log.Logger;

import java.io.File;
import java.util.Map;

/**
 * HTTP GET/POST/upload/download helpers
 */
public class HttpUtils {
	
    private static final String TAG = "Http";
    
    public static String get(String url) throws Exception {
        Logger.info(TAG, "GET地址: " + url);
        
        return HttpClient2.getInstance().get(url);
    }

    public static String post(String url, Map<String, Object> form) throws Exception {
    	Logger.info(TAG, "POST地址: " + url);
        
    	return HttpClient2.getInstance().post(url, form);
    }

    public static String upload(String url, Map<String, Object> form, String fileParamName, byte[] data) throws Exception {
    	Logger.info(TAG, "上传地址: " + url);
    	
    	return HttpClient2.getInstance().upload(url, form, fileParamName, data);
    }
    
    public static String upload(String url, Map<String, Object> form, String fileParamName, byte[] data, ProgressListener listener) throws Exception {
    	Logger.info(TAG, "上传地址: " + url);
    	
    	return HttpClient2.getInstance().upload(url, form, fileParamName, data, listener);
    }
    
    public static String upload(String url, Map<String, Object> form, String fileParamName, File file) throws Exception {
    	Logger.info(TAG, "上传地址: " + url);
    	
    	return HttpClient2.getInstance().upload(url, form, fileParamName, file);
    }
    
    public static String upload(String url, Map<String, Object> form, String fileParamName, File file, ProgressListener listener) throws Exception {
    	Logger.info(TAG, "上传地址: " + url);
    	
    	return HttpClient2.getInstance().upload(url, form, fileParamName, file, listener);
    }
    
    /**
     * Unlike the listener overload below, this passes source to the client without checking its
     * scheme.
     */
    public static boolean download(String source, File target) throws Exception {
    	Logger.info(TAG, "下载地址: " + source); 	
        return HttpClient2.getInstance().download(source, target);
    }
    
    public static boolean download(String source, File target, ProgressListener listener) throws Exception { //下载URL, 必须以http://， https://开头
    	Logger.info(TAG, "下载地址: " + source); 	
	    if (!source.startsWith("http") && !source.startsWith("https")) {
	        return false;
	    }
	    
	    return HttpClient2.getInstance().download(source, target, listener);
    }
}
