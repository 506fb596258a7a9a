/*
 * Static drop-in replacements for JDK name-resolution calls and Socket constructors that, when
 * MobileDispatcher.mServerConfig exists and has isOpenSocket set, time each call and record the
 * results. Resolution methods store elapsed milliseconds in DNSMap under a key built by getKey,
 * while the Socket factories return IxnodorSocket instances and pass them the connect start time
 * and duration through SocketConnect. On an IOException during connect, a factory writes a failure
 * event through SocketConnectException and rethrows the same exception. The DNS time in that event
 * comes from a fresh lookup in getDnsTime for host-name overloads, or from an earlier DNSMap entry
 * for InetAddress overloads. With the config absent or the flag off, every resolution method and
 * Socket factory except the SocketImpl overload simply delegates to the JDK.
 */
package com.ixnodor.agent.app.mobile.g2;

import com.ixnodor.agent.app.mobile.EventsHolder;
import com.ixnodor.agent.app.mobile.events.MSocketEvent;
import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.ixnodor.agent.app.util.IxnodorTimer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketImpl;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.UUID;

/**
 * Holds no instance state. The config flag is read again on every call and never cached, so
 * switching it changes the behaviour of the very next call.
 */
public class SocketInjector {

    /**
     * This is shared across all threads; accesses in this class synchronize on the map. Entries
     * are never removed, so it grows with every distinct host and address pair.
     */
    public static HashMap<String, Float> DNSMap = new HashMap<>();

    //============= InetAddress 注入
    public static InetAddress[] getAllByName(String host) throws UnknownHostException {
        InetAddress[] inetAddress;
        if (MobileDispatcher.mServerConfig != null && MobileDispatcher.mServerConfig.isOpenSocket) {
            long timeBegin = System.nanoTime();
            inetAddress = InetAddress.getAllByName(host);
            long timeEnd = System.nanoTime();
            // getAllByName throws instead of returning an empty array, so index 0 always exists
            // here. Only that first address is keyed, so other addresses of a multi-homed host get
            // no DNSMap entry.
            putDns(getKey(inetAddress[0]), countDurationNanoToMilli(timeBegin, timeEnd));
        } else {
            inetAddress = InetAddress.getAllByName(host);
        }
        return inetAddress;
    }

    public static InetAddress getByAddress(byte[] addr) throws UnknownHostException {
        InetAddress inetAddress;

        if (MobileDispatcher.mServerConfig != null && MobileDispatcher.mServerConfig.isOpenSocket) {
            long timeBegin = System.nanoTime();
            // getByAddress(byte[]) builds the object without a name-service query, so the timed
            // window covers construction only. A reverse lookup that getHostName may do inside
            // getKey happens after timeEnd and is not counted.
            inetAddress = InetAddress.getByAddress(addr);
            long timeEnd = System.nanoTime();
            putDns(getKey(inetAddress), countDurationNanoToMilli(timeBegin, timeEnd));
        } else {
            inetAddress = InetAddress.getByAddress(addr);
        }
        return inetAddress;
    }

    public static InetAddress getByAddress(String host, byte[] addr) throws UnknownHostException {
        InetAddress inetAddress;

        if (MobileDispatcher.mServerConfig != null && MobileDispatcher.mServerConfig.isOpenSocket) {
            long timeBegin = System.nanoTime();
            // No forward lookup happens here either. The key uses the supplied host name, so a
            // later getDuration for this pair returns this short construction time, not a real DNS
            // time.
            inetAddress = InetAddress.getByAddress(host, addr);
            long timeEnd = System.nanoTime();
            putDns(getKey(inetAddress), countDurationNanoToMilli(timeBegin, timeEnd));
        } else {
            inetAddress = InetAddress.getByAddress(host, addr);
        }
        return inetAddress;
    }

    public static InetAddress getByName(String host) throws UnknownHostException {
        InetAddress inetAddress;

        if (MobileDispatcher.mServerConfig != null && MobileDispatcher.mServerConfig.isOpenSocket) {
            long timeBegin = System.nanoTime();
            inetAddress = InetAddress.getByName(host);
            long timeEnd = System.nanoTime();
            // The recorded entry overwrites any earlier duration for the same name and address
            // pair, as putDns shows.
            putDns(getKey(inetAddress), countDurationNanoToMilli(timeBegin, timeEnd));
        } else {
            inetAddress = InetAddress.getByName(host);
        }
        return inetAddress;
    }

