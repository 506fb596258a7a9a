/*
 * Treats a null or zero-length string as empty; a string of spaces counts as non-empty.
 */
package cn.beldevan.nilai.utils;

public class TextUtils {
    public static boolean isEmpty(String str) {
        if (str == null || str.equals("")) {
            return true;
        } else {
            return false;
        }
    }
}
