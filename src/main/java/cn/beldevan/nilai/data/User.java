/*
 * Holds one user's profile and account data as public fields on top of IDColumn, with constants
 * naming the values of type and infoType. getUserString renders every instance field declared here
 * into one line, and UserProfile.toString calls it for its user. The class has no logic that sets
 * or checks these values, so the ranges in the field notes are rules for whoever fills them.
 */
package cn.beldevan.nilai.data;

import com.zenteno.core.orm.IDColumn;

public class User extends IDColumn {

    /**
     * Named values for type: TYPE_TOURISTS is 1 and TYPE_LOCALS is 2, matching the 1 and 2 in the
     * type note.
     */
    public static final int TYPE_TOURISTS = 1;
    public static final int TYPE_LOCALS = 2;
    public String name;

    /**
     * 特别关注：当接口返回infoType=1时，在本地对用户个人信息进行更新
     *
     * infoType=0:userId字段无userId，只有telId。logo是微信头像
     * infoType=1:userId字段有值，表明数据在云信服务器上查询出done ；或者根据userId字段。
     */
    public int infoType;

    /**
     * Named values for infoType; comparing against INFO_TYPE_LOGIN rather than a bare 1 marks the
     * case in which the infoType note asks for a local profile update.
     */
    public static final int INFO_TYPE_OTHER = 0;
    public static final int INFO_TYPE_LOGIN = 1;

    /**
     * 正式用户id，即userId字段的取值。当infoType=0时，无该字段。
     */
    public String userId;

    /**
     * 1：游客
     * 2：导游
     */
    public int type;

    public String logo;

    /**
     * 分享到其他app时的，显示图标就这个，iPhone是100x100, Android是96x96
     */
    public String appLargeLogo;

    /**
     * 分享到网页时的，显示图标就这个，width=540
     */
    public String webLargeLogo;


    /**
     * 部分界面填写字符串格式
     */
    public String age;

    /**
     * 星座
     */
    public String constellation;

    /**
     * identity, responseRate and audio are kept as strings; rates here and in replyRate and
     * orderRate are not numbers, so any arithmetic on them needs parsing first.
     */
    public String identity;
    public String responseRate;
    public String audio;

    public int audioSecond;

    /**
     * 推荐语
     */
    public String recommend;

    /**
     * A String, separate from the int verifyStatus further down; getUserString prints both.
     */
    public String verify;
    public String label;

    /**
     * 由历史数据label数据生成
     * 保存与切分{@link #label}使用
     */
    public String editLabel;
    public String sign;

    public String language;
    public String nativeProvince;
    public String nativeCity;

    /**
     * 由历史数据industry_short生成
     */
    public String industry;

    /**
     * industry, industryIcon and industryShort are three separate strings; nothing in this class
     * derives one from another.
     */
    public String industryIcon;
    /**
     * 行业
     */
    public String industryShort;

    /**
     * 职业
     */
    public String job;

    public String summary;
    public int gender;
    public String livingCity;
    public String qq;
    public String weixin;

    /**
     *  是否支持时区显示，即时区不是8时时区显示
     */
    public int displayCalendar;

    /**
     *  是否支持端午节价格
     */
    public int hasIcePrice;

    /**
     * 端午节价格上涨提示文本
     */
    public String icePriceText;


    /**
     * Held apart from name; nothing in this class copies one into the other.
     */
    public String userName;
    public int verifyStatus;

    /**
     * 余额，没有的话就不返回。
     */
    public String balance;

    /**
     * 若有balance，后续提现状态，与消息中的encashStatus含义一致；
     *   0   未申请提现
     *   1   提现中
     *   2   提现成功
     *   3   提现失败
     */
    public int encashStatus;

    /**
     * 若有blance，后续提现状态，与消息中的encashMessage含义一致；
     *   展示次数（0~9次，10次后不再展示）以第一次出现taskId时间为基准
     *   （Photo的taskId返回时有记录，其他业务从消息开始时有记录）；最后3天不展示。
     */
    public String encashMessage;

    public String replyRate;
    public String orderRate;

    /**
     * 授予云信的唯一标识token
     */
    public String yxToken;