    public static InetSocketAddress createUnresolved(String host, int port) {
        InetSocketAddress inetSocketAddress;

        if (MobileDispatcher.mServerConfig != null && MobileDispatcher.mServerConfig.isOpenSocket) {
            long timeBegin = System.nanoTime();
            inetSocketAddress = InetSocketAddress.createUnresolved(host, port);
            long timeEnd = System.nanoTime();
            // An unresolved InetSocketAddress has a null getAddress(), so getKey catches the
            // resulting exception and the entry is stored under "-". Every call on this path
            // therefore overwrites that one shared key.
            putDns(getKey(inetSocketAddress.getAddress()), countDurationNanoToMilli(timeBegin, timeEnd));
        } else {
            inetSocketAddress = InetSocketAddress.createUnresolved(host, port);

        }
        return inetSocketAddress;
    }

    public static InetSocketAddress InetSocketAddress(String host, int port) {
        InetSocketAddress inetSocketAddress;

        if (MobileDispatcher.mServerConfig != null && MobileDispatcher.mServerConfig.isOpenSocket) {
            long timeBegin = System.nanoTime();
            // The InetSocketAddress constructor tries to resolve the host, so this window measures
            // the lookup. If resolution fails, getAddress() is null and the duration lands under
            // the "-" key, as with createUnresolved.
            inetSocketAddress = new InetSocketAddress(host, port);
            long timeEnd = System.nanoTime();
            putDns(getKey(inetSocketAddress.getAddress()), countDurationNanoToMilli(timeBegin, timeEnd));
        } else {
            inetSocketAddress = new InetSocketAddress(host, port);
        }
        return inetSocketAddress;
    }

    public static String getKey(InetAddress address) {
        String strKey = "-";
        try {
            // getHostName can trigger a reverse lookup for an address-only InetAddress. Any
            // exception, including one from a null address, leaves the key as "-". Keys take the
            // form "name_address", so the same name resolved to two addresses yields two entries.
            strKey = address.getHostName() + "_" + address.getHostAddress();
        } catch (Exception e) {
        }

        return strKey;
    }

    //=== SOCKET 注入

    //公开默认无参构造方法
    public static Socket Socket() {
        if (MobileDispatcher.mServerConfig != null && MobileDispatcher.mServerConfig.isOpenSocket) {
            // Callers receive a plain Socket type either way, so switching the flag does not
            // change their code.
            return new IxnodorSocket();
        } else {
            return new Socket();
        }
    }

    //创建一个使用指定代理的非连接Socket
    public static Socket Socket(Proxy proxy) {
        if (MobileDispatcher.mServerConfig != null && MobileDispatcher.mServerConfig.isOpenSocket) {
            return new IxnodorSocket(proxy);
        } else {
            return new Socket(proxy);
        }
    }

    //创建一个使用指定 {@link SocketImpl} 的非连接 Socket
    public static Socket Socket(SocketImpl impl) throws SocketException {
        // This overload always returns a IxnodorSocket, whatever the server config says.
        return new IxnodorSocket(impl);
    }


