/*
 * Registration contract for FinishListener objects that receive stream completion events.
 */
package com.ixnodor.agent.app.mobile.g2;

public interface FinishListenerSource {

	void addStreamCompleteListener(FinishListener listener);

	void removeStreamCompleteListener(FinishListener listener);
}
