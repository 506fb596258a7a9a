// Stand-in for the NetEase IM (NIM) SDK: the audio format of a voice recording.
package com.netease.nimlib.sdk.media.record;

public enum RecordType {
    AAC(".aac");

    private final String fileSuffix;

    RecordType(String fileSuffix) {
        this.fileSuffix = fileSuffix;
    }

    public String getFileSuffix() {
        return fileSuffix;
    }
}