    //创建一个将连接到指定主机名的指定端口号的 Socket
    public static Socket Socket(String host, int port) throws UnknownHostException, IOException {
        Socket socket;
        if (MobileDispatcher.mServerConfig != null && MobileDispatcher.mServerConfig.isOpenSocket) {

            IxnodorSocket ixnodorSocket;
            // Two clocks are used: IxnodorTimer gives the absolute start stamp passed to
            // SocketConnect, and nanoTime gives a monotonic base for the duration.
            long mConnectStartTime = IxnodorTimer.getIxnodorTimeMilli();
            // mConnectBegin is taken before getDnsTime runs, so the duration passed on, on both
            // success and failure, includes that extra lookup as well as the constructor's own
            // connect.
            long mConnectBegin = System.nanoTime();
            float mDnstriedTime = getDnsTime(host);
            try {
                ixnodorSocket = new IxnodorSocket(host, port);
                // SocketConnect runs only after the constructor has returned. A constructor that
                // throws produces a failure event instead, and no SocketConnect call is made.
                ixnodorSocket.SocketConnect(mConnectStartTime, countDurationNanoToMilli(mConnectBegin, System.nanoTime()));
            } catch (UnknownHostException e) {
                SocketConnectException(e, host, port, countDurationNanoToMilli(mConnectBegin, System.nanoTime()), mDnstriedTime);
                // Rethrowing the caught exception unchanged lets callers see the same failure a
                // plain Socket would raise. UnknownHostException is also an IOException, so both
                // catch branches do the same work.
                throw e;
            } catch (IOException e) {
                SocketConnectException(e, host, port, countDurationNanoToMilli(mConnectBegin, System.nanoTime()), mDnstriedTime);
                throw e;
            }
            socket = ixnodorSocket;
        } else {
            socket = new Socket(host, port);
        }
        return socket;
    }

    //创建一个连接到指定主机上指定端口的Socket，如果可能，则绑定到指定的本地地址和端口。
    public static Socket Socket(String host, int port, InetAddress localAddress, int localPort) throws IOException {

        Socket socket;
        if (MobileDispatcher.mServerConfig != null && MobileDispatcher.mServerConfig.isOpenSocket) {

            IxnodorSocket ixnodorSocket;
            //for socket connect
            long mConnectStartTime = IxnodorTimer.getIxnodorTimeMilli();//connect开始时间
            long mConnectBegin = System.nanoTime();//connect开始时间
            //for socket ip
            float mDnstriedTime = getDnsTime(host);

            try {
                ixnodorSocket = new IxnodorSocket(host, port, localAddress, localPort);
                // Same flow as the two-argument host overload; the local bind address and port
                // affect only the constructor, not what is recorded.
                ixnodorSocket.SocketConnect(mConnectStartTime, countDurationNanoToMilli(mConnectBegin, System.nanoTime()));
            } catch (IOException e) {
                SocketConnectException(e, host, port, countDurationNanoToMilli(mConnectBegin, System.nanoTime()), mDnstriedTime);
                throw e;
            }
            socket = ixnodorSocket;
        } else {
            socket = new Socket(host, port, localAddress, localPort);
        }
        return socket;

    }

    //在首次创建Socket时可以指定连接模式的主机上的指定端口上创建Socket。
    public static Socket Socket(String host, int port, boolean stream) throws IOException {
        Socket socket;

        if (MobileDispatcher.mServerConfig != null && MobileDispatcher.mServerConfig.isOpenSocket) {
            IxnodorSocket ixnodorSocket;

            //for socket connect
            long mConnectStartTime = IxnodorTimer.getIxnodorTimeMilli();//connect开始时间
            long mConnectBegin = System.nanoTime();//connect开始时间
            //for socket ip
            float mDnstriedTime = getDnsTime(host);

            try {
                ixnodorSocket = new IxnodorSocket(host, port, stream);
                ixnodorSocket.SocketConnect(mConnectStartTime, countDurationNanoToMilli(mConnectBegin, System.nanoTime()));
            } catch (IOException e) {
                SocketConnectException(e, host, port, countDurationNanoToMilli(mConnectBegin, System.nanoTime()), mDnstriedTime);
                throw e;
            }
            socket = ixnodorSocket;
        } else {
            socket = new Socket(host, port, stream);
        }
        return socket;
    }


