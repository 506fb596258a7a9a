/*
 * Maps the five service codes 7, 9, 10, 11 and 16 to their Chinese service names.
 */
package cn.beldevan.nilai.enums;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

// 服务类型
public class ServiceType {

    /**
     * 根据服务编码获取服务名称
     *
     * @param code 服务编码
     */
    public static String getServiceName(@ServiceTypeAnnotation int code) {
        String name = "";
        // Any other code, SERVICE_CODE_101 included, matches no case and returns the empty string.
        switch (code) {
            // The case labels may name constants declared further down because static final int
            // fields with literal values are compile-time constants.
            case SERVICE_CHARTER:
                name = "包车";
                break;
            case SERVICE_PICKUP:
                name = "接送机";
                break;
            case SERVICE_EXPERIENCE:
                name = "特色体验";
                break;
            case SERVICE_LOCAL_LINE:
                name = "当地线路";
                break;
            case SERVICE_CUSTOMIZED:
                name = "定制服务";
                break;
        }
        return name;
    }

    public static final int SERVICE_CHARTER = 7;        // 包车
    public static final int SERVICE_PICKUP = 9;         // 接送机
    public static final int SERVICE_EXPERIENCE = 10;    // 特色体验
    public static final int SERVICE_LOCAL_LINE = 11;    // 当地线路
    public static final int SERVICE_CUSTOMIZED = 16;    // 定制服务

    public static final int SERVICE_CODE_101 = 101;

    /**
     * Source-only marker with no members, used to label the code parameter.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ServiceTypeAnnotation {
    }
}
