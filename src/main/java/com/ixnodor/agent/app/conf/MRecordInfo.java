/*
 * Reads the recordInfo section: whether recording is on, and the server address and port to use.
 */
package com.ixnodor.agent.app.conf;

import org.w3c.dom.Node;

public class MRecordInfo{

	public boolean isRecord = false;
	public String server_ip="";
	public int server_port = 2000;

	public void parse(Node n) {
		if(n!=null){
			try{
				isRecord = Boolean.valueOf(MModel.getContent(n, "record"));
				server_ip=MModel.getContent(n, "serverIP");
				server_port = Integer.valueOf(MModel.getContent(n, "serverPort"));
			}catch (Exception e) {
				e.printStackTrace();
				isRecord=false;
				server_ip="";
				server_port=2000;
			}
		}
	}
	
}
