/*
 * URL helpers for matching request hosts. They extract the scheme plus authority or the bare host,
 * and check a URL's host against a stored URL or a domain whitelist.
 */
package com.ixnodor.agent.app.util;

import java.net.URL;
import java.util.HashMap;
import java.util.UUID;

public class StringUtil {

	public static String getUniqueID() {
		return UUID.randomUUID().toString();
	}

	/**
	 * 取URL中协议和主机部分，如 http://a.example:8080/x 得 http://a.example:8080
	 */
	public static String getDomain(String url) {
		if (url == null) {
			// Returns "N" for a null or unparseable URL.
			return "N";
		}
		try {
			URL u = new URL(url);
			return u.getProtocol() + "://" + u.getAuthority();
		} catch (Exception e) {
			return "N";
		}
	}

	/**
	 * 取URL中的主机名
	 */
	public static String parseUrlDomain(String url) {
		if (url == null) {
			return "";
		}
		try {
			return new URL(url).getHost();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 完整URL的主机是否与记录中的URL(或主机)相同
	 */
	public static boolean hasDomain(String url, String nativeUrl) {
		if (url == null || nativeUrl == null || nativeUrl.equals("")) {
			return false;
		}
		String host = parseUrlDomain(url);
		// A value without "://" is taken as a host already. The comparison ignores case, and an
		// unparseable url never matches.
		String nativeHost = nativeUrl.contains("://") ? parseUrlDomain(nativeUrl) : nativeUrl;
		return !host.equals("") && host.equalsIgnoreCase(nativeHost);
	}

	/**
	 * 服务器下发了白名单，且请求的主机在白名单中时才添加请求头
	 */
	public static boolean isAddHeader(boolean isAddHttpHeader, String url,
			HashMap<String, String> domainMap) {
		if (!isAddHttpHeader || url == null || domainMap == null) {
			return false;
		}
		String host = parseUrlDomain(url);
		for (String domain : domainMap.keySet()) {
			// Matches the key itself or any subdomain: host api.example.com matches key
			// example.com, while badexample.com does not because of the leading dot.
			if (host.equalsIgnoreCase(domain) || host.endsWith("." + domain)) {
				return true;
			}
		}
		return false;
	}
}
