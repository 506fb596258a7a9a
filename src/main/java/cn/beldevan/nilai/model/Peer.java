/*
 * A serializable chat peer record, mapped to table T_Peer4 through the afinal sqlite annotations,
 * with PeerId as its string primary key. It holds the peer's user id, chat name and avatar URL,
 * the newest message with its date and millisecond time, two unread counters, an identity value
 * and two generic attribute slots. Everything is read and written through plain getters and
 * setters, with no checks.
 */
package cn.beldevan.nilai.model;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

@Table(name = "T_Peer4")
public class Peer implements Serializable {
	
	private static final long serialVersionUID = 1272411079751203922L;

	@Id(column = "PeerId")
	private String PeerId; //对谈对象Id

	private int type;
	private String userId;
	private String chatName;
	private String avatarURL;
	private String newestmessage;
	private String newestdate;
	/**
	 * Stored as a string next to newestdate; the nine-argument constructor sets newestdate but
	 * leaves this null.
	 */
	private String newestTimeMillis;
	private int unread;
	/**
	 * The constructor fills this from its unreadPeople argument, so callers pass this count under
	 * that name.
	 */
	private int unreadSum;
	private int identity;
	private String userinfoId;
	private String attri1;
	private String attri2;
	

	/**
	 * Leaves every field at its default value: null strings and zero counters, including the
	 * PeerId key.
	 */
	public Peer() {
	}

	/**
	 * Sets the display fields only. PeerId, newestTimeMillis, identity, userinfoId and attri2 stay
	 * null or zero until their setters are called.
	 */
	public Peer(int type, String userId, String chatName, String avatarURL, String newestmessage,
			String newestdate, int unread, int unreadPeople, String attri1) {
		this.type = type;
		this.userId = userId;
		this.chatName = chatName;
		this.avatarURL = avatarURL;
		this.newestmessage = newestmessage;
		this.newestdate = newestdate;
		this.unread = unread;
		this.unreadSum = unreadPeople;
		this.attri1 = attri1;
	}
	
	public int getIdentity() {
		return identity;
	}

	public void setIdentity(int identity) {
		this.identity = identity;
	}
	
	public String getPeerId() {
		return PeerId;
	}

	/**
	 * The field keeps its capitalised name PeerId, so this assignment needs no this qualifier.
	 */
	public void setPeerId(String peerId) {
		PeerId = peerId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getChatName() {
		return chatName;
	}

	public void setChatName(String chatName) {
		this.chatName = chatName;
	}

	public String getAvatarURL() {
		return avatarURL;
	}

	public void setAvatarURL(String avatarURL) {
		this.avatarURL = avatarURL;
	}

	public String getNewestmessage() {
		return newestmessage;
	}

	public void setNewestmessage(String newestmessage) {
		this.newestmessage = newestmessage;
	}

	public String getNewestdate() {
		return newestdate;
	}

	public void setNewestdate(String newestdate) {
		this.newestdate = newestdate;
	}

	public String getNewestTimeMillis() {
		return newestTimeMillis;
	}

	public void setNewestTimeMillis(String newestTimeMillis) {
		this.newestTimeMillis = newestTimeMillis;
	}

	public int getUnread() {
		return unread;
	}

	public void setUnread(int unread) {
		this.unread = unread;
	}

	public int getUnreadSum() {
		return unreadSum;
	}

	public void setUnreadSum(int unreadSum) {
		this.unreadSum = unreadSum;
	}

	public String getAttri1() {
		return attri1;
	}

	public void setAttri1(String attri1) {
		this.attri1 = attri1;
	}

	public String getUserinfoId() {
		return userinfoId;
	}

	public void setUserinfoId(String userinfoId) {
		this.userinfoId = userinfoId;
	}
	
	public String getAttri2() {
		return attri2;
	}
	
	public void setAttri2(String attri2) {
		this.attri2 = attri2;
	}

	@Override
	public String toString() {
		// Lists every field, PeerId included, for logging.
		return "Peer [type=" + type + ", PeerId=" + PeerId + ", userId=" + userId + ", chatName=" + chatName + ", avatarURL="
				+ avatarURL + ", newestmessage=" + newestmessage + ", newestdate=" + newestdate + ", newestTimeMillis="
				+ newestTimeMillis + ", unread=" + unread + ", unreadSum=" + unreadSum + ", identity=" + identity + ", userinfoId=" + userinfoId
				+ ", attri1=" + attri1 + ", attri2=" + attri2 + "]";
	}

	
}
