/*
 * Loads the agent's XML configuration once and exposes the parsed settings through static fields
 * shared by the whole process. init opens ixnodor-mobile.xml from the assets and hands it to
 * readConf_. readConf_ parses it into a DOM, applies the root debug flag to CLog, and passes the
 * appInfo, general and recordInfo sections to the static MAppInfo, MGeneral and MRecordInfo
 * holders. The same pass keeps the optional injectJs text and reads Event4Android.js from the
 * classpath into jsbuffer. init must run before other code reads these fields, since until then
 * they hold only their defaults.
 */
package com.ixnodor.agent.app.conf;

import android.content.res.AssetManager;

import com.ixnodor.agent.app.log.CLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.http.util.ByteArrayBuffer;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class ConfManager extends Thread {
	
	public static final String TAG = "[IXNODOR]";
	
	public static MAppInfo mappInfo =new MAppInfo(); 
	
	public static MGeneral mgeneral=new MGeneral();
	
	public static MRecordInfo mrecord = new MRecordInfo();
	
	public static AtomicBoolean forceReload=new AtomicBoolean(false);
	
	/**
	 * Starts true, so debug logging stays on unless the root has a debug element whose text is
	 * something other than true.
	 */
	public static AtomicBoolean debug=new AtomicBoolean(true);
		
	private static XPath path=null;
	
	
	//js注入
	public static String injectJs;
	public static ByteArrayBuffer jsbuffer;
	
	
	/**
	 * 用户类名
	 */
	public static List<String> userClassNames = new ArrayList<String>();
	
	private ConfManager(){
		
	}
	
	private static boolean inited=false;
	/**
	 * Loads ixnodor-mobile.xml from the app assets at most once. The flag is set only after a
	 * full parse, so a failed parse is logged and the next call tries again.
	 */
	public static void init(AssetManager assetManager){
		if(!(inited)){
			try{
				readConf_(assetManager.open("ixnodor-mobile.xml"));
				inited=true;
			}catch(Exception e){
				CLog.d( TAG, " init throw Exception:"+e.getMessage());
			}
		}
	}
	
	static{
		path=XPathFactory.newInstance().newXPath();
	}
	
	
	/**
	 * 读取配置文件,初始化各配置实体对象
	 * @param is
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 * @throws XPathExpressionException
	 */
	private static void readConf_(InputStream is) throws ParserConfigurationException, SAXException, IOException, XPathExpressionException{
		
		DocumentBuilderFactory dbBuilderFactory=DocumentBuilderFactory.newInstance();
		DocumentBuilder dbBuilder=dbBuilderFactory.newDocumentBuilder();
		Document doc=dbBuilder.parse(is);
		
		is.close();
		// Evaluated against the document, this selects the root element, which the later relative
		// lookups for debug and injectJs use as their context.
		Node root=(Node)path.evaluate("agent-app", doc, XPathConstants.NODE);
		
		/////////////////////////////////////debug
		MModel.setBoolean(debug, root, "debug");
		CLog.setDebug(debug.get());
		
		Node appinfoN=(Node)path.evaluate("agent-app/appInfo", doc, XPathConstants.NODE);
		mappInfo.parse(appinfoN);
		
		Node genN=(Node)path.evaluate("agent-app/general", doc, XPathConstants.NODE);
		
		mgeneral.parse(genN);
		
		Node recordN=(Node)path.evaluate("agent-app/recordInfo", doc, XPathConstants.NODE);
		mrecord.parse(recordN);
		//injectJS
		Node injectjsnode = (Node)path.evaluate("injectJs",root,XPathConstants.NODE);
		if(injectjsnode!=null){
			String injectjsstring = injectjsnode.getTextContent();
			// Text made only of whitespace is ignored and injectJs keeps its previous value; kept
			// text is stored as written, whitespace included.
			if(!(injectjsstring==null || injectjsstring.replaceAll("\\s", "").equals("")))
			{
				injectJs =injectjsstring;
			}
		}
		
		InputStream is1 = null;
		try{

			    // A missing resource gives null here, so the read below throws, the catch sets
			    // jsbuffer to null, and configuration loading still succeeds.
			    is1 = ConfManager.class.getClassLoader().getResourceAsStream("Event4Android.js");
				int len = is1.available();
				jsbuffer = new ByteArrayBuffer(len);
				byte[] tmp = new byte[1024];
			    while(true){
			    	int readed = is1.read(tmp);
			    	// Copies in 1024-byte chunks until read reports the end of the stream; the
			    	// buffer grows past its initial available() size as needed.
			    	if(readed<=0)break;
			    	jsbuffer.append(tmp, 0, readed);
			    }
		
		}catch (Exception e) {
			jsbuffer = null;
		}finally{
			if(is1!=null){
				try{
					is1.close();
				}catch(IOException e){
				}
			}
		}
	} 
	
}
