/*
 * A serializable holder for a guide, its guide service list and its audio list, each kept as a
 * plain string rather than a parsed collection. There are getters and setters with no checks, and
 * toString prints all three fields for logging.
 */
package cn.beldevan.nilai.model;

import java.io.Serializable;

public class GuideList implements Serializable{
	
	private static final long serialVersionUID = 4102578322610479163L;
	
	private String guide;
	private String guideServiceList;
	private String audioList;
	
	
	public String getGuideServiceList() {
		return guideServiceList;
	}

	public void setGuideServiceList(String guideServiceList) {
		this.guideServiceList = guideServiceList;
	}

	public String getGuide() {
		return guide;
	}

	public void setGuide(String guide) {
		this.guide = guide;
	}

	public String getAudioList() {
		return audioList;
	}

	public void setAudioList(String audioList) {
		this.audioList = audioList;
	}

	@Override
	public String toString() {
		return "GuideList [guide=" + guide + ", audioList=" + audioList + ", guideServiceList=" + guideServiceList + "]";
	}
	
}
