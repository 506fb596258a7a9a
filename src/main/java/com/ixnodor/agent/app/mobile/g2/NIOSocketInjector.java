/*
 * Intercepts SocketChannel open, connect, write, read and close. While
 * MobileDispatcher.mServerConfig exists with isOpenSocket set, each call is timed and stored as an
 * MSocketEvent row through MobileDispatcher.dbinsert under "nest_socket". Otherwise the call goes
 * straight to the channel. Per-channel state lives in the shared static mNIOEventMap: open()
 * without an address registers an entry marked needConnect, connect() or open(SocketAddress) gives
 * it a socket ID, reads and writes on that channel add to running totals, and close() drops it.
 * Any failure is classified by socketErrorEnum, stored by socketClientError and rethrown
 * unchanged.
 */
package com.ixnodor.agent.app.mobile.g2;

import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.EventsHolder;
import com.ixnodor.agent.app.mobile.events.MSocketEvent;
import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.ixnodor.agent.app.mobile.events.NIOEvent;
import com.ixnodor.agent.app.util.IxnodorTimer;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.NoRouteToHostException;
import java.net.ProtocolException;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.NotYetConnectedException;
import java.nio.channels.SocketChannel;
import java.nio.channels.UnresolvedAddressException;
import java.nio.channels.UnsupportedAddressTypeException;
import java.util.HashMap;
import java.util.UUID;

/**
 * All members are static, so every caller shares the same instrumentation state through
 * mNIOEventMap. Each operation re-reads the server config, so switching isOpenSocket on or off
 * takes effect on the next call.
 */
public final class NIOSocketInjector {
    private static final String TAG = "NIOSocketInjector";
    /**
     * Holds, per channel, the socket ID, address and cumulative send and receive totals that the
     * recording branches read and update.
     */
    public static HashMap<SocketChannel, NIOEvent> mNIOEventMap = new HashMap<SocketChannel, NIOEvent>() {
        // Only get, put and remove are overridden, each locking the map instance, so single
        // lookups and updates from different threads don't interleave. Other inherited HashMap
        // methods take no lock. A get followed by a put in the callers is not one atomic step.
        @Override
        public synchronized NIOEvent get(Object key) {
            return super.get(key);
        }

        @Override
        public synchronized NIOEvent put(SocketChannel key, NIOEvent value) {
            return super.put(key, value);
        }

        @Override
        public synchronized NIOEvent remove(Object key) {
            return super.remove(key);
        }
    };

    /**
     * Creates an unconnected channel. In tracking mode it registers an entry with needConnect
     * true, so that a later connect() knows to time and store the connection. No event is recorded
     * for the open itself.
     */
    public static SocketChannel open() throws IOException {
        SocketChannel openedChannel;
        if ((MobileDispatcher.mServerConfig != null
                && (MobileDispatcher.mServerConfig.isOpenSocket))) {
            // The catch rethrows unchanged, so a failing open leaves no map entry behind.
            try {
                openedChannel = SocketChannel.open();
            } catch (IOException openError) {
                throw openError;
            }
            NIOEvent mNIOEvent = new NIOEvent();
            mNIOEvent.needConnect = true;
            mNIOEventMap.put(openedChannel, mNIOEvent);
        } else {
            openedChannel = SocketChannel.open();
        }
        return openedChannel;
    }

