package com.ixnodor.agent.app.mobile.events;

public class MH5ErrorEvent extends EventBase{

	public String request_id = "";
	public long time = 0;
	public String url = "";
	public String msg = "";
	public long line = 0;
	public long column = 0;
	public String type = "";
	public String stack = "";
	
	@Override
	public String toString() {
	    // time, line and column are written as bare numbers; the page's strings are escaped, so
	    // quotes or backslashes in a message or stack stay inside their string value.
	    return "{"
	            +q+"request_id"+q+":"+q+request_id+q+","
	            +q+"time"+q+":"+time+","
	            +q+"url"+q+":"+q+MUserEvent.esc(url)+q+","
	            +q+"msg"+q+":"+q+MUserEvent.esc(msg)+q+","
	            +q+"line"+q+":"+line+","
	            +q+"column"+q+":"+column+","
	            +q+"type"+q+":"+q+MUserEvent.esc(type)+q+","
	            +q+"stack"+q+":"+q+MUserEvent.esc(stack)+q+"}";
	}
}
