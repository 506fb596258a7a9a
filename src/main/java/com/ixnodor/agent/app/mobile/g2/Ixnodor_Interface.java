/*
 * Declares one method that hands an Ixnodor_trace to an implementing class.
 */
package com.ixnodor.agent.app.mobile.g2;

public interface Ixnodor_Interface {
    public void setCloudwiaseTrace(Ixnodor_trace cloudwisetrace);
}
