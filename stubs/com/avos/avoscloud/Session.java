// Stand-in for the AVOS Cloud (LeanCloud) IM SDK: a peer's chat session. No cloud is reached: a message goes to
// the peers whose sessions are open in this process; every event reaches the app's AVMessageReceiver subclasses as
// a broadcast (action AVMessageReceiver.ACTION), as the SDK delivers them.
package com.avos.avoscloud;

import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class Session {
    private final String selfId;
    private final Set<String> peers = new LinkedHashSet<>();
    private SignatureFactory signatureFactory;
    private boolean open;

    Session(String selfId) {
        this.selfId = selfId;
    }

    public void setSignatureFactory(SignatureFactory factory) {
        signatureFactory = factory;
    }

    public void open(String selfId, List<String> peerIds) {
        open = true;
        peers.addAll(peerIds);
        broadcast(AVMessageReceiver.EVENT_OPEN, null);
        announceOnline(peerIds);
    }

    public void close() {
        open = false;
    }

    public List<String> getAllPeers() {
        return new ArrayList<>(peers);
    }

    public void watchPeers(List<String> peerIds) {
        peers.addAll(peerIds);
        announceOnline(peerIds);
    }

    public void sendMessage(String message, List<String> toPeerIds) {
        sendMessage(message, toPeerIds, false);
    }

    // transientMessage: sent only to peers online now, never stored for later; here no message is stored anyway.
    public void sendMessage(String message, List<String> toPeerIds, boolean transientMessage) {
        AVMessage avMessage = new AVMessage(selfId, toPeerIds, message);
        if (!open) {
            broadcast(AVMessageReceiver.EVENT_FAILURE, avMessage);
            return;
        }
        for (String peerId : toPeerIds) {
            Session peer = SessionManager.find(peerId);
            if (peer != null && peer.open) {
                peer.broadcast(AVMessageReceiver.EVENT_MESSAGE, avMessage);
            }
        }
        broadcast(AVMessageReceiver.EVENT_SENT, avMessage);
    }

    /**
     * Only peers whose sessions are already open in this process are reported, and only once, when
     * this session opens or watches them. No offline event is ever sent, and a peer that opens
     * later is never reported to its watchers, unlike the SDK, which reports status changes of
     * watched peers.
     */
    private void announceOnline(List<String> peerIds) {
        List<String> online = new ArrayList<>();
        for (String peerId : peerIds) {
            Session peer = SessionManager.find(peerId);
            if (peer != null && peer.open) {
                online.add(peerId);
            }
        }
        if (open && !online.isEmpty()) {
            Intent intent = intent(AVMessageReceiver.EVENT_ONLINE);
            intent.putStringArrayListExtra(AVMessageReceiver.EXTRA_PEERS, (ArrayList<String>) online);
            AVOSCloud.context.sendBroadcast(intent);
        }
    }

    private void broadcast(String event, AVMessage message) {
        Intent intent = intent(event);
        if (message != null) {
            intent.putExtra(AVMessageReceiver.EXTRA_FROM, message.getFromPeerId());
            intent.putStringArrayListExtra(AVMessageReceiver.EXTRA_PEERS, new ArrayList<>(message.getToPeerIds()));
            intent.putExtra(AVMessageReceiver.EXTRA_MESSAGE, message.getMessage());
        }
        AVOSCloud.context.sendBroadcast(intent);
    }

    private Intent intent(String event) {
        return new Intent(AVMessageReceiver.ACTION).setPackage(AVOSCloud.context.getPackageName())
                .putExtra(AVMessageReceiver.EXTRA_EVENT, event).putExtra(AVMessageReceiver.EXTRA_SESSION, selfId);
    }
}
