/*
 * Central store of fixed keys, numeric operation codes and shared mutable state for the app, with
 * no methods, so nothing here imposes a call order. The final fields are compile-time constants:
 * request and storage codes in the 51-63 and 101-187 blocks, loading codes 200, 201 and 301, and
 * MSG_ codes for UI messages, which take numbers from 601 up to 784. The non-final static fields
 * are one process-wide copy each, so every reader sees the value last written by any class. Many
 * of these defaults act as starting states, such as page 1, a playing index of -1 and empty ids.
 */
package cn.beldevan.nilai.utils;

/**
 * 系统中用到的所有常量；设置默认值
 */
public class Constants {

	/**
	 * Final String and int fields set from literals are compile-time constants, so Java copies
	 * their values into every class that reads them; after changing one, every class that uses it
	 * must be recompiled, not just this one.
	 */
	public final static String appId = "YOUR_WX_APP_ID";
	public final static String appSecret = "YOUR_WX_APP_SECRET";
	public final static String mapKey = "YOUR_MAP_KEY";

	public final static String partnerId = "YOUR_PARTNER_ID";

	/**
	 * IMEI and USER_SESSIONID have no initializer, so they start as null, unlike the empty-string
	 * fields below; code that reads them before anything assigns them must guard for null.
	 */
	public static String IMEI;// 设备Id
	public static String USER_SESSIONID; // 用户session
	public static String shareUrl = "";// 分享
	public static int triggerPostionId = 1;// 触发的行程id
	/**
	 * One shared flag holds the payment outcome; it starts false and keeps only the last value
	 * written, so it cannot tell two payments apart.
	 */
	public static boolean wxPaySuccess = false;// 微信支付是否成功or失败
	public static final String UMENG_APPKEY = "YOUR_UMENG_APPKEY";
	/**
	 * UMENG_CHANNEL is not final, unlike UMENG_APPKEY above, so it can be reassigned at run time
	 * and is read from this field rather than inlined.
	 */
	public static String UMENG_CHANNEL = "QD";
	public static int dpiType = 0;
	public static int leftmenumargin = 150;
	/**
	 * screenWidth starts at 0, so any integer division by it before it is assigned throws
	 * ArithmeticException, and any size computed from it comes out as 0.
	 */
	public static int screenWidth = 0;
	public static float blur_blurcircleimageview = 6f;
	public static int width_iv_cityguide_logo = 72;// logo图标的宽度

	// /////////////////////ViewPage 为 0 - 4/////////////////
	public static final int home = 1; // 精选
	/**
	 * Page identifiers run from home = 1 to setting = 6, six pages in all. Each page also has a
	 * JOKE_ string twin below, whose value is the lowercase page name.
	 */
	public static final int sound = 2; // 发声
	public static final int tease = 3; // 填充
	public static final int gif = 4; // Gif
	public static final int group = 5; // 行程群
	public static final int setting = 6; // 设置
	/**
	 * stype below defaults to "home", the same text as JOKE_home, so the default stype string
	 * matches page 1.
	 */
	public static final String JOKE_home = "home";
	public static final String JOKE_sound = "sound";
	public static final String JOKE_tease = "tease";
	public static final String JOKE_gif = "gif";
	public static final String JOKE_group = "group";
	public static final String JOKE_setting = "setting";
	// //////////////////////////////////////////////////////
	public static String userId = "";
	/**
	 * spotId, guideId and action hold one value each for the whole process; whichever code writes
	 * last overwrites the value for every reader.
	 */
	public static String spotId = "";
	public static String guideId = "";
	public static String action = "";
	/**
	 * Defaults to 102, the value of NET_SPOTLIST below, so until it is reassigned it names the
	 * spot-list request code.
	 */
	public static int type = 102;// 请求类型
	public static String stype = "home";// home sound
	/**
	 * pageNo starts at 1 but notPageNo starts at 0, so the two counters do not share a base;
	 * resetting one to the other's start value changes which page is asked for.
	 */
	public static int pageNo = 1;// 页
	public static int pageSize = 10;// 每页条数
	public static int notPageNo = 0;// 页
	/**
	 * Defaults of 120 and 30 stay in these fields until code writes a location here, so readers
	 * cannot tell a default from a real position by the value alone.
	 */
	public static double loclongitude = 120d;// 经度
	public static double loclatitude = 30d;// 维度
	public static float locdirection = 2f;
	/**
	 * booleanHasNext is a boolean, while hasNext further down is a separate int starting at 1;
	 * setting one does not update the other.
	 */
	public static boolean booleanHasNext = true;
	public static boolean oneForLauch = true;
	public static boolean isCancelAsyncTask = false;

