/*
 * Wraps a socket's OutputStream so that each write is passed on unchanged and then measured. Each
 * write takes its start timestamp from IxnodorTimer, times itself with System.nanoTime, and adds
 * its byte count and duration to running totals kept in this instance. sendData and sendException
 * copy those figures into one reused MSocketEvent, whose connection fields are set once in the
 * constructor, and store its toStringSendData form in the "nest_socket" table through
 * MobileDispatcher.dbinsert. Records are stored only while MobileDispatcher.mServerConfig exists
 * with isOpenSocket set, but the totals grow either way. Failed writes are recorded and then
 * rethrown.
 */
package com.ixnodor.agent.app.mobile.g2;

import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.events.MSocketEvent;
import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.ixnodor.agent.app.util.IxnodorTimer;

import java.io.IOException;
import java.io.OutputStream;

public class IxnodorOutputStream extends OutputStream {
    /**
     * The wrapped stream; every write, flush and close is passed to it before anything is
     * recorded.
     */
    public OutputStream os;
    public String socketid = "";


    private String cIp = "";
    private String sIp = "";
    private int sPort = 0;

    /**
     * Running byte count over every write through this wrapper, including failed writes, which add
     * their attempted length. Example: writes of 100 and then 28 bytes leave it at 128.
     */
    private long sendDataTotalNum = 0;
    /**
     * Running sum of per-write durations in milliseconds, updated in the same places as
     * sendDataTotalNum.
     */
    private float sendDataTotalTime = 0f;

    /**
     * One event object reused for every record of this stream; each record is serialized at once,
     * so later writes only change fields of an event whose earlier string is already stored.
     */
    private MSocketEvent socketEvent;


    public IxnodorOutputStream(OutputStream os, String socketid, String cIp, String sIp, int sPort) {
        this.os = os;
        this.socketid = socketid;

        this.cIp = cIp;
        this.sIp = sIp;
        this.sPort = sPort;

        // Connection identity is copied into the event once here; the send methods only change the
        // per-write fields.
        socketEvent = new MSocketEvent();
        socketEvent.sockID = socketid;
        socketEvent.clientIP = cIp;
        socketEvent.serverIP = sIp;
        socketEvent.serverPort = sPort;
    }

    @Override
    public void write(int b) throws IOException {
        // Two clocks: the IxnodorTimer value becomes the start timestamp in the record, while
        // System.nanoTime is used only for the elapsed time because it is monotonic.
        long sendStartTimeMilli = IxnodorTimer.getIxnodorTimeMilli();
        long sendStartTimeNano = System.nanoTime();
        try {
            this.os.write(b);
            // write(int) always sends exactly one byte
            long temp = System.nanoTime();
            sendDataTotalNum += 1;
            float sendDataTimeMilli = SocketInjector.countDurationNanoToMilli(sendStartTimeNano, temp);
            sendDataTotalTime += sendDataTimeMilli;

            // Sends the per-write count and duration along with the new totals; sendData may drop
            // the record, but the totals above already include this write.
            this.sendData(sendStartTimeMilli, 1, sendDataTimeMilli, sendDataTotalNum, sendDataTotalTime);
        } catch (IOException e) {
            // The failed byte is timed and counted the same way as a sent one before the exception
            // is recorded.
            float sendDataTimeMilli = SocketInjector.countDurationNanoToMilli(sendStartTimeNano, System.nanoTime());;
            sendDataTotalTime += sendDataTimeMilli;
            sendDataTotalNum += 1;
            this.sendException(e, sendStartTimeMilli, 1, sendDataTotalNum, sendDataTimeMilli, sendDataTotalTime);

            // The original exception is rethrown after recording so the caller's error handling is
            // unchanged.
            throw e;
        }
    }

    @Override
    public void write(byte[] b) throws IOException {
        long sendStartTimeMilli = IxnodorTimer.getIxnodorTimeMilli();
        long sendStartTimeNano = System.nanoTime();
        try {
            this.os.write(b);
            // An empty array writes nothing here: no log line, no change to the totals and no
            // record.
            if (b != null && b.length > 0){
                CLog.i("[IXNODOR]", "Socket Send Data Count : " + b.length + "B");
                long temp = System.nanoTime();
                sendDataTotalNum += b.length;
                float sendDataTimeMilli = SocketInjector.countDurationNanoToMilli(sendStartTimeNano, temp);
                sendDataTotalTime += sendDataTimeMilli;

                this.sendData(sendStartTimeMilli, b.length, sendDataTimeMilli, sendDataTotalNum, sendDataTotalTime);
            }
        } catch (IOException e) {
            // An empty array whose write still fails is rethrown without a record.
            if (b != null && b.length > 0){
                float sendDataTimeMilli = SocketInjector.countDurationNanoToMilli(sendStartTimeNano, System.nanoTime());;
                sendDataTotalTime += sendDataTimeMilli;
                sendDataTotalNum += b.length;

                this.sendException(e, sendStartTimeMilli, b.length, sendDataTotalNum, sendDataTimeMilli, sendDataTotalTime);
            }

            throw e;
        }

    }


