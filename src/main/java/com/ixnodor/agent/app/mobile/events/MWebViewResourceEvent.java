/*
 * Carries one H5 page load (navigation timing, screen data, and lists of resource timing and
 * script error texts) and renders it in three shapes built by one shared builder. Every shape
 * starts with the page identity fields and timestamp. toString then adds timing and resources,
 * toResourceTimingString adds only resources, and toErrorString adds only errors. List entries are
 * appended raw, so each must already be JSON text.
 */
package com.ixnodor.agent.app.mobile.events;

import java.util.List;
import java.util.ArrayList;

/**
 * H5 page load: navigation timing, resource timings and script errors
 */
public class MWebViewResourceEvent extends EventBase {
    public String request_id = "";
    public String target_name = "";
    public String link_url = "";
    public String domain = "";
    public String uri = "";
    /**
     * Written in every shape, while pageTime and the later numbers appear only in the timing
     * block.
     */
    public long timestamp;
    public long pageTime;
    public long navigationStart;
    public long redirectStart;
    public long redirectEnd;
    public long fetchStart;
    public long domainLookupStart;
    public long domainLookupEnd;
    public long connectStart;
    public long connectEnd;
    public long secureConnectionStart;
    public long requestStart;
    public long responseStart;
    public long responseEnd;
    public long unloadEventStart;
    public long unloadEventEnd;
    public long domLoading;
    public long domInteractive;
    public long domContentLoadedEventStart;
    public long domContentLoadedEventEnd;
    public long domComplete;
    public long loadEventStart;
    public long loadEventEnd;
    public long sc_time;
    public long sc_width;
    public long sc_height;
    /**
     * An empty list renders as an empty array rather than being left out.
     */
    public List<String> error_list = new ArrayList<String>();
    public List<String> resource_time = new ArrayList<String>();

    public static final String jsonPropName = "nest_resource_tracking";

    /**
     * Writes the name and an array of the entries joined with commas, ending with a comma like
     * every other field; for example, entries a and b give resource_time:[a,b],.
     */
    private void appendList(StringBuilder builder, String name, List<String> list) {
        builder.append(q).append(name).append(q).append(":[");
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                builder.append(",");
            }
            builder.append(list.get(i));
        }
        builder.append("],");
    }

    /**
     * Each flag adds one block. The identity fields always end with a comma, so the final trim
     * removes a comma and never part of a value, even when all flags are false.
     */
    private String build(boolean timing, boolean resources, boolean errors) {
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        builder.append(q).append("request_id").append(q).append(":").append(q).append(request_id).append(q).append(",");
        builder.append(q).append("target_name").append(q).append(":").append(q).append(target_name).append(q).append(",");
        builder.append(q).append("link_url").append(q).append(":").append(q).append(link_url).append(q).append(",");
        builder.append(q).append("domain").append(q).append(":").append(q).append(domain).append(q).append(",");
        builder.append(q).append("uri").append(q).append(":").append(q).append(uri).append(q).append(",");
        builder.append(q).append("timestamp").append(q).append(":").append(timestamp).append(",");
        // The timing block also carries sc_time, sc_width and sc_height.
        if (timing) {
            builder.append(q).append("pageTime").append(q).append(":").append(pageTime).append(",");
            builder.append(q).append("navigationStart").append(q).append(":").append(navigationStart).append(",");
            builder.append(q).append("redirectStart").append(q).append(":").append(redirectStart).append(",");
            builder.append(q).append("redirectEnd").append(q).append(":").append(redirectEnd).append(",");
            builder.append(q).append("fetchStart").append(q).append(":").append(fetchStart).append(",");
            builder.append(q).append("domainLookupStart").append(q).append(":").append(domainLookupStart).append(",");
            builder.append(q).append("domainLookupEnd").append(q).append(":").append(domainLookupEnd).append(",");
            builder.append(q).append("connectStart").append(q).append(":").append(connectStart).append(",");
            builder.append(q).append("connectEnd").append(q).append(":").append(connectEnd).append(",");
            builder.append(q).append("secureConnectionStart").append(q).append(":").append(secureConnectionStart).append(",");
            builder.append(q).append("requestStart").append(q).append(":").append(requestStart).append(",");
            builder.append(q).append("responseStart").append(q).append(":").append(responseStart).append(",");
            builder.append(q).append("responseEnd").append(q).append(":").append(responseEnd).append(",");
            builder.append(q).append("unloadEventStart").append(q).append(":").append(unloadEventStart).append(",");
            builder.append(q).append("unloadEventEnd").append(q).append(":").append(unloadEventEnd).append(",");
            builder.append(q).append("domLoading").append(q).append(":").append(domLoading).append(",");
            builder.append(q).append("domInteractive").append(q).append(":").append(domInteractive).append(",");
            builder.append(q).append("domContentLoadedEventStart").append(q).append(":").append(domContentLoadedEventStart).append(",");
            builder.append(q).append("domContentLoadedEventEnd").append(q).append(":").append(domContentLoadedEventEnd).append(",");
            builder.append(q).append("domComplete").append(q).append(":").append(domComplete).append(",");
            builder.append(q).append("loadEventStart").append(q).append(":").append(loadEventStart).append(",");
            builder.append(q).append("loadEventEnd").append(q).append(":").append(loadEventEnd).append(",");
            builder.append(q).append("sc_time").append(q).append(":").append(sc_time).append(",");
            builder.append(q).append("sc_width").append(q).append(":").append(sc_width).append(",");
            builder.append(q).append("sc_height").append(q).append(":").append(sc_height).append(",");
        }
        if (resources) {
            appendList(builder, "resource_time", resource_time);
        }
        if (errors) {
            appendList(builder, "error_list", error_list);
        }
        // Removes the trailing comma of whichever block came last; with only errors, text ending
        // in error_list:[e1], ends in error_list:[e1]} once closed.
        builder.setLength(builder.length() - 1);
        builder.append("}");
        return builder.toString();
    }

    /**
     * Page timing with its resources
     */
    @Override
    public String toString() {
        // Errors are left out of this shape; toErrorString renders them on their own.
        return build(true, true, false);
    }

    /**
     * Resources only (no navigation timing)
     */
    public String toResourceTimingString() {
        // Identity fields and resource_time only, with no navigation timing or screen data.
        return build(false, true, false);
    }

    /**
     * Script errors only
     */
    public String toErrorString() {
        // Identity fields and error_list only; resource_time is not included even when it has
        // entries.
        return build(false, false, true);
    }
}
