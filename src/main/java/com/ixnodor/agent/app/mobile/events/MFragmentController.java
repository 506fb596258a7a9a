/*
 * Fragment page-tracking event serialized to JSON. target_name and event_tag are not stored here;
 * they are read from the shared MUserEvent.globalUserEvent each time toString runs.
 */
package com.ixnodor.agent.app.mobile.events;

public class MFragmentController extends EventBase {
    public static final String jsonPropName = "nest_fragment_tracking";
    //类名
    public String page_name = "";
    //extra_info 额外信息
    public String extra_info = "";
    //时长
    public long duration = 0;
    //Activity类名
    public String view_class;
    public String view_event;
    //事件发生时间戳
    public long timestamp;
    public String class_name;
    public String method_name;

    public String toString() {

        // With no global user event, the defaults "StartupPage" and "Startup" are written. Only
        // event_tag is escaped, and an unset view_class or view_event appears as the quoted text
        // null.
        return "{"
                + q + "page_name" + q + ":" + q + page_name + q + ","
                + q + "view_class" + q + ":" + q + view_class + q + ","
                + q + "extra_info" + q + ":" + q + extra_info + q + ","
                + q + "view_event" + q + ":" + q + view_event + q + ","
                + q + "target_name" + q + ":" + q + (MUserEvent.globalUserEvent == null ? "StartupPage" : MUserEvent.globalUserEvent.target_name) + q + ","
                + q + "event_tag" + q + ":" + q + (MUserEvent.globalUserEvent == null ? "Startup" : MUserEvent.esc(MUserEvent.globalUserEvent.event_tag)) + q + ","
                + q + "duration" + q + ":" + duration + ","
                + q + "timestamp" + q + ":" + timestamp + "}";
    }
}
