// Stand-in for the AVOS Cloud (LeanCloud) SDK: the error of a cloud call.
package com.avos.avoscloud;

public class AVException extends Exception {
    public AVException(String message) {
        super(message);
    }
}
