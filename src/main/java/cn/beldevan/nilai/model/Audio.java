/*
 * Serializable record of one audio clip that holds its id, name, duration, address, lock value and
 * a display counter, with plain accessors.
 */
package cn.beldevan.nilai.model;

import java.io.Serializable;

/**
 * 心情语音：音频列表接口返回的一条语音。tempCount 为界面上的播放计数。
 */
public class Audio implements Serializable {

	private static final long serialVersionUID = 7516386778870314081L;

	private String audioId;
	private String name;
	/**
	 * Kept as text, so any arithmetic on it needs parsing first.
	 */
	private String duration;
	private String url;
	/**
	 * A plain int with no constants defined here, so callers decide what its values mean.
	 */
	private int lock;
	/**
	 * Starts at 0 and changes only through setTempCount.
	 */
	private int tempCount;

	public String getAudioId() {
		return audioId;
	}

	public void setAudioId(String audioId) {
		this.audioId = audioId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getLock() {
		return lock;
	}

	public void setLock(int lock) {
		this.lock = lock;
	}

	public int getTempCount() {
		return tempCount;
	}

	public void setTempCount(int tempCount) {
		this.tempCount = tempCount;
	}
}
