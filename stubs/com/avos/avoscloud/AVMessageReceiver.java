// Stand-in for the AVOS Cloud (LeanCloud) IM SDK: the app's receiver of session events. The Session stand-in sends
// them as broadcasts with action ACTION (declare the subclass in the manifest with that action); onReceive turns
// each back into the callback it stands for.
package com.avos.avoscloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public abstract class AVMessageReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.avos.avoscloud.session.action";
    static final String EXTRA_EVENT = "event";
    static final String EXTRA_SESSION = "session";
    static final String EXTRA_FROM = "from";
    static final String EXTRA_PEERS = "peers";
    static final String EXTRA_MESSAGE = "message";
    static final String EVENT_OPEN = "open";
    static final String EVENT_MESSAGE = "message";
    static final String EVENT_SENT = "sent";
    static final String EVENT_FAILURE = "failure";
    static final String EVENT_ONLINE = "online";

    public abstract void onSessionOpen(Context context, Session session);

    public abstract void onSessionPaused(Context context, Session session);

    public abstract void onSessionResumed(Context context, Session session);

    public abstract void onMessage(Context context, Session session, AVMessage message);

    public abstract void onMessageSent(Context context, Session session, AVMessage message);

    public abstract void onMessageFailure(Context context, Session session, AVMessage message);

    public abstract void onStatusOnline(Context context, Session session, List<String> peerIds);

    public abstract void onStatusOffline(Context context, Session session, List<String> peerIds);

    public abstract void onError(Context context, Session session, Throwable error);

    @Override
    public void onReceive(Context context, Intent intent) {
        String event = intent.getStringExtra(EXTRA_EVENT);
        Session session = SessionManager.getInstance(intent.getStringExtra(EXTRA_SESSION));
        List<String> peers = intent.getStringArrayListExtra(EXTRA_PEERS);
        // No event here leads to onSessionPaused, onSessionResumed, onStatusOffline or onError,
        // because Session never broadcasts one. An unknown event is dropped, so these callbacks
        // never run in this stub, unlike in the SDK.
        if (EVENT_OPEN.equals(event)) {
            onSessionOpen(context, session);
        } else if (EVENT_ONLINE.equals(event)) {
            onStatusOnline(context, session, peers);
        } else {
            AVMessage message = new AVMessage(intent.getStringExtra(EXTRA_FROM), peers,
                    intent.getStringExtra(EXTRA_MESSAGE));
            if (EVENT_MESSAGE.equals(event)) {
                onMessage(context, session, message);
            } else if (EVENT_SENT.equals(event)) {
                onMessageSent(context, session, message);
            } else if (EVENT_FAILURE.equals(event)) {
                onMessageFailure(context, session, message);
            }
        }
    }
}
