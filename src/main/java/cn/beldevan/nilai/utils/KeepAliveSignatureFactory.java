/*
 * Implements SignatureFactory for chat sessions and stores the app id and own peer id passed to
 * the constructor.
 */
package cn.beldevan.nilai.utils;

import com.avos.avoscloud.SignatureFactory;

/**
 * 聊天会话的签名工厂：记录应用 Id 与自己的 peerId
 */
public class KeepAliveSignatureFactory implements SignatureFactory {

	private String appId;
	private String selfId;

	public KeepAliveSignatureFactory(String appId, String selfId) {
		this.appId = appId;
		this.selfId = selfId;
	}
}
