/*
 * Pairs each gender with an integer index and a Chinese label and converts between the two by a
 * linear scan over values(), returning 0 or the empty string when nothing matches.
 */
package cn.beldevan.nilai.enums;

import android.text.TextUtils;

// 性别类
public enum Gender {
    MEN(1, "男"),
    WOMEN(2, "女");

    private int index;
    private String mHanzi;

    private Gender(int index, String hanzi) {
        this.index = index;
        this.mHanzi = hanzi;
    }

    /**
     * 通过索引取中文名
     */
    public static String getHanziUseIndex(int index) {
        String gender = "";
        // No constant uses index 0, so it skips the scan; any other unmatched index also returns
        // the empty string.
        if (index != 0) {
            for (Gender obj : Gender.values()) {
                if (obj.index == index) {
                    gender = obj.mHanzi;
                    break;
                }
            }
        }
        return gender;
    }

    /**
     * 通过中文名获取索引
     */
    public static int getIndexUseHanzi(String hanzi) {
        int index = 0;
        // Null or empty input returns 0 without scanning; otherwise the label must match exactly.
        if (!TextUtils.isEmpty(hanzi)) {
            for (Gender obj : Gender.values()) {
                if (obj.mHanzi.equals(hanzi)) {
                    index = obj.index;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * 获取所有性别名称集合
     */
    public static String[] getGenders() {
        // Labels come in declaration order, so position 0 holds MEN's label and position 1 holds
        // WOMEN's.
        Gender[] enums = Gender.values();
        String[] genders = new String[enums.length];
        for (int i = 0; i < enums.length; i++) {
            genders[i] = enums[i].mHanzi;
        }
        return genders;
    }
}