    //创建一个将连接到指定常用地址上指定端口的Socket。
    public static Socket Socket(InetAddress address, int port) throws IOException {
        Socket socket;
        if (MobileDispatcher.mServerConfig != null && MobileDispatcher.mServerConfig.isOpenSocket) {

            //for socket
            IxnodorSocket ixnodorSocket;
            //for socket connect
            long mConnectStartTime = IxnodorTimer.getIxnodorTimeMilli();//connect开始时间
            long mConnectBegin = System.nanoTime();//connect开始时间

            try {
                ixnodorSocket = new IxnodorSocket(address, port);
                // Unlike the host-name overloads, no DNS lookup is done up front, so the connect
                // duration covers construction alone.
                ixnodorSocket.SocketConnect(mConnectStartTime, countDurationNanoToMilli(mConnectBegin, System.nanoTime()));
            } catch (IOException e) {
                float mConnectDurationTime = countDurationNanoToMilli(mConnectBegin, System.nanoTime());//上报数据:Connect时长
                //for socket ip
                float mDnsTimeMilli = getDuration(getKey(address));
                SocketConnectException(e, address.getHostAddress(), port, mConnectDurationTime, mDnsTimeMilli);
                throw e;
            }
            socket = ixnodorSocket;
        } else {
            socket = new Socket(address, port);
        }
        return socket;
    }