	/** Music */
	public static String audioId = "-1";// 当前播放的语音id
	/**
	 * audioId and curaudioId start as the string "-1". Compare them with equals, because == on
	 * Strings compares references, not text.
	 */
	public static String curaudioId = "-1";// 当前播放的语音id
	/**
	 * A test of isPlaying == 0 alone puts the initial state -1 in with stopped and paused.
	 */
	public static int isPlaying = -1;// 0表示播放，1表示停止，暂停，-1表示初始状态
	public static boolean isShared = false;// 是否分享成功；默认：false
	public static boolean isShared2Play = false;// 是否是分享-》播放
	/**
	 * 0 is also a valid first list position, so playingPos = 0 does not mean nothing is playing;
	 * check isPlaying for that.
	 */
	public static int playingPos = 0;// 语音所在列表中的位置
	public static int limitTime = 30;// 时间（second）
	/**
	 * These lock names are string literals, which Java interns, so every synchronized block on
	 * SYNCHRONIZEDS shares one monitor. SHARESYNCHRONIZEDS is a different string and therefore a
	 * separate lock, so holding one does not block code that holds the other.
	 */
	public static final String SYNCHRONIZEDS = "synchronizeds";// 锁---进度条UI
	public static final String SHARESYNCHRONIZEDS = "sharesynchronizeds";// 锁
	public static boolean pressureClick = true;// 判定压盖
	public static int isLoading = 0;// 是否拉取数据
	public static boolean unlockForOnce = true;

	/** Video */
	public static boolean notdelayAudioControl = true;
	public static String urltoplay = "";

	/** 收藏 列表scroll */
	public static int listPostion = 0;
	/**
	 * Scroll state starts at zero, the top of a list, and there is only one set of these fields,
	 * so only one list position can be held at a time.
	 */
	public static int scrollX = 0;
	public static int scrollY = 0;
	public static int tempPos = 0;
	public static int tempPosChatlist = 0;// 新的下拉刷新

	/** 国际城市服务-first-载入-标识 */
	public static int pageNo_CityServiceList = 1;// 页
	public static String title_CityServiceList = "";
	/**
	 * Both start at 0, so a percentage computed as recordapkloaded * 100 / recordapkmax throws
	 * with int division until recordapkmax is set; with 30 of 120 it gives 25.
	 */
	public static int recordapkloaded = 0;
	public static int recordapkmax = 0;
	public static boolean canLordMore = true;
	public static boolean isFinNOTLmore = true;
	public static boolean isPullRefresh = false;
	/**
	 * An int flag starting at 1, kept apart from booleanHasNext above.
	 */
	public static int hasNext = 1;

	public static boolean isLogin = false;// 登陆状态；true:登陆，false:未登陆
	public static boolean isSwitchInvitationcode = false;// 是否切换邀请码
	public static boolean isRequestOfRegisterByPost = false;
	public static boolean clickForOnce = true;

	/** 各种接口 */
	public final static String NET_ERROR = "net_error";
	/**
	 * Server result codes are Strings and must be compared with equals. "200" here is not the same
	 * as the int LOADING, which is also 200.
	 */
	public static final String CODE_HTTP_SUCCEED = "200";
	public static final String CODE_HTTP_SUCCEED_NOAUTHORITY = "502";
	/**
	 * Several groups use a triple of a network code N, an insert code N+1 and a query code N+2:
	 * 111, 112 and 113 for spot detail; 121, 122 and 123 for audio list; 131, 132 and 133 for
	 * guide detail. Spot list uses 102 with 103 and 104, which are declared just below.
	 */
	public static final int NET_INIT = 101;
	public static final int NET_SPOTLIST = 102;
	public static final int NET_ADDLIST = 105;
	public static final int NET_CARDLIST = 106;
	public static final int NET_SPOTMAJOR = 116;
	public static final int NET_SPOTMAJOR_GUIDE = 117;
	public static final int NET_SPOTMAJOR_GUIDESERVICE = 118;
	/** 同类型数据--查询--更新 */
	public static final int INSERT_DB_SPOTLIST = 103;
	public static final int QUERY_DB_SPOTLIST = 104;
	/** 景点详情 */
	public static final int NET_SPOTDETAIL = 111;
	public static final int INSERT_DB_SPOTDETAIL = 112;
	public static final int QUERY_DB_SPOTDETAIL = 113;
	/** 语音列表 */
	public static final int NET_AUDIOLIST = 121;
	public static final int INSERT_DB_AUDIOLIST = 122;
	public static final int QUERY_DB_AUDIOLIST = 123;
	/** 语音-解锁 0--未解锁，1--已解锁 */
	public static final int NET_AUDIOLIST_UNLOCK = 124;
	/**
	 * These connection kinds are Strings, unlike the int codes around them, so they cannot be used
	 * in the same switch as those codes.
	 */
	public static final String NET_MOBILE = "mobile";// 流量
	public static final String NET_WIFI = "wifi";// wifi
	/** 导服详情 */
	public static final int NET_GUIDEDETAIL = 131;
	public static final int INSERT_DB_GUIDEDETAIL = 132;
	public static final int QUERY_DB_GUIDEDETAIL = 133;
	/** 国际城市服务 */
	public static final int NET_CITYSERVICELIST = 136;
	/** 收藏 */
	public static final int NET_FAVORITE = 141;
	public static final int NET_FAVORITELIST = 142;
	public static final int NET_CANCELFAV = 143;

