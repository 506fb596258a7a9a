/*
 * Result of a chat upload, holding a status code and the file address.
 */
package cn.beldevan.nilai.model;

import java.io.Serializable;

/**
 * 聊天资源上传结果：status 为 0 时成功，url 为文件地址。
 */
public class ChatRecourse implements Serializable {

	private static final long serialVersionUID = 1665952848423703735L;

	/**
	 * Defaults to 0 when not set, which is the same value the class doc gives for success.
	 */
	private int status;
	private String url;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
