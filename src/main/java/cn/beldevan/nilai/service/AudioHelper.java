/*
 * Forwards chat audio playback and pause to the single shared AudioPlayer2 instance. It holds no
 * state of its own, so anything else that plays through AudioPlayer2 uses the same player.
 */
package cn.beldevan.nilai.service;

import cn.beldevan.nilai.media.AudioPlayer2;

/**
 * 聊天语音的播放：与其他语音共用一个播放器 {@link AudioPlayer2}
 */
public class AudioHelper {

	private static AudioHelper instance;

	/**
	 * Creates the instance on the first call and returns that same instance on every later call.
	 */
	public static AudioHelper getInstance() {
		if (instance == null) {
			instance = new AudioHelper();
		}
		return instance;
	}

	/**
	 * 播放本地文件 path，或在线地址 url
	 */
	public void playAudio(String path, String url, Runnable onComplete) {
		AudioPlayer2.getInstance().playAudio(path, url, onComplete);
	}

	public void pausePlayer() {
		AudioPlayer2.getInstance().pause();
	}
}
