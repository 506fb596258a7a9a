/*
 * Serializable advert that holds an image address, a link and an extra string, with plain
 * accessors that do no checking.
 */
package cn.beldevan.nilai.model;

import java.io.Serializable;

/**
 * 广告：extra 为附加信息的 JSON 串。
 */
public class Add implements Serializable {

	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 5283637542450192582L;

	private String image;
	private String url;
	private String extra;

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}
}
