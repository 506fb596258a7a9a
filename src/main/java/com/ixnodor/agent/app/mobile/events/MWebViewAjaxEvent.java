/*
 * Carries one ajax call made by an H5 page (the page it came from, the request, its timing and the
 * response) and renders it as one JSON object text. Text fields default to empty and are wrapped
 * in delimiters. Numbers and is_asyn go in bare, and every field is always written in a fixed
 * order.
 */
package com.ixnodor.agent.app.mobile.events;

/**
 * Ajax request made by an H5 page
 */
public class MWebViewAjaxEvent extends EventBase {
    /**
     * Empty defaults keep unset text fields from rendering as null.
     */
    public String request_id = "";
    public String target_name = "";
    public String link_url = "";
    public String domain = "";
    public String uri = "";
    public long timestamp;
    public String eve_type = "";
    public String req_url = "";
    public String req_method = "";
    public boolean is_asyn;
    public long req_time;
    public long req_size;
    public long firstbyte_time;
    public long lastbyte_time;
    public long cb_start_time;
    public long cb_end_time;
    public long res_time;
    public int rep_code;
    public String code_text = "";
    public long rep_size;
    public long timeout;
    public int is_err;

    public static final String jsonPropName = "nest_ajax_tracking";

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        builder.append(q).append("request_id").append(q).append(":").append(q).append(request_id).append(q).append(",");
        builder.append(q).append("target_name").append(q).append(":").append(q).append(target_name).append(q).append(",");
        builder.append(q).append("link_url").append(q).append(":").append(q).append(link_url).append(q).append(",");
        builder.append(q).append("domain").append(q).append(":").append(q).append(domain).append(q).append(",");
        builder.append(q).append("uri").append(q).append(":").append(q).append(uri).append(q).append(",");
        // Every field ends with a comma, including the last one, which is trimmed before closing.
        builder.append(q).append("timestamp").append(q).append(":").append(timestamp).append(",");
        builder.append(q).append("eve_type").append(q).append(":").append(q).append(eve_type).append(q).append(",");
        builder.append(q).append("req_url").append(q).append(":").append(q).append(req_url).append(q).append(",");
        builder.append(q).append("req_method").append(q).append(":").append(q).append(req_method).append(q).append(",");
        // A boolean written bare, as true or false.
        builder.append(q).append("is_asyn").append(q).append(":").append(is_asyn).append(",");
        builder.append(q).append("req_time").append(q).append(":").append(req_time).append(",");
        builder.append(q).append("req_size").append(q).append(":").append(req_size).append(",");
        builder.append(q).append("firstbyte_time").append(q).append(":").append(firstbyte_time).append(",");
        builder.append(q).append("lastbyte_time").append(q).append(":").append(lastbyte_time).append(",");
        builder.append(q).append("cb_start_time").append(q).append(":").append(cb_start_time).append(",");
        builder.append(q).append("cb_end_time").append(q).append(":").append(cb_end_time).append(",");
        builder.append(q).append("res_time").append(q).append(":").append(res_time).append(",");
        // rep_code and is_err are ints written as plain numbers.
        builder.append(q).append("rep_code").append(q).append(":").append(rep_code).append(",");
        builder.append(q).append("code_text").append(q).append(":").append(q).append(code_text).append(q).append(",");
        builder.append(q).append("rep_size").append(q).append(":").append(rep_size).append(",");
        builder.append(q).append("timeout").append(q).append(":").append(timeout).append(",");
        builder.append(q).append("is_err").append(q).append(":").append(is_err).append(",");
        // Removes the comma left after is_err, so text ending in is_err:0, ends in is_err:0} once
        // closed.
        builder.setLength(builder.length() - 1);
        builder.append("}");
        return builder.toString();
    }
}