	/** 本地存储用户偏好设计，如：isShared */
	public static final String PER_FILE = "nilai_file_sp";
	/**
	 * 152 and 153 continue the insert and query pairing, here for the shared-flag setting noted
	 * above PER_FILE.
	 */
	public static final int INSERT_DB_ISSHARED = 152;
	public static final int QUERY_DB_ISSHARED = 153;

	/** 微信登陆注册 */
	public final static int NET_REGISTER = 161;
	public final static int NET_LOGIN = 162;
	public final static int NET_LOGOUT = 163;
	public final static int NET_VALIDATEPHONE = 164;
	public final static int NET_SENDCAPTCHA = 165;
	public final static int NET_COUNTRYLIST = 166;// 国家区号列表

	// CouponList
	public final static int NET_COUPONLIST = 167;// 优惠列表

	// 个人信息
	public final static int NET_PERSONAL = 168;
	public final static int NET_PERSONALEDIT_UPLOADIMAGE = 169;
	public final static int NET_PERSONALEDIT = 170;
	// 未读 会话
	public final static int DB_PEERS_UNREAD = 171;
	public final static int UPDATE_DB_PEERS = 172;

	// PeerList DB
	public final static int DB_PEERLIST = 173;
	// 插入对话信息 PeerMessage
	public final static int DB_INSERT_PEER_CHATMESSAGE = 174;
	// 插入对话信息 ChatMessage
	public final static int DB_INSERT_CHATMESSAGE = 175;
	// AVIMTypedMessage--> PeerMessage
	public final static int DB_CHATLIST = 176;
	// 更新 未读
	public final static int DB_UPDATE_CHATLIST_UNREAD = 177;

	// 发送 ChatMessage
	public final static int NET_SEND_CHATMESSAGE = 178;
	// CompanyBase or GuideBase
	public final static int NET_USERINFO_CHAT = 179;
	// DB更新 本地 PeerList 服务器 返回
	public final static int DB_INSERT_PEERLIST_SERVER = 181;
	/**
	 * Values in this area are not in declaration order: 181, 182 and 185 are declared before 180,
	 * 183 and 184. Check the whole file before choosing a new number.
	 */
	public final static int DB_INSERT_PEER_CHATMESSAGE2 = 182;
	// 更新 PeerList(ChatMessage)
	public final static int DB_CHATLIST2 = 185;

	// PeerList 更新 服务器
	public final static int NET_PEERLIST_SERVER = 180;
	// ChatList 拉取 服务器
	public final static int NET_CHATLIST_HISTORY = 183;
	public final static int DB_INSERT_CHATLIST_HISTORY = 184;
	// ChatList 更新 前 后
	public final static int DB_SYNCH_CHATLISTHISTORY_FRONT = 749;
	/**
	 * 749 and 750 fall inside the 601-784 block used by the MSG_ codes, so any new MSG_ code must
	 * avoid these two numbers.
	 */
	public final static int DB_SYNCH_CHATLISTHISTORY_BACK = 750;

	// 快筛：初始化 和 提交
	public final static int NET_QUICKLIST = 186;
	public final static int NET_SUBMITQUICK = 187;

