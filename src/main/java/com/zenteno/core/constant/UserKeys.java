package com.zenteno.core.constant;

/**
 * 用户常用key
 */
public interface UserKeys {
    /**
     * 用户ID
     */
    public final static String UID = "user_id";
}
