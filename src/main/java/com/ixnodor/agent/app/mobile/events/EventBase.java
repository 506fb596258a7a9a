/*
 * Base for event records: a quote string used to build JSON text, a done flag, and Delayed methods
 * that always return 0.
 */
package com.ixnodor.agent.app.mobile.events;

import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

public class EventBase implements Delayed {
    public String q = "\"";
    public boolean done = false;

    public int compareTo(Delayed compareDelayed) {
        return 0;
    }

    public long getDelay(TimeUnit timeUnit) {
        return 0;
    }
}