    public String password;

    /**
     * Two String fields in one declaration; getUserString prints each under its own key.
     */
    public String guestOrderUrl,guideOrderUrl;
    /**
     * A plain String despite the list-like name.
     */
    public String  noticeList;

    public String pd;

    /**
     * These three are ints and print as bare numbers; the class gives no named constants for them.
     */
    public int newUser;
    public int hasPhone;
    public int hasPassword;

    /**
     * 绑定的手机号
     */
    public String phone;

    /**
     * 注册手机时的国别代码。如中国+86
     */
    public String phoneCode;

    public String timezone;
    public String city;
    public String flag;
    public String serviceCity;

    /**
     *  1：支持  0不支持
     */
    public int supportYunxin;

    /**
     * 举报情况；不返回，表示用户未举报
     * 0:审核中
     * 1:已下架
     */
    public int reportStatus;

    /**
     * 1：是，2：否
     */
    public int isFirst;

    /**
     * Builds a single-line dump by plain concatenation: string fields go inside single quotes,
     * ints go bare, and a null string prints as null inside the quotes. For example, with infoType
     * 0 and no userId the output begins User{infoType=0, userId='null', type=... . Quotes inside
     * values are not escaped, and inherited IDColumn fields are not part of it.
     */
    public String getUserString() {
        return "User{" +
                "infoType=" + infoType +
                ", userId='" + userId + '\'' +
                ", type=" + type +
                ", name='" + name + '\'' +
                ", logo='" + logo + '\'' +
                ", appLargeLogo='" + appLargeLogo + '\'' +
                ", webLargeLogo='" + webLargeLogo + '\'' +
                ", age='" + age + '\'' +
                ", constellation='" + constellation + '\'' +
                ", identity='" + identity + '\'' +
                ", responseRate='" + responseRate + '\'' +
                ", audio='" + audio + '\'' +
                ", audioSecond=" + audioSecond +
                ", recommend='" + recommend + '\'' +
                ", verify='" + verify + '\'' +
                ", label='" + label + '\'' +
                ", editLabel='" + editLabel + '\'' +
                ", sign='" + sign + '\'' +
                ", language='" + language + '\'' +
                ", nativeProvince='" + nativeProvince + '\'' +
                ", nativeCity='" + nativeCity + '\'' +
                ", industry='" + industry + '\'' +
                ", industryIcon='" + industryIcon + '\'' +
                ", industryShort='" + industryShort + '\'' +
                ", job='" + job + '\'' +
                ", summary='" + summary + '\'' +
                ", gender=" + gender +
                ", livingCity='" + livingCity + '\'' +
                ", qq='" + qq + '\'' +
                ", weixin='" + weixin + '\'' +
                ", displayCalendar=" + displayCalendar +
                ", hasIcePrice=" + hasIcePrice +
                ", icePriceText='" + icePriceText + '\'' +
                ", userName='" + userName + '\'' +
                ", verifyStatus=" + verifyStatus +
                ", balance='" + balance + '\'' +
                ", encashStatus=" + encashStatus +
                ", encashMessage='" + encashMessage + '\'' +
                ", replyRate='" + replyRate + '\'' +
                ", orderRate='" + orderRate + '\'' +
                ", yxToken='" + yxToken + '\'' +
                ", password='" + password + '\'' +
                ", guestOrderUrl='" + guestOrderUrl + '\'' +
                ", guideOrderUrl='" + guideOrderUrl + '\'' +
                ", noticeList='" + noticeList + '\'' +
                ", pd='" + pd + '\'' +
                ", newUser=" + newUser +
                ", hasPhone=" + hasPhone +
                ", hasPassword=" + hasPassword +
                ", phone='" + phone + '\'' +
                ", phoneCode='" + phoneCode + '\'' +
                ", timezone='" + timezone + '\'' +
                ", city='" + city + '\'' +
                ", flag='" + flag + '\'' +
                ", serviceCity='" + serviceCity + '\'' +
                ", supportYunxin=" + supportYunxin +
                ", reportStatus=" + reportStatus +
                ", isFirst=" + isFirst +
                '}';
    }
}
