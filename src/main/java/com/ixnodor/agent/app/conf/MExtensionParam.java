/*
 * Extension entry that also reads a zero-based parameter position; paramIndex keeps its current
 * value, 0 at first, when the element is missing or not an integer.
 */
package com.ixnodor.agent.app.conf;

import java.util.concurrent.atomic.AtomicInteger;

import org.w3c.dom.Node;

/**
 * 形式参数，需要知道参数位置
 *
 */
public class MExtensionParam extends MExtensionBase{
		
	/**
	 * 参数位置，从0开始计数
	 */
	public AtomicInteger paramIndex=new AtomicInteger(0);
	

	@Override
	public void parse(Node n) {
		super.parse(n);
		MExtensionParam.setInt(paramIndex, n, "paramIndex");
	}

	public static void main(String[] args){



	
	}
}
