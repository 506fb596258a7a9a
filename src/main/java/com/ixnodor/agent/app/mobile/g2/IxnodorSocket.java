/*
 * Socket subclass that times each connect and stores connect, connect-failure and close records in
 * the "nest_socket" table through MobileDispatcher.dbinsert; most other Socket methods simply
 * delegate. One MSocketEvent, created by every constructor, is shared by all these records: a
 * recorded connect fills its address fields and the socketid field, and a later close record or
 * stream wrapper reuses those values. getOutputStream and getInputStream wrap the real streams in
 * IxnodorOutputStream and IxnodorInputStream so data transfer is recorded separately. Every record
 * is skipped unless MobileDispatcher.mServerConfig exists with isOpenSocket set, and errors while
 * recording are caught and printed so socket calls behave as before.
 */
package com.ixnodor.agent.app.mobile.g2;

import com.ixnodor.agent.app.mobile.events.MSocketEvent;
import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.ixnodor.agent.app.util.IxnodorTimer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketImpl;
import java.net.UnknownHostException;
import java.nio.channels.SocketChannel;

public class IxnodorSocket extends Socket {

    /**
     * Built from the remote host by SocketInjector.initSocketID on a recorded connect; it stays
     * empty until then and is handed to each stream wrapper.
     */
    private String socketid = "";

    /**
     * Passed by SocketConnect() to the five-argument overload, but the stored record gets empty
     * class and method names regardless.
     */
    private String className = "";
    private String methodName = "";

    /**
     * 开始连接时间
     */
    private long startConnectTime = 0L;
    /**
     * 连接时长
     */
    private float mConnectDurationTime = 0f;

    /**
     * Event shared by the connect, failure and close records and read by the stream wrappers; each
     * constructor replaces the null with a fresh event.
     */
    private MSocketEvent mse = null;

    /**
     * Each constructor only calls the matching Socket constructor and then creates the shared
     * event.
     */
    public IxnodorSocket(InetAddress addr, int port, InetAddress localAddr, int localPort)
            throws IOException {
        super(addr, port, localAddr, localPort);
        mse = initMSocketEvent(mse);
    }

    public IxnodorSocket(InetAddress dstAddress, int dstPort) throws IOException {
        super(dstAddress, dstPort);
        mse = initMSocketEvent(mse);
    }

    public IxnodorSocket(Proxy proxy) {
        super(proxy);
        mse = initMSocketEvent(mse);
    }

    protected IxnodorSocket(SocketImpl impl) throws SocketException {
        super(impl);
        mse = initMSocketEvent(mse);
    }

    public IxnodorSocket(String dstName, int dstPort, InetAddress localAddress, int localPort)
            throws IOException {
        super(dstName, dstPort, localAddress, localPort);
        mse = initMSocketEvent(mse);
    }

    public IxnodorSocket(String dstName, int dstPort) throws UnknownHostException, IOException {
        super(dstName, dstPort);
        mse = initMSocketEvent(mse);
    }

    @Deprecated
    public IxnodorSocket(String host, int port, boolean stream) throws IOException {
        super(host, port, stream);
        mse = initMSocketEvent(mse);
    }

    @Deprecated
    public IxnodorSocket(InetAddress addr, int port, boolean stream) throws IOException {
        super(addr, port, stream);
        mse = initMSocketEvent(mse);
    }

    public IxnodorSocket() {
        super();
        mse = initMSocketEvent(mse);
    }

