/*
 * Chat message record mapped by the afinal annotations onto table T_ChatMessage2, with
 * ChatMessageId as the key column. It holds sender and receiver IDs, the text, a date kept as a
 * string, an unread count and display name and avatar data. It is Serializable, so instances can
 * be written out whole. The accessors only store and return values and do no checking.
 */
package cn.beldevan.nilai.model;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

@Table(name="T_ChatMessage2")
public class ChatMessage2 implements Serializable {

	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = -2212399297203230369L;

	/**
	 * A String key, so a value must be set before the row is saved, and two messages with the same
	 * ID share one row.
	 */
	@Id(column="ChatMessageId")
	private String  ChatMessageId;

	
	/**
	 * A plain int with no constants here, so its meaning is set entirely by callers.
	 */
	private int type;
	/**
	 * 用户ID
	 */
	private String userId;
	/**
	 * 对话用户ID
	 */
	private String toUserId;
	/**
	 * 聊天内容
	 */
	private String content;
	/**
	 * 消息时间
	 */
	private String date;
	/**
	 * 未读聊天消息条数
	 */
	private int unread;

	/**
	 * 姓名/昵称
	 */
	private String chatName;
	
	/**
	 * 头像
	 */
	private String avatarURL;

	private String userinfoId;

	private String attri1;

	private String attri2;

	public String getUserinfoId() {
		return userinfoId;
	}

	public void setUserinfoId(String userinfoId) {
		this.userinfoId = userinfoId;
	}
	public String getChatMessageId() {
		return ChatMessageId;
	}

	public void setChatMessageId(String chatMessageId) {
		ChatMessageId = chatMessageId;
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

	public String getToUserId() {
		return toUserId;
	}

	public void setToUserId(String toUserId) {
		this.toUserId = toUserId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getUnread() {
		return unread;
	}

	public void setUnread(int unread) {
		this.unread = unread;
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
		
	public String getAttri1() {
		return attri1;
	}

	public void setAttri1(String attri1) {
		this.attri1 = attri1;
	}

	@Override
	public String toString() {
		// Includes the message content, so logging this writes the full chat text.
		return "ChatMessage [ChatMessageId=" + ChatMessageId + ", type="
				+ type + ", userId=" + userId + ", toUserId=" + toUserId
				+ ", content=" + content + ", date=" + date + ", unread="
				+ unread + ", chatName=" + chatName + ", avatarURL="
				+ avatarURL + ", userinfoId=" + userinfoId + ", attri1="
				+ attri1 + "]";
	}

	

}
