/*
 * Holds an app key, a raw user id and user details. toString renders them as an object whose
 * user_info member nests cwsa_user_id (taken from id), followed by every entry of ext_user_info.
 * The constructor sets nothing, so any field left unset is written as null.
 */
package com.ixnodor.agent.app.mobile.events;

import java.util.Map;
import java.util.Set;

/**
 * Userinfo
 *
 */
public class MUserinfo extends EventBase {
    public String app_key;
    public String uid;
    public String id;
    public Map<String, String> ext_user_info;

    public static final String jsonPropName = "userinfo";

    public MUserinfo(){
    }

    /**
     * Starts with cwsa_user_id and puts a comma before each map entry, so no trailing comma
     * appears. With a null or empty map, only cwsa_user_id is written. Example: id 7 and map
     * {vip=1} give user_info:{cwsa_user_id:7,vip:1}, with each key and value wrapped in q. Entries
     * appear in the map's key iteration order.
     */
    private String user_info_totring() {
        String userinfoStr = q + "user_info" + q + ":" + "{";
        userinfoStr += q + "cwsa_user_id" + q + ":" + q + id + q;
        if (ext_user_info != null) {
            Set<String> keys = ext_user_info.keySet();
            for (String key : keys) {
                userinfoStr += "," + q + key + q + ":" + q + ext_user_info.get(key) + q;
            }
        }
        userinfoStr += "}";
        return userinfoStr;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        builder.append(q).append("app_key").append(q).append(":").append(q).append(app_key).append(q).append(",");
        builder.append(q).append("uid_raw").append(q).append(":").append(q).append(uid).append(q).append(",");
        // user_info is the last member, so nothing is appended between it and the closing brace.
        builder.append(user_info_totring());
        builder.append("}");
        return builder.toString();
    }

}
