/*
 * Records one app session's setup flag, start and end times, and durationMicro, and toString
 * writes them as four keys in fixed order. SessionObserver.finishSession fills durationMicro with
 * the absolute difference of the two millisecond times. jsonPropName is passed with the text to
 * MobileDispatcher.dbinsert.
 */
package com.ixnodor.agent.app.mobile.events;

/**
 * Session event
 *
 */
public class MSession extends EventBase {
    public long startMilli;
    public long endMilli;
    public long durationMicro;
    public int is_setup;


    public static final String jsonPropName = "nest_sessions";

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        // is_setup is 1 when SessionObserver saw a startup onCreate during the session, and 0
        // otherwise.
        builder.append(q).append("is_setup").append(q).append(":").append(is_setup).append(",");
        builder.append(q).append("start_milli").append(q).append(":").append(startMilli).append(",");
        builder.append(q).append("end_milli").append(q).append(":").append(endMilli).append(",");
        // durationMicro is the last key, so no comma follows it.
        builder.append(q).append("durationMicro").append(q).append(":").append(durationMicro);
        builder.append("}");
        return builder.toString();
    }

}