    /**
     * SocketChannel.open(SocketAddress) connects while opening, so the connecting event and socket
     * ID must be prepared before any channel exists. The client IP and port therefore stay unset
     * in this record.
     */
    public static SocketChannel open(SocketAddress mSocketAdress) throws IOException {
        SocketChannel mSocketChannel;
        if ((MobileDispatcher.mServerConfig != null) && (MobileDispatcher.mServerConfig.isOpenSocket)) {
            MSocketEvent mEvent = new MSocketEvent();
            mEvent.sockID = initSocketID(mSocketAdress);
            // Passing null as the channel skips the client-address fields and the map update in
            // initConnectingEvent. The entry is added below once the channel exists.
            initConnectingEvent(null, mSocketAdress, mEvent);
            // Elapsed time uses System.nanoTime, which measures durations only. The wall-clock
            // start time was taken by initConnectingEvent from IxnodorTimer.
            long connectStartTime = System.nanoTime();
            try {
                mSocketChannel = SocketChannel.open(mSocketAdress);
                long connectEndTime = System.nanoTime();
                mEvent.mConnectDurationTimeMilli = SocketInjector.countDurationNanoToMilli(connectStartTime, connectEndTime);
            } catch (RuntimeException e) {
                mEvent.mConnectDurationTimeMilli = SocketInjector.countDurationNanoToMilli(connectStartTime, System.nanoTime());
                socketClientError(mEvent, e);
                throw e;
            } catch (IOException e) {
                mEvent.mConnectDurationTimeMilli = SocketInjector.countDurationNanoToMilli(connectStartTime, System.nanoTime());
                socketClientError(mEvent, e);
                throw e;
            }
            // The success record is stored only after the connection returns, so a failed connect
            // yields one error row and no success row.
            MobileDispatcher.dbinsert(mEvent.toStringConnecting(), "nest_socket");

            NIOEvent mNIOEvent = new NIOEvent();
            // needConnect false tells connect() that this channel already has its connection
            // recorded. The socket ID set here is what lets reads, writes and close store rows.
            mNIOEvent.needConnect = false;
            mNIOEvent.socketID = mEvent.sockID;
            mNIOEvent.address = mSocketAdress;
            mNIOEventMap.put(mSocketChannel, mNIOEvent);

        } else {
            mSocketChannel = SocketChannel.open(mSocketAdress);
        }
        return mSocketChannel;
    }

    /**
     * Records only for channels whose entry still has needConnect set, which open() without an
     * address creates in tracking mode. Channels opened before tracking was on, or opened
     * elsewhere, connect without a record.
     */
    public static boolean connect(SocketChannel mSocketChannel, SocketAddress mSocketAdress) throws IOException {
        boolean connected;
        if (((MobileDispatcher.mServerConfig != null)) && (MobileDispatcher.mServerConfig.isOpenSocket)) {
            NIOEvent mNIOEvent = mNIOEventMap.get(mSocketChannel);
            if ((mNIOEvent != null) && (mNIOEvent.needConnect)) {
                MSocketEvent nEvent = new MSocketEvent();
                nEvent.sockID = initSocketID(mSocketAdress);
                // Besides filling the event, this writes the new socket ID and address into the
                // channel's map entry, which enables recording of later reads and writes.
                initConnectingEvent(mSocketChannel, mSocketAdress, nEvent);
                long connectTime = System.nanoTime();
                try {
                    // In non-blocking mode connect can return false with the connection still
                    // pending. The record is stored anyway, and its duration covers only this
                    // call.
                    connected = mSocketChannel.connect(mSocketAdress);
                    long connectSuccessTime = System.nanoTime();
                    nEvent.mConnectDurationTimeMilli = SocketInjector.countDurationNanoToMilli(connectTime, connectSuccessTime);
                } catch (RuntimeException e) {
                    nEvent.mConnectDurationTimeMilli = SocketInjector.countDurationNanoToMilli(connectTime, System.nanoTime());
                    socketClientError(nEvent, e);
                    throw e;
                } catch (IOException e) {
                    nEvent.mConnectDurationTimeMilli = SocketInjector.countDurationNanoToMilli(connectTime, System.nanoTime());
                    socketClientError(nEvent, e);
                    throw e;
                }
                MobileDispatcher.dbinsert(nEvent.toStringConnecting(), "nest_socket");
            } else {
                connected = mSocketChannel.connect(mSocketAdress);
            }
        } else {
            connected = mSocketChannel.connect(mSocketAdress);
        }
        return connected;
    }

