/*
 * A serializable side-bar entry made of an index string and a countryList string. The country
 * screen sorts these with LettersComparator, adds one whose index is "#", and hands them to the
 * SideBar.
 */
package cn.beldevan.nilai.model;

import java.io.Serializable;

public class PhoneCodeList implements Serializable{
	

	private static final long serialVersionUID = -1587791591962368199L;
	private String index;
	private String countryList;
	
	public String getIndex() {
		return index;
	}

	public void setIndex(String index) {
		this.index = index;
	}
	
	public String getCountryList() {
		return countryList;
	}

	public void setCountryList(String countryList) {
		this.countryList = countryList;
	}
	
	@Override
	public String toString() {
		return "PhoneCodeList [index=" + index + ", countryList=" + countryList + "]";
	}
	
}
