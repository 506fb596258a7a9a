/*
 * Describes one user action, such as a click, touch or page view, and renders it as a JSON object
 * text, escaping every text field first. Two statics, shared across the process, hold the most
 * recent event and tag.
 */
package com.ixnodor.agent.app.mobile.events;

/**
 * User event (click, touch, page)
 *
 */
public class MUserEvent extends EventBase {
    // the latest user event; other records are attributed to it
    public static MUserEvent globalUserEvent = null;
    /**
     * Like globalUserEvent, null until something assigns it.
     */
    public static String globalEventTag = null;

    public String event_type;
    public long timestamp;
    public String action_name;
    public String action_tile;
    public String event_tag;
    public String sender_name;
    public String superview_name;
    public String target_name;
    public String link_url;

    public static final String jsonPropName = "nest_event_tracking";

    /**
     * Every text field starts as N, so a field nobody sets is still written as N rather than null.
     */
    public MUserEvent() {
        event_type = "N";
        action_name = "N";
        action_tile = "N";
        event_tag = "N";
        sender_name = "N";
        superview_name = "N";
        target_name = "N";
        link_url = "N";
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        builder.append(q).append("event_type").append(q).append(":").append(q).append(esc(event_type)).append(q).append(",");
        builder.append(q).append("action_name").append(q).append(":").append(q).append(esc(action_name)).append(q).append(",");
        builder.append(q).append("action_tile").append(q).append(":").append(q).append(esc(action_tile)).append(q).append(",");
        builder.append(q).append("event_tag").append(q).append(":").append(q).append(esc(event_tag)).append(q).append(",");
        builder.append(q).append("sender_name").append(q).append(":").append(q).append(esc(sender_name)).append(q).append(",");
        builder.append(q).append("superview_name").append(q).append(":").append(q).append(esc(superview_name)).append(q).append(",");
        builder.append(q).append("target_name").append(q).append(":").append(q).append(esc(target_name)).append(q).append(",");
        builder.append(q).append("link_url").append(q).append(":").append(q).append(esc(link_url)).append(q).append(",");
        // timestamp comes last and bare, so no trailing comma needs trimming.
        builder.append(q).append("timestamp").append(q).append(":").append(timestamp);
        builder.append("}");
        return builder.toString();
    }

    /**
     * Makes text fit inside a JSON string. A quote or backslash gets a backslash in front;
     * newline, carriage return and tab get their two-character forms; any other char below 0x20
     * becomes a backslash, the letter u and four hex digits, so char 0x01 gives the digits 0001.
     * Other chars pass through unchanged.
     */
    static String esc(String s) {
        if (s == null) {
            // A null field stays null here and is appended as the text null.
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }
}