    /**
     * Fills the status "1" fields of a connecting event. When the channel already has a map entry,
     * it also copies the socket ID and address into that entry.
     */
    private static void initConnectingEvent(SocketChannel tSocketChannel, SocketAddress mSocketAdress, MSocketEvent meEvent) {

        meEvent.socketStatus = "1";
        // no channel exists yet when called from open(SocketAddress)
        if (tSocketChannel != null) {
            // replace("/", "") removes the slash that InetAddress.toString() puts before the
            // numeric address.
            meEvent.clientIP = tSocketChannel.socket().getLocalAddress().toString().replace("/", "");
            meEvent.clientPort = tSocketChannel.socket().getLocalPort();
        }
        // Called before the connect attempt, so this marks the start of the attempt on
        // IxnodorTimer's clock.
        meEvent.startConnectTimeMilli = IxnodorTimer.getIxnodorTimeMilli();
        // The casts assume the address is an InetSocketAddress. The DNS time is read from
        // SocketInjector.DNSMap, keyed by the resolved address, and unboxed with floatValue()
        // when an entry exists.
        if (mSocketAdress != null) {
            meEvent.serverIP = ((InetSocketAddress) mSocketAdress).getAddress().getHostAddress();
            meEvent.serverPort = ((InetSocketAddress) mSocketAdress).getPort();
            if (SocketInjector.DNSMap.get(SocketInjector.getKey(((InetSocketAddress) mSocketAdress).getAddress())) != null) {
                meEvent.mDNSTimeMilli = SocketInjector.DNSMap.get(SocketInjector.getKey(((InetSocketAddress) mSocketAdress).getAddress())).floatValue();
            }
        }
        // With a null channel, coming from open(SocketAddress), no entry is expected. Coming from
        // connect(), this finds the entry made by open().
        NIOEvent mNIOEvent = mNIOEventMap.get(tSocketChannel);
        if (mNIOEvent != null) {
            mNIOEvent.socketID = meEvent.sockID;
            mNIOEvent.address = mSocketAdress;
            // Removing and re-putting under the same key leaves one entry holding the same object,
            // whose fields were already changed in place above.
            mNIOEventMap.remove(tSocketChannel);
            mNIOEventMap.put(tSocketChannel, mNIOEvent);
        }
    }

    /**
     * Stores one status "2" row per write that moves at least one byte, provided the channel has
     * an entry with a non-empty socket ID. Other channels, and calls made while tracking is off,
     * write directly.
     */
    public static int write(SocketChannel mSocketChannel, ByteBuffer mByteBuffer) throws IOException {
        int recved;

        if (((MobileDispatcher.mServerConfig != null) && (MobileDispatcher.mServerConfig.isOpenSocket))) {
            NIOEvent mNIOEvent = mNIOEventMap.get(mSocketChannel);
            // An entry exists only for channels that passed through open() here while tracking was
            // on, and the ID is assigned by the connect paths.
            if ((mNIOEvent != null) && (!mNIOEvent.socketID.equals(""))) {
                MSocketEvent msEvent = new MSocketEvent();
                msEvent.sockID = mNIOEvent.socketID;
                msEvent.socketStatus = "2";
                // Client and server address fields are read from the channel's socket before
                // writing. getInetAddress() is the remote end.
                msEvent.clientIP = mSocketChannel.socket().getLocalAddress().toString().replace("/", "");
                msEvent.serverIP = mSocketChannel.socket().getInetAddress().getHostAddress().toString();
                msEvent.serverPort = mSocketChannel.socket().getPort();
                msEvent.sendStartTimeMilli = IxnodorTimer.getIxnodorTimeMilli();
                long sendDataBeginTime = System.nanoTime();
                try {
                    recved = mSocketChannel.write(mByteBuffer);
                    // A non-blocking write that sends nothing returns 0 and stores no row, so the
                    // timing measured for it is dropped.
                    if (recved > 0) {
                        long sendDataEndTime = System.nanoTime();
                        CLog.i("[IXNODOR]", "SocketChannel Send Data Count : " + recved + "B");
                        msEvent.sendDataTimeMilli = SocketInjector.countDurationNanoToMilli(sendDataBeginTime, sendDataEndTime);
                        msEvent.sendDataNum = recved;
                        // Totals are updated before the insert, so the row carries cumulative
                        // figures. After writes of 100 and then 50 bytes, the second row has
                        // sendDataNum 50 and sendDataTotalNum 150.
                        initSendData(mSocketChannel, msEvent, mNIOEvent);
                        MobileDispatcher.dbinsert(msEvent.toStringSendData(), "nest_socket");
                    }
                } catch (RuntimeException e) {
                    // The partial duration is kept. socketClientError then sets the byte count to
                    // 0 and stores the row before the exception is rethrown.
                    msEvent.sendDataTimeMilli = SocketInjector.countDurationNanoToMilli(sendDataBeginTime, System.nanoTime());
                    socketClientError(msEvent, e);
                    throw e;
                } catch (IOException e) {
                    msEvent.sendDataTimeMilli = SocketInjector.countDurationNanoToMilli(sendDataBeginTime, System.nanoTime());
                    socketClientError(msEvent, e);
                    throw e;
                }
            } else {
                recved = mSocketChannel.write(mByteBuffer);
            }
        } else {
            recved = mSocketChannel.write(mByteBuffer);
        }
        return recved;
    }

