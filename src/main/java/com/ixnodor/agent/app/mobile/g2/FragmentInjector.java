/*
 * Times fragment lifecycle phases from one shared static start time and records each result as a
 * tracking row through MobileDispatcher.dbinsert. enterFragmentEvent must run first to set
 * enter_time, and the exit overloads measure from it. An onCreate record is held in static state
 * until a later onStart call recomputes its duration, inserts it and clears it.
 */
package com.ixnodor.agent.app.mobile.g2;

import com.ixnodor.agent.app.mobile.events.MFragmentController;
import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.ixnodor.agent.app.util.IxnodorTimer;

public class FragmentInjector {

	
	/**
	 * All callers share this value, so a later enterFragmentEvent overwrites the start time used
	 * by every pending exit.
	 */
	public static long enter_time = 0L;
	private static MFragmentController mc_oncreate = null;
	
	private static boolean isStart = false;
	
	public static void enterFragmentEvent(){
		enter_time = IxnodorTimer.getIxnodorTimeMilli();
	}
	
	public static void exitFragmentEvent (String class_name,String method_name){
		MFragmentController fragment = new MFragmentController();
		fragment.class_name = class_name;
		fragment.timestamp  = enter_time;
		fragment.duration = IxnodorTimer.getIxnodorTimeMilli() - enter_time;
		// Clamps a zero or negative elapsed time to 1, so an enter and exit read at the same clock
		// value still record a duration of 1.
		if(fragment.duration <= 0){
			fragment.duration = 1;
		}
		
		fragment.method_name	= method_name;
		fragment.view_class	= class_name;
		fragment.view_event	= method_name;
		fragment.method_name	= method_name;
		fragment.page_name	= "";
		MobileDispatcher.dbinsert(fragment.toString(), "nest_fragment_tracking");
	}
	
		public static void exitFragmentEvent (Object o_this,String method_name){
			if(o_this ==null || method_name == null){
				return ; 
			}
			
			String class_name = o_this.getClass().getName().replace(".", "/");
	
			if(method_name.equals("onCreate")){ 
				if (mc_oncreate != null){
					mc_oncreate = null;
				}
				mc_oncreate = new MFragmentController();
				mc_oncreate.class_name = o_this.getClass().getName();
				mc_oncreate.timestamp  = enter_time;
				mc_oncreate.duration = IxnodorTimer.getIxnodorTimeMilli() - enter_time;
				if(mc_oncreate.duration <= 0){
					mc_oncreate.duration = 1;
				}
				mc_oncreate.view_class	= o_this.getClass().getName();
				mc_oncreate.view_event	= method_name;
				mc_oncreate.method_name	= method_name;
				mc_oncreate.page_name	= "";
			}
			//数据库insert 并且 mc_onreate = null;
			if(method_name.equals("onStart")){
				if(mc_oncreate !=null){
					// Recomputes the duration from onCreate entry to now, so a timestamp of 1000
					// read at 1250 records 250.
					mc_oncreate.duration = IxnodorTimer.getIxnodorTimeMilli() - mc_oncreate.timestamp;
					if(mc_oncreate.duration <= 0){
						mc_oncreate.duration = 1;
					}
					MobileDispatcher.dbinsert(mc_oncreate.toString(), "nest_fragment_tracking");
					mc_oncreate = null;
				}
			} 
		}
}