	// 个人语音、分享绑定、乘客、邀请码、专题、余额、密码、日历
	public final static int NET_PERSONALAUDIO = 51;
	/**
	 * Codes 51 to 63 form a separate lower block for personal and account requests, well below the
	 * 101-187 block.
	 */
	public final static int NET_BINDSNS = 52;
	public final static int NET_UNBINDSNS = 53;
	public final static int NET_PASSENGERINFO = 54;
	public final static int NET_EDITPASSENGER = 55;
	public final static int NET_INVITATIONCODE = 56;
	public final static int NET_INVITATIONCODE_VALIDATE = 57;
	public final static int NET_INVITATIONCODE_EXCHANGE = 58;
	public final static int NET_SPOTSUBJECT = 59;
	public final static int NET_USERBALANCE = 60;
	public final static int NET_RESETPASSWORD = 61;
	public final static int NET_CALENDARDATA = 62;
	public final static int NET_CALENDAREDIT = 63;

	/** 会话列表 */
	public final static String PER_FILE_CHATINFO = "nilai_chatinfo_sp";
	/** 输入法栏信息 */
	public final static String PER_FILE_QUICKLIST = "nilai_quicklist_sp";

	/** 消息：home sound tease */
	public static final int LOADING = 200;// 正在加载
	public static final int LOADING_DISMISS = 201;// 正在加载-dismiss
	public static final int GET_DATA_FAIL = 301;// 获取数据失败
	/**
	 * FLOW_DIALOG_EXIT equals LOADING (200) and GET_RECOREDAPP_FROM_NET equals LOADING_DISMISS
	 * (201). One switch cannot list both names of a pair as case labels, because duplicate
	 * constant labels do not compile, so any switch that needs both must handle them in the same
	 * case.
	 */
	public static final int FLOW_DIALOG_EXIT = 200;
	public static final int GET_RECOREDAPP_FROM_NET = 201;
	// //////////////////////////////////加载数据
	public final static int MSG_REFRESH_SPOTLISTADAPTER = 601;
	/**
	 * MSG_ codes count upward from 601 here, but later groups are declared out of order, so the
	 * number a code gets does not follow from where it is declared.
	 */
	public final static int MSG_REFRESH_SPOTDETAILADAPTER = 602;
	public final static int MSG_SPOTDETAIL_2_AUDIOLIST = 603;
	public final static int MSG_SPOTDETAIL_AUDIO_CONTROL = 604;
	public final static int MSG_SPOTLIST_2_SPOTDETAIL = 605;
	public final static int MSG_REFRESH_AUDIOLISTADAPTER = 606;
	public final static int MSG_LOCATION_ANIM_AUDIOLISTMAP = 607;
	public final static int MSG_AUDIO_DOWNLOAD_SUCCESS = 608;
	public static final int MSG_AUDIO_PLAY = 609;// 播放语音
	public static final int MSG_AUDIO_PAUSE_RESUME = 610;// 继续或暂停
	public static final int MSG_AUDIO_STOP = 611;// 停止
	public static final int MSG_AUDIOLIST_ITEM_CLICK = 612;// AudioListItem被点击
	public static final int MSG_REFRESH_SPOTMAJOR_MEDIASTATE = 613;// 语音mediaState在行程主页
	public static final int MSG_AUDIOLISTFOOTER_TO_UNLOCK = 614;// AudioListFooter解锁
	public static final int MSG_REFRESH_GUIDEDETAIL = 615;
	/** 精选页 */
	public final static String stype_NET_SPOTLIST = "NET_SPOTLIST";
	public final static String stype_NET_AUDIOLIST = "NET_AUDIOLIST";
	public final static int MSG_RECOMMENDGUIDELIST_ITEM_CLICK = 616;// RecommendGuideList
																	// Item被点击
	public final static int MSG_MAIN_SHOW_LEFTMENU = 617;// 弹出左侧边栏
	public final static int MSG_RECOMMENDAUDIOLIST_ITEM_CLICK = 618;// RecommendAudioList
																	// Item被点击
	/** 关闭SpotDetail */
	public final static int MSG_CLOSE_SPOTDETAIL = 619;
	public final static int MSG_AUDIOLIMIT_SHOW_SHAREDAILOG = 620;// 弹出分享
	public final static int MSG_REFRESH_GUIDESERVICEADAPTER = 621;
	/** 弹出GuideServiceDetail */
	public final static int MSG_GUIDESERVICE_SHOWDETAIL = 622;
	public final static int MSG_RECOMMENDGUIDESERVICE_ITEM_CLICK = 623;
	/** 弹出GuideDetail */
	public final static int MSG_SPOTDETAIL_2_GUIDEDETAIL = 624;
	public final static int MSG_FAVORITELIST_2_AUDIOLIST = 625;
	public final static int MSG_REFRESH_FAVORITELISTADAPTER = 626;
	/** 服务主页展示 */
	public final static int MSG_SHOW_GUIDESERVICE = 627;
	/** 主界面 */
	public final static int MSG_MAIN_SHOW_MAINCONTENT = 628;// 主界面
	public final static int MSG_MAIN_SHOW_MESSAGE = 629;
	public final static int MSG_MAIN_SHOW_SETTING = 630;// 设置
	public final static int MSG_REFRESH_APPLISTADAPTER = 631;