    /**
     * Adds this write's byte count and duration to the entry's totals in place and copies the new
     * totals into the event. The put stores the same object under the same key.
     */
    public static void initSendData(SocketChannel mSocketChannel, MSocketEvent mEvent, NIOEvent mNIOEvent) {
        mNIOEvent.sendDataTotalTimeMilli += mEvent.sendDataTimeMilli;
        mNIOEvent.sendDataTotalNum += mEvent.sendDataNum;
        mEvent.sendDataTotalNum = mNIOEvent.sendDataTotalNum;
        mEvent.sendDataTotalTimeMilli = mNIOEvent.sendDataTotalTimeMilli;
        mNIOEventMap.put(mSocketChannel, mNIOEvent);
    }

    /**
     * static synchronized holds the class lock for the whole call, including a blocking write.
     * This method and read(SocketChannel, ByteBuffer[]) therefore wait on each other across all
     * channels; the other read and write overloads take no such lock. Otherwise recording matches
     * the single-buffer write, with recved being the total bytes across the array.
     */
    public static synchronized long write(SocketChannel mSocketChannel, ByteBuffer[] mByteBuffer) throws IOException {
        long recved;
        if (((MobileDispatcher.mServerConfig != null) && (MobileDispatcher.mServerConfig.isOpenSocket))) {
            NIOEvent mNIOEvent = mNIOEventMap.get(mSocketChannel);
            if (mNIOEvent != null && (!mNIOEvent.socketID.equals(""))) {
                MSocketEvent msEvent = new MSocketEvent();
                msEvent.sockID = mNIOEvent.socketID;
                msEvent.socketStatus = "2";
                msEvent.clientIP = mSocketChannel.socket().getLocalAddress().toString().replace("/", "");
                msEvent.serverIP = mSocketChannel.socket().getInetAddress().getHostAddress().toString();
                msEvent.serverPort = mSocketChannel.socket().getPort();
                msEvent.sendStartTimeMilli = IxnodorTimer.getIxnodorTimeMilli();
                long sendDataBeginTime = System.nanoTime();
                try {
                    recved = mSocketChannel.write(mByteBuffer);
                    if (recved > 0) {
                        long sendDataEndTime = System.nanoTime();
                        CLog.i("[IXNODOR]", "SocketChannel Send Data Count : " + recved + "B");
                        msEvent.sendDataTimeMilli = SocketInjector.countDurationNanoToMilli(sendDataBeginTime, sendDataEndTime);
                        msEvent.sendDataNum = recved;
                        initSendData(mSocketChannel, msEvent, mNIOEvent);
                        MobileDispatcher.dbinsert(msEvent.toStringSendData(), "nest_socket");
                    }
                }  catch (RuntimeException e) {
                    msEvent.sendDataTimeMilli = SocketInjector.countDurationNanoToMilli(sendDataBeginTime, System.nanoTime());
                    socketClientError(msEvent, e);
                    throw e;
                } catch (IOException e) {
                    msEvent.sendDataTimeMilli = SocketInjector.countDurationNanoToMilli(sendDataBeginTime, System.nanoTime());
                    socketClientError(msEvent, e);
                    throw e;
                }
            } else {
                recved = mSocketChannel.write(mByteBuffer);
            }
        } else {
            recved = mSocketChannel.write(mByteBuffer);
        }
        return recved;
    }