    /**
     * 连接
     * @param remoteAddr
     * @throws IOException
     */
    @Override
    public void connect(SocketAddress remoteAddr) throws IOException {
        // The IxnodorTimer start time is kept in a field for the record; the nanoTime value serves
        // only to measure the duration.
        startConnectTime = IxnodorTimer.getIxnodorTimeMilli();
        long startConnectTimeStamp = System.nanoTime();
        try {
            // Calls super.connect directly with timeout 0, which Socket treats as no timeout;
            // going through this.connect(remoteAddr, 0) would run the overriding method as well
            // and record the connect twice.
            super.connect(remoteAddr, 0);
            mConnectDurationTime = SocketInjector.countDurationNanoToMilli(startConnectTimeStamp, System.nanoTime());
            SocketConnect();
        } catch (IOException e) {
            // The failure duration is passed straight in rather than stored, so
            // mConnectDurationTime keeps its earlier value; the exception is rethrown after
            // recording.
            SocketConnectException(remoteAddr,e, SocketInjector.countDurationNanoToMilli(startConnectTimeStamp, System.nanoTime()));
            throw e;
        }
    }

    @Override
    public void connect(SocketAddress remoteAddr, int timeout) throws IOException {
        // Same timing and recording as connect(SocketAddress), but with the caller's timeout.
        startConnectTime = IxnodorTimer.getIxnodorTimeMilli();
        long startConnectTimeStamp = System.nanoTime();
        try {
            super.connect(remoteAddr,timeout);
            mConnectDurationTime = SocketInjector.countDurationNanoToMilli(startConnectTimeStamp, System.nanoTime());
            SocketConnect();
        } catch (IOException e) {
            SocketConnectException(remoteAddr,e, SocketInjector.countDurationNanoToMilli(startConnectTimeStamp, System.nanoTime()));
            throw e;
        }
    }
    @Override
    public synchronized void close() throws IOException {
        // Checked before closing because closing an already closed Socket returns normally and
        // would otherwise add a second close record.
        boolean wasClosed = isClosed();
        try {
            super.close();
            // A close record is stored only after super.close has returned or thrown, and only
            // for the first close of this socket.
            if (!wasClosed) SocketClose(mse,false,null);
        } catch (IOException e) {
            // A failing close is recorded with its error, then rethrown.
            SocketClose(mse,true,e);

            throw e;
        }
    }

    /**
     * The overrides from here through setPerformancePreferences only delegate to Socket and add no
     * recording.
     */
    @Override
    public InetAddress getInetAddress() {
        return super.getInetAddress();
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        // Each call builds a new wrapper whose byte totals start at zero; it takes socketid and
        // the mse address fields as they are now, and those are only filled by a recorded connect.
        return new com.ixnodor.agent.app.mobile.g2.IxnodorOutputStream(super.getOutputStream(),this.socketid,mse.clientIP,mse.serverIP,mse.serverPort);
    }

    @Override
    public InputStream getInputStream() throws IOException {
        // The input wrapper gets the same id and address values as the output wrapper.
        return new com.ixnodor.agent.app.mobile.g2.IxnodorInputStream(super.getInputStream(),this.socketid,mse.clientIP,mse.serverIP,mse.serverPort);
    }

    @Override
    public boolean getKeepAlive() throws SocketException {
        return super.getKeepAlive();
    }

    @Override
    public InetAddress getLocalAddress() {
        return super.getLocalAddress();
    }

    @Override
    public int getLocalPort() {
        return super.getLocalPort();
    }

    @Override
    public int getPort() {
        return super.getPort();
    }

    @Override
    public int getSoLinger() throws SocketException {
        return super.getSoLinger();
    }

    @Override
    public synchronized int getReceiveBufferSize() throws SocketException {
        return super.getReceiveBufferSize();
    }

    @Override
    public synchronized int getSendBufferSize() throws SocketException {
        return super.getSendBufferSize();
    }

    @Override
    public synchronized int getSoTimeout() throws SocketException {
        return super.getSoTimeout();
    }

    @Override
    public boolean getTcpNoDelay() throws SocketException {
        return super.getTcpNoDelay();
    }

    @Override
    public void setKeepAlive(boolean keepAlive) throws SocketException {
        super.setKeepAlive(keepAlive);
    }

    @Override
    public synchronized void setSendBufferSize(int size) throws SocketException {
        super.setSendBufferSize(size);
    }

    @Override
    public synchronized void setReceiveBufferSize(int size) throws SocketException {
        super.setReceiveBufferSize(size);
    }

