/*
 * Runs a loopback-only TCP server that receives network timing records as text and stores them for
 * MobileDispatcher. run() starts initSocketServer, which accepts connections in a loop and gives
 * each one its own thread. That thread reads to end of stream, joins the text and passes it to
 * addOrUpdateHttpNative. Parsed NET records become MHttpNative entries added to
 * MobileDispatcher.mHttpNative under httpNativeLock, and each addition prunes entries older than
 * two minutes.
 */
package com.ixnodor.agent.app.mobile.g2;

import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.events.MHttpNative;
import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HttpNativeCollection extends Thread {

    public static final int PORT = 26790;
    
    public byte[] len = new byte[1024];
    
    /**
     * URL substrings to drop: a record whose URL contains any of them is not stored.
     */
    public static List<String> domainFilter = new ArrayList<String>();
    
    static{
    	domainFilter.add("portal.monitor.example");
    	domainFilter.add("data.monitor.example");
    	domainFilter.add("data-local.monitor.example");
    	domainFilter.add("data-qa.monitor.example");
    }

    @Override
    public void run() {
    	initSocketServer();
    }

    public void initSocketServer(){
        Arrays.fill(len, (byte) 32);
        try {
            // Binding to the loopback address accepts connections only from the same device, and
            // backlog 0 leaves the queue length at the platform default. An IOException here or
            // from accept ends the loop and this thread.
            ServerSocket listenSocket = new ServerSocket(PORT, 0, InetAddress.getLoopbackAddress());
            while (true) {
                Socket socket = listenSocket.accept();
                if(null == socket){
                	CLog.d("[AGENT]","socket is null now.");
                	break;
                }
                startSocket(socket);
            }
        } catch (IOException e) {
        	e.printStackTrace();
			CLog.e("[AGENT]","initSocketServer Exception : " + e.toString());
		}
    }

    public void startSocket(final Socket socket){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream inputStream = socket.getInputStream();
                    // Each connection thread uses its own buffer, so concurrent connections never
                    // share bytes.
                    byte[] len = new byte[1024];
                    int m = 0;
                    StringBuffer buffer = new StringBuffer();
                    m = inputStream.read(len);
                    while (m > 0){
                        // Only the m bytes just read are decoded, and each chunk is trimmed before
                        // appending, so whitespace at chunk edges is dropped.
                        buffer.append(new String(len, 0, m).trim());
                        Arrays.fill(len, (byte) 32);
                        m = inputStream.read(len);
                    }

                    // Empty or whitespace-only payloads are ignored.
                    if (null != buffer && !buffer.toString().trim().equals("")) {
                        String data = buffer.toString().trim();
                        addOrUpdateHttpNative(data);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    CLog.e("[AGENT]","startSocket Exception : " + e.toString());
                } finally {
                    try {
                        // The socket is closed after both success and failure.
                        socket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }
    
    /*
     * NET data format is "NET" + "||" + "isSSL" + "||" + "url" + "||" + "ip" + "||" + "fd" + "||" + "dnsStartTime_s" + "||" + "dnsStartTime_us" + "||" + "dnsdur" + "||" + "tcpStartTime_s" + "||" + "tcpStartTime_us" + "||" + "tcpdur" + "||" + "sslStartTime_s" + "||" + "sslStartTime_us" + "||" + "ssldur" + "||" + "firstdur" 
     * */
    
    /**
     * 添加NativeHttp监控数据
     * @param data Socket端传递过来的数据字符串
    */
    public void addOrUpdateHttpNative(String data){
        if(null == data || data.equals("")){
            return;
        }
        
        // Splits on the literal "||", with the pipes escaped because split takes a regex. Fewer
        // than two fields, or a first field other than NET, stores nothing.
        String[] temp = data.split("\\|\\|");
        if(null != temp && temp.length > 1){
            if(temp[0].toString().equals("NET")){
                handleNETData(temp);
            }else if(temp[0].toString().equals("SSL")){
            }
        }
    }
    
    public void handleNETData(String[] temp){
        int len = temp.length;
        try{
            // Fewer than 15 fields, or any parse failure, drops the record silently through the
            // empty catch.
            if(len >= 15){
                MHttpNative mnet = new MHttpNative();
                int isSSL = Integer.parseInt(temp[1].toString());
                mnet.url = temp[2].toString();
                if(filterDomain(mnet.url)){
                	return;
                }
                mnet.ip = temp[3].toString();
                mnet.fd = Integer.parseInt(temp[4].toString());
                // Seconds and microseconds combine into milliseconds: 12 s and 345678 us give
                // 12*1000 + 345678/1000 = 12345.
                mnet.dnsStartTime = Long.parseLong(temp[5].toString()) * 1000 + (Long.parseLong(temp[6].toString()) / 1000);
                mnet.dnsdur = Float.parseFloat(temp[7].toString());
                mnet.tcpStartTime = Long.parseLong(temp[8].toString()) * 1000 + (Long.parseLong(temp[9].toString()) / 1000);
                mnet.tcpdur = Float.parseFloat(temp[10].toString());
                // SSL start and duration are set here only when the flag is exactly 1, though the
                // length check still requires fields 11 to 13.
                if(isSSL == 1){
                    mnet.sslStartTime = Long.parseLong(temp[11].toString()) * 1000 + (Long.parseLong(temp[12].toString()) / 1000);
                    mnet.ssldur = Float.parseFloat(temp[13].toString());
                }
                mnet.firstdur = Float.parseFloat(temp[14].toString());
                mnet.recTime = System.currentTimeMillis();
                CLog.e("[AGENT]","MHttpNative Data : " + mnet.toString());
                synchronized (MobileDispatcher.httpNativeLock){
                    if(null != mnet){
                        MobileDispatcher.mHttpNative.add(mnet);
                        scanHttpNative();
                    }
                }   
            }
        }catch(Exception e){

        }
    }

    /**
     * Updates the first stored entry whose fd equals field 1 with an SSL start time (fields 2 and
     * 3, converted as in handleNETData) and a duration (field 4), then prunes the list.
     */
    public void handleSSLData(String[] temp){
        int len = temp.length;
        if(len >= 5){
            try{
                synchronized (MobileDispatcher.httpNativeLock){
                    if(MobileDispatcher.mHttpNative.size() > 0){
                        int fd = Integer.parseInt(temp[1].toString());
                        for(int i = 0;i < MobileDispatcher.mHttpNative.size();i++){ 
                            if(fd == MobileDispatcher.mHttpNative.get(i).fd){
                                long startSeconds = Long.parseLong(temp[2].toString());
                                long startMicros = Long.parseLong(temp[3].toString());
                                MobileDispatcher.mHttpNative.get(i).sslStartTime = startSeconds * 1000 + (startMicros / 1000);
                                MobileDispatcher.mHttpNative.get(i).ssldur = Float.parseFloat(temp[4].toString());
                                break;
                            }
                        }
                        scanHttpNative();
                    }
                }   
            }catch(Exception e){

            }
        }
    }
    
    /**
     * Plain substring match on the whole URL, so a filtered host also matches when it appears in a
     * path or query.
     */
    public boolean filterDomain(String url){
    	boolean exist = false;
    	for(int i = 0;i < domainFilter.size();i++){
    		if(url.contains(domainFilter.get(i))){
    			exist = true;
    			break;
    		}
    	}
    	return exist;
    }

    /**
     * 扫面HttpNative队列，将已经超时的HttpNative对象删除(2分钟)
     */
    public void scanHttpNative(){
        // Java monitors are reentrant, so callers that already hold httpNativeLock can call this
        // without blocking.
        synchronized (MobileDispatcher.httpNativeLock){
            try{
                if(MobileDispatcher.mHttpNative.size() > 0){
                    for(int i = 0;i < MobileDispatcher.mHttpNative.size();i++){
                        // Entries received more than 120000 ms (two minutes) ago are removed. The
                        // i-- makes the loop check the element that shifts into index i.
                        if((System.currentTimeMillis() - MobileDispatcher.mHttpNative.get(i).recTime) > (1000 * 60 * 2)){
                            MobileDispatcher.mHttpNative.remove(i);
                            i--;
                        }
                    }
                }
            }catch(Exception e){

            }
        }
    }
}