    /**
     * Same recording as the single-buffer write, using the gathering write over mLen buffers
     * starting at index mOffset. The byte count is the sum across those buffers.
     */
    public static long write(SocketChannel mSocketChannel, ByteBuffer[] mByteBuffer, int mOffset, int mLen, String formatter, String clazz) throws IOException {
        long recved;
        if (((MobileDispatcher.mServerConfig != null) && (MobileDispatcher.mServerConfig.isOpenSocket))) {
            NIOEvent mNIOEvent = mNIOEventMap.get(mSocketChannel);
            if (mNIOEvent != null && (!mNIOEvent.socketID.equals(""))) {
                MSocketEvent msEvent = new MSocketEvent();
                msEvent.sockID = mNIOEvent.socketID;
                msEvent.socketStatus = "2";
                msEvent.clientIP = mSocketChannel.socket().getLocalAddress().toString().replace("/", "");
                msEvent.serverIP = mSocketChannel.socket().getInetAddress().getHostAddress().toString();
                msEvent.serverPort = mSocketChannel.socket().getPort();
                msEvent.sendStartTimeMilli = IxnodorTimer.getIxnodorTimeMilli();
                long sendDataBeginTime = System.nanoTime();
                try {
                    recved = mSocketChannel.write(mByteBuffer, mOffset, mLen);
                    if (recved > 0) {
                        long sendDataEndTime = System.nanoTime();
                        CLog.i("[IXNODOR]", "SocketChannel Send Data Count : " + recved + "B");
                        msEvent.sendDataTimeMilli = SocketInjector.countDurationNanoToMilli(sendDataBeginTime, sendDataEndTime);
                        msEvent.sendDataNum = recved;
                        initSendData(mSocketChannel, msEvent, mNIOEvent);
                        MobileDispatcher.dbinsert(msEvent.toStringSendData(), "nest_socket");
                    }
                } catch (RuntimeException e) {
                    msEvent.sendDataTimeMilli = SocketInjector.countDurationNanoToMilli(sendDataBeginTime, System.nanoTime());
                    socketClientError(msEvent, e);
                    throw e;
                } catch (IOException e) {
                    msEvent.sendDataTimeMilli = SocketInjector.countDurationNanoToMilli(sendDataBeginTime, System.nanoTime());
                    socketClientError(msEvent, e);
                    throw e;
                }
            } else {
                recved = mSocketChannel.write(mByteBuffer, mOffset, mLen);
            }
        } else {
            recved = mSocketChannel.write(mByteBuffer, mOffset, mLen);
        }
        return recved;
    }

    /**
     * Read counterpart of write: one status "3" row per read that returns at least one byte, with
     * the same requirement of an entry and a socket ID.
     */
    public static int read(SocketChannel t, ByteBuffer mByteBuffer) throws IOException {
        int tReadLen;
        if (((MobileDispatcher.mServerConfig != null) && (MobileDispatcher.mServerConfig.isOpenSocket))) {
            NIOEvent mNIOEvent = mNIOEventMap.get(t);
            if (mNIOEvent != null && (!mNIOEvent.socketID.equals(""))) {
                MSocketEvent msEvent = new MSocketEvent();
                msEvent.sockID = mNIOEvent.socketID;
                msEvent.socketStatus = "3";
                msEvent.clientIP = t.socket().getLocalAddress().toString().replace("/", "");
                msEvent.serverIP = t.socket().getInetAddress().getHostAddress().toString();
                msEvent.serverPort = t.socket().getPort();
                msEvent.recStartTimeMilli = IxnodorTimer.getIxnodorTimeMilli();
                long recDataBeginTime = System.nanoTime();
                try {
                    tReadLen = t.read(mByteBuffer);
                    // read returns -1 at end of stream and 0 when nothing is available in
                    // non-blocking mode. Neither stores a row, so end of stream is not recorded
                    // here.
                    if (tReadLen > 0) {
                        long recDataEndTime = System.nanoTime();
                        CLog.i("[IXNODOR]", "SocketChannel Read Data Count : " + tReadLen + "B");
                        msEvent.recDataTimeMilli = SocketInjector.countDurationNanoToMilli(recDataBeginTime, recDataEndTime);
                        msEvent.recDataNum = tReadLen;
                        // Running receive totals work like the send side: reads of 200 and then
                        // 300 bytes give the second row recDataNum 300 and recDataTotalNum 500.
                        initRecData(t, msEvent, mNIOEvent);
                        MobileDispatcher.dbinsert(msEvent.toStringReceData(), "nest_socket");
                    }
                } catch (RuntimeException e) {
                    // As with writes, the failure row keeps the partial duration and gets a byte
                    // count of 0 from socketClientError.
                    msEvent.recDataTimeMilli = SocketInjector.countDurationNanoToMilli(recDataBeginTime, System.nanoTime());
                    socketClientError(msEvent, e);
                    throw e;
                } catch (IOException e) {
                    msEvent.recDataTimeMilli = SocketInjector.countDurationNanoToMilli(recDataBeginTime, System.nanoTime());
                    socketClientError(msEvent, e);
                    throw e;
                }
            } else {
                tReadLen = t.read(mByteBuffer);
            }
        } else {
            tReadLen = t.read(mByteBuffer);
        }
        return tReadLen;
    }

