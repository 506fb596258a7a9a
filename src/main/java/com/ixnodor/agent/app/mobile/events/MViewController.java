/*
 * Records one page or view event: its name, view class, extra info, view event, duration and
 * timestamp. toString writes these together with the current global page and tag. Only page_name,
 * extra_info_raw, extra_info and duration get constructor defaults. toString does not write
 * view_class_raw, extra_info_raw, view_event_raw, class_name or method_name.
 */
package com.ixnodor.agent.app.mobile.events;

/**
 * View Controller track patern
 *
 */
public class MViewController extends EventBase {

    public String page_name;
    public String view_class_raw;
    public String extra_info_raw;
    public String view_class;
    public String extra_info;
    public String view_event_raw;
    public String view_event;
    public long duration;
    public String class_name;
    public String method_name;
    public long timestamp;

    public static final String jsonPropName = "nest_view_tracking";

    /**
     * view_class, view_event and timestamp keep Java defaults (null, null, 0) until set, and a
     * null String is appended as the letters null.
     */
    public MViewController() {
        page_name = "N";
        extra_info_raw = "N";
        extra_info = "N";
        duration = 0;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        builder.append(q).append("page_name").append(q).append(":").append(q).append(page_name).append(q).append(",");
        builder.append(q).append("view_class").append(q).append(":").append(q).append(view_class).append(q).append(",");
        builder.append(q).append("extra_info").append(q).append(":").append(q).append(extra_info).append(q).append(",");
        builder.append(q).append("view_event").append(q).append(":").append(q).append(view_event).append(q).append(",");
        // As in MRequest, a null global user event gives StartupPage and Startup, and only
        // event_tag goes through MUserEvent.esc.
        builder.append(q).append("target_name").append(q).append(":").append(q).append(MUserEvent.globalUserEvent == null ? "StartupPage" : MUserEvent.globalUserEvent.target_name).append(q).append(",");
        builder.append(q).append("event_tag").append(q).append(":").append(q).append(MUserEvent.globalUserEvent == null ? "Startup" : MUserEvent.esc(MUserEvent.globalUserEvent.event_tag)).append(q).append(",");
        builder.append(q).append("duration").append(q).append(":").append(duration).append(",");
        // timestamp is the last pair, so it takes no trailing comma.
        builder.append(q).append("timestamp").append(q).append(":").append(timestamp);
        builder.append("}");
        return builder.toString();
    }
}
