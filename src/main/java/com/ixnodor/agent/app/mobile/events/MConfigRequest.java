/*
 * Config request body. toString writes appKey, appVer and the creation-time timestamp as JSON, and
 * an unset key appears as the quoted text null.
 */
package com.ixnodor.agent.app.mobile.events;

public class MConfigRequest extends EventBase {
    // {
    //     “appKey”，
    //     “appVer”,
    //     “timestamp”
    // }
    public String appKey = null;
    public String appVer = null;
    public long timestamp = System.currentTimeMillis();

    public String toString() {
        return "{"
                + q + "appKey" + q + ":" + q + appKey + q + ","
                + q + "appVer" + q + ":" + q + appVer + q + ","
                + q + "timestamp" + q + ":" + timestamp + "}";
    }
}
