/*
 * Keeps per-socket state for a channel: an id, the remote address, a needConnect flag that starts
 * true, and running byte and time totals for sends and receives. Unlike the other events here, it
 * does not extend EventBase. Its toString is a plain readable dump with bare keys and spaces, not
 * the q-wrapped format.
 */
package com.ixnodor.agent.app.mobile.events;

import java.net.SocketAddress;

public class NIOEvent {

    public String socketID;
    public SocketAddress address;
    public boolean needConnect;

    public long sendDataTotalNum;//add all sendData's sendDataNum
    public float sendDataTotalTimeMilli;//add all sendData's sendDataTimeMilli

    public long recDataTotalNum;//add all receiveData'recDataNum
    public float recDataTotalTimeMilli;//add all receiveData's recDataTimeMilli

    /**
     * address starts null and needConnect starts true. All totals begin at zero, ready to be added
     * to.
     */
    public NIOEvent() {
        socketID = "";
        address = null;
        needConnect = true;

        sendDataTotalNum = 0;
        sendDataTotalTimeMilli = 0;

        recDataTotalNum = 0;
        recDataTotalTimeMilli = 0;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("{ ");
        builder.append("socketID:").append(socketID).append(", ");
        // append(Object) writes address.toString(), or the letters null while address is unset.
        builder.append("address:").append(address).append(", ");
        builder.append("needConnect:").append(needConnect).append(", ");

        builder.append("sendDataTotalNum:").append(sendDataTotalNum).append(", ");
        builder.append("sendDataTotalTimeMilli:").append(sendDataTotalTimeMilli).append(", ");

        builder.append("recDataTotalNum:").append(recDataTotalNum).append(", ");
        builder.append("recDataTotalTimeMilli:").append(recDataTotalTimeMilli);
        builder.append("}");
        return builder.toString();
    }

}
