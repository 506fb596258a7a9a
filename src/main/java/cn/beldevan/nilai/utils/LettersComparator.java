/*
 * Sorts phone-code entries by their index letter and places "#" after every other index.
 */
package cn.beldevan.nilai.utils;

import cn.beldevan.nilai.model.PhoneCodeList;

import java.util.Comparator;

/**
 * 侧边栏字母排序，"#" 排在最后
 */
public class LettersComparator implements Comparator<PhoneCodeList> {

	@Override
	public int compare(PhoneCodeList l1, PhoneCodeList l2) {
		return compareIndex(l1.getIndex(), l2.getIndex());
	}

	/**
	 * Shared with PinyinComparator. Equal strings are tested first, so two "#" entries give 0.
	 * Other values use plain String order, so "A" sorts before "B". A null index throws.
	 */
	static int compareIndex(String index1, String index2) {
		if (index1.equals(index2)) {
			return 0;
		}
		if (index1.equals("#")) {
			return 1;
		}
		if (index2.equals("#")) {
			return -1;
		}
		return index1.compareTo(index2);
	}
}
