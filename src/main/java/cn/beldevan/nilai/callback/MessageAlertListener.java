/*
 * Listener with two hooks: one gets a ChatMessage with its Peer, the other a sent text with its
 * ChatMessage.
 */
package cn.beldevan.nilai.callback;

import cn.beldevan.nilai.model.ChatMessage;
import cn.beldevan.nilai.model.Peer;

public interface MessageAlertListener {

    void onMessageAlert(ChatMessage msg, Peer peer);

    void onMessageSend(String msgContent, ChatMessage myMessage);
}