    @Override
    public void setSoLinger(boolean on, int timeout) throws SocketException {
        super.setSoLinger(on, timeout);
    }

    @Override
    public synchronized void setSoTimeout(int timeout) throws SocketException {
        super.setSoTimeout(timeout);
    }

    @Override
    public void setTcpNoDelay(boolean on) throws SocketException {
        super.setTcpNoDelay(on);
    }

    @Override
    public String toString() {
        return super.toString();
    }

    @Override
    public void shutdownInput() throws IOException {
        super.shutdownInput();
    }

    @Override
    public void shutdownOutput() throws IOException {
        super.shutdownOutput();
    }

    @Override
    public SocketAddress getLocalSocketAddress() {
        return super.getLocalSocketAddress();
    }

    @Override
    public SocketAddress getRemoteSocketAddress() {
        return super.getRemoteSocketAddress();
    }

    @Override
    public boolean isBound() {
        return super.isBound();
    }

    @Override
    public boolean isConnected() {
        return super.isConnected();
    }

    @Override
    public boolean isClosed() {
        return super.isClosed();
    }

    @Override
    public void bind(SocketAddress localAddr) throws IOException {
        super.bind(localAddr);
    }

    @Override
    public boolean isInputShutdown() {
        return super.isInputShutdown();
    }

    @Override
    public boolean isOutputShutdown() {
        return super.isOutputShutdown();
    }

    @Override
    public void setReuseAddress(boolean reuse) throws SocketException {
        super.setReuseAddress(reuse);
    }

    @Override
    public boolean getReuseAddress() throws SocketException {
        return super.getReuseAddress();
    }

    @Override
    public void setOOBInline(boolean oobinline) throws SocketException {
        super.setOOBInline(oobinline);
    }

    @Override
    public boolean getOOBInline() throws SocketException {
        return super.getOOBInline();
    }

    @Override
    public void setTrafficClass(int tc) throws SocketException {
        super.setTrafficClass(tc);
    }

    @Override
    public int getTrafficClass() throws SocketException {
        return super.getTrafficClass();
    }

    @Override
    public void sendUrgentData(int value) throws IOException {
        super.sendUrgentData(value);
    }

    @Override
    public SocketChannel getChannel() {
        return super.getChannel();
    }

    @Override
    public void setPerformancePreferences(int connectionTime, int latency, int bandwidth) {
        super.setPerformancePreferences(connectionTime, latency, bandwidth);
    }

    /**
     * Lets other code set the start time and duration that the next SocketConnect() record will
     * use.
     */
    public void setStartConnectTime(long startConnectTime) {
        this.startConnectTime = startConnectTime;
    }

    public void setConnectDurationTime(float mConnectDurationTime) {
        this.mConnectDurationTime = mConnectDurationTime;
    }

    /**
     * 记录连接中的socket 信息
     */
    public void SocketConnect() {
        // Records a successful connect with the timing fields set by connect or by the setters
        // above.
        SocketConnect(mse, className, methodName, startConnectTime, mConnectDurationTime);
    }

