/*
 * A UI action record, serialized as one JSON object with short keys. The constructor sets the
 * platform to "android", the image encoding to "base64" and the format to "png".
 */
package com.ixnodor.agent.app.mobile.events;

public class MActionRecord extends EventBase {
    public String type = "android";  //Android
    public String event_class = "";
    public String event_method = "";
    public String event_text = "";
    public String img_data = "" ;
    public String img_encode = "";// 图片编码
    public String img_format = "";// 图片格式

    public MActionRecord(){
        this.type = "android";
        this.img_encode = "base64";
        this.img_format = "png";
    }

    @Override
    public String toString() {
        // Both "mn" and "tn" carry event_method, and img_encode is written under "img_code".
        // Values go in unescaped, so each must already be valid inside a JSON string.
        return "{" + q + "ty" + q + ":" + q + type + q + ","
                + q + "mn" + q + ":" + q + event_method + q + ","
                + q + "cn" + q + ":" + q + event_class + q + ","
                + q + "tn" + q + ":" + q + event_method + q + ","
                + q + "tx" + q + ":" + q + event_text + q + ","
                + q + "img_data" + q + ":" + q + img_data + q + ","
                + q + "img_code" + q + ":" + q + img_encode + q + ","
                + q + "img_format" + q + ":" + q + img_format + q + "}";
    }
}
