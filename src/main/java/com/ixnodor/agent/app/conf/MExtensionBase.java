/*
 * Holds the fields common to an extension entry read from a config node: a record name, a resolver
 * class, a keyword path and two flags.
 */
package com.ixnodor.agent.app.conf;

import java.util.concurrent.atomic.AtomicBoolean;

import org.w3c.dom.Node;

public class MExtensionBase extends MModel{
	/**
	 * 记录名称
	 */
	public String name4record;
	
	/**
	 * 解析类:{parse(...)}方法
	 */
	public String resolverClass; 
	
	/**
	 * 关键词表达式，配置中以 > 分隔
	 */
	public String[] expression;
	
	/**
	 * 是否拦截organ入参
	 */
	public AtomicBoolean forInbound=new AtomicBoolean(false);
	
	/**
	 * 是否记录到本地LOG文件
	 */
	public AtomicBoolean toLog4j=new AtomicBoolean(false);
	
	@Override
	public void parse(Node n) {
		name4record=MModel.getContent(n, "name4record");
		resolverClass=MModel.getContent(n, "resolverClass");
		
		String expre=MModel.getContent(n, "expression");
		if(null!=expre&&!"".equals(expre)){
			// getContent has already removed all whitespace, so "a > b>c" splits to a, b, c; a
			// missing or empty expression leaves the previous array.
			expression=expre.split(">");
		}
		
		// Each flag keeps its current value, false at first, when its element is missing or
		// unreadable.
		try{
			MModel.setBoolean(forInbound, n, "forInbound");
		}catch(Exception e){
			
		}
		
		try{
			MModel.setBoolean(toLog4j, n, "toLog4j");
		}catch(Exception e){
			
		}
	}

	public boolean getForInbound(){
		return forInbound.get();
	}
}
