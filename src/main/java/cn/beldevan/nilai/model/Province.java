/*
 * Holds two strings, p and c, with plain accessors and no parsing. c stays an undecoded string in
 * this class, and both start null.
 */
package cn.beldevan.nilai.model;

import java.io.Serializable;

/**
 * 省份：p 为省名，c 为其城市列表的 JSON 串。
 */
public class Province implements Serializable {

	private static final long serialVersionUID = 3594707354057341624L;

	private String p;
	private String c;

	public String getP() {
		return p;
	}

	public void setP(String p) {
		this.p = p;
	}

	public String getC() {
		return c;
	}

	public void setC(String c) {
		this.c = c;
	}
}
