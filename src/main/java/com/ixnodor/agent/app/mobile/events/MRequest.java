/*
 * Carries one network request's sizes, timings, error details and trace ids, and toString renders
 * them as a brace-wrapped key/value object. Besides its own fields, toString reads the shared
 * MUserEvent.globalUserEvent to stamp the current target_name and event_tag. When that is null, it
 * writes fixed startup labels instead. ERROR_TYPE groups string constants for error_type, and
 * jsonPropName is the label that goes with the text.
 */
package com.ixnodor.agent.app.mobile.events;

/**
 * Request event
 *
 */
public class MRequest extends EventBase {

    public String url;
    public int send;
    public int receive;
    public int response_time;
    public long execute_time;
    public long first_packet_time;
    public String domain;
    public int is_error;
    public String error_type;
    public String error_code;
    public int request_trace;
    public String request_id;
    public String http_body;
    public float dnsDuration;
    public float tcpDuration;
    public float sslDuration;
    public String ixnodor_request_info;
    public String httpMethod;

    /**
     * Only the fields listed here get defaults. url, httpMethod and ixnodor_request_info stay null
     * until set, and StringBuilder.append writes a null String as the letters null.
     */
    public MRequest() {
        domain = "N";
        is_error = 0;
        error_type = "0";
        error_code = "0";
        request_trace = 0;
        request_id = "";
        http_body = "";
        dnsDuration = 0;
        tcpDuration = 0;
        sslDuration = 0;
    }

    /**
     * An inner class that holds only constants. ERROR_TYPE_DEFAULT has the same value, "0", that
     * the constructor puts into error_type and error_code.
     */
    public class ERROR_TYPE {
        public static final String ERROR_TYPE_DEFAULT = "0";
        public static final String ERROR_TYPE_HTTP = "http";
        public static final String ERROR_TYPE_NETWORK = "network";
        public static final String ERROR_TYPE_NONET = "nonet";
    }

    public static final String jsonPropName = "requests";

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        builder.append(q).append("url").append(q).append(":").append(q).append(url).append(q).append(",");
        // If no global user event exists yet, the request is labelled StartupPage and Startup.
        // Otherwise event_tag goes through MUserEvent.esc, while target_name is written as stored.
        builder.append(q).append("target_name").append(q).append(":").append(q).append(MUserEvent.globalUserEvent == null ? "StartupPage" : MUserEvent.globalUserEvent.target_name).append(q).append(",");
        builder.append(q).append("event_tag").append(q).append(":").append(q).append(MUserEvent.globalUserEvent == null ? "Startup" : MUserEvent.esc(MUserEvent.globalUserEvent.event_tag)).append(q).append(",");
        // The int and long counters are appended bare, with no q around them.
        builder.append(q).append("send").append(q).append(":").append(send).append(",");
        builder.append(q).append("receive").append(q).append(":").append(receive).append(",");
        builder.append(q).append("response_time").append(q).append(":").append(response_time).append(",");
        builder.append(q).append("execute_time").append(q).append(":").append(execute_time).append(",");
        builder.append(q).append("first_packet_time").append(q).append(":").append(first_packet_time).append(",");
        builder.append(q).append("is_error").append(q).append(":").append(is_error).append(",");
        builder.append(q).append("http_body").append(q).append(":").append(q).append(http_body).append(q).append(",");
        builder.append(q).append("error_type").append(q).append(":").append(q).append(error_type).append(q).append(",");
        builder.append(q).append("error_code").append(q).append(":").append(q).append(error_code).append(q).append(",");
        builder.append(q).append("domain").append(q).append(":").append(q).append(domain).append(q).append(",");
        builder.append(q).append("request_trace").append(q).append(":").append(request_trace).append(",");
        builder.append(q).append("request_id").append(q).append(":").append(q).append(request_id).append(q).append(",");
        builder.append(q).append("http_method").append(q).append(":").append(q).append(httpMethod).append(q).append(",");
        // The three phase durations are floats, so even the 0 defaults print in float form, as
        // 0.0.
        builder.append(q).append("dns_dur").append(q).append(":").append(dnsDuration).append(",");
        builder.append(q).append("tcp_dur").append(q).append(":").append(tcpDuration).append(",");
        builder.append(q).append("ssl_dur").append(q).append(":").append(sslDuration).append(",");
        // ixnodor_request_info is the last pair and has no trailing comma before the closing
        // brace.
        builder.append(q).append("ixnodor_request_info").append(q).append(":").append(q).append(ixnodor_request_info).append(q);
        builder.append("}");
        return builder.toString();
    }

}
