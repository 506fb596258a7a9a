// Stand-in for the NetEase IM (NIM) SDK: result codes given to request callbacks.
package com.netease.nimlib.sdk;

public interface ResponseCode {
    int RES_SUCCESS = 200;
    int RES_EUNAUTHORIZED = 302;
    int RES_EXCEPTION = 1000;
}