	/**
	 * The MSG_ codes 632 to 634 cover one download from start to finish: first recording the size
	 * or row, then progress, then completion.
	 */
	public final static int MSG_LOADORINS_RECORD_APK = 632;// 记录APP loadedSize
															// or insert DB
	public final static int MSG_DOWNLOADING_RECORD_APK = 633;// 记录APP下载进度
	public final static int MSG_DOWNLOADED_RECORD_APK = 634;// 记录APP下载完成
	public final static int MSG_JUMP_RECORD_APK = 635;
	public final static int MSG_FAVORITELIST_CANCEL_FAVORITE = 636;// 取消收藏
	public final static int MSG_FAVORITELIST_SHOW_FAVDIALOG = 637;// 显示取消收藏的dialog
	public final static int MSG_REFRESH_RECOMMENDAUDIOLIST_MEDIASTATE = 638;
	public final static int MSG_AUDIOLIST_TO_UNLOCK = 639;
	public final static int MSG_REFRESH_AUDIOLIST_MEDIASTATE_BYFOOTER = 640;
	public final static int MSG_AUDIO_STREAMMEDIAPLAYER_COMPLICATION = 641;// 可缓冲进度
	public final static int MSG_CHECK_STREAMBLOCK = 642;
	public final static int MSG_CHECKBLOCK_OR_TRANSFERBLOCK = 643;
	public final static int MSG_TRANSFERBLOCK_FINAL = 644;

	/** PEER 管理 */
	public final static int MSG_MINEACTIVITY_FINISH = 645;// MineActivity
															// Finish
	public final static int MSG_FRAGMENT_ANIMREPLACE_LOGINFRAGMENT = 646;// 进入loginFragment
	public final static int MSG_FRAGMENT_ANIMREPLACE_EMAILREGISTERFRAGMENT = 647;// 进入emailRegisterFragment

	public final static int MSG_REFRESH_USERINFO = 648;
	public final static int MSG_REFRESH_ADDLIST = 649;
	public final static int MSG_CHATLIST_CANCEL_CHATMESSAGE = 650;// 移除ChatList
																	// Item
	public final static int MSG_REFRESH_CHATLISTADAPTER = 651;
	public final static int MSG_REFRESH_MAINGROUP_MAINBAR = 652;// 更新主页面行程单色
	public final static int MSG_PEERLIST_CANCEL_PEER = 653;// 移除PeerList Item
	public final static int MSG_REFRESH_PEERLISTADAPTER = 654;// 更新PeerList
	public final static int MSG_PEERLIST_2_CHATLIST = 655;// 进入ChatList
	public final static int MSG_CHATMESSAGERECEIVER_SEND_NOTIFICATION = 656;// 发送ChatList未读标记到个人
	public final static int MSG_REFRESH_CHATLISTADAPTER_AND_SELECTION = 657;
	public final static int MSG_SPOTLIST_2_SPOTMAJOR = 658;
	public final static int MSG_SPOTMAJOR_2_SPOTDETAIL = 659;
	public final static int MSG_SPOTMAJOR_2_GUIDESERVICELIST = 660;
	public final static int MSG_REFRESH_CITYSERVICEADAPTER_CITYGUIDEADAPTER = 661;

	public final static int MSG_GUIDESERVICELIST_2_GUIDESERVICEDETAIL = 662;

	public final static int MSG_REFRESH_CITYSERVICELISTADAPTER = 663;
	public final static int MSG_REFRESH_ADDLIST_CURRENTITEM = 664;
	public final static int MSG_ADDLIST_2_EXTRA = 665;// 进入ExtraServiceActivity
	public final static int MSG_HOTSPOTLIST_2_SPOTMAJOR = 666;// 进入HotSpotActivity

