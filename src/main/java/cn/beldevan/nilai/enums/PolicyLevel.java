/*
 * Defines cancellation-policy levels 1 to 5 and converts between each level code and its Chinese
 * name. The two switches list the same five pairs, so getLevelCode(getLevelName(n)) returns n for
 * n from 1 to 5.
 */
package cn.beldevan.nilai.enums;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PolicyLevel {
    public static final int LEVEL_LOOSE = 1;   // 宽松
    public static final int LEVEL_MEDIUM = 2;   // 中等
    public static final int LEVEL_STRICT = 3;   // 严格
    public static final int LEVEL_VERY_STRICT = 4;  // 非常严格
    public static final int LEVEL_UNSUPPORTED = 5;  // 不支持

    public static final String CANCEL_POLICY_TITLE = "退订政策";

    /**
     * 获取退订等级名称
     *
     * @param level 等级index
     */
    public static String getLevelName(@LevelAnnotation int level) {
        // Codes outside 1–5 match no case and return the empty string.
        String name = "";
        switch (level) {
            case LEVEL_LOOSE:
                name = "宽松";
                break;
            case LEVEL_MEDIUM:
                name = "中等";
                break;
            case LEVEL_STRICT:
                name = "严格";
                break;
            case LEVEL_VERY_STRICT:
                name = "非常严格";
                break;
            case LEVEL_UNSUPPORTED:
                name = "不支持";
                break;
        }
        return name;
    }

    /**
     * 获取退订等级索引
     */
    public static int getLevelCode(String name) {
        int code = 0;
        // An unknown name returns 0, which no level uses; a String switch calls hashCode, so a
        // null name throws NullPointerException.
        switch (name) {
            case "宽松":
                code = LEVEL_LOOSE;
                break;
            case "中等":
                code = LEVEL_MEDIUM;
                break;
            case "严格":
                code = LEVEL_STRICT;
                break;
            case "非常严格":
                code = LEVEL_VERY_STRICT;
                break;
            case "不支持":
                code = LEVEL_UNSUPPORTED;
                break;
        }
        return code;
    }

    /**
     * Kept only in source and declaring no members, so it marks the level parameter without any
     * runtime presence.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LevelAnnotation {
    }


}
