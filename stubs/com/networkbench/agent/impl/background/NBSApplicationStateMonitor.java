// Stand-in for the networkbench (Tingyun) APM SDK (plain: nothing is reported): counts the started activities,
// which tells whether the app is in the foreground.
package com.networkbench.agent.impl.background;

public class NBSApplicationStateMonitor {
    private static final NBSApplicationStateMonitor instance = new NBSApplicationStateMonitor();
    private int started;

    public static NBSApplicationStateMonitor getInstance() {
        return instance;
    }

    public synchronized void activityStarted() {
        started++;
    }

    public synchronized void activityStopped() {
        started--;
    }
}