    /**
     * 记录发送socket 信息 及异常
     */
    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        long sendStartTimeMilli = IxnodorTimer.getIxnodorTimeMilli();
        long sendStartTimeNano = System.nanoTime();
        try {
            this.os.write(b, off, len);
            // Only len is counted, not the array length; a len of 0 leaves the totals untouched
            // and records nothing, even if the call succeeds.
            if (len > 0 ){
                CLog.i("[IXNODOR]", "Socket Send Data Count : " + len + "B");

                long temp = System.nanoTime();
                sendDataTotalNum += len;
                float sendDataTimeMilli = SocketInjector.countDurationNanoToMilli(sendStartTimeNano, temp);
                sendDataTotalTime += sendDataTimeMilli;

                this.sendData(sendStartTimeMilli, len, sendDataTimeMilli, sendDataTotalNum, sendDataTotalTime);
            }
        } catch (IOException e) {
            if (len > 0){
                float sendDataTimeMilli = SocketInjector.countDurationNanoToMilli(sendStartTimeNano, System.nanoTime());;
                sendDataTotalTime += sendDataTimeMilli;
                sendDataTotalNum += len;
                this.sendException(e, sendStartTimeMilli, len, sendDataTotalNum, sendDataTimeMilli, sendDataTotalTime);
            }

            throw e;
        }

    }

    /**
     * flush and close are forwarded without timing or records.
     */
    @Override
    public void flush() throws IOException {
        this.os.flush();
    }

    @Override
    public void close() throws IOException {
        this.os.close();
    }

    /**
     * 记录发送socket 信息
     * @param sendStartTimeMilli
     * @param sendDataTotalNum
     * @param sendDataTimeMilli
     * @param sendDataTotalTime
     */
    public void sendData(long sendStartTimeMilli, long sendDataNum, float sendDataTimeMilli, long sendDataTotalNum, float sendDataTotalTime){
        // Returns before touching the event when no server config is loaded or socket recording is
        // off.
        if (null == MobileDispatcher.mServerConfig  || !MobileDispatcher.mServerConfig.isOpenSocket ){
            return;
        }
        socketEvent.sendDataNum = sendDataNum;
        socketEvent.sendDataTimeMilli = sendDataTimeMilli;
        socketEvent.sendStartTimeMilli = sendStartTimeMilli;
        socketEvent.sendDataTotalNum = sendDataTotalNum;
        socketEvent.sendDataTotalTimeMilli = sendDataTotalTime;
        // The status value is the same in success and failure send records; the error fields below
        // tell them apart.
        socketEvent.socketStatus = "2";

        // Error fields are cleared because the shared event may still hold values left by an
        // earlier sendException.
        socketEvent.errorCode = 0;
        socketEvent.exceptionInfo = "";

        MobileDispatcher.dbinsert(socketEvent.toStringSendData(), "nest_socket");
    }

    /**
     * 记录发送时异常
     * @param e
     * @param sendStartTimeMilli
     * @param sendDataTotalNum
     * @param sendDataTimeMilli
     * @param sendDataTotalTime
     */
    public void sendException(Exception e, long sendStartTimeMilli, long sendDataNum, long sendDataTotalNum,float sendDataTimeMilli, float sendDataTotalTime){
        if (null == MobileDispatcher.mServerConfig  || !MobileDispatcher.mServerConfig.isOpenSocket ){
            return;
        }
        socketEvent.sendDataNum = sendDataNum;
        socketEvent.sendDataTimeMilli = sendDataTimeMilli;
        socketEvent.sendStartTimeMilli = sendStartTimeMilli;
        socketEvent.sendDataTotalNum = sendDataTotalNum;
        socketEvent.sendDataTotalTimeMilli = sendDataTotalTime;
        socketEvent.socketStatus = "2";

        // Here the error fields are filled from the exception by NIOSocketInjector.socketErrorEnum
        // instead of being cleared as in sendData.
        NIOSocketInjector.socketErrorEnum(socketEvent, e);

        MobileDispatcher.dbinsert(socketEvent.toStringSendData(), "nest_socket");
    }

}
