/*
 * Holds one timed interaction event that is filled in step by step and then handed to
 * MobileDispatcher.insetInteractionEvent. The constructors set exclusiveTime to the current
 * IxnodorTimer time, enterTrace records the thread id and enter time, and exitTrace adds exit
 * time, thread details and class and method names before passing the object on. Calling exitTrace
 * without enterTrace leaves enterTimeMilli at 0.
 */
package com.ixnodor.agent.app.mobile.g2;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.ixnodor.agent.app.util.IxnodorTimer;

public class Ixnodor_trace{
    public  String eventType;
    public  String className;
    public  String methodName;
    public  long enterTimeMilli=0;

    public  long exclusiveTime=0;
    public  long exitTimeMilli=0;

    public  int  threadType=0;
    public  long threadId=0;

    public String  threadName="N";



    public Ixnodor_trace()
    {
        this.exclusiveTime= IxnodorTimer.getIxnodorTimeMilli();
    }

    public Ixnodor_trace(String eventType)
    {
        this.exclusiveTime= IxnodorTimer.getIxnodorTimeMilli();
        this.eventType=eventType;
    }

    public void enterTrace()
    {
        this.threadId = Thread.currentThread().getId();
        this.enterTimeMilli= IxnodorTimer.getIxnodorTimeMilli();
    }

    public void exitTrace(String classname,String methodName)
    {
        try{
            // Any exception here, including one from the dispatcher, is swallowed. threadType is 0
            // only for a thread named exactly "main" and 1 otherwise, and threadId is overwritten
            // with the exiting thread's id.
            this.exitTimeMilli = IxnodorTimer.getIxnodorTimeMilli();


            //当前线程类型
            this.threadType =  Thread.currentThread().getName().equals("main") ? 0 : 1;
            //当前线程ID
            this.threadId = Thread.currentThread().getId();
            //当前线程名称
            this.threadName = Thread.currentThread().getName();

            this.className=classname;
            //method
            this.methodName = methodName;

            MobileDispatcher.insetInteractionEvent(this);
        }catch (Exception e){

        }

    }
}
