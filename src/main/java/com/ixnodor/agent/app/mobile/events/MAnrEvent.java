/*
 * Holds an ANR report's id, submit time, flag, memory, CPU figure and text dumps, and serializes
 * them to one JSON object with short keys.
 */
package com.ixnodor.agent.app.mobile.events;

public class MAnrEvent extends EventBase {
    public static final String jsonPropName = "nest_anr";
    public String anrID = "";
    public long submitTimeMilli = 0;
    public int isAnr = 1;
    public String anrType = "";
    public String shortDesc = "";
    public String anrLogcat = "";
    public String allThread = "";
    public String anrThread = "";
    public String anrTrace = "";
    public long mem_free = 0;
    public int cpu_used = 0;

    public String toString() {
        // st, ia, mem_free and cpu_used are written as bare numbers. The text fields are quoted
        // but not escaped, so logcat or trace text must not contain raw quotes or line breaks.
        return "{" + q + "anr_id" + q + ":" + q + anrID + q + ","
                + q + "st" + q + ":" + submitTimeMilli + ","
                + q + "ia" + q + ":" + isAnr + ","
                + q + "mem_free" + q + ":" + mem_free + ","
                + q + "cpu_used" + q + ":" + cpu_used + ","
                + q + "at" + q + ":" + q + anrType + q + ","
                + q + "sd_raw" + q + ":" + q + shortDesc + q + ","
                + q + "alc" + q + ":" + q + anrLogcat + q + ","
                + q + "alt" + q + ":" + q + allThread + q + ","
                + q + "ath" + q + ":" + q + anrThread + q + ","
                + q + "atr" + q + ":" + q + anrTrace + q + "}";
    }
}
