/*
 * Captures one crash or thread stop: where it happened, the crash kind, CPU architecture, free
 * memory, CPU use, stack texts, a screenshot and times. toString adds the page and tag from
 * MUserEvent.globalUserEvent, or startup labels when that is null. Strings start empty and numbers
 * start at 0, except crash_type and is_thread_break, which start at 1.
 */
package com.ixnodor.agent.app.mobile.events;

/**
 * Thread breakdown patten
 *
 */
public class MThreadBreakdown extends EventBase {
    public String class_name;
    public String method_name;
    public String lineNum;
    public int crash_type;
    public int is_thread_break;
    public String cpu_arch;
    public String track_details;
    public String native_track;
    public long mem_free;
    public String crash_name;
    public String screenshot;
    public int cpu_used;
    public long timestamp;
    public long collect_time;

    public static final String jsonPropName = "thread_breakdowns";

    /**
     * collect_time is not assigned here, so it keeps Java's default of 0 until a caller sets it.
     */
    public MThreadBreakdown() {
        class_name = "";
        method_name = "";
        lineNum = "";
        crash_type = 1;
        is_thread_break = 1;
        cpu_arch = "";
        track_details = "";
        native_track = "";
        crash_name = "";
        screenshot = "";
        timestamp = 0;
        mem_free = 0;
        cpu_used = 0;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        builder.append(q).append("class_name").append(q).append(":").append(q).append(class_name).append(q).append(",");
        builder.append(q).append("method_name").append(q).append(":").append(q).append(method_name).append(q).append(",");
        // lineNum is a String, so it is written inside q even though it names a line.
        builder.append(q).append("lineNum").append(q).append(":").append(q).append(lineNum).append(q).append(",");
        builder.append(q).append("crash_type").append(q).append(":").append(crash_type).append(",");
        builder.append(q).append("cpu_arch").append(q).append(":").append(q).append(cpu_arch).append(q).append(",");
        // mem_free and cpu_used are appended bare, as numbers.
        builder.append(q).append("mem_free").append(q).append(":").append(mem_free).append(",");
        builder.append(q).append("cpu_used").append(q).append(":").append(cpu_used).append(",");
        // Stack traces are escaped, so line breaks or quotes in them stay inside the string value.
        builder.append(q).append("track_details").append(q).append(":").append(q).append(MUserEvent.esc(track_details)).append(q).append(",");
        builder.append(q).append("native_track").append(q).append(":").append(q).append(MUserEvent.esc(native_track)).append(q).append(",");
        // target_name is written as stored, and only event_tag goes through MUserEvent.esc.
        // class_name, method_name, crash_name and screenshot are also written without esc.
        builder.append(q).append("target_name").append(q).append(":").append(q).append(MUserEvent.globalUserEvent == null ? "StartupPage" : MUserEvent.globalUserEvent.target_name).append(q).append(",");
        builder.append(q).append("event_tag").append(q).append(":").append(q).append(MUserEvent.globalUserEvent == null ? "Startup" : MUserEvent.esc(MUserEvent.globalUserEvent.event_tag)).append(q).append(",");
        builder.append(q).append("crash_name").append(q).append(":").append(q).append(crash_name).append(q).append(",");
        builder.append(q).append("screenshot").append(q).append(":").append(q).append(screenshot).append(q).append(",");
        builder.append(q).append("is_thread_break").append(q).append(":").append(is_thread_break).append(",");
        builder.append(q).append("timestamp").append(q).append(":").append(timestamp).append(",");
        // collect_time is the last pair, so the closing brace follows it with no comma.
        builder.append(q).append("collect_time").append(q).append(":").append(collect_time);
        builder.append("}");
        return builder.toString();
    }
}
