/*
 * Holds the server base address and the endpoint path constants, grouped by feature area: members,
 * cards, invitations, agendas, favorites, activities, guides and chat. Their doc comments list the
 * parameters each endpoint takes. Every path starts with a slash, and several are named after GET
 * or POST in their comments, which matches the get flag DataMode passes to HttpAgent.
 */
package cn.beldevan.nilai.net;

/**
 * Two constants share one path: URL_SPOTMAJOR_CITYSERVICELIST and URL_CITYSERVICELIST are both
 * "/service/list", so changing one leaves the other pointing at the old path. HttpAgent adds a
 * checkCode header to every JSON request, separate from the checkCode parameters named in some of
 * these docs.
 */
public class UriHelper {

	/**
	 * Held as the string "3", not a number.
	 */
	public static final String NEWVERSION = "3";
	/**
	 * Held as the string "2".
	 */
	public static final String VERSION = "2";
	
	
	/**
	 * The base address ends in the "/rest" segment with no trailing slash. Appending a path such
	 * as URL_LOGIN by plain concatenation gives a URL ending in "/rest/user/login" with a single
	 * slash between the two. Adding a trailing slash here would produce a double slash.
	 */
	public static final String REALM_NAME = "http://api.service.example/rest";
	

	// --------会员模块-----------
	/**
	 * 会员系统初始化数据
	 */
	public static final String URL_INIT = "/system/init";

	/**
	 * post 会员登录接口 参数：username、password 、checkCode
	 */
	public static final String URL_LOGIN = "/user/login";

	/**
	 * 会员注销接口 参数：无
	 */
	public static final String URL_LOGOUT = "/user/logout";

	/**
	 * 获取会员个人信息 参数：无
	 */
	public static final String URL_PERSONAL = "/user/profile";


	/**
	 * 获取会员个人信息 参数：{"user_id":"","checkCode":""}
	 */
	public static final String URL_USERINFO = "/user/get";
	
	/**
	 * 获取会话用户信息
	 * 
	 */
	public static final String URL_USERINFO_CHAT = "/message/getToUserInfo";

	/**
	 * 修改会员个人资料 参数：real_name、address、birthday、sex、country_id、province_id、city_id、checkCode
	 */
	public static final String URL_PERSONALEDIT = "/user/edit";


	/**
	 * 修改旅客信息 参数：Passenger
	 */
	public static final String URL_EDITPASSENGER = "/user/editPassenger";

	/**
	 * 第三方绑定微信、微博 参数：openid、sns_type、avatar
	 */
	public static final String URL_BINDSNS = "/user/bindSns";

	/**
	 * 第三方解绑微信、微博 参数：openid、sns_type、avatar
	 */
	public static final String URL_UNBINDSNS = "/user/unbindSns";
	
	/**
	 * post 重设密码 参数：old_password、new_password
	 */
	public static final String URL_RESETPASSWORD = "/user/resetPassword";
	
	
	/**
	 * post 注册 参数：username、password、mobile_code、avatar
	 */
	public static final String URL_REGISTER = "/user/register";

	
	/**
	 * 发送验证码 参数：phone、type 、checkCode
	 */
	public static final String URL_SENDCAPTCHA = "/user/sendCaptcha";
	
	
	/**
	 * 验证手机 参数：code、checkCode
	 */
	public static final String URL_VALIDATEPHONE = "/user/validatePhone";


	/**
	 * 用户名是否存在 参数：username、password、checkCode
	 */
	public static final String URL_VALIDATE_USERNAME = "/user/validateUsername";


	/**
	 * 会员游客余额 参数：user_id、checkCode
	 */
	public static final String URL_USERBALANCE = "/user/getBalance";
	
	/*-------------卡片模块------------*/
	/**
	 * 获取卡片内容 参数：city_id、label_id、page_id
	 */
	public static final String URL_CARDLIST = "/index/list";
	
	/**
	 * 获取快速下单列表 参数：city_id、page_id
	 */
	public static final String URL_QUICKLIST = "/order/quickList";

