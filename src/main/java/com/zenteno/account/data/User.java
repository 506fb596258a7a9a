/*
 * Plain profile record for a user, filled by parsing the user JSON from the server and persisted
 * by AccountDao as a table row. Only the row whose infoType equals INFO_TYPE_LOGIN stands for the
 * logged-in user, and AccountDao replaces that row on each save, so at most one such row exists
 * after saveUser.
 */
package com.zenteno.account.data;

import com.zenteno.core.orm.IDColumn;

public class User extends IDColumn {
    //非登录类型
    public static final int INFO_TYPE_OTHER = 0;
    //登录信息类型
    public static final int INFO_TYPE_LOGIN = 1;


    //1游客
    public static final int TYPE_TOURISTS = 1;
    //2当地人
    public static final int TYPE_LOCALS = 2;

    public String name;

    public String password;

    /**
     * AccountDao copies this into password before every insert or update, so the stored password
     * always follows pd.
     */
    public String pd;
    public String userName;
    /**
     * Saved as the auth account and under the user_id preference key on login and profile refresh.
     */
    public String userId;
    public String logo;
    public String flag;
    public String timezone;
    public String balance;
    public String replyRate;
    public String orderRate;
    /**
     * Written into the auth record as its token by AccountDao.saveUser and updateUser.
     */
    public String yxToken;
    public String identity;

    /**
     * Both order URLs come from the url object of the login and refresh responses, not from the
     * user JSON itself.
     */
    public String guestOrderUrl;
    public String guideOrderUrl;

    public String label;
    public String recommend;
    public String sign;
    public String verify;
    public int gender;
    public int type;
    public int verifyStatus;

    public int isFirst;


    //是否显示阴历
    public int displayCalendar;

    //语音信息
    public int audioSecond;
    public String audio;

    public String editLabel;


    public String nativeCity;
    public String nativeProvince;

    public String weixin;
    public String qq;
    public String webLargeLogo;
    public String appLargeLogo;


    public String responseRate;
    public String summary;

    public String industry;
    public String industryShort;
    public String industryIcon;

    public String job;

    public String constellation;
    public String livingCity;
    public String age;
    public String city;

    public String serviceCity;

    //提现相关
    public int encashStatus;
    public String encashMessage;

    //是否设置密码
    public int hasPassword;
    public int reportStatus;
    public int hasPhone;
    public String phone;
    public String phoneCode;

    public int hasIcePrice;
    public String icePriceText;

    public int newUser;

    //登录成功后获取的信息类型为1，其他信息获取的信息类型为0
    public int infoType;


    public int supportYunxin;
    public String language;
    //当前登录者获取的通知
    public String noticeList;
}
