/*
 * Sorts countries by index letter with the same rule as LettersComparator, so "#" comes last.
 */
package cn.beldevan.nilai.utils;

import cn.beldevan.nilai.model.Country;

import java.util.Comparator;

/**
 * 国家按拼音首字母排序，"#" 排在最后
 */
public class PinyinComparator implements Comparator<Country> {

	@Override
	public int compare(Country c1, Country c2) {
		return LettersComparator.compareIndex(c1.getIndex(), c2.getIndex());
	}
}