	public final static int MSG_GUIDESERVICELIST_2_GUIDEDETAIL = 667;// 进入GuideDetail
	public final static int MSG_RECOMMENDMAINGUIDE_2_GUIDEDETAIL = 668;// 进入GuideDetail

	// Login-Phone
	public final static int MSG_FRAGMENT_ANIMREPLACE_PHONEREGISTERFRAGMENT = 669;
	public final static int MSG_PHONECAPTCHAFRAGMENT_SENDCAPTCHA = 670;// 倒计时
	public final static int MSG_FRAGMENT_ANIMREPLACE_PHONECAPTCHAFRAGMENT = 671;// 转入CaptchaFragment
	public final static int MSG_PHONECAPTCHAFRAGMENT_REFRESH_COUNTDOWNUI = 672;
	public final static int MSG_REFRESH_SIDEBARADAPTER = 673;
	public final static int MSG_FRAGMENT_ANIMREPLACE_PHONECODEFRAGMENT = 674;
	public final static int MSG_PHONECODE_2_PHONEREGISTER = 675;
	/**
	 * 677 and 678 are declared before 676, which appears three lines below, so the numbers here do
	 * not follow the order of the lines.
	 */
	public static final int MSG_REFRESH_PHONEREGISTER_PHONECODE = 677;
	public static final int MSG_PHONECAPTCHAFRAGMENT_DESTORYTIMER = 678;

	public static final int MSG_MINEACTIVITY_FRAGMENT_POPBACK = 676;

	// TourismCenter
	public static final int MSG_MAINSERVICELIST_2_GUIDEDETAIL = 679;
	public static final int MSG_MAINSERVICELIST_2_GUIDESERVICEDETAIL = 680;
	public static final int MSG_CITYSERVICECATEGORY_2_CITYSERVICELIST = 681;
	public static final int MSG_REFRESH_CITYSERVICECATEGORYADAPTER = 682;
	public static final int MSG_GETDATA_REFRESH_CITYSERVICELISTADAPTER = 683;
	public static final int MSG_REFRESH_COUPONLISTADAPTER = 684;
	public static final int MSG_CHATLIST_SHOW_PICTURE = 685;// 预览图片
	public static final int MSG_CHATLIST_MESSAGE_RESEND = 686;// 重新发送
	public static final int MSG_TOURISTDETAIL_SELECT_ADULTS = 687;
	public static final int MSG_TOURISTDETAIL_SELECT_CHILDREN = 688;
	public static final int MSG_CHATLIST_SHOW_TIMEBARLONG = 689;
	public static final int MSG_CHATLIST_UPDATE_UNREAD = 690;
	public static final int MSG_CHATLIST_SEND_BASEINFO = 691;// 发送 行程详情
	public static final int MSG_GUIDESERVICEDETAIL_GET_TOUSERINFO = 692;// 获取
																		// server
																		// 对方
																		// base信息

	public static final int MSG_CHATLIST_UPDATE_TIMEBAR = 693;// 更新接口 btn

	/** 行程详情 */
	public static final int MSG_REFRESH_SPOTMAJORADAPTER = 694;// 更新Adapter
	public static final int MSG_REFRESH_SPOTMAJOR_HEADER = 695;// 更新header
	public static final int MSG_CARDLIST_2_SPOTMAJOR = 696;

