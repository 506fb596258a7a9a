/*
 * Null-tolerant emptiness and blankness checks for strings and collections, plus a pattern check
 * for table-style names; the positive forms just negate isEmpty or isBlank.
 */
package com.zenteno.core.image;

import java.util.Collection;

/**
 * 字符串与集合判空工具
 */
public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    public static boolean isNotEmpty(Collection<?> list) {
        return !isEmpty(list);
    }

    /**
     * 是否为空或只有空白字符
     */
    public static boolean isBlank(String str) {
        // Unlike isEmpty, this treats "  " or "\t" as empty, because trim drops leading and
        // trailing characters up to the space code.
        return str == null || str.trim().length() == 0;
    }

    /**
     * 是否含有非空白字符
     */
    public static boolean hasText(String str) {
        return !isBlank(str);
    }

    public static boolean hasItems(Collection<?> list) {
        return !isEmpty(list);
    }

    /**
     * null显示为空串
     */
    public static String toDisplayText(String str) {
        return str == null ? "" : str;
    }

    /**
     * 是否是合法的表名（字母或下划线开头，只含字母、数字、下划线）
     */
    public static boolean isTableName(String str) {
        // matches must cover the whole string: "info_type" and "_a1" pass, while "2abc" and "a-b"
        // fail.
        return isNotEmpty(str) && str.matches("[A-Za-z_][A-Za-z0-9_]*");
    }
}
