package cn.beldevan.nilai;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "cn.beldevan.nilai";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 4000000;
    public static final String VERSION_NAME = "4.0.0";
    public static final String appKey = "YOUR_APP_KEY";
    public static final String appSecret = "YOUR_APP_SECRET";
    public static final String appToken = "YOUR_APP_TOKEN";
    public static final String wechatAppId = "YOUR_WECHAT_APP_ID";
    public static final String shareSecret = "YOUR_SHARE_SECRET";
}
