/*
 * Process-wide session holder. A lazily created singleton caches a User copied from
 * AccountManager's current user and keeps a map from comma-separated banned-word groups to warning
 * messages. getUser copies the account user only while the cache is empty; clearUser empties it so
 * the next getUser copies again. loadWarnings must run before filterWarnings can mask anything;
 * until then filterWarnings returns the text unchanged.
 */
package cn.beldevan.nilai.user;

import android.support.v4.util.ArrayMap;

import cn.beldevan.nilai.data.User;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenteno.account.session.AccountManager;
import com.zenteno.core.image.StringUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserSession {
	private static UserSession instance;
	
	/**
	 * Cached copy; it stays null until getUser finds a current account user, and again after
	 * clearUser.
	 */
	private User user;
	/**
	 * Key is the raw comma-separated word list from the server entry, value is the message shown
	 * when any of those words matches.
	 */
	private Map<String, String> warnings;
	
	/**
	 * Lazy creation is synchronized, so threads calling this at once share a single instance.
	 */
	public static synchronized UserSession getInstance() {
		if (instance == null)
			instance = new UserSession();
		return instance;
	}
	
	public synchronized User getUser() {
		// A copy is made only while the cache is empty, so later changes to AccountManager's user
		// are not seen until clearUser runs. If there is no account user, this returns null.
		if (user == null && AccountManager.getInstance().getCurrentUser() != null) {
			user = new User();
			copyUser(user, AccountManager.getInstance().getCurrentUser());
		}
		return user;
	}
	
	public boolean isWarnEmpty() {
		// True both before any load and after a load that added no entries.
		return (warnings == null || warnings.isEmpty());
	}
	
	/**
	 * 
	 * @param content
	 * @return String[2] { 非法词语， 过滤后的文本} 
	 */
	public String[] filterWarnings(String content) {
		// Slot 0 holds the matched warning messages and stays null when nothing matched; slot 1
		// always holds the resulting text.
		String[] strl = new String[2];
		if (warnings == null) {
			// Before any loadWarnings call the input goes back unchanged. An empty but loaded map
			// gives the same result, because the loop below never runs.
			strl[1] = content;
			return strl;
		}
		Matcher matcher;
		Pattern pattern;
		StringBuilder sb;
		String txt = content;
		String wm = "";
		Set<Entry<String, String>> entries = warnings.entrySet();
		Iterator<Entry<String, String>> iterator = entries.iterator();
		Entry<String, String> entry;
		String key;
		String[] keys;
		while (iterator.hasNext()) {
			entry = iterator.next();
			key = entry.getKey();
			if (!StringUtils.isEmpty(key)) {
				// A key like "a,b" becomes the regex "a|b". Words are compiled as written, so
				// regex metacharacters in a word act as pattern syntax, and an invalid pattern
				// throws PatternSyntaxException to the caller.
				keys = key.split(",");
				sb = new StringBuilder();
				for (String k : keys) {
					sb.append(k).append("|");
				}
				sb.deleteCharAt(sb.lastIndexOf("|"));
				pattern = Pattern.compile(sb.toString());
				// Matching runs on txt as already masked by earlier entries, so one entry's
				// replacements can stop a later entry from matching.
				matcher = pattern.matcher(txt);
				if (matcher.find()) {
					// Each entry's message is added once, however many times its words occur.
					wm += entry.getValue() + "|";
					// Every match becomes exactly two asterisks whatever its length. For example,
					// key "bad" turns "bad bad day" into "** ** day".
					txt = matcher.replaceAll("**");
				}
				
			}
		}
		if (StringUtils.isNotEmpty(wm)) {
			// Drops the trailing separator, then turns the rest into line breaks, e.g. "A|B|"
			// becomes "A|B" and then "A\nB". A "|" inside a message also becomes a line break.
			if (wm.lastIndexOf("|") > 0)
				wm = wm.substring(0, wm.length() - 1);
			wm = wm.replace("|", "\n");
			strl[0] = wm;
		}
		strl[1] = txt;
		return strl;
	}
	
	/**
	 * 加载非法词语
	 * @param warn
	 */
	public void loadWarnings(JSONArray warn) {
		// Every exception is swallowed. Entries added before a failure stay, and a null array
		// fails at size() after the map already exists, leaving it empty.
		try {
			// Repeated loads merge into the same map; an entry with the same key replaces the
			// earlier message.
			if (warnings == null)
				warnings = new ArrayMap<String, String>();
			int i;
			int size = warn.size();
			String[] ss;
			StringBuilder sb = new StringBuilder();
			JSONObject jo;
			String key;
			String warning;
			for (i = 0; i < size; i++) { // 加在map里
				jo = warn.getJSONObject(i);
				key = jo.getString("key");
				// Entries whose key is null or empty are skipped and never reach the map.
				if (StringUtils.isEmpty(key))
					continue;
				ss = key.split(",");
				for (String s : ss) {
					sb.append(s).append("|");
				}
				warning = jo.getString("warn");
				// The unsplit key is stored; splitting into alternatives happens again in
				// filterWarnings on each call.
				warnings.put(key, warning);
			}
			size = sb.lastIndexOf("|");
			if (size > 0)
				sb.deleteCharAt(size);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Synchronized like getUser, so a clear cannot interleave with a copy in progress.
	 */
	public synchronized void clearUser() {
		this.user = null;
	}
	
	/**
	 * Copies field by field from the account library's User into the app's User. A null source
	 * leaves the target untouched, and any field added to either class must be added here by hand.
	 */
	private static void copyUser(User u, com.zenteno.account.data.User user) {
		if (user != null) {
			u.infoType = user.infoType;
			u.userId = user.userId;
			u.type = user.type;
			u.name = user.name;
			u.logo = user.logo;
			u.appLargeLogo = user.appLargeLogo;
			u.webLargeLogo = user.webLargeLogo;
			u.age = user.age;
			u.constellation = user.constellation;
			u.identity = user.identity;
			u.responseRate = user.responseRate;
			u.audio = user.audio;
			u.audioSecond = user.audioSecond;
			u.recommend = user.recommend;
			u.verify = user.verify;
			u.label = user.label;
			u.editLabel = user.editLabel;
			u.sign = user.sign;
			u.language = user.language;
			u.nativeProvince = user.nativeProvince;
			u.nativeCity = user.nativeCity;
			u.industry = user.industry;
			u.industryIcon = user.industryIcon;
			u.industryShort = user.industryShort;
			u.job = user.job;
			u.summary = user.summary;
			u.gender = user.gender;
			u.livingCity = user.livingCity;
			u.qq = user.qq;
			u.weixin = user.weixin;
			u.displayCalendar = user.displayCalendar;
			u.hasIcePrice = user.hasIcePrice;
			u.icePriceText = user.icePriceText;
			u.userName = user.userName;
			u.verifyStatus = user.verifyStatus;
			u.balance = user.balance;
			u.encashStatus = user.encashStatus;
			u.encashMessage = user.encashMessage;
			u.replyRate = user.replyRate;
			u.orderRate = user.orderRate;

			u.yxToken = user.yxToken;
			// Falls back to pd when password is null; pd is also copied unchanged below.
			u.password = (user.password == null ? user.pd : user.password);

			u.guestOrderUrl = user.guestOrderUrl;
			u.guideOrderUrl = user.guideOrderUrl;
			u.noticeList = user.noticeList;
			u.pd = user.pd;
			u.newUser = user.newUser;
			u.hasPhone = user.hasPhone;
			u.hasPassword = user.hasPassword;
			u.phone = user.phone;
			u.phoneCode = user.phoneCode;
			u.timezone = user.timezone;
			u.city = user.city;
			u.flag = user.flag;
			u.serviceCity = user.serviceCity;
			u.supportYunxin = user.supportYunxin;
			u.reportStatus = user.reportStatus;
			u.isFirst = user.isFirst;
		}
	}
}
