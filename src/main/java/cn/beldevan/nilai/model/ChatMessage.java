package cn.beldevan.nilai.model;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * Chat message row stored in table T_ChatMessage3, keyed by ChatMessageId; renaming fields or the
 * table changes the stored columns.
 */
@Table(name = "T_ChatMessage3")
public class ChatMessage implements Serializable {

	/**
	 * Fixed serial id keeps serialized instances readable while fields change compatibly.
	 */
	private static final long serialVersionUID = -2212399297203230369L;

	@Id(column = "ChatMessageId")
	private String ChatMessageId;// 消息Id

	/**
	 * type, unread, sendStatus, chatType and audioUnRead are plain int flags; their meanings are
	 * set by the code that writes them.
	 */
	private int type;// 消息类型
	private String userId;// 发送者
	private String toUserId;// 接收者
	private String content;// 消息内容
	private String date;// 时间
	private int unread; //是否未读
	private int sendStatus; //发送状态
	private String chatName; // 聊天室名字
	private String avatarURL;
	private String userinfoId;
	private String attri1;
	private String attri2;
	
	private int chatType;
	private String imageURL; // 图片URL
	/**
	 * Width and height are kept as strings, so callers must parse them before doing any layout
	 * math.
	 */
	private String imageWidth; // 图片宽度
	private String imageHeight;// 图片高度
	private String audioURL; // 语音文件的URL
	private int audioSecond; // 语音时间
	private int audioUnRead; //是否未读
	private String audioId;
	private int orderPriceType; // 1 全款 2 定金
	private String orderTitle;
	private String orderPrice;
	private String orderFirstPrice;
	private String orderURL;
	private String orderStatus;
	
	
	public int getAudioUnRead() {
		return audioUnRead;
	}

	public void setAudioUnRead(int audioUnRead) {
		this.audioUnRead = audioUnRead;
	}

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

	public String getAttri2() {
		return attri2;
	}

	public void setAttri2(String attri2) {
		this.attri2 = attri2;
	}

	public int getChatType() {
		return chatType;
	}

	public void setChatType(int chatType) {
		this.chatType = chatType;
	}

	public String getImageURL() {
		return imageURL;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

	public String getImageWidth() {
		return imageWidth;
	}

	public void setImageWidth(String imageWidth) {
		this.imageWidth = imageWidth;
	}

	public String getImageHeight() {
		return imageHeight;
	}

	public void setImageHeight(String imageHeight) {
		this.imageHeight = imageHeight;
	}

	public String getAudioURL() {
		return audioURL;
	}

	public void setAudioURL(String audioURL) {
		this.audioURL = audioURL;
	}

	public int getAudioSecond() {
		return audioSecond;
	}

	public void setAudioSecond(int audioSecond) {
		this.audioSecond = audioSecond;
	}

	public int getSendStatus() {
		return sendStatus;
	}

	public void setSendStatus(int sendStatus) {
		this.sendStatus = sendStatus;
	}

	public String getAudioId() {
		return audioId;
	}

	public void setAudioId(String audioId) {
		this.audioId = audioId;
	}

	public int getOrderPriceType() {
		return orderPriceType;
	}

	public void setOrderPriceType(int orderPriceType) {
		this.orderPriceType = orderPriceType;
	}

	public String getOrderTitle() {
		return orderTitle;
	}

	public void setOrderTitle(String orderTitle) {
		this.orderTitle = orderTitle;
	}

	public String getOrderPrice() {
		return orderPrice;
	}

	public void setOrderPrice(String orderPrice) {
		this.orderPrice = orderPrice;
	}

	public String getOrderFirstPrice() {
		return orderFirstPrice;
	}

	public void setOrderFirstPrice(String orderFirstPrice) {
		this.orderFirstPrice = orderFirstPrice;
	}

	public String getOrderURL() {
		return orderURL;
	}

	public void setOrderURL(String orderURL) {
		this.orderURL = orderURL;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	@Override
	public String toString() {
		// Prints "time=0" as a fixed value; no time field exists on this class.
		return "ChatMessage [ChatMessageId=" + ChatMessageId + ", type=" + type + ", userId=" + userId + ", toUserId=" + toUserId + ", content="
				+ content + ", date=" + date + ", time=" + 0 + ", unread=" + unread + ", sendStatus=" + sendStatus
				+ ", chatName=" + chatName + ", avatarURL=" + avatarURL + ", userinfoId=" + userinfoId + ", attri1=" + attri1 + ", attri2=" + attri2
				+ ", chatType=" + chatType + ", imageURL=" + imageURL + ", imageWidth=" + imageWidth + ", imageHeight=" + imageHeight
				+ ", audioURL=" + audioURL + ", audioSecond=" + audioSecond + ", audioUnRead=" + audioUnRead + ", audioId=" + audioId + "]";
	}

}
