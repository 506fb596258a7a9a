/*
 * Holds one service category as an int type, a display name and an icon. type is an int, so it
 * starts at 0 when unset, while QueryType keeps its type as text.
 */
package cn.beldevan.nilai.model;

import java.io.Serializable;

/**
 * 服务类别：城市服务分类接口返回的一类服务。
 */
public class ServiceType implements Serializable {

	private static final long serialVersionUID = 6598299940819973041L;

	private int type;
	private String typeName;
	private String icon;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
}
