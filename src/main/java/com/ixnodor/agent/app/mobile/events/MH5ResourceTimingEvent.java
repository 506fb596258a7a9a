/*
 * Carries one resource timing entry reported from an H5 page and renders it as one JSON object
 * text. Numbers go in bare and the three text fields are wrapped in delimiters. Every field is
 * always written, so the shape of the output never depends on which values were set.
 */
package com.ixnodor.agent.app.mobile.events;

/**
 * One resource timing entry of an H5 page (raw page times)
 */
public class MH5ResourceTimingEvent extends EventBase {
    public long connectStart;
    public long connectEnd;
    public long domainLookupStart;
    public long domainLookupEnd;
    public long duration;
    /**
     * Text fields default to empty, so a fresh event renders them as empty values rather than
     * null.
     */
    public String entryType = "";
    public long fetchStart;
    public String initiatorType = "";
    public String name = "";
    public long redirectStart;
    public long redirectEnd;
    public long requestStart;
    public long responseStart;
    public long responseEnd;
    public long secureConnectionStart;
    public long startTime;

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        // Fields are written in a fixed order, each followed by a comma, whatever their value;
        // unset times are written as 0.
        builder.append(q).append("connectStart").append(q).append(":").append(connectStart).append(",");
        builder.append(q).append("connectEnd").append(q).append(":").append(connectEnd).append(",");
        builder.append(q).append("domainLookupStart").append(q).append(":").append(domainLookupStart).append(",");
        builder.append(q).append("domainLookupEnd").append(q).append(":").append(domainLookupEnd).append(",");
        builder.append(q).append("duration").append(q).append(":").append(duration).append(",");
        builder.append(q).append("entryType").append(q).append(":").append(q).append(entryType).append(q).append(",");
        builder.append(q).append("fetchStart").append(q).append(":").append(fetchStart).append(",");
        builder.append(q).append("initiatorType").append(q).append(":").append(q).append(initiatorType).append(q).append(",");
        builder.append(q).append("name").append(q).append(":").append(q).append(name).append(q).append(",");
        builder.append(q).append("redirectStart").append(q).append(":").append(redirectStart).append(",");
        builder.append(q).append("redirectEnd").append(q).append(":").append(redirectEnd).append(",");
        builder.append(q).append("requestStart").append(q).append(":").append(requestStart).append(",");
        builder.append(q).append("responseStart").append(q).append(":").append(responseStart).append(",");
        builder.append(q).append("responseEnd").append(q).append(":").append(responseEnd).append(",");
        builder.append(q).append("secureConnectionStart").append(q).append(":").append(secureConnectionStart).append(",");
        builder.append(q).append("startTime").append(q).append(":").append(startTime).append(",");
        // Drops the comma after startTime before closing, so the text ending in startTime:120,
        // becomes one ending in startTime:120}.
        builder.setLength(builder.length() - 1);
        builder.append("}");
        return builder.toString();
    }
}