	public static final int MSG_CARDLIST_ITEM_CLICK = 697;
	public static final int MSG_SORTHASCAR_ITEM_CLICK = 698;// 注是注册
															// 带车地陪
	public static final int MSG_SORTGENDER_ITEM_CLICK = 699;// 性别
	public static final int MSG_SORTTYPE_ITEM_CLICK = 700;// 服务类型
	public static final int MSG_REFRESH_SORTGUIDEADAPTER = 701;
	public static final int MSG_SORTGUIDELIST_ITEM_CLICK = 702;
	public static final int MSG_REFRESH_SORTGUIDESERVICE = 703;
	public static final int MSG_SELECTSPOTGRID_ITEM_CLICK = 704;// 城市或这景点
	public static final int MSG_REFRESH_SELECTSPOTADAPTER = 705;
	public static final int MSG_SELECTLABELGRID_ITEM_CLICK = 706;// 个性签名 相关
																	// 标签
	public static final int MSG_REFRESH_SELECTLABELADAPTER = 707;
	public static final int MSG_SELECTINDUSTRY_ITEM_CLICK = 708;// 过去从事 行业
	public static final int MSG_REFRESH_COMMENTLISTADAPTER = 709;// 评论
	/** 个人信息 */
	public static final int MSG_REFRESH_PERSONALADAPTERS = 710;
	public static final int MSG_REFRESH_PERSONALEDIT = 711;
	public static final int MSG_SELECTMULTI_ITEM_CLICK = 712;// 多选
	public static final int MSG_REFRESH_SELECTINDUSTRYADAPTER = 713;// 多选
	public static final int MSG_SELECTAGE_ITEM_CLICK = 714;// 年龄
	public static final int MSG_SELECTLABEL_ITEM_CLICK = 715;// 展现标签
	public static final int MSG_SELECTLANGUAGE_ITEM_CLICK = 716;// durationType
																// =5
																// 语言包括普通话 selectMulti
	public static final int MSG_SELECTNATIVEPLACE_ITEM_CLICK = 717;// durationType
																	// =6籍贯
	public static final int MSG_SELECTCONSTELLATION_ITEM_CLICK = 718;// durationType
																		// =8星座
	public static final int MSG_SELECTINDDUSTRY_ITEM_CLICK = 719;// selectMulti
																	// dateType
																	// -8
	public static final int MSG_SELECTGENDER_ITEM_CLICK = 720;// durationType
																// =2
																// 性别selectAgeType
	public static final int MSG_REFRESH_SELECTLANGUAGE = 721;

	// spot.major
	public static final int MSG_IMAGELIST_ITEM_CLICK = 722;// spotpro
	public static final int MSG_REFRESH_IMAGELIST = 723;// spotpro
	public static final int MSG_PERSONALAUDIO_FINISH_RECORD = 724;// 结束
	public static final int MSG_PERSONALAUDIO_START_RECORD = 725;// upload
	public static final int MSG_PERSONALAUDIO_UPLOAD_RECORD = 726;// upload
	public static final int MSG_PERSONALAUDIO_REFRESH_PLAYANIM = 727;// PP.AnimationDrawable
	/**
	 * 739 and 740 here are followed by 738, 742, 741, 736 and 737, and 728 comes after those; this
	 * audio and animation block uses 728 to 742 out of sequence.
	 */
	public static final int MSG_PERSONAL_ITEM_AUDIOCLICK = 739;// PersonalPageAnim----play/
																// pause
																// anim
	public static final int MSG_REFRESH_PERSONAL_MEDIASTATE = 740;
	public static final int MSG_SPOTMAJOR_ITEM_AUDIOCLICK = 738;
	public static final int MSG_SPOTSUBJECT_ITEM_AUDIOCLICK = 742;// 专题AnimationDrawable
	public static final int MSG_REFRESH_SPOTSUBJECT_MEDIASTATE = 741;

	public static final int MSG_PERSONALAUDIO_START_PLAYANIM = 736;
	public static final int MSG_PERSONALAUDIO_STOP_PLAYANIM = 737;// 播放

	// UPLOADED
	public static final int MSG_PERSONALAUDIO_UPLOADED_RECORD = 728;
	public final static int MSG_REFRESH_BINDSNS = 729;// 更新Share绑定

	public final static int MSG_REFRESH_PASSENGERINFO = 730;// 乘客信息
	public final static int MSG_REFRESH_SHAREINVITATIONCODE = 731;

	public final static int MSG_INVITATIONCODE_VALIDATE = 732;

	// GuideList Adapter
	public final static int MSG_REFRESH_SPOTSUBJECTADAPTER = 733;// GuideListAdapter

	public static final int MSG_MAINGROUP_INIT_PEERS = 734;// PullToRefresh
	/**
	 * 734 and 735 fill the gap left between 733 above and the 736-742 block.
	 */
	public static final int MSG_GUIDELIST_2_PERSONAL = 735;// PersonalPage

	// guideServicePro 点击监听
	public static final int MSG_GUIDESERVICE_2_PERSONAL = 747;// spotMajor
																// guide list
	public static final int MSG_GUIDESERVICE_2_GUIDESERVICEDETAIL = 746;// spotMajor
																		// guide
																		// service
																		// list
	public static final int MSG_PERSONALSERVICE_2_GUIDESERVICEDETAIL = 752;// 我的服务列表
																			// 重置
																			// 监听
																			// id

	public static final int MSG_REFRESH_IMAGEPAGERADAPTER = 744;// PersonalAdapter
																// listener
																// to
																// Personal
																// page
	public static final int MSG_PERSONALIMAGE_ITEM_CLICK = 745;

