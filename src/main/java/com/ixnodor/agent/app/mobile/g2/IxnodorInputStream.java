/*
 * Wraps a socket's input stream so that array reads are timed and counted. Each successful read
 * adds its byte count and duration to running totals kept by this wrapper and writes one receive
 * record to the nest_socket table. A failed read adds its duration and writes an error record
 * before the exception is rethrown. Records are written only while MobileDispatcher.mServerConfig
 * exists with socket reporting on. One MSocketEvent, filled with the endpoint details in the
 * constructor, is reused and overwritten for every record. The single-byte read and close go
 * straight through to the wrapped stream.
 */
package com.ixnodor.agent.app.mobile.g2;

import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.events.MSocketEvent;
import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.ixnodor.agent.app.util.IxnodorTimer;

import java.io.IOException;
import java.io.InputStream;

public class IxnodorInputStream extends InputStream {
    public InputStream is;
    /**
     * Bytes received by all successful array reads on this wrapper so far.
     */
    private long receDataTotalNum = 0;
    /**
     * Summed duration of every timed array read, failed ones included.
     */
    private float receDataTotalTime = 0;

    private MSocketEvent socketEvent;
    public String socketid = "";
    private String cIp = "";
    private String sIp = "";
    private int sPort = 0;

    public IxnodorInputStream(InputStream is, String socketIDHash,String cIp, String sIp, int sPort) {
        this.is = is;
        this.socketid = socketIDHash;
        this.cIp = cIp;
        this.sIp = sIp;
        this.sPort = sPort;
        socketEvent = new MSocketEvent();
        this.socketEvent.sockID = socketIDHash;
        this.socketEvent.clientIP = this.cIp;
        this.socketEvent.serverIP = this.sIp;
        this.socketEvent.serverPort = this.sPort;
    }

    /**
     * Single-byte reads are neither timed nor counted.
     */
    @Override
    public int read() throws IOException {
        return is.read();
    }

    @Override
    public int read(byte[] b) throws IOException {
        // The start time stored in the record comes from IxnodorTimer, while the duration is
        // measured with System.nanoTime, which is monotonic.
        long recStartTimeMilli = IxnodorTimer.getIxnodorTimeMilli();
        long startTimeNano = System.nanoTime();
        try {
            int readNumByte = is.read(b);
            // A read of 0 bytes or end of stream (-1) leaves the totals alone and writes no
            // record. Example: reads of 100 and 50 bytes taking 2.5 and 1.0 ms make the second
            // record carry 50 bytes and 1.0 ms, with totals of 150 bytes and 3.5 ms.
            if( null != b && b.length > 0 && readNumByte > 0) {
                CLog.i("[IXNODOR]","Socket Read Data Count : " + readNumByte + "B");
                long endTimeNano = System.nanoTime();
                receDataTotalNum+=(long)readNumByte;
                float receOnceDataTimeMilli = SocketInjector.countDurationNanoToMilli(startTimeNano,
                        endTimeNano);
                receDataTotalTime+=receOnceDataTimeMilli;
                receData(recStartTimeMilli,(long)readNumByte,receOnceDataTimeMilli,receDataTotalNum,receDataTotalTime);

            }
            return readNumByte;
        }catch (IOException e){
            // For a null or empty buffer the failure is rethrown without timing or a record.
            if( null != b && b.length > 0) {
                long endTimeNano = System.nanoTime();
                float receOnceDataTimeMilli = SocketInjector.countDurationNanoToMilli(startTimeNano,
                        endTimeNano);
                receDataTotalTime+=receOnceDataTimeMilli;
                receException(e,recStartTimeMilli,0,receDataTotalNum,receOnceDataTimeMilli,receDataTotalTime);
            }
            throw e;
        }
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        long recStartTimeMilli = IxnodorTimer.getIxnodorTimeMilli();
        long startTimeNano = System.nanoTime();
        try {
            int readNumByte = is.read(b,off,len);
            // Unlike read(byte[]), this overload does not look at the buffer; only the returned
            // count decides whether a record is written.
            if( readNumByte> 0){
                CLog.i("[IXNODOR]","Socket Read Data Count : " + readNumByte + "B");
                long endTimeNano = System.nanoTime();
                receDataTotalNum+=(long)readNumByte;
                float receOnceDataTimeMilli = SocketInjector.countDurationNanoToMilli(startTimeNano,
                        endTimeNano);
                receDataTotalTime+=receOnceDataTimeMilli;
                receData(recStartTimeMilli,(long)readNumByte,receOnceDataTimeMilli,receDataTotalNum,receDataTotalTime);
            }
            return readNumByte;
        }catch (IOException e){
            // Every failure here is timed and recorded, whatever the buffer.
            long endTimeNano = System.nanoTime();
            float receOnceDataTimeMilli = SocketInjector.countDurationNanoToMilli(startTimeNano,
                    endTimeNano);
            receDataTotalTime+=receOnceDataTimeMilli;
            // Reports zero bytes received as the data count of the failed read.
            receException(e,recStartTimeMilli,0,receDataTotalNum,receOnceDataTimeMilli,receDataTotalTime);
            throw e;
        }
    }

    @Override
    public void close() throws IOException {
        is.close();
    }

    public void receData(long recStartTimeMilli,long recDataNum,float recDataTimeMilli,
                         long recDataTotalNum,float recDataTotalTimeMilli){
        // errorCode and exceptionInfo are cleared because the event is reused, so values left by
        // an earlier record do not reach a successful one.
        if(MobileDispatcher.mServerConfig != null && MobileDispatcher.mServerConfig.isOpenSocket) {
            this.socketEvent.recDataNum = recDataNum;
            this.socketEvent.recDataTimeMilli = recDataTimeMilli;
            this.socketEvent.recDataTotalNum = recDataTotalNum;
            this.socketEvent.recDataTotalTimeMilli = recDataTotalTimeMilli;
            this.socketEvent.recStartTimeMilli = recStartTimeMilli;
            this.socketEvent.socketStatus = "3";
            this.socketEvent.errorCode = 0;
            this.socketEvent.exceptionInfo = "";
            MobileDispatcher.dbinsert(socketEvent.toStringReceData(), "nest_socket");
        }
    }

    /**
     * The parameter order differs from receData: the total byte count comes before the single-read
     * time.
     */
    public void receException(Exception exe,long recStartTimeMilli,long recDataNum,long recDataTotalNum,
                              float recDataTimeMilli,float recDataTotalTimeMilli){
        if(MobileDispatcher.mServerConfig != null && MobileDispatcher.mServerConfig.isOpenSocket) {
            this.socketEvent.recDataNum = recDataNum;
            this.socketEvent.recDataTimeMilli = recDataTimeMilli;
            this.socketEvent.recDataTotalNum = recDataTotalNum;
            this.socketEvent.recDataTotalTimeMilli = recDataTotalTimeMilli;
            this.socketEvent.recStartTimeMilli = recStartTimeMilli;
            this.socketEvent.socketStatus = "3";
            // The exception is handed, together with the event, to
            // NIOSocketInjector.socketErrorEnum before the record is serialized.
            NIOSocketInjector.socketErrorEnum(this.socketEvent,exe);
            MobileDispatcher.dbinsert(socketEvent.toStringReceData(), "nest_socket");
        }
    }
}