    /**
     * Same bookkeeping as initSendData for the receive side, mutating the shared entry in place
     * before the row is built.
     */
    public static void initRecData(SocketChannel t, MSocketEvent mEvent, NIOEvent mNIOEvent) {
        mNIOEvent.recDataTotalTimeMilli += mEvent.recDataTimeMilli;
        mNIOEvent.recDataTotalNum += mEvent.recDataNum;
        mEvent.recDataTotalNum = mNIOEvent.recDataTotalNum;
        mEvent.recDataTotalTimeMilli = mNIOEvent.recDataTotalTimeMilli;
        mNIOEventMap.put(t, mNIOEvent);
    }

    /**
     * Scattering read into mLen buffers from index mOffset, recorded the same way as
     * read(SocketChannel, ByteBuffer). Results of -1 and 0 store nothing.
     */
    public static long read(SocketChannel mSocketChannel, ByteBuffer[] mByteBuffer, int mOffset, int mLen) throws IOException {
        long recved;
        if (((MobileDispatcher.mServerConfig != null) && (MobileDispatcher.mServerConfig.isOpenSocket))) {
            NIOEvent mNIOEvent = mNIOEventMap.get(mSocketChannel);
            if (mNIOEvent != null && (!mNIOEvent.socketID.equals(""))) {
                MSocketEvent msEvent = new MSocketEvent();
                msEvent.sockID = mNIOEvent.socketID;
                msEvent.socketStatus = "3";
                msEvent.clientIP = mSocketChannel.socket().getLocalAddress().toString().replace("/", "");
                msEvent.serverIP = mSocketChannel.socket().getInetAddress().getHostAddress().toString();
                msEvent.serverPort = mSocketChannel.socket().getPort();
                msEvent.recStartTimeMilli = IxnodorTimer.getIxnodorTimeMilli();
                long recDataBeginTime = System.nanoTime();
                try {
                    recved = mSocketChannel.read(mByteBuffer, mOffset, mLen);
                    if (recved > 0) {
                        long recDataEndTime = System.nanoTime();
                        CLog.i("[IXNODOR]", "SocketChannel Read Data Count : " + recved + "B");
                        msEvent.recDataTimeMilli = SocketInjector.countDurationNanoToMilli(recDataBeginTime, recDataEndTime);
                        msEvent.recDataNum = recved;
                        initRecData(mSocketChannel, msEvent, mNIOEvent);
                        MobileDispatcher.dbinsert(msEvent.toStringReceData(), "nest_socket");
                    }
                } catch (RuntimeException e) {
                    msEvent.recDataTimeMilli = SocketInjector.countDurationNanoToMilli(recDataBeginTime, System.nanoTime());
                    socketClientError(msEvent, e);
                    throw e;
                } catch (IOException e) {
                    msEvent.recDataTimeMilli = SocketInjector.countDurationNanoToMilli(recDataBeginTime, System.nanoTime());
                    socketClientError(msEvent, e);
                    throw e;
                }
            } else {
                recved = mSocketChannel.read(mByteBuffer, mOffset, mLen);
            }
        } else {
            recved = mSocketChannel.read(mByteBuffer, mOffset, mLen);
        }
        return recved;
    }