    public void SocketConnectException(SocketAddress remoteAddr,Exception e,float mConnectDurationTimeMilli){

        try {
            if (null == MobileDispatcher.mServerConfig  || !MobileDispatcher.mServerConfig.isOpenSocket ){
                return;
            }
            // The cast assumes remoteAddr is an InetSocketAddress. Any other type throws and is
            // caught below, so no record is stored. An unresolved address uses its host string.
            InetAddress failedAddr = ((InetSocketAddress) remoteAddr).getAddress();
            String failedHost = failedAddr != null ? failedAddr.getHostAddress() : ((InetSocketAddress) remoteAddr).getHostString();
            // The failure id comes from the host the connect was aimed at; the socketid field is
            // left as it was, so stream wrappers do not see this id.
            mse.sockID =  SocketInjector.initSocketID(failedHost);

            mse.className = "";
            mse.methodName = "";
            // The client address and port are blanked, and the server fields are taken from the
            // requested address.
            mse.clientIP ="";
            mse.clientPort = 0;
            mse.serverIP = failedHost;
            mse.serverPort = ((InetSocketAddress)remoteAddr).getPort();


            // The record's start time is the start time captured in connect.
            mse.startConnectTimeMilli = startConnectTime;
            mse.socketStatus = "1";
            // No DNS time is looked up for a failed connect.
            mse.mDNSTimeMilli = 0;
            mse.mConnectDurationTimeMilli = mConnectDurationTimeMilli;

            // Error fields are cleared first because mse is shared, then
            // NIOSocketInjector.socketErrorEnum fills them from the exception.
            mse.errorCode = 0;
            mse.exceptionInfo = "";
            NIOSocketInjector.socketErrorEnum(mse, e);

            MobileDispatcher.dbinsert(mse.toStringConnecting(), "nest_socket");
        } catch (Exception e1) {
            // Recording errors are printed and swallowed, so connect still rethrows only its
            // original exception.
            e1.printStackTrace();
        }

    }

    /**
     * Stores timing measured elsewhere in the fields and records the connect with it.
     */
    public void SocketConnect(long startConnectTime,float mConnectDurationTime) {
        this.startConnectTime = startConnectTime;
        this.mConnectDurationTime = mConnectDurationTime;
        SocketConnect(mse, className, methodName, this.startConnectTime, this.mConnectDurationTime);
    }

    /**
     * Fills mse from the connected socket and stores it; class and method names are written as
     * empty strings.
     */
    public void SocketConnect(MSocketEvent mse, String className, String methodName,long startConnectTimeMilli,float mConnectDurationTimeMilli) {
        try {
            if (null == MobileDispatcher.mServerConfig || !MobileDispatcher.mServerConfig.isOpenSocket) {
                return;
            }
            // Socket.getInetAddress returns null when the socket is not connected, which makes
            // this line throw, and the catch below then drops the record; on success the id is
            // kept in socketid for later stream wrappers.
            socketid = SocketInjector.initSocketID(getInetAddress().getHostAddress());
            mse.sockID = socketid;
            mse.className = "";
            mse.methodName = "";
            mse.clientIP = getLocalAddress().getHostAddress();
            mse.clientPort = getLocalPort();
            mse.serverIP = getInetAddress().getHostAddress();
            mse.serverPort = getPort();
            mse.socketStatus = "1";
            // DNS time is looked up through SocketInjector with a key derived from the remote
            // address.
            mse.mDNSTimeMilli = SocketInjector.getDuration(SocketInjector.getKey(getInetAddress()));
            mse.startConnectTimeMilli = startConnectTimeMilli;
            mse.mConnectDurationTimeMilli = mConnectDurationTimeMilli;

            // Error fields are cleared because a previous failure record may have left values in
            // the shared event.
            mse.errorCode = 0;
            mse.exceptionInfo = "";

            MobileDispatcher.dbinsert(mse.toStringConnecting(), "nest_socket");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void SocketClose(MSocketEvent mse,boolean isError,Exception e){
        try {
            if (null == MobileDispatcher.mServerConfig  || !MobileDispatcher.mServerConfig.isOpenSocket ){
                return;
            }

            // The close record keeps the id and address fields from the last connect or failure
            // record and adds only status, end time and error fields.
            mse.socketStatus = "4";
            mse.endConnectTimeMilli = IxnodorTimer.getIxnodorTimeMilli();
            mse.errorCode = 0;
            mse.exceptionInfo = "";

            // Error details are added only for a failed close; a normal close keeps the cleared
            // fields.
            if (isError){
                NIOSocketInjector.socketErrorEnum(mse,e);
            }
            MobileDispatcher.dbinsert(mse.toStringDisconnected(), "nest_socket");

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The argument is not read; each call returns a new, empty event.
     */
    public MSocketEvent initMSocketEvent(MSocketEvent msocketEvent){
        MSocketEvent tmpmse = new MSocketEvent();
        return tmpmse;
    }

}
