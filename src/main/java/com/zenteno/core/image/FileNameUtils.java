/*
 * Turns a URL into a cache file name: its 32-character MD5 hex digest, stable per URL and made
 * only of hex characters.
 */
package com.zenteno.core.image;

/**
 * 由url得到本地缓存文件名
 */
public class FileNameUtils {

    /**
     * 同一个url总是得到同一个文件名
     */
    public static String toFileName(String url) {
        return CryptoUtils.encrypt(url);
    }
}