    /**
     * Locked on the class like the array write above. A read blocked here also holds up that
     * gathering write on every other channel.
     */
    public static synchronized long read(SocketChannel mSocketChannel, ByteBuffer[] mByteBuffer) throws IOException {
        long recved;
        if (((MobileDispatcher.mServerConfig != null) && (MobileDispatcher.mServerConfig.isOpenSocket))) {
            NIOEvent mNIOEvent = mNIOEventMap.get(mSocketChannel);
            if (mNIOEvent != null && (!mNIOEvent.socketID.equals(""))) {
                MSocketEvent msEvent = new MSocketEvent();
                msEvent.sockID = mNIOEvent.socketID;
                msEvent.socketStatus = "3";
                msEvent.clientIP = mSocketChannel.socket().getLocalAddress().toString().replace("/", "");
                msEvent.serverIP = mSocketChannel.socket().getInetAddress().getHostAddress().toString();
                msEvent.serverPort = mSocketChannel.socket().getPort();
                msEvent.recStartTimeMilli = IxnodorTimer.getIxnodorTimeMilli();
                long recDataBeginTime = System.nanoTime();
                try {
                    recved = mSocketChannel.read(mByteBuffer);
                    if (recved > 0) {
                        long recDataEndTime = System.nanoTime();

                        CLog.i("[IXNODOR]", "SocketChannel Read Data Count : " + recved + "B");
                        msEvent.recDataTimeMilli = SocketInjector.countDurationNanoToMilli(recDataBeginTime, recDataEndTime);
                        msEvent.recDataNum = recved;
                        initRecData(mSocketChannel, msEvent, mNIOEvent);
                        MobileDispatcher.dbinsert(msEvent.toStringReceData(), "nest_socket");
                    }
                } catch (RuntimeException e) {
                    msEvent.recDataTimeMilli = SocketInjector.countDurationNanoToMilli(recDataBeginTime, System.nanoTime());
                    socketClientError(msEvent, e);
                    throw e;
                } catch (IOException e) {
                    msEvent.recDataTimeMilli = SocketInjector.countDurationNanoToMilli(recDataBeginTime, System.nanoTime());
                    socketClientError(msEvent, e);
                    throw e;
                }
            } else {
                recved = mSocketChannel.read(mByteBuffer);
            }
        } else {
            recved = mSocketChannel.read(mByteBuffer);
        }
        return recved;
    }

    /**
     * Records a disconnect (status "4") with the end time taken before close. The record is stored
     * only if close succeeds; a failed close is recorded as an error and rethrown. The map entry
     * is removed once close succeeds.
     */
    public static void close(SocketChannel t) throws IOException {
        if (((MobileDispatcher.mServerConfig != null) && (MobileDispatcher.mServerConfig.isOpenSocket))) {
            MSocketEvent mSocketEvent = new MSocketEvent();
            NIOEvent mNIOEvent = mNIOEventMap.get(t);
            // Channels without a tracked socket ID are closed directly, with no row and no error
            // record.
            if (mNIOEvent != null && (!mNIOEvent.socketID.equals(""))) {
                mSocketEvent.sockID = mNIOEvent.socketID;
                mSocketEvent.socketStatus = "4";
                // Addresses are taken from the socket before it is closed.
                mSocketEvent.clientIP = t.socket().getLocalAddress().toString().replace("/", "");
                mSocketEvent.serverIP = t.socket().getInetAddress().getHostAddress().toString();
                mSocketEvent.serverPort = t.socket().getPort();
                mSocketEvent.endConnectTimeMilli = IxnodorTimer.getIxnodorTimeMilli();
                try {
                    t.close();
                } catch (RuntimeException e) {
                    socketClientError(mSocketEvent, e);
                    throw e;
                } catch (IOException e) {
                    socketClientError(mSocketEvent, e);
                    throw e;
                }
                MobileDispatcher.dbinsert(mSocketEvent.toStringDisconnected(), "nest_socket");
            } else {
                t.close();
            }
        } else {
            t.close();
        }
        // Runs in all three branches, so entries are also dropped for channels closed while
        // tracking is switched off. If close throws, this line is skipped and the entry stays.
        mNIOEventMap.remove(t);
    }

