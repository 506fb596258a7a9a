/*
 * Base for configuration sections, plus static XPath helpers that read a node's text with all
 * whitespace removed and store it into atomics, strings, maps or queues. Most helpers swallow
 * errors, so a missing node or a bad value leaves the target unchanged or yields null;
 * populateList instead throws to its caller.
 */
package com.ixnodor.agent.app.conf;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class MModel {
	
	public abstract void parse(Node n);

	/**
	 * Creates an instance through the class's no-argument constructor; on any failure the stack
	 * trace is printed and null is returned.
	 */
	protected Object getInstance(String stringClass) {
		Object obj = null;
		try {
			Class<?> clazz = Class.forName(stringClass);
			obj = clazz.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return obj;
	}

	public static XPath path=XPathFactory.newInstance().newXPath();
	
	/**
	 * A missing node makes getTextContent throw, which is caught, so n keeps its value; text " 4 2
	 * " normalizes to "42" and sets 42.
	 */
	public static void setInt(AtomicInteger n,Node node,String expression){
		try{
			Node dn=(Node)path.evaluate(expression, node, XPathConstants.NODE);
			int x=Integer.valueOf(norm(dn.getTextContent()));
			n.set(x);
		}catch(Exception e){
			
		}
		
	}
	
	
	/**
	 * Makes the map's keys equal to the comma-separated names in the node's text: new names get 1,
	 * existing ones keep their value, and absent ones are removed. With {a=3, b=1} and text "a,
	 * c", the result is {a=3, c=1}.
	 */
	public static void populateMap(Node n, Map<String,Integer> map){
		
		try{
			String s=norm(n.getTextContent());
			if(s==null){
				return;
			}
		
			s=s.replaceAll("\\s", "");
			
			String[] ss=s.split(",");
			
			for(String each:ss){
				Integer i=map.get(each);
				if(i==null){
					map.put(each,1);
				}
			}
			
			Set<String> willRemove=new HashSet<String>();
			
			
			for(String mp:map.keySet()){
				boolean exits=false;
				for(String each:ss){
					if(each.equals(mp)){
						exits=true;
						break;
					}
				}
				
				if(exits==false){
					willRemove.add(mp);
				}
			}
			
			for(String mp:willRemove){
				map.remove(mp);
			}
			
		}catch(Exception e){
		}
	
	}
	
	
	public static void setBoolean(AtomicBoolean n,Node node,String expression){
		
		try{
			Node dn=(Node)path.evaluate(expression, node, XPathConstants.NODE);
			// Any text other than true, ignoring case, gives false; a missing node leaves n
			// unchanged.
			boolean x=Boolean.valueOf(norm(dn.getTextContent()));
			n.set(x);
		}catch(Exception e){
			
		}
	}
	
	public static String getContent(Node node,String expression){
		String s=null;
		try{
			Node dn=(Node)path.evaluate(expression, node, XPathConstants.NODE);
			s=norm(dn.getTextContent());
		}catch (Exception e) {
		} 
		return s;
	}
	
	public static String norm(String content){
		if(content==null){
			return null;
		}else{
			// Removes every whitespace run, inner ones included, so "a b" becomes "ab".
			return content.replaceAll("\\s+", "");
		}
	}
	
	public static void populateList(Node node,ConcurrentLinkedQueue<String> list,String expression) throws Exception{
		NodeList ele=(NodeList)path.evaluate(expression, node, XPathConstants.NODESET);
		
		// The list is cleared only after the XPath call succeeds, so a failing expression throws
		// with the old contents intact.
		list.clear();
		for(int i=0;i<ele.getLength();i++){
			String keyword=norm(ele.item(i).getTextContent());
			if(!"".equals(keyword)){
				list.add(keyword);
			}
		}
	}
	
	public static void parseMap(Node node,HashMap<String,String> map,String expression){
		try{
			NodeList nl=(NodeList)path.evaluate(expression, node, XPathConstants.NODESET);
			map.clear();
			for(int i=0;i<nl.getLength();i++){
				String str=nl.item(i).getTextContent();
				// Splits the raw, unnormalized text on whitespace and maps each token to itself;
				// the empty leading token from indented text is skipped.
				String[] prms=str.split("\\s+");
				if(prms.length>0){
					for(int j=0;j<prms.length;j++){
						String oprm=prms[j].toString();
						if(oprm==null ||oprm.equals("")) continue;
						map.put(oprm, oprm);
					}
				}
			}
		}catch(Exception e){
			map.clear();
		}
	}
}
