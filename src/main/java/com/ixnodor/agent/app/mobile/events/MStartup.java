/*
 * Holds an app startup's start time, end time and durationMicro, which toString writes as three
 * bare numbers in fixed order, with jsonPropName as the accompanying label.
 */
package com.ixnodor.agent.app.mobile.events;

/**
 * Startup event
 *
 */
public class MStartup extends EventBase {
    public long startMilli;
    public long endMilli;
    public long durationMicro;

    public static final String jsonPropName = "nest_startups";

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        builder.append(q).append("start_milli").append(q).append(":").append(startMilli).append(",");
        builder.append(q).append("end_milli").append(q).append(":").append(endMilli).append(",");
        // durationMicro is last, so it takes no trailing comma.
        builder.append(q).append("durationMicro").append(q).append(":").append(durationMicro);
        builder.append("}");
        return builder.toString();
    }

}
