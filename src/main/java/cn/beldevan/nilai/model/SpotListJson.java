/*
 * A serializable pair of strings, a spot and its guide list, both kept raw rather than parsed into
 * objects; toString prints both for logging.
 */
package cn.beldevan.nilai.model;

import java.io.Serializable;

public class SpotListJson implements Serializable {
	
	private static final long serialVersionUID = 610603759081917963L;
	
	private String spot;
	private String guideList;
	
	public String getSpot() {
		return spot;
	}
	
	public void setSpot(String spot) {
		this.spot = spot;
	}
	
	public String getGuideList() {
		return guideList;
	}
	
	public void setGuideList(String guideList) {
		this.guideList = guideList;
	}
	
	@Override
	public String toString() {
		return "SpotListJson [spot=" + spot + ", guideList=" + guideList + "]";
	}
}
