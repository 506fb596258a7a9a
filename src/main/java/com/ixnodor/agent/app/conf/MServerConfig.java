/*
 * Holds the SDK's collection switches and the domain whitelist for header injection, and keeps
 * them in private SharedPreferences. parse fills the fields from a JSON server reply and then
 * saves them; getSharedPreference restores them on a later start before any reply arrives. Each
 * switch is stored as an int, 1 or 0, under its own key, and the whitelist is stored as one string
 * joined by DOMAIN_SPLIT. The public fields are read directly by other classes, for example the
 * crash handler checks isOpenCrash.
 */
package com.ixnodor.agent.app.conf;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixnodor.agent.app.log.CLog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 应用配置文件解析类
 */
public class MServerConfig {
	
	public boolean isOpenCrash = true; // 开启java崩溃日志，默认为true
    public boolean isOpenAnr = true; // 开启ANR崩溃日志，默认为true
    public boolean isOpenWebview = true; // 开启WebView日志，默认为true
    public boolean isOpenSocket = false; // 开启Socket日志，默认为false
    public boolean isOpenCurl = false; // 开启Libcurl日志，默认为false
    public boolean isOpenPostParams = false; // 开启Post参数日志，默认为false
    public boolean isAddHttpHeader = false; // 是否需要添加HttpHeader字段，默认为false，服务器下发之后为true
    /**
     * Used as a set, with each domain as both key and value, so duplicates collapse into one
     * entry; isAddHttpHeader is recomputed from whether this map is non-empty.
     */
    public HashMap<String, String> httpDomainMap = new HashMap<>(); // 记录注入HttpHeader头信息的域名白名单

    // Sp 参数名
    private static final String SDK_CONFIG = "com.ixnodor.sdk.mobile.sdk_config";
    private static final String SDK_CONFIG_CRASH = "com.ixnodor.sdk.mobile.sdk_config_crash";
    private static final String SDK_CONFIG_ANR = "com.ixnodor.sdk.mobile.sdk_config_anr";
    private static final String SDK_CONFIG_WEBVIEW = "com.ixnodor.sdk.mobile.sdk_config_webview";
    private static final String SDK_CONFIG_SOCKET = "com.ixnodor.sdk.mobile.sdk_config_socket";
    private static final String SDK_CONFIG_PARAMS = "com.ixnodor.sdk.mobile.sdk_config_params";
    private static final String SDK_CONFIG_WHITELIST = "com.ixnodor.sdk.mobile.sdk_config_whitedomainlist";
    private static final String SDK_CONFIG_CURL = "com.ixnodor.sdk.mobile.sdk_config_curl";   // curl的扩展配置
    /**
     * Saving appends this separator after every domain, and String.split drops the trailing empty
     * piece, so "a.com<br>b.com<br>" restores as two entries.
     */
    private static final String DOMAIN_SPLIT = "<br>";

    private Context mContext = null;
    /**
     * Created lazily by initSP and reused afterwards.
     */
    private SharedPreferences sp = null; // SharedPreferences

    public MServerConfig(Context context) {
        // Kept so that save and restore can call initSP again before touching sp.
        this.mContext = context;
        // 初始化SP
        initSP(context);
    }

    // 初始化SP
    private void initSP(Context context) {
        // The guard lets every public method call initSP without reopening the preferences file.
        if(sp == null) {
            sp = context.getSharedPreferences(SDK_CONFIG, Context.MODE_PRIVATE);
        }
    }

