/*
 * Gathers one socket's data across its connect, send, receive and disconnect phases, with a
 * separate renderer for each phase. Every renderer writes the id sc_id, the addresses, the status
 * ss, the error code eco and the exception text exc_raw. The keys dn, ts and dt are reused with a
 * different meaning in each phase. The send and receive renderers trim their running total times
 * to three decimals through toFloat3. Each field starts at 0 or an empty string, except
 * socketType, which starts at 1.
 */
package com.ixnodor.agent.app.mobile.events;

/**
 * Socket event
 *
 */
public class MSocketEvent extends EventBase {

    /**
     * This is the label for socket records; the other event types use a field named jsonPropName
     * for the same role.
     */
    public static final String jsonSocketName = "nest_socket";
    public String sockID;
    public String className;
    public String methodName;
    public String clientIP;
    public int clientPort;
    public String serverIP;
    public int serverPort;
    public int socketType;

    //connecting
    public float mDNSTimeMilli;//millisecond
    public long startConnectTimeMilli;//millisecond
    public float mConnectDurationTimeMilli;//millisecond
    public long endConnectTimeMilli;//millisecond

    public String socketStatus;

    //sendData
    public long sendDataNum;

    public long sendDataTotalNum;//add all sendData's sendDataNum

    public long sendStartTimeMilli;//millisecond
    public float sendDataTimeMilli;//millisecond
    public float sendDataTotalTimeMilli;//add all sendData's sendDataTimeMilli

    //receiveData
    public long recDataNum;

    public long recDataTotalNum;//add all receiveData'recDataNum

    public long recStartTimeMilli;//millisecond
    public float recDataTimeMilli;//millisecond
    public float recDataTotalTimeMilli;//add all receiveData's recDataTimeMilli

    public int errorCode;
    public String exceptionInfo;

    /**
     * Strings start empty rather than null, so every rendered string value is at least an empty q
     * pair. socketType starts at 1, and the connect and disconnect renderers write it as st.
     */
    public MSocketEvent() {
        sockID = "";
        className = "";
        methodName = "";
        clientIP = "";
        clientPort = 0;
        serverIP = "";
        serverPort = 0;
        socketType = 1;

        mDNSTimeMilli = 0;
        startConnectTimeMilli = 0;
        mConnectDurationTimeMilli = 0;
        endConnectTimeMilli = 0;

        socketStatus = "";
        sendDataNum = 0;
        sendDataTotalNum = 0;
        sendStartTimeMilli = 0;
        sendDataTimeMilli = 0;
        sendDataTotalTimeMilli = 0;

        //receiveData
        recDataNum = 0;
        recDataTotalNum = 0;
        recStartTimeMilli = 0;
        recDataTimeMilli = 0;
        recDataTotalTimeMilli = 0;

        errorCode = 0;
        exceptionInfo = "";
    }

    /**
     * Connect phase. dn is a literal 0 here, ts is startConnectTimeMilli and dt is the connect
     * duration. Of the four renderers, only this one writes cn_raw, mn_raw, cPort and dns.
     */
    public String toStringConnecting() {
        StringBuilder builder = new StringBuilder();//for socket connect
        builder.append("{");
        builder.append(q).append("sc_id").append(q).append(":").append(q).append(sockID).append(q).append(",");
        builder.append(q).append("cn_raw").append(q).append(":").append(q).append(className).append(q).append(",");
        builder.append(q).append("mn_raw").append(q).append(":").append(q).append(methodName).append(q).append(",");
        builder.append(q).append("cIP").append(q).append(":").append(q).append(clientIP).append(q).append(",");
        builder.append(q).append("cPort").append(q).append(":").append(clientPort).append(",");
        builder.append(q).append("sIP").append(q).append(":").append(q).append(serverIP).append(q).append(",");
        builder.append(q).append("sPort").append(q).append(":").append(serverPort).append(",");
        builder.append(q).append("dn").append(q).append(":").append(0).append(",");
        builder.append(q).append("dns").append(q).append(":").append(mDNSTimeMilli).append(",");
        builder.append(q).append("st").append(q).append(":").append(socketType).append(",");
        builder.append(q).append("ts").append(q).append(":").append(startConnectTimeMilli).append(",");
        builder.append(q).append("dt").append(q).append(":").append(mConnectDurationTimeMilli).append(",");
        builder.append(q).append("ss").append(q).append(":").append(q).append(socketStatus).append(q).append(",");
        builder.append(q).append("eco").append(q).append(":").append(errorCode).append(",");
        builder.append(q).append("exc_raw").append(q).append(":").append(q).append(exceptionInfo).append(q);
        builder.append("}");
        return builder.toString();
    }