    //define socketID from address.toString(), deviceID and timestamp
    public static String initSocketID(SocketAddress mSocketAdress) {
        String address = mSocketAdress.toString();
        String deviceID = EventsHolder.deviceId2();
        String timeStamp = String.valueOf(System.currentTimeMillis());
        int address_Hash = address.hashCode();
        // Both int hashes are widened to long with sign extension, so a negative hash fills the
        // upper 32 bits of its half with ones.
        int deviceID_time_Hash = deviceID.hashCode() | timeStamp.hashCode();
        // The address hash forms the high half and the combined hash the low half. For example, an
        // address hash of 1 and a combined hash of 2 give "00000000-0000-0001-0000-000000000002".
        return new UUID(address_Hash, deviceID_time_Hash).toString();
    }
    //printStackTrace in string method
    public static String printStackTrace(Exception mException) {
        // Builds a single line: the exception's toString(), then each frame of its own stack as "
        // at <frame>", with every part followed by "||". Causes are not included.
        StringBuffer infos = new StringBuffer();
        StackTraceElement[] stackTrace = mException.getStackTrace();
        infos.append(mException.toString()+"||");
        for (int i = 0; i < stackTrace.length; i++) {
            infos.append(" at "+stackTrace[i].toString()+"||");
        }
        return infos.toString();
    }

    /**
     * Maps the exception to a socket error code and attaches its stack trace.
     */

    public static MSocketEvent socketErrorEnum(MSocketEvent mEvent, Exception e) {


        // Two of these are IllegalArgumentException subtypes thrown by channel connect, which is
        // why the callers also catch RuntimeException. The checks run top to bottom and the first
        // match wins.
        if (e instanceof UnknownHostException
                || e instanceof UnresolvedAddressException
                || e instanceof UnsupportedAddressTypeException) {
            mEvent.errorCode = 10014;
        }
        else if (e instanceof ProtocolException) {
            mEvent.errorCode = 10041;
        }
        else if (e instanceof ConnectException
                || e instanceof NoRouteToHostException) {
            mEvent.errorCode = 10050;
        }
        else if (e instanceof NotYetConnectedException) {
            // NotYetConnectedException is unchecked and is raised by a read or write on an
            // unconnected channel.
            mEvent.errorCode = 10057;
        } else if (e instanceof ClosedChannelException) {
            // Subtypes such as AsynchronousCloseException also map here.
            mEvent.errorCode = 10058;
        } else if (e instanceof SocketTimeoutException) {
            // SocketTimeoutException is not a SocketException subtype, so it needs its own branch.
            mEvent.errorCode = 10060;
        } else if (e instanceof SocketException) {
            // Reached only by SocketException subtypes not matched above. ConnectException and
            // NoRouteToHostException also extend SocketException, so their branch must stay above
            // this one to keep code 10050.
            mEvent.errorCode = 20000;
        }
        else {
            // Everything else, including other IOExceptions and unchecked exceptions, lands here.
            mEvent.errorCode = 20001;
        }
        // The stack text is attached whatever code was chosen.
        mEvent.exceptionInfo = printStackTrace(e);
        return mEvent;
    }

    /**
     * Stores an error row in the format matching the event's status. It re-checks tracking and
     * ignores a null event. An event whose status is not "1" to "4" is classified but not stored.
     */
    public static void socketClientError(MSocketEvent mEvent, Exception e) {
        if (((MobileDispatcher.mServerConfig != null) && (MobileDispatcher.mServerConfig.isOpenSocket))&&(mEvent!=null)) {
            MSocketEvent err = socketErrorEnum(mEvent, e);
            if (err.socketStatus.equals("1")) {
                MobileDispatcher.dbinsert(err.toStringConnecting(), "nest_socket");
            } else if (err.socketStatus.equals("2")) {
                // The byte count is forced to 0 so a failed transfer reports no bytes, while the
                // partial duration set by the caller is kept.
                err.sendDataNum = 0L;
                MobileDispatcher.dbinsert(err.toStringSendData(), "nest_socket");
            } else if (err.socketStatus.equals("3")) {
                err.recDataNum = 0L;
                MobileDispatcher.dbinsert(err.toStringReceData(), "nest_socket");
            } else if (err.socketStatus.equals("4")) {
                MobileDispatcher.dbinsert(err.toStringDisconnected(), "nest_socket");
            }

        }
    }
}
