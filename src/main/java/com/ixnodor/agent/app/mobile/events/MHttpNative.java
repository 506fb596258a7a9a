/*
 * Holds one connection's URL, IP and descriptor with DNS, TCP and SSL start times and durations,
 * the first-packet duration and the receive time. toString produces a human-readable line
 * separated by " ---- ", not JSON.
 */
package com.ixnodor.agent.app.mobile.events;

public class MHttpNative {
    public String url = "";
    public String ip = "";
    public int fd = 0;
    public long dnsStartTime = 0L;
    public float dnsdur = 0f;
    public long tcpStartTime = 0L;
    public float tcpdur = 0f;
    public long sslStartTime = 0L;
    public float ssldur = 0f;
    public float firstdur = 0f;
    public long recTime = 0L;

    public MHttpNative() {
    }

    @Override
    public String toString() {
         return "url : " + url + " ---- " + "ip : "+ ip
                + " ---- " + "fd : "+ fd + " ---- " + "dnsTime : "
                + dnsStartTime + " ---- " + "dnsDur : "+ dnsdur + " ---- "
                + "tcpTime : "+ tcpStartTime + " ---- " + "tcpDur : "+ tcpdur + " ---- "
                + "sslTime : "+ sslStartTime + " ---- " + "sslDur : "+ ssldur + " ---- "
                + "firstDur : "+ firstdur + " ---- " + "recTime : "+ recTime;
    }
}