    //创建一个连接到指定常用地址上指定端口的Socket，如果可能，则绑定到指定的本地地址和端口。
    public static Socket Socket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        Socket socket;
        if (MobileDispatcher.mServerConfig != null && MobileDispatcher.mServerConfig.isOpenSocket) {
            //for socket
            IxnodorSocket ixnodorSocket;
            //for socket connect
            long mConnectStartTime = IxnodorTimer.getIxnodorTimeMilli();//connect开始时间
            long mConnectBegin = System.nanoTime();//connect开始时间

            try {
                ixnodorSocket = new IxnodorSocket(address, port, localAddress, localPort);
                ixnodorSocket.SocketConnect(mConnectStartTime, countDurationNanoToMilli(mConnectBegin, System.nanoTime()));
            } catch (IOException e) {
                float mConnectDurationTime = countDurationNanoToMilli(mConnectBegin, System.nanoTime());
                // Same failure reporting as the two-argument address overload: a cached DNS time,
                // or 0, plus the numeric endpoint.
                float mDnsTimeMilli = getDuration(getKey(address));
                SocketConnectException(e, address.getHostAddress(), port, mConnectDurationTime, mDnsTimeMilli);
                throw e;
            }
            socket = ixnodorSocket;

        } else {
            socket = new Socket(address, port, localAddress, localPort);
        }
        return socket;
    }


    //在首次创建Socket时可以指定连接模式的主机上的指定端口上创建Socket。
    public static Socket Socket(InetAddress address, int port, boolean stream) throws IOException {
        Socket socket;
        if (MobileDispatcher.mServerConfig != null && MobileDispatcher.mServerConfig.isOpenSocket) {
            //for socket
            IxnodorSocket ixnodorSocket;

            //for socket connect
            long mConnectStartTime = IxnodorTimer.getIxnodorTimeMilli();//connect开始时间
            long mConnectBegin = System.nanoTime();//connect开始时间

            try {
                ixnodorSocket = new IxnodorSocket(address, port, stream);
                ixnodorSocket.SocketConnect(mConnectStartTime, countDurationNanoToMilli(mConnectBegin, System.nanoTime()));
            } catch (IOException e) {
                float mConnectDurationTime = countDurationNanoToMilli(mConnectBegin, System.nanoTime());
                float mDnsTimeMilli = getDuration(getKey(address));
                SocketConnectException(e, address.getHostAddress(), port, mConnectDurationTime, mDnsTimeMilli);
                throw e;
            }

            socket = ixnodorSocket;
        } else {
            socket = new Socket(address, port, stream);
        }
        return socket;
    }


    // 时间转换成毫秒
    public static float countDurationNanoToMilli(long timeStart, long timeEnd) {
        // The long division first truncates to whole microseconds, then the float division gives
        // milliseconds. For 2,345,678 ns, 2,345,678 / 1000 = 2345, and 2345 / 1000.0F = 2.345 ms;
        // sub-microsecond parts are dropped.
        return (timeEnd - timeStart) / 1000L / 1000.0F;
    }

    //calculate dns consume time
    private static float getDnsTime(String host) {
        // Performs its own getByName before the socket is built, separate from any lookup the
        // socket constructor does.
        long mDnsstartTime = System.nanoTime();//dns查询开始时间
        long mDnsendTime;
        float mDnstriedTime;
        try {
            InetAddress inetAddress = InetAddress.getByName(host);
            mDnsendTime = System.nanoTime();
            // Only a successful lookup is stored in DNSMap. On any exception the elapsed time up
            // to the failure is still returned, but nothing is recorded.
            putDns(getKey(inetAddress), countDurationNanoToMilli(mDnsstartTime, mDnsendTime));
            //calculate dns consume time
            mDnstriedTime = countDurationNanoToMilli(mDnsstartTime, mDnsendTime);
        } catch (UnknownHostException e) {
            //calculate dns consume time
            mDnstriedTime = countDurationNanoToMilli(mDnsstartTime, System.nanoTime());
        } catch (Exception e) {
            //calculate dns consume time
            mDnstriedTime = countDurationNanoToMilli(mDnsstartTime, System.nanoTime());
        }
        return mDnstriedTime;
    }


    //记录连接失败的Socket事件
    public static void SocketConnectException(Exception e, String endpoint, int dstPort, float mConnectDurationTimeMilli, float dsnTime) {
        try {

            // The flag is checked again here, so a call made while it is off writes nothing, even
            // though the factories already checked it before connecting.
            if (MobileDispatcher.mServerConfig != null && MobileDispatcher.mServerConfig.isOpenSocket) {

                MSocketEvent mMSocketEvent = new MSocketEvent();
                // The ID is derived from the endpoint string and is not linked to any ID the
                // IxnodorSocket may hold, because no socket exists on this path.
                mMSocketEvent.sockID = initSocketID(endpoint);
                mMSocketEvent.className = "";
                mMSocketEvent.methodName = "";
                mMSocketEvent.clientIP = "";
                mMSocketEvent.clientPort = 0;
                mMSocketEvent.serverIP = endpoint;
                mMSocketEvent.serverPort = dstPort;
                // This stamp is taken at report time, after the failed connect, rather than the
                // start time captured by the calling factory.
                mMSocketEvent.startConnectTimeMilli = IxnodorTimer.getIxnodorTimeMilli();
                mMSocketEvent.socketStatus = "1";
                mMSocketEvent.mDNSTimeMilli = dsnTime;
                mMSocketEvent.mConnectDurationTimeMilli = mConnectDurationTimeMilli;
                mMSocketEvent.errorCode = 0;
                mMSocketEvent.exceptionInfo = "";

                // The zero errorCode and empty exceptionInfo above are set before this call, and
                // the event is serialized only after it returns.
                NIOSocketInjector.socketErrorEnum(mMSocketEvent, e);
                // The serialized event is handed to MobileDispatcher.dbinsert with "nest_socket"
                // as the second argument.
                MobileDispatcher.dbinsert(mMSocketEvent.toStringConnecting(), "nest_socket");

            }
        } catch (Exception ex) {
            // Any failure while building or storing the event is printed and swallowed, so the
            // caller still goes on to rethrow the original connect exception.
            ex.printStackTrace();
        }
    }

    public static float getDuration(String keyName) {
        synchronized (DNSMap) {
            // A missing key yields 0, which is also what a failure event reports when no
            // resolution was recorded for the address.
            if (DNSMap.get(keyName) != null) {
                return DNSMap.get(keyName);
            } else {
                return 0;
            }
        }
    }

    private static void putDns(String key, float duration) {
        synchronized (DNSMap) {
            // Each put replaces the previous value: two lookups of one pair taking 12.0 ms and
            // then 3.5 ms leave 3.5 in the map.
            DNSMap.put(key, duration);
        }
    }


    /**
     * 生成SocketID
     */
    public static String initSocketID(String serverIP) {
        String deviceID = EventsHolder.deviceId2();
        long t = System.currentTimeMillis();
        // Both halves come from int hash codes widened to long, so in each half the upper 32 bits
        // are all zeros or all ones from sign extension. The high half depends only on serverIP,
        // so failures to the same endpoint share it. The low half ORs the device-ID hash with the
        // hash of the current millisecond count written as a decimal string. A null serverIP or
        // device ID throws here, and SocketConnectException catches that.
        return new UUID(serverIP.hashCode(), (deviceID.hashCode() | String.valueOf(t).hashCode())).toString();
    }

}