    /**
     * Send phase. dn is this send's sendDataNum and dtn the running sendDataTotalNum. ts and dt
     * are this send's start time and duration, printed at full float precision. Only dtt, the
     * total time, is cut by toFloat3.
     */
    public String toStringSendData() {
        StringBuilder builder = new StringBuilder();//for socket send data
        builder.append("{");
        builder.append(q).append("sc_id").append(q).append(":").append(q).append(sockID).append(q).append(",");
        builder.append(q).append("cIP").append(q).append(":").append(q).append(clientIP).append(q).append(",");
        builder.append(q).append("sIP").append(q).append(":").append(q).append(serverIP).append(q).append(",");
        builder.append(q).append("sPort").append(q).append(":").append(serverPort).append(",");
        builder.append(q).append("dn").append(q).append(":").append(sendDataNum).append(",");
        builder.append(q).append("dtn").append(q).append(":").append(sendDataTotalNum).append(",");
        builder.append(q).append("ts").append(q).append(":").append(sendStartTimeMilli).append(",");
        builder.append(q).append("dt").append(q).append(":").append(sendDataTimeMilli).append(",");
        // Example: a sendDataTotalTimeMilli of 12.34567 is written as 12.345.
        builder.append(q).append("dtt").append(q).append(":").append(toFloat3(sendDataTotalTimeMilli)).append(",");
        builder.append(q).append("ss").append(q).append(":").append(q).append(socketStatus).append(q).append(",");
        builder.append(q).append("eco").append(q).append(":").append(errorCode).append(",");
        builder.append(q).append("exc_raw").append(q).append(":").append(q).append(exceptionInfo).append(q);
        builder.append("}");
        return builder.toString();
    }

    /**
     * Mirrors toStringSendData key for key, using the rec* fields in place of send*.
     */
    public String toStringReceData() {
        StringBuilder builder = new StringBuilder();//for socket receive data
        builder.append("{");
        builder.append(q).append("sc_id").append(q).append(":").append(q).append(sockID).append(q).append(",");
        builder.append(q).append("cIP").append(q).append(":").append(q).append(clientIP).append(q).append(",");
        builder.append(q).append("sIP").append(q).append(":").append(q).append(serverIP).append(q).append(",");
        builder.append(q).append("sPort").append(q).append(":").append(serverPort).append(",");
        builder.append(q).append("dn").append(q).append(":").append(recDataNum).append(",");
        builder.append(q).append("dtn").append(q).append(":").append(recDataTotalNum).append(",");
        builder.append(q).append("ts").append(q).append(":").append(recStartTimeMilli).append(",");
        builder.append(q).append("dt").append(q).append(":").append(recDataTimeMilli).append(",");
        builder.append(q).append("dtt").append(q).append(":").append(toFloat3(recDataTotalTimeMilli)).append(",");
        builder.append(q).append("ss").append(q).append(":").append(q).append(socketStatus).append(q).append(",");
        builder.append(q).append("eco").append(q).append(":").append(errorCode).append(",");
        builder.append(q).append("exc_raw").append(q).append(":").append(q).append(exceptionInfo).append(q);
        builder.append("}");
        return builder.toString();
    }

    /**
     * Disconnect phase. ts carries endConnectTimeMilli instead of a start time, and dn is a
     * literal 0. ss comes second here, ahead of the addresses.
     */
    public String toStringDisconnected() {
        StringBuilder builder = new StringBuilder();//for socket disconnect
        builder.append("{");
        builder.append(q).append("sc_id").append(q).append(":").append(q).append(sockID).append(q).append(",");
        builder.append(q).append("ss").append(q).append(":").append(q).append(socketStatus).append(q).append(",");
        builder.append(q).append("dn").append(q).append(":").append(0).append(",");
        builder.append(q).append("cIP").append(q).append(":").append(q).append(clientIP).append(q).append(",");
        builder.append(q).append("sIP").append(q).append(":").append(q).append(serverIP).append(q).append(",");
        builder.append(q).append("sPort").append(q).append(":").append(serverPort).append(",");
        builder.append(q).append("st").append(q).append(":").append(socketType).append(",");
        builder.append(q).append("ts").append(q).append(":").append(endConnectTimeMilli).append(",");
        builder.append(q).append("eco").append(q).append(":").append(errorCode).append(",");
        builder.append(q).append("exc_raw").append(q).append(":").append(q).append(exceptionInfo).append(q);
        builder.append("}");
        return builder.toString();
    }

    /**
     * Multiplies by 1000, casts to long (which drops the fraction toward zero), then divides by
     * 1000.0 and narrows back to float. Example: 1.23456 becomes 1234.56, then 1234, then 1.234. A
     * negative input such as -1.23456 gives -1.234, not -1.235. NaN casts to 0.
     */
    public static float toFloat3(float value) {
        long truncated = (long) (value * 1000);
        float f = (float) (truncated / 1000.0);
        return f;
    }
}
