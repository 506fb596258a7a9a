/*
 * Builds app sessions from activity lifecycle callbacks. addActivityLifecycleEvent keeps the
 * latest onStart, onStop or startup onCreate for each activity in states, and sets startedMilli
 * when a session begins. When an onStop leaves every tracked activity stopped, finishSession takes
 * the latest stored time as the end, emits an MSession through MobileDispatcher.dbinsert and calls
 * reset. Times are shifted by IxnodorTimer.getDiff when the timer is synced; otherwise they are
 * stored raw with their flag false, and updateTime applies the offset later. The first startup
 * onCreate also starts an AnrListener on /data/anr/.
 */
package com.ixnodor.agent.app.mobile.events;

import android.content.Context;

import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.g2.AnrListener;
import com.ixnodor.agent.app.util.IxnodorTimer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class SessionObserver {

    /**
     * Static, so every instance shares it. It serializes the timestamp adjustment and the put into
     * states in both addActivityLifecycleEvent and updateTime.
     */
    private static Object lock = new Object();
    /**
     * False while times are local clock values that still need IxnodorTimer's offset applied.
     */
    public static boolean isFlag = true;

    /**
     * The last recorded callback and time for one activity. Its isFlag is true once timestampMilli
     * has had the IxnodorTimer offset applied, and toString returns methodName.
     */
    static class ActivityState {
        @Override
        public String toString() {
            return methodName;
        }

        String methodName;
        long timestampMilli;
        boolean isFlag = false;
    }

    /**
     * Keyed by activity name with '/' replaced by '.'. An empty map means no session is in
     * progress. isStartup becomes 1 when a startup onCreate is seen, and startedMilli is the
     * session start.
     */
    private Map<String, ActivityState> states;
    private int isStartup;
    private long startedMilli;

    /**
     * reset clears the map and also sets the static isFlag back to true for all instances.
     */
    public SessionObserver() {
        this.startedMilli = 0;
        states = new HashMap<String, ActivityState>();
        reset();
    }

    /**
     * Created only while null, so at most one listener is started for each observer.
     */
    private AnrListener mAnrFileListener = null;

    /**
     * Returns early with no recorded activities. Otherwise the end is the largest stored
     * timestampMilli. Example: startedMilli 1000 and activity times 1500 and 1800 give endMilli
     * 1800 and durationMicro 800. reset runs only after the values are copied into mSession.
     */
    public void finishSession() {
        synchronized (states) {
            if (states.size() == 0)// no session in progress
                return;
        }
        MSession mSession = new MSession();
        mSession.is_setup = isStartup;
        mSession.startMilli = startedMilli;

        long endMilli = Long.MIN_VALUE;
        synchronized (states) {
            for (Entry<String, ActivityState> entry : states.entrySet()) {
                endMilli = entry.getValue().timestampMilli > endMilli ?
                        entry.getValue().timestampMilli : endMilli;
            }
        }
        mSession.endMilli = endMilli;
        // Math.abs keeps the stored duration non-negative even when startedMilli is later than the
        // latest activity time.
        mSession.durationMicro = Math.abs(endMilli - startedMilli);
        reset();
        CLog.i("[IXNODOR]", "Session Data : " + mSession.toString());
        MobileDispatcher.dbinsert(mSession.toString(), MSession.jsonPropName);
    }

    /**
     * Clears the activity map and zeroes isStartup and startedMilli. It also sets the static
     * isFlag to true, which affects every observer.
     */
    public void reset() {
        synchronized (states) {
            states.clear();
        }
        isFlag = true;
        isStartup = 0;
        startedMilli = 0;
    }

    /**
     * Only onStart, onStop and onCreate (with isStartup true) change state; any other methodName
     * is ignored. Every stored time comes from nowTime, read once here, so the session start and
     * the activity's timestamp agree.
     */
    public void addActivityLifecycleEvent(Context context, boolean isStartup,
                                          String activityName, String methodName, long timestampMilli) {
        long nowTime = System.currentTimeMillis();
        activityName = activityName.replace('/', '.');
        boolean addActic = false;
        if (methodName.equals("onStart")) {
            addActic = true;
            // The start is set only by the first onStart of a session, while no activity is
            // tracked. Example, synced: nowTime 10000 and diff 250 give startedMilli 9750.
            if (states.size() == 0) {
                if (IxnodorTimer.isSynecd()) {
                    isFlag = true;
                    startedMilli = nowTime - IxnodorTimer.getDiff();
                } else {
                    isFlag = false;
                    startedMilli = nowTime;
                }
            }
        } else if (methodName.equals("onStop")) {
            addActic = true;
        } else if (methodName.equals("onCreate") && isStartup) {
            addActic = true;
            this.isStartup = 1;
            if (IxnodorTimer.isSynecd()) {
                isFlag = true;
                startedMilli = nowTime - IxnodorTimer.getDiff();
            } else {
                isFlag = false;
                startedMilli = nowTime;
            }

            if (mAnrFileListener == null) {
                mAnrFileListener = new AnrListener(context, "/data/anr/");
                mAnrFileListener.startWatching();
            }
        }
        // An existing entry is reused and overwritten with the latest callback name and time, so
        // each activity keeps only its most recent state.
        if (addActic) {
            ActivityState existedState = states.get(activityName);
            if (existedState == null) {
                existedState = new ActivityState();
            }
            existedState.methodName = methodName;
            synchronized (lock) {
                if (IxnodorTimer.isSynecd()) {
                    existedState.isFlag = true;
                    existedState.timestampMilli = nowTime - IxnodorTimer.getDiff();
                } else {
                    existedState.timestampMilli = nowTime;
                    existedState.isFlag = false;
                }
                states.put(activityName, existedState);
            }

            // After an onStop, any entry still at onCreate is rewritten to onStop, so it does not
            // hold the session open. The first entry at onStart ends the scan and keeps the
            // session. Example: {A=onStop, B=onCreate} becomes all-stopped and finishes, while
            // {A=onStop, B=onStart} does not.
            if (methodName.equals("onStop")) {
                boolean allHasStop = true;
                if (!states.isEmpty()) {
                    for (Entry entry : states.entrySet()) {
                        if (!((ActivityState) entry.getValue()).methodName.equals("onStop")) {
                            if (((ActivityState) entry.getValue()).methodName.equals("onCreate")) {
                                ActivityState stoppedState = states.get(entry.getKey());
                                if (stoppedState != null) {
                                    stoppedState.methodName = "onStop";
                                    // This put replaces the value of a key that already exists,
                                    // which is not a structural change to a HashMap, so the
                                    // entrySet iteration continues without
                                    // ConcurrentModificationException.
                                    states.put((String) entry.getKey(), stoppedState);
                                }
                            } else {
                                allHasStop = false;
                                break;
                            }
                        }
                    }
                }

                if (allHasStop)
                    finishSession();
            }
        }
    }

    /**
     * Applies the IxnodorTimer offset to times stored while unsynced, and does nothing when no
     * activity is tracked. startedMilli is shifted only if it is positive and the static isFlag is
     * false. Each state is shifted only while its own flag is false, and the flag is then set, so
     * no time gets the offset twice. Example: 10000 with diff 250 becomes 9750.
     */
    public void updateTime() {
        if (states.isEmpty())
            return;
        if ((startedMilli > 0) && !isFlag) {
            isFlag = true;
            startedMilli -= IxnodorTimer.getDiff();
        }

        Iterator<String> iterator = states.keySet().iterator();
        while (iterator.hasNext()) {
            String nextKey = iterator.next();
            ActivityState state = states.get(nextKey);
            if (!state.isFlag) {
                synchronized (lock) {
                    state.isFlag = true;
                    state.timestampMilli -= IxnodorTimer.getDiff();
                    // This re-puts an existing key, a non-structural change, so the keySet
                    // iterator stays valid.
                    states.put(nextKey, state);
                }
            }
        }
    }
}
