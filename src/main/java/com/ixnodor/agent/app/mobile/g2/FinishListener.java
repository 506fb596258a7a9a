/*
 * Callback pair that receives a FinishEvent when a stream completes or fails.
 */
package com.ixnodor.agent.app.mobile.g2;

public interface FinishListener {

	void streamComplete(FinishEvent event);

	void streamError(FinishEvent event);
}
