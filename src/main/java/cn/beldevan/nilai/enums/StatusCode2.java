/*
 * Groups seven integer status constants, each named after its own value, with no behaviour
 * attached.
 */
package cn.beldevan.nilai.enums;

/**
 * 状态代码
 */
public class StatusCode2 {
    public static final int CODE_1 = 1;
    public static final int CODE_4 = 4;
    public static final int CODE_5 = 5;
    public static final int CODE_255 = 255;
    public static final int CODE_241 = 241;
    public static final int CODE_242 = 242;
    public static final int CODE_243 = 243;
}
