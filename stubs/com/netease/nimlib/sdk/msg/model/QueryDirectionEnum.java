// Stand-in for the NetEase IM (NIM) SDK: whether a history query reads older or newer messages than its anchor.
package com.netease.nimlib.sdk.msg.model;

public enum QueryDirectionEnum {
    QUERY_OLD, QUERY_NEW
}
