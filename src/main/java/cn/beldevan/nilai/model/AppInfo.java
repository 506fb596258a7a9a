/*
 * Serializable record of a recommended app that holds its display data, links, list position and
 * download state, with plain accessors.
 */
package cn.beldevan.nilai.model;

import java.io.Serializable;

/**
 * 推荐应用：应用信息及下载进度（length 总长度，load 已下载，progress 百分比）。
 */
public class AppInfo implements Serializable {

	private static final long serialVersionUID = 7530215415975018821L;

	private String name;
	private String icon;
	private String size;
	private String text;
	private String url;
	private String storeUrl;
	/**
	 * Holds the app's position, set and read only by callers.
	 */
	private int position;
	/**
	 * No method here derives progress from length and load, so callers must keep length, load and
	 * progress consistent.
	 */
	private int length;
	private int load;
	private int progress;
	/**
	 * Set by callers while a download is running; it defaults to false.
	 */
	private boolean loading;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getStoreUrl() {
		return storeUrl;
	}

	public void setStoreUrl(String storeUrl) {
		this.storeUrl = storeUrl;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public int getLoad() {
		return load;
	}

	public void setLoad(int load) {
		this.load = load;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public boolean isLoading() {
		return loading;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}
}
