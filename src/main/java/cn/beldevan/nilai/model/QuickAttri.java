/*
 * Holds one checkable item with an int id, name, content and price strings, and a check flag. The
 * price is kept as text and is not parsed here. check starts false, so a new item is unticked
 * until setCheck(true) is called.
 */
package cn.beldevan.nilai.model;

import java.io.Serializable;

/**
 * 可勾选的一项（价格比例、退款政策）。
 */
public class QuickAttri implements Serializable {

	private static final long serialVersionUID = 767818235499795457L;

	private int id;
	private String name;
	private String content;
	private String price;
	private boolean check;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}
}