	/**
	 * 提交快速下单
	 */
	public static final String URL_SUBMITQUICK = "/order/submitQuick";
	
	/**
	 * 记录APP安装、打开记录 参数：{"app_type":"","checkCode":""}
	 */
	public static final String URL_RECORDAPP = "/app/list";
    
	/*-----赠送游客-------*/
	/**
	 * 验证邀请码参数：InvitationCode
	 */
	public static final String URL_INVITATIONCODE_VALIDATE = "/invitationCode/validate";
	
	/**
	 * 邀请码兑换参数：InvitationCode
	 */
	public static final String URL_INVITATIONCODE_EXCHANGE = "/invitationCode/exchange";
	/**
	 * 获取会员邀请码参数：无
	 */
	public static final String URL_INVITATIONCODE = "/invitationCode/get";
	/**
	 * 获取国家列表
	 */
	public static final String URL_COUNTRYLIST = "/data/countryList";
	
	/**
	 * 获取会员优惠券 参数：user_id、checkCode
	 */
	public static final String URL_COUPONLIST = "/coupon/list";
	
	/**
	 * 获取会话用户
	 */
	public static final String URL_PEERSERVER = "/message/contact";

	/*------议程详情模块-------*/
	/**
	 * 议程列表 参数：city_id
	 */
	public static final String URL_SPOTLIST = "/spot/indexList";

	/**
	 * 议程专题 参数：spot_id
	 */
	public static final String URL_SPOTSUBJECT = "/guide/getSubject";

	/**
	 * 获取议程详情参数：spot_id
	 */
	public static final String URL_SPOTDETAIL = "/spot/get";

	/**
	 * 安排上传议程 参数：spot_id、start_time、note、order_data
	 */
	public static final String URL_CALENDAREDIT = "/calendar/edit";

	/**
	 * 获取城市下需求服务 参数：city_id
	 */
	public static final String URL_SPOTMAJOR_CITYSERVICELIST = "/service/list";

	/**
	 * 获取指定城市下服务 参数：city_id
	 */
	public static final String URL_CITYSERVICELIST = "/service/list";

	/**
	 * 获取日历 参数：无
	 */
	public static final String URL_CALENDARDATA = "/calendar/data";

	/**
	 * post 图片上传 参数：无
	 */
	public static final String URL_UPLOAD = "/utils/upload";

	/**
	 * get 更新歌曲 参数：无
	 */
	public static final String URL_AUDIOLIST = "/audio/list";

	/**
	 * get 解锁歌曲 参数：无
	 */
	public static final String  URL_AUDIOLIST_UNLOCK = "/audio/unlock";

	// ---------收藏模块--------------

	/**
	 * 获取收藏列表 参数：无
	 */
	public static final String URL_FAVORITELIST = "/favorite/list";

	/**
	 * 添加收藏 参数：refer_type、refer_id
	 */
	public static final String URL_FAVORITE = "/favorite/add";

	/**
	 * 取消收藏 参数：refer_type、refer_id
	 */
	public static final String URL_CANCELFAV = "/favorite/delete";
	
	// ---------活动模块--------------
	
	/**
	 * 活动列表 参数：page_id、page_size、city_id、status
	 */
	public static final String URL_ADDLIST = "/ad/list";
	
	
	
	
	// ----------导航组件------
	
	/**
	 * 导游详情内容   参数：guide_id
	 */
	public static final String URL_GUIDEDETAIL = "/guide/get";
	/**
	 * 
	 *详细介绍：参数：spot_id
	 */
	public static final String URL_SPOTMAJOR = "/spot/detail";


	/**
	 * Has no doc comment; "/guide/list" is distinct from "/guide/get", used for guide details, and
	 * "/guide/getSubject", used for agenda topics.
	 */
	public static final String URL_SPOTMAJOR_GUIDELIST = "/guide/list";

	
	// ---聊天----
	/**
	 *聊天列表
	 */
    public static final String URL_CHATLIST_HISTORY = "/message/chatLog";
    /**
     * 发送信息：参数:to_user_id、content、uuid
     */
    public static final String URL_SENDCHATMESSAGE = "/message/send";
	
}
