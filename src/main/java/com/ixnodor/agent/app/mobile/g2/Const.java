/*
 * Holds two shared static values: a mutable limit set to 128 and the "|" separator.
 */
package com.ixnodor.agent.app.mobile.g2;

public class Const {

    public static int responseBodyLimit = 128;

    /**
     * 分割符
     */
    public static final String separator = "|";
}
