/*
 * HTTP transport contract in which get and post return the response text. The upload overloads
 * send form fields plus one file part, given as bytes or a File, with an optional progress
 * callback.
 */
package com.zenteno.core.download;

import java.io.File;
import java.util.Map;

public interface HttpService {
	
	String get(String url) throws Exception;

	String post(String url, Map<String, Object> form) throws Exception;

	String upload(String url, Map<String, Object> form, String fileParamName, byte[] data) throws Exception;

	String upload(String url, Map<String, Object> form, String fileParamName, byte[] data, ProgressListener listener) throws Exception;

	String upload(String url, Map<String, Object> form, String fileParamName, File file) throws Exception;
	
	String upload(String url, Map<String, Object> form, String fileParamName, File file, ProgressListener listener) throws Exception;

	/**
	 * Copies the resource at source into the target file and reports the outcome as a boolean.
	 */
	boolean download(String source, File target) throws Exception;

	boolean download(String source, File target, ProgressListener listener) throws Exception;

}