	// guideList
	public static final int MSG_SPOTMAJOR_ITEM_SUBJECTCLICK = 753;// spotMajor
																	// 专题
	public static final int MSG_RESETPSD_RESET = 755;// reset psd
	/**
	 * 755 is declared before 754, and 751, 748, 743 and 756 follow in that order, so look at the
	 * neighbouring groups as well before reusing a number here.
	 */
	public final static int MSG_CHATLIST_2_PERSONAL = 754;// ChatList----->
															// Personal Activity
	// refresh 个人中心主界面 信息 个人信息
	public final static int MSG_REFRESH_PERSONALEDIT_LOGO = 751;
	public final static int MSG_REFRESH_PERSONALEDIT_AUDIO = 748;
	public final static int MSG_CLOSEDETAIL_GROUP = 743;

	public final static int MSG_REFRESH_PERSONALEDIT_SIDIMAGE = 756;

	// pricePopupWindow
	public final static int MSG_PRICERATIO_ITEM_CLICK = 757;
	// refundPopupWindow
	public final static int MSG_REFUNDPOLICY_ITEM_CLICK = 758;
	public final static int MSG_REFRESH_REFUNDPOLICYADAPTER = 759;
	public final static int MSG_REFRESH_PRICERATIOADAPTER = 760;

	// quickSubmit
	public final static int MSG_REFRESH_QUICKLISTADAPTER = 762;
	/**
	 * 762 is declared before 761, so the quick-list codes run 761 to 764 in value but not in order
	 * of declaration.
	 */
	public final static int MSG_QUICKLIST_HASCAR_CLICK = 761;
	public final static int MSG_INIT_QUICKLIST = 763;
	public final static int MSG_QUICKLIST_ADDREMARK_CLICK = 764;

	// chatListForFragment
	public final static int MSG_CHATLIST_2_QUICKDETAIL = 765;

	// ChooseSpotPopupWindow
	public final static int MSG_REFRESH_CHOOSESPOTADAPTER = 766;
	public final static int MSG_CHOOSESPOTGRID_ITEM_CLICK = 767;

	// webViewYYC
	public final static int MSG_WEBVIEWJS_INIT_SHARE = 768;
	public final static int MSG_WEBVIEWJS_INIT_DATA = 769;
	public final static int MSG_WEBVIEWJS_RQF_PAY = 770;
	public final static int MSG_WEBVIEWJS_RQF_LOGIN = 771;
	public final static int MSG_WEBVIEWJS_PAYWEIXIN = 772;
	public final static int MSG_WEBVIEWJS_PAYWEIXIN_ERRCODE = 773;
	public final static int MSG_WEBVIEWJS_PAYALIPAY = 774;

	public static final int MSG_MAINGROUP_TAB2_TO_TAB4 = 775;
	public final static int MSG_WEBVIEWJS_BACKCONTROL = 776;

	/**
	 * 781 to 784 come first, then 779, 780, 778 and 777, so the calendar and remark block covers
	 * 777 to 784 as a set.
	 */
	public final static int MSG_CALENDARDATA_DATESELECTED = 781;// pull or
																// selected
	public final static int MSG_CALENDARDATA_DATEUNSELECTED = 782;
	public final static int MSG_REFRESH_CALENDARDATA_REMARKINFOLISTADAPTER = 783;// 获取当前
																					// selected
																					// 备注
																					// info
	public final static int MSG_REFRESH_CALENDARDATA_REMARKINFOLISTADAPTER2 = 784;// 移除服务器返回
																					// 备注
																					// info
	public final static int MSG_REMARKINFOLIST_ITEM_CLICK = 779;// onclick item
																// remarkinfo

	public final static int MSG_REFRESH_REMARKINFO = 780;// pull latest
															// remarkinfo
	public final static int MSG_REFRESH_REMARKINFOLISTADAPTER = 778;
	public final static int MSG_REFRESH_CALENDARDATA = 777;

	/**
	 * These two ids hold the local and remote sides of a chat as shared process state; a later
	 * write replaces the earlier value for every reader.
	 */
	public static String avos_me_selfId = "";
	public static String avos_target_selfId = "";

	/**
	 * A single shared counter starting at 0; every code path that changes it writes the same
	 * field.
	 */
	public static int unreadPeers = 0;// 未读

	public static boolean isSynchDuration = false;// 同步 duration
	/**
	 * reSelection starts at 0, which is also the first position of a list.
	 */
	public static int reSelection = 0;// ChatList re-enter
}
