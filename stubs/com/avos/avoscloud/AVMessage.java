// Stand-in for the AVOS Cloud (LeanCloud) IM SDK: one message between session peers.
package com.avos.avoscloud;

import java.util.ArrayList;
import java.util.List;

public class AVMessage {
    private final String fromPeerId;
    private final List<String> toPeerIds;
    private final String message;

    AVMessage(String fromPeerId, List<String> toPeerIds, String message) {
        this.fromPeerId = fromPeerId;
        this.toPeerIds = new ArrayList<>(toPeerIds);
        this.message = message;
    }

    public String getFromPeerId() {
        return fromPeerId;
    }

    public List<String> getToPeerIds() {
        return toPeerIds;
    }

    public String getMessage() {
        return message;
    }
}
