/*
 * Holds the timing and location of one traced interaction (start, duration, thread, class, method
 * and tag). toString renders these as a one-line object with short keys, wrapping each key and
 * string value in q inherited from EventBase. jsonPropName is the label that goes with the
 * rendered text.
 */
package com.ixnodor.agent.app.mobile.events;

/**
 * Interaction event
 *
 */
public class MInteractionEvent extends EventBase {

    public long startTimeMilli;
    public long durationTimeMilli;
    public int threadType;
    public String threadID;
    public String threadName;
    public String className;
    public String methodName;
    public String eventType;

    public static final String jsonPropName = "t";

    /**
     * The -1 times and "N" strings are the values toString prints for any field a caller never
     * sets, so an untouched record shows st -1 and "N" rather than null.
     */
    public MInteractionEvent() {
        startTimeMilli = -1;
        durationTimeMilli = -1;
        threadType = 0;
        threadID = "N";
        threadName = "N";
        className = "N";
        methodName = "N";
        eventType = "N";
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        // Numbers are appended bare and strings are wrapped in q. The final tag pair has no
        // trailing comma, so the closing brace follows it directly.
        builder.append(q).append("st").append(q).append(":").append(startTimeMilli).append(",");
        builder.append(q).append("du").append(q).append(":").append(durationTimeMilli).append(",");
        builder.append(q).append("tt").append(q).append(":").append(threadType).append(",");
        builder.append(q).append("td").append(q).append(":").append(q).append(threadID).append(q).append(",");
        builder.append(q).append("tn").append(q).append(":").append(q).append(threadName).append(q).append(",");
        builder.append(q).append("cn").append(q).append(":").append(q).append(className).append(q).append(",");
        builder.append(q).append("fn").append(q).append(":").append(q).append(methodName).append(q).append(",");
        builder.append(q).append("tag").append(q).append(":").append(q).append(eventType).append(q);
        builder.append("}");
        return builder.toString();
    }

}