    /**
     * 解析服务器返回的应用配置文件
     * @param content 配置文件内容
     */
    public void parse(String content) {
        // Any JSON or storage error is caught and logged; fields set before the error keep their
        // new values, and nothing is saved.
        try {
            JSONObject jsonObject = new JSONObject(content);
            // A missing code reads as 0, so the reply is ignored.
            int status = jsonObject.optInt("code", 0);
            if(status == 1000) { // 只有code = 1000 才认为是正确的返回
                JSONObject dataObj = jsonObject.optJSONObject("data");
                // A missing or empty data object leaves every field unchanged and skips saving.
                if(dataObj != null && dataObj.length() > 0) {
                    JSONObject configObj = dataObj.optJSONObject("collectList");
                    // Without collectList the switches keep their current values, but the
                    // whitelist is still processed and everything is saved.
                    if(configObj != null && configObj.length() > 0) {
                        // Missing keys fall back to the same defaults as the fields: 1 for
                        // webview, crash and anr, and 0 for the rest; any value other than 1, such
                        // as 2, turns a switch off.
                        int webview = configObj.optInt("webview", 1);
                        isOpenWebview = webview == 1? true:false;

                        int crash = configObj.optInt("crash", 1);
                        isOpenCrash = crash == 1? true:false;

                        int anr = configObj.optInt("anr", 1);
                        isOpenAnr = anr == 1? true:false;

                        int socket = configObj.optInt("socket", 0);
                        isOpenSocket = socket == 1? true:false;

                        int params = configObj.optInt("params", 0);
                        isOpenPostParams = params == 1? true:false;

                        int curl = configObj.optInt("libcurl", 0);
                        isOpenCurl = curl == 1? true:false;
                    }

                    // 解析域名白名单
                    JSONArray whiteListArr = dataObj.optJSONArray("whiteList");
                    // A missing whiteList keeps the previous domains, while an empty array clears
                    // them.
                    if(whiteListArr != null) {
                        // 解析之前先清空
                        httpDomainMap.clear();

                        String domain = "";
                        for(int i = 0; i < whiteListArr.length(); i++) {
                            domain = whiteListArr.getString(i);
                            // Empty entries are skipped, so ["", "a.com"] yields one domain.
                            if(domain != null && !domain.equals("")) {
                                httpDomainMap.put(domain, domain);
                            }
                        }
                    }

                    // 设置注入HttpHeader字段信息
                    if(!(httpDomainMap == null ||
                            httpDomainMap.isEmpty() ||
                            httpDomainMap.size() <= 0)) {
                        // Header injection is turned on when at least one domain is listed; the
                        // null and size checks reduce to isEmpty.
                        isAddHttpHeader = true;
                    } else {
                        isAddHttpHeader = false;
                    }

                    // 保存在SharedPreference中
                    saveSharedPreference();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            CLog.e("[IXNODOR]", "parse Error Data : " + e.toString());
        }
    }

    /**
     * 从SP中 获取配置文件中各种开关
     */
    public void getSharedPreference() {
        try {
            initSP(mContext);

            // The defaults here match the field defaults, so a first run with nothing stored keeps
            // webview, crash and anr on.
            isOpenWebview = sp.getInt(SDK_CONFIG_WEBVIEW, 1) == 1? true:false;
            isOpenCrash = sp.getInt(SDK_CONFIG_CRASH, 1) == 1? true:false;
            isOpenAnr = sp.getInt(SDK_CONFIG_ANR, 1) == 1? true:false;
            isOpenSocket = sp.getInt(SDK_CONFIG_SOCKET, 0) == 1? true:false;
            isOpenCurl = sp.getInt(SDK_CONFIG_CURL, 0) == 1? true:false;
            isOpenPostParams = sp.getInt(SDK_CONFIG_PARAMS, 0) == 1? true:false;

            // 添加域名白名单
            httpDomainMap.clear();
            String domains = sp.getString(SDK_CONFIG_WHITELIST, "");
            if(domains != null && !domains.isEmpty()) { // 只有不为空 才做后续处理
                // For example, "a.com<br>b.com<br>" splits into ["a.com", "b.com"].
                String[] domainArr = domains.split(DOMAIN_SPLIT);
                if(domainArr != null && domainArr.length > 0) {
                    for(int i = 0; i < domainArr.length; i++) {
                        String domainItem = domainArr[i].toString();
                        httpDomainMap.put(domainItem, domainItem);
                    }
                }
            }

            // 设置注入HttpHeader字段信息
            if(!(httpDomainMap == null ||
                    httpDomainMap.isEmpty() ||
                    httpDomainMap.size() <= 0)) {
                isAddHttpHeader = true;
            } else {
                isAddHttpHeader = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            CLog.e("[IXNODOR]", "getSharedPreference Error Data : " + e.toString());
        }
    }

    /**
     * 将配置文件中各种开关，存放在SP中，方便下次初始化SDK时，快速获取
     */
    public void saveSharedPreference() {
        try {
            initSP(mContext);
            // All values go into one editor and are written together by the commit below.
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(SDK_CONFIG_WEBVIEW, isOpenWebview? 1:0);
            editor.putInt(SDK_CONFIG_CRASH, isOpenCrash? 1:0);
            editor.putInt(SDK_CONFIG_ANR, isOpenAnr? 1:0);
            editor.putInt(SDK_CONFIG_SOCKET, isOpenSocket? 1:0);
            editor.putInt(SDK_CONFIG_PARAMS, isOpenPostParams? 1:0);
            editor.putInt(SDK_CONFIG_CURL, isOpenCurl? 1:0);

            // 依次保存白名单字符串
            String domains = "";
            if(!httpDomainMap.isEmpty()) {
                // HashMap iteration order is unspecified, so the saved order can differ from the
                // order the server sent.
                for(String domainItem:httpDomainMap.keySet()) {
                    if(!domainItem.equals("")) {
                        domains += domainItem + DOMAIN_SPLIT;
                    }
                }
            }
            // An empty map stores "", which getSharedPreference reads as no domains.
            editor.putString(SDK_CONFIG_WHITELIST, domains);
            // commit writes synchronously; its boolean result is not checked.
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
            CLog.e("[IXNODOR]", "saveSharedPreference Error Data : " + e.toString());
        }
    }

    @Override
    public String toString() {
        // Used for log output; isAddHttpHeader is not included.
        return "isOpenWebview : " + isOpenWebview + " ---- " +
                "isOpenCrash : " + isOpenCrash + " ---- " +
                "isOpenAnr : " + isOpenAnr + " ---- " +
                "isOpenSocket : " + isOpenSocket + " ---- " +
                "isOpenPostParams : " + isOpenPostParams + " ---- " +
                "isOpenCurl : " + isOpenCurl + " ---- " +
                "white_list : " + httpDomainMap.toString();
    }
}
