/*
 * Extension entry that also reads the name of the property it applies to, after the shared fields
 * from MExtensionBase.
 */
package com.ixnodor.agent.app.conf;

import org.w3c.dom.Node;

public class MExtensionProp extends MExtensionBase{
	public static final int AS_WHAT_NORMAL=0;
	public static final int AS_WHAT_INBOUND=1;
	public static final int AS_WHAT_OUTBOUND=2;
	
	
	/**
	 * 属性名称
	 */
	public String propName;

	@Override
	public void parse(Node n) {
		super.parse(n);
		propName=MModel.getContent(n, "propName");
		
	}
}
