/*
 * Callback receiving bytes moved so far, total size and completion.
 */
package com.zenteno.core.download;

public interface ProgressListener {

	void onProgress(long uploadedBytes, long fileSize, boolean done);
}
