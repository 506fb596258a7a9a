/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the 16-byte digest as 32 lowercase hex
 * digits; password values and cache file names both come from it.
 */
package com.zenteno.core.image;

import java.security.MessageDigest;

/**
 * 密码加密工具
 */
public class CryptoUtils {

    /**
     * MD5摘要，返回32位十六进制串
     */
    public static String encrypt(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(str.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff makes each byte unsigned, so a byte of -1 prints as "ff", and
                // %02x pads small values such as 5 to "05".
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            // Checked digest and encoding exceptions, and a null input's NullPointerException, are
            // rethrown as a RuntimeException.
            throw new RuntimeException(e);
        }
    }
}
