/*
 * Holds general timing settings: the server clock URL and the submit and save intervals in
 * seconds, each falling back to a default.
 */
package com.ixnodor.agent.app.conf;

import java.util.concurrent.atomic.AtomicInteger;

import org.w3c.dom.Node;

public class MGeneral extends MModel{
	
	public String cloudTimer="http://portal.example/server_clock";
	
	private AtomicInteger submitIntervalSeconds =new AtomicInteger(60);
	
	/**
	 * 保存下数据周期，推荐600秒
	 */
	private AtomicInteger saveIntervalSeconds=new AtomicInteger(600);
	/**
	 * 是否处于探针方式 默认false
	 */
	public boolean is_sdk = false;



	@Override
	public void parse(Node n) {
		cloudTimer=MModel.getContent(n, "cloudTimer");
		if(null==cloudTimer || cloudTimer.replaceAll("\\s", "").equals("")){
			cloudTimer="http://portal.example/server_clock";
		}
		
		// Keeps the current value, 60 unless changed, when the element is missing or not a number.
		MModel.setInt(submitIntervalSeconds, n, "submitIntervalSeconds");
		
		String time=MModel.getContent(n, "saveIntervalSeconds");
		if(time!=null){
			try{
				int t=Integer.parseInt(time);
				saveIntervalSeconds.set(t);
			}catch(Exception e){
				saveIntervalSeconds.set(600);//默认10分钟
			}
		}else{
			saveIntervalSeconds.set(600);//默认10分钟
		}
		
	}

	public int getSubmitIntervalSeconds(){
		// 使用探针方式强制发送间隔为60s
		return is_sdk ? 60 : submitIntervalSeconds.get();
	}
	
	public int getSaveIntervalSeconds() {
		// Values above 1200 or below 0 read as 600, so 1500 gives 600, while 0 and 1200 pass
		// through.
		return (saveIntervalSeconds.get()>1200 ||saveIntervalSeconds.get()<0)? 600:saveIntervalSeconds.get();
	}
}
