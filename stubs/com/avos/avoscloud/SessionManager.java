// Stand-in for the AVOS Cloud (LeanCloud) IM SDK: one Session per peer id in this process.
package com.avos.avoscloud;

import java.util.HashMap;
import java.util.Map;

public class SessionManager {
    private static final Map<String, Session> sessions = new HashMap<>();

    public static synchronized Session getInstance(String selfId) {
        Session session = sessions.get(selfId);
        if (session == null) {
            session = new Session(selfId);
            sessions.put(selfId, session);
        }
        return session;
    }

    static synchronized Session find(String peerId) {
        return sessions.get(peerId);
    }
}
