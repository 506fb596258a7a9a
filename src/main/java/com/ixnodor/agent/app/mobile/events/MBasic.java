/*
 * Holds the device and app header of one upload plus the records attached to it, and renders all
 * of it as one JSON object text. The scalar fields come first, then one array per record type.
 * EventsHolder.collectInfo fills the header fields.
 */
package com.ixnodor.agent.app.mobile.events;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Basic info of one upload, with the collected records grouped by their type
 */
public class MBasic extends EventBase {
    public String app_key;
    public String account_id;
    public String uid;
    public String device_value;
    public String mac;
    /**
     * The only field with a default; the rest start as null, zero or false.
     */
    public String os = "android";
    public String os_version;
    public int sdk_int;
    public String model;
    public String manufacturer;
    public String package_name;
    public String app_version;
    public String resolution;
    public String net_type;
    public long timestamp;
    public int is_new;
    public boolean is_tracking;

    // type -> records (each record is already a JSON object text)
    private Map<String, List<String>> lists = new LinkedHashMap<String, List<String>>();

    /**
     * Adds to the lists of the basic passed in, which need not be this one. A null type or data is
     * dropped, and repeated records are kept: for example, two calls with the same type give one
     * array of two records.
     */
    public void addList(MBasic basic, String type, String data) {
        if (type == null || data == null) {
            return;
        }
        List<String> list = basic.lists.get(type);
        // The first record of a type creates that type's list.
        if (list == null) {
            list = new ArrayList<String>();
            basic.lists.put(type, list);
        }
        list.add(data);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        // Text fields are wrapped in the same delimiters, while sdk_int, timestamp, is_new and
        // is_tracking go in bare as numbers or booleans.
        builder.append(q).append("app_key").append(q).append(":").append(q).append(app_key).append(q).append(",");
        builder.append(q).append("account_id").append(q).append(":").append(q).append(account_id).append(q).append(",");
        builder.append(q).append("uid").append(q).append(":").append(q).append(uid).append(q).append(",");
        builder.append(q).append("device_value").append(q).append(":").append(q).append(device_value).append(q).append(",");
        builder.append(q).append("mac").append(q).append(":").append(q).append(mac).append(q).append(",");
        builder.append(q).append("os").append(q).append(":").append(q).append(os).append(q).append(",");
        builder.append(q).append("os_version").append(q).append(":").append(q).append(os_version).append(q).append(",");
        builder.append(q).append("sdk_int").append(q).append(":").append(sdk_int).append(",");
        builder.append(q).append("model").append(q).append(":").append(q).append(model).append(q).append(",");
        builder.append(q).append("manufacturer").append(q).append(":").append(q).append(manufacturer).append(q).append(",");
        builder.append(q).append("package_name").append(q).append(":").append(q).append(package_name).append(q).append(",");
        builder.append(q).append("app_version").append(q).append(":").append(q).append(app_version).append(q).append(",");
        builder.append(q).append("resolution").append(q).append(":").append(q).append(resolution).append(q).append(",");
        builder.append(q).append("net_type").append(q).append(":").append(q).append(net_type).append(q).append(",");
        builder.append(q).append("timestamp").append(q).append(":").append(timestamp).append(",");
        builder.append(q).append("is_new").append(q).append(":").append(is_new).append(",");
        // is_tracking ends without a comma, so each list below opens with one. With no lists, the
        // object closes right after it.
        builder.append(q).append("is_tracking").append(q).append(":").append(is_tracking);
        // LinkedHashMap order puts the arrays in the order their types were first added.
        for (Map.Entry<String, List<String>> entry : lists.entrySet()) {
            builder.append(",").append(q).append(entry.getKey()).append(q).append(":[");
            List<String> list = entry.getValue();
            for (int i = 0; i < list.size(); i++) {
                if (i > 0) {
                    builder.append(",");
                }
                // Each record is appended raw because it is already JSON object text.
                builder.append(list.get(i));
            }
            builder.append("]");
        }
        builder.append("}");
        return builder.toString();
    }
}
