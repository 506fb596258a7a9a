/*
 * Holds the app key, account id and the user-info, data and config endpoints read from the appInfo
 * section, and fills each missing part with a built-in default.
 */
package com.ixnodor.agent.app.conf;

import com.ixnodor.agent.app.log.CLog;

import org.w3c.dom.Node;

public class MAppInfo extends MModel{

	public static final String USER_DOMAIN_DEF="http://portal.example";
	public static final String USER_PARAM_DEF="/sdk/tsb/modify_user_info";
	
	public static final String DATA_DOMAIN_DEF="/mobile_rum/agentApi?version=v2";
	public static final String DATA_PARAM_DEF="http://data.example";
	
	public static final String CONFIG_DOMAIN_DEF="/api/v1/getMobileSetting";
	
	public String userInfo=null;
	public String dataURL=null;
	public String configUrl=null;
	
	
	public String appKey;
	public String accountId;
	
	@Override
	public void parse(Node n){
		try{
			accountId=MModel.getContent(n, "accountId");
			appKey=MModel.getContent(n, "appKey");
			
			// A missing or empty key is only logged, and parsing goes on to the endpoints.
			if(appKey == null || appKey.equals("")){
				CLog.e("[IXNODOR]", "Ixnodor Appkey is null.");
			}
			multiParse(n);
		}catch(Exception e){
			CLog.e("[IXNODOR]", "Failed to parse appInfo: " + e);
		}
	}
	
	private void multiParse(Node n){
		
		String userd=MModel.getContent(n, "userdomain");
		String userp=MModel.getContent(n, "userparam");
		
		if(null==userd||userd.equals("")){
			userd=USER_DOMAIN_DEF;
		}
		
		if(null==userp||userp.equals("")){
			userp=USER_PARAM_DEF;
		}
		
		if(null==userInfo){
			userInfo=userd+userp;
		}
		
		
		String datad=MModel.getContent(n, "datadomain");
		String datap=MModel.getContent(n, "dataparam");
		
		if(null==datad||datad.equals("")){
			datad=DATA_PARAM_DEF;
		}
		
		if(null==datap||datap.equals("")){
			datap=DATA_DOMAIN_DEF;
		}
		
		if(null==dataURL){
			dataURL=datad+datap;
		}
		
		
		configUrl = MModel.getContent(n, "config");
		// Only a missing config element falls back, to the user domain (after its default) plus
		// /api/v1/getMobileSetting; an empty element leaves configUrl empty.
		if(null == configUrl){
			configUrl = userd+CONFIG_DOMAIN_DEF;
		}
	
	}
	
	@SuppressWarnings("unused")
	private void singleParse(Node n){
		
		userInfo=MModel.getContent(n, "userInfo");
		if(null==userInfo){
			userInfo=USER_DOMAIN_DEF+USER_PARAM_DEF;
		}
		
		dataURL=MModel.getContent(n, "collectors");
		if(null==dataURL){
			dataURL=DATA_PARAM_DEF+DATA_DOMAIN_DEF;
		}
	}
	
	
}
