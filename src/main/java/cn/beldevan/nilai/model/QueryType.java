/*
 * Holds one selectable service-type option as a type string, its display name and a selected flag.
 * type is a String here, while ServiceType keeps its type as an int, so matching the two needs a
 * conversion.
 */
package cn.beldevan.nilai.model;

import java.io.Serializable;

/**
 * 筛选条件：服务类型。
 */
public class QueryType implements Serializable {

	private static final long serialVersionUID = 5166058536175880968L;

	private String type;
	private String typeName;
	private boolean selected;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
