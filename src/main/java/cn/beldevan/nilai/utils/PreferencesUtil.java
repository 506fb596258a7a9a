/*
 * Persists app state in three private SharedPreferences files: nilai_file_sp holds the install
 * version, login fields and the calendar guide flag; nilai_chatinfo_sp holds per-user chat guide
 * flags and traveller details; nilai_quicklist_sp holds quick list drafts for each guest and guide
 * pair. Keys are built by string concatenation, so a reader only finds a value when it builds
 * exactly the same key as the writer. Each write is its own synchronous commit. The rest of the
 * class formats and parses dates with a new SimpleDateFormat or Calendar on each call, in the
 * device's default time zone.
 */
package cn.beldevan.nilai.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.beldevan.nilai.model.Quick;
import cn.beldevan.nilai.model.Url;
import cn.beldevan.nilai.model.User;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PreferencesUtil {
    /**
     * Used only as the log tag in isLoginState.
     */
    private static final String TAG = "PreferencesUtil";

    /**
     * Returns true when the installed versionCode is greater than the one setStarted last stored.
     * This holds on a fresh install, where the stored default is 0, and after each upgrade until
     * setStarted runs: stored 3 and installed 4 gives true. Returns false if the package lookup
     * fails.
     */
    public static boolean isFirstStart(Context context) {
        boolean result = false;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            int curVersion = info.versionCode;
            int lastVersion = context.getSharedPreferences(
                    "nilai_file_sp", Context.MODE_PRIVATE).
                    getInt("version", 0);
            if (curVersion > lastVersion) {
                result = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Stores the current versionCode under "version", so isFirstStart returns false until a higher
     * versionCode is installed; call it after the first-start handling is done. If the package
     * lookup fails, nothing is written.
     */
    public static void setStarted(Context context) {
        SharedPreferences sp = context.getSharedPreferences("nilai_file_sp", Context.MODE_PRIVATE);
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            int curVersion = info.versionCode;
            sp.edit().putInt("version", curVersion).commit();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /***
     * 获取登录状态、登录用户的userid
     * @param context
     *  @return
     *          isLogin
     *          user
     *          loginUserId
     *          Url
     */
    public static List<Object> isLoginState(Context context) {
        // Callers read the result by position: index 0 is the Boolean login flag, 1 the User, 2
        // the String userId and 3 the Url. Adding or reordering entries would shift those indexes.
        SharedPreferences sp = context.getSharedPreferences("nilai_file_sp", Context.MODE_PRIVATE);
        // Adding the char '-' to a String appends it, so every key in this file ends with a
        // hyphen, here "isLogin-"; the writers build keys the same way.
        boolean isLogin = sp.getBoolean("isLogin" + '-', false);
        User user = new User();
        Url url = new Url();
        String userId;
        // The User and Url are filled only when logged in; otherwise both stay freshly
        // constructed, and only the stored userId is read. That id can still be left over from an
        // earlier login, because logging out does not clear it.
        if (isLogin) {
            userId = sp.getString("userId" + '-', "");
            String name = sp.getString("name" + '-', "");
            String logo = sp.getString("logo" + '-', "");
            // A missing type defaults to 1 and a missing verifyStatus (below) to 0; missing string
            // fields come back as "".
            int type = sp.getInt("type" + '-', 1);
            String guestOrderUrl = sp.getString("guestOrderUrl" + '-', "");
            String guideOrderUrl = sp.getString("guideOrderUrl" + '-', "");
            String emailphone = sp.getString("emailphone" + '-', "");
            String password = sp.getString("password" + '-', "");
            user.setUserId(userId);
            user.setName(name);
            user.setLogo(logo);
            user.setType(type);
            url.setGuestOrderUrl(guestOrderUrl);
            url.setGuideOrderUrl(guideOrderUrl);
            user.setEmailphone(emailphone);
            user.setPassword(password);
            int verifyStatus = sp.getInt("verifyStatus" + '-',0);
            user.setVerifyStatus(verifyStatus);

        } else {
            userId = sp.getString("userId" + '-', "");

        }
        LogUtil.i(TAG, "isLoginState|user|" + user.toString());
        List<Object> objects = new ArrayList<Object>();
        objects.add(isLogin);
        objects.add(user);
        objects.add(userId);
        objects.add(url);
        return objects;
    }

    /**
     * 保存登录状态，用户userid、logo、nickname、是否游客、是否导游、导游verifystatus
     * @param context
     * @param isLogin
     * @param user
     * @param url
     */
    public static void saveLoginState(Context context, boolean isLogin, User user, Url url) {
        SharedPreferences sp = context.getSharedPreferences("nilai_file_sp", Context.MODE_PRIVATE);
        // Writes the flag and user fields through the three-argument overload first, then the two
        // order URL keys that isLoginState reads into its Url.
        saveLoginState(context, isLogin, user);

        if (user != null) {
            sp.edit().putString("guestOrderUrl" + '-', url.getGuestOrderUrl()).commit();
            sp.edit().putString("guideOrderUrl" + '-', url.getGuideOrderUrl()).commit();
        }
    }

    /**
     * 保存登录状态，不含订单地址
     */
    public static void saveLoginState(Context context, boolean isLogin, User user) {
        SharedPreferences sp = context.getSharedPreferences("nilai_file_sp", Context.MODE_PRIVATE);
        // The login flag is written even when user is null; in that case the earlier user fields
        // stay in place, and isLoginState returns them again once the flag is set back to true.
        sp.edit().putBoolean("isLogin" + '-', isLogin).commit();

        if (user != null) {
            // These are the user fields isLoginState reads back; emailphone and password are
            // written separately by saveLoginAccount.
            sp.edit().putString("userId" + '-', user.getUserId()).commit();
            sp.edit().putString("name" + '-', user.getName()).commit();
            sp.edit().putString("logo" + '-', user.getLogo()).commit();
            sp.edit().putInt("type" + '-', user.getType()).commit();
            sp.edit().putInt("verifyStatus" + '-',user.getVerifyStatus()).commit();
        }
    }

    /**
     * 保存登录邮箱、密码
     * @param context
     * @param user
     */
    public static void saveLoginAccount(Context context, User user) {
        SharedPreferences sp = context.getSharedPreferences("nilai_file_sp", Context.MODE_PRIVATE);
        // When user is non-null, emailphone is written even if it is empty.
        if (user != null) {
            sp.edit().putString("emailphone" + '-', user.getEmailphone()).commit();
            // A null or empty password leaves the previously stored password in place instead of
            // overwriting it.
            if(!android.text.TextUtils.isEmpty(user.getPassword()))
            sp.edit().putString("password" + '-', user.getPassword()).commit();
        }
    }

    /***
     * 保存name,logo
     * @param context
     * @param user
     */
    public static void saveLoginNameLogo(Context context, User user) {
        SharedPreferences sp = context.getSharedPreferences("nilai_file_sp", Context.MODE_PRIVATE);
        // Updates only the name and logo keys and leaves the rest of the stored login untouched; a
        // null user writes nothing.
        if (user != null) {
            sp.edit().putString("name" + '-', user.getName()).commit();
            sp.edit().putString("logo" + '-', user.getLogo()).commit();
        }
    }

    /***
     * 检查某导游是否分享过
     * @param context
     * @param guideId
     * @return true 分享过 false 没分享过
     */
    public static boolean isSharedAudioList(Context context, String guideId) {
        SharedPreferences sp = context.getSharedPreferences("nilai_file_sp", Context.MODE_PRIVATE);
        // The key is "isShared-" followed by guideId, so guideId "12" gives "isShared-12"; a guide
        // with no entry reads false.
        boolean isShared = sp.getBoolean("isShared" + '-' + guideId, false);
        return isShared;
    }

    /***
     * 保存是否分享该心情列表的状态
     * @param context
     * @param guideId
     */
    public static void saveSharedAudioList(Context context, boolean isShared, String guideId) {
        SharedPreferences sp = context.getSharedPreferences("nilai_file_sp", Context.MODE_PRIVATE);
        sp.edit().putBoolean("isShared" + '-' + guideId, true).commit();
        isSharedAudioList(context, guideId);
    }

    /***
     * 根据用户guestId 、guideId判断首次聊天引导
     * @param context
     * @param guideId
     * @return true 已引导过
     * false  未引导过
     */
    public static boolean isFirstByTourist(Context context, String guideId, String userId) {
        // Uses nilai_chatinfo_sp rather than nilai_file_sp, so these flags are kept apart from the
        // login keys.
        SharedPreferences sp = context.getSharedPreferences("nilai_chatinfo_sp", Context.MODE_PRIVATE);
        // The key pairs both ids: userId "7" and guideId "9" give "isFirst-user7-guide9". A pair
        // that was never saved reads false.
        boolean isconnected = sp.getBoolean("isFirst-user" + userId + "-guide" + guideId, false);
        return isconnected;
    }

    /***
     * 根据导游guideId、userId 保存是否引导过
     * @param context
     * @param guideId
     */
    public static void saveIsFirstByTourist(Context context, String guideId, String userId, boolean state) {
        SharedPreferences sp = context.getSharedPreferences("nilai_chatinfo_sp", Context.MODE_PRIVATE);
        // Must build the key exactly as isFirstByTourist does, userId first and then guideId, even
        // though guideId comes first in the parameter list.
        sp.edit().putBoolean("isFirst-user" + userId + "-guide" + guideId, state).commit();
    }

    /***
     * 获取旅友的详细信息（时间、人数、问题）
     * @param context
     * userId       user数据库对应的用户号
     * @return  User数据包装类，包括到达时间，到达时间的long formate,成人个数，孩子个数，问题
     */
    public static User getTouristDetail(Context context, String userId) {
        // Reads the same per-user keys that the single-field getters and savers below use, so a
        // value stored by saveAdultsofTouristDetail, for example, shows up here.
        SharedPreferences sp = context.getSharedPreferences("nilai_chatinfo_sp", Context.MODE_PRIVATE);
        User user = new User();
        // Keys are "touristdetail-<field>-" plus userId. Missing strings come back as "" and the
        // millis as 0, so callers cannot tell a missing entry from an empty one.
        String arrivalTime = sp.getString("touristdetail-arrivalTime-" + userId, "");
        String adults = sp.getString("touristdetail-adults-" + userId, "");
        String children = sp.getString("touristdetail-children-" + userId, "");
        String question = sp.getString("touristdetail-question-" + userId, "");
        long arrivalDateMillis = sp.getLong("touristdetail-arrivalDateMillis-" + userId, 0);
        user.setArrivalTime(arrivalTime);
        user.setAdults(adults);
        user.setChildren(children);
        user.setQuestion(question);
        user.setArrivalDateMillis(arrivalDateMillis);

        return user;
    }

    /***
     * 空实现，不保存任何数据
     */
    public static void saveTouristDetail(Context context, String userId, User user) {
    }

    /***
     * 获取到达时间
     */
    public static User getArrivalTimeofTouristDetail(Context context, String userId) {
        SharedPreferences sp = context.getSharedPreferences("nilai_chatinfo_sp", Context.MODE_PRIVATE);
        // Returns a User that carries only the arrival text and millis; its other fields keep
        // whatever a new User holds.
        String arrivalTime = sp.getString("touristdetail-arrivalTime-" + userId, "");
        long arrivalDateMillis = sp.getLong("touristdetail-arrivalDateMillis-" + userId, 0L);
        User user = new User();
        user.setArrivalTime(arrivalTime);
        user.setArrivalDateMillis(arrivalDateMillis);
        return user;
    }

    /***
     * 保存到达时间
     */
    public static void saveArrivalTimeofTouristDetail(Context context, String userId, String arrivalTime, long arrivalDateMillis) {
        SharedPreferences sp = context.getSharedPreferences("nilai_chatinfo_sp", Context.MODE_PRIVATE);
        // Both values are stored under the same userId suffix, so getArrivalTimeofTouristDetail
        // and getTouristDetail read them back as a pair.
        sp.edit().putString("touristdetail-arrivalTime-" + userId, arrivalTime).commit();
        sp.edit().putLong("touristdetail-arrivalDateMillis-" + userId, arrivalDateMillis).commit();
    }


    /***
     * 获取成人数
     */
    public static String getAdultsofTouristDetail(Context context, String userId) {
        SharedPreferences sp = context.getSharedPreferences("nilai_chatinfo_sp", Context.MODE_PRIVATE);
        // Counts are stored as strings, so "" means nothing was saved, and any parsing is left to
        // the caller.
        String adults = sp.getString("touristdetail-adults-" + userId, "");
        return adults;
    }

    /***
     * 保存成人数
     */
    public static void saveAdultsofTouristDetail(Context context, String userId, String adults) {
        SharedPreferences sp = context.getSharedPreferences("nilai_chatinfo_sp", Context.MODE_PRIVATE);
        sp.edit().putString("touristdetail-adults-" + userId, adults).commit();
    }

    /***
     * 获取孩子数
     */
    public static String getChildrenofTouristDetail(Context context, String userId) {
        SharedPreferences sp = context.getSharedPreferences("nilai_chatinfo_sp", Context.MODE_PRIVATE);
        String children = sp.getString("touristdetail-children-" + userId, "");
        return children;
    }

    /***
     * 保存孩子数
     */
    public static void saveChildrenofTouristDetail(Context context, String userId, String children) {
        SharedPreferences sp = context.getSharedPreferences("nilai_chatinfo_sp", Context.MODE_PRIVATE);
        sp.edit().putString("touristdetail-children-" + userId, children).commit();
    }


    /***
     * 获取旅游者提出的问题
     */
    public static String getQuestionofTouristDetail(Context context, String userId) {
        SharedPreferences sp = context.getSharedPreferences("nilai_chatinfo_sp", Context.MODE_PRIVATE);
        String question = sp.getString("touristdetail-question-" + userId, "");
        return question;
    }

    /***
     * 保存用户提出的问题
     */
    public static void saveQuestioneofTouristDetail(Context context, String userId, String question) {
        SharedPreferences sp = context.getSharedPreferences("nilai_chatinfo_sp", Context.MODE_PRIVATE);
        sp.edit().putString("touristdetail-question-" + userId, question).commit();
    }

    /**
     * Restores the draft for one guest and guide pair from nilai_quicklist_sp. Each field falls
     * back to "", 0 or false when nothing was saved, so an unsaved pair yields an empty Quick
     * rather than null.
     */
    public static Quick getQuickList(Context context, String guestId, String guideId) {
        Quick quick = new Quick();
        SharedPreferences sp = context.getSharedPreferences("nilai_quicklist_sp", Context.MODE_PRIVATE);
        // Keys follow "quicklist-guestId-" + guestId + "-guideId-" + guideId + "-" + field; guest
        // "3" and guide "5" give "quicklist-guestId-3-guideId-5-city" for the city.
        boolean isEditAndUnsend = sp.getBoolean("quicklist-guestId-" + guestId + "-guideId-" + guideId + "-iseditandunsend", false);
        String adultCount = sp.getString("quicklist-guestId-" + guestId + "-guideId-" + guideId + "-adultcount", "");
        String childCount = sp.getString("quicklist-guestId-" + guestId + "-guideId-" + guideId + "-childcount", "");
        String reachDate = sp.getString("quicklist-guestId-" + guestId + "-guideId-" + guideId + "-reachdate", "");
        String city = sp.getString("quicklist-guestId-" + guestId + "-guideId-" + guideId + "-city", "");
        int ratio = sp.getInt("quicklist-guestId-" + guestId + "-guideId-" + guideId + "-ratio", 0);
        int refundPolicy = sp.getInt("quicklist-guestId-" + guestId + "-guideId-" + guideId + "-refundPolicy", 0);
        String price = sp.getString("quicklist-guestId-" + guestId + "-guideId-" + guideId + "-price", "");
        String plan = sp.getString("quicklist-guestId-" + guestId + "-guideId-" + guideId + "-plan", "");
        quick.setEditAndUnsend(isEditAndUnsend);
        quick.setAdultCount(adultCount);
        quick.setChildCount(childCount);
        quick.setReachDate(reachDate);
        quick.setCity(city);
        quick.setRatio(ratio);
        quick.setRefundPolicy(refundPolicy);
        quick.setPrice(price);
        quick.setPlan(plan);
        return quick;
    }

    public static void saveQuickList(Context context, String guestId, String guideId, Quick quick) {

        // A null quick writes nothing and leaves any earlier draft. Otherwise all nine fields are
        // written one commit at a time, with keys that must match getQuickList character for
        // character, including the case of refundPolicy and iseditandunsend.
        if (quick != null) {
            SharedPreferences sp = context.getSharedPreferences("nilai_quicklist_sp", Context.MODE_PRIVATE);
            sp.edit().putBoolean("quicklist-guestId-" + guestId + "-guideId-" + guideId + "-iseditandunsend", quick.isEditAndUnsend()).commit();
            sp.edit().putString("quicklist-guestId-" + guestId + "-guideId-" + guideId + "-adultcount", quick.getAdultCount()).commit();
            sp.edit().putString("quicklist-guestId-" + guestId + "-guideId-" + guideId + "-childcount", quick.getChildCount()).commit();
            sp.edit().putString("quicklist-guestId-" + guestId + "-guideId-" + guideId + "-reachdate", quick.getReachDate()).commit();
            sp.edit().putString("quicklist-guestId-" + guestId + "-guideId-" + guideId + "-city", quick.getCity()).commit();
            sp.edit().putInt("quicklist-guestId-" + guestId + "-guideId-" + guideId + "-ratio", quick.getRatio()).commit();
            sp.edit().putInt("quicklist-guestId-" + guestId + "-guideId-" + guideId + "-refundPolicy", quick.getRefundPolicy()).commit();
            sp.edit().putString("quicklist-guestId-" + guestId + "-guideId-" + guideId + "-price", quick.getPrice()).commit();
            sp.edit().putString("quicklist-guestId-" + guestId + "-guideId-" + guideId + "-plan", quick.getPlan()).commit();
        }
    }

    /***
     * 获取日历引导状态
     * @param context
     */
    public static boolean getCalendarDataGuide(Context context) {
        // Stored in nilai_file_sp next to the login keys, under "isGuided-"; it reads false until
        // saved.
        SharedPreferences sp = context.getSharedPreferences("nilai_file_sp", Context.MODE_PRIVATE);
        return sp.getBoolean("isGuided" + '-', false);
    }

    /***
     * 保存日历引导状态
     * @param context
     * @param isGuided
     */
    public static void saveCalendarDataGuide(Context context, boolean isGuided) {
        SharedPreferences sp = context.getSharedPreferences("nilai_file_sp", Context.MODE_PRIVATE);
        sp.edit().putBoolean("isGuided" + '-', isGuided).commit();
    }

    /**
     * Returns today's date as yyyy-MM-dd in the default time zone, using a new formatter on each
     * call so no instance is shared between threads.
     */
    public static String getDateByNumber() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", new Locale("zh"));
        String cur = formatter.format(new Date());
        return cur;
    }

    /*
    *根据时间戳获取标准时间yyyy-MM-dd  HH:mm:ss格式
    */
    public static String getStandardDatehms(long milliseconds) {
        Date date = new Date(milliseconds);
        // This pattern has two spaces between the date and the time, and any text compared with
        // this output must keep both.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss", new Locale("zh"));
        String cur = formatter.format(date);
        return cur;
    }

    /*
   *获取当前时间的标准时间格式
   */
    public static String getStandardDate() {
        // Uses the same two-space gap as getStandardDatehms, but puts the literal characters 年, 月
        // and 日 after the fields and leaves out seconds.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日  HH:mm", new Locale("zh"));
        String cur = formatter.format(new Date());
        return cur;
    }

    /*
    *获取当前年份
    */
    public static String getStandardDateY() {
        // Returns only the four-digit year of the current moment, as a string.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy", new Locale("zh"));
        String cur = formatter.format(new Date());
        return cur;
    }

    /*
    *根据毫秒数获取标准时间格式
    */
    public static String getStandardDateDayHour(long milliseconds) {
        Date date = new Date(milliseconds);
        // The year is dropped, so timestamps a year apart format the same; HH is the 24-hour
        // clock.
        SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm", new Locale("zh"));
        String cur = formatter.format(date);
        return cur;
    }
    /*
    *根据毫秒数获取标准时间格式
    */
    public static String getStandardDateHour(long milliseconds) {
        Date date = new Date(milliseconds);
        // Returns hours and minutes only, so two instants on different days with the same clock
        // time give equal strings.
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", new Locale("zh"));
        String cur = formatter.format(date);
        return cur;
    }
    /*
    *根据毫秒数获取标准时间格式
    */
    public static String getStandardDate(long milliseconds) {
        Date date = new Date(milliseconds);
        // Produces the same yyyy-MM-dd output as getDateByNumber, but for a given millis value
        // instead of now.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", new Locale("zh"));
        String cur = formatter.format(date);
        return cur;
    }

    /*
    *根据日期获取标准时间格式
    */
    public static String getStandardDate(Date date) {
        // Date-taking overload with the same yyyy-MM-dd pattern; its output parses back with
        // getDateByString.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", new Locale("zh"));
        String cur = formatter.format(date);
        return cur;
    }

    /*
    *根据日期获取月日格式
    */
    public static String getMonthDayDate(Date date) {
        // Month and day are each padded to two digits, with 月 and 日 after them.
        SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日", new Locale("zh"));
        String cur = formatter.format(date);
        return cur;
    }

    public static String getStandardWeekDay(Date date) {
        // The short weekday array is indexed by Calendar's DAY_OF_WEEK, where SUNDAY is 1 and
        // SATURDAY is 7, so slot 0 stays empty. The EEE field then prints these replacement names:
        // a Monday gives the MM月dd日 part followed by 星期一.
        DateFormatSymbols symbols = new DateFormatSymbols(Locale.CHINA);
        symbols.setShortWeekdays(new String[]{"", "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"});
        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 EEE", symbols);
        String cur = sdf.format(date);
        return cur;
    }

    /**
     * Returns year, month and day with their Chinese unit characters, for a millis value.
     */
    public static String getStandardDateZH(long milliseconds) {
        Date date = new Date(milliseconds);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日", new Locale("zh"));
        String cur = formatter.format(date);
        return cur;
    }

    /**
     * Parses yyyy-MM-dd HH:mm:ss in the default time zone. Any exception, such as a string that
     * does not match, is caught and 0 is returned, which callers cannot tell apart from the epoch
     * itself.
     */
    public static long getMillisecondsByString(String string) {
        long milliseconds = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date = sdf.parse(string);
            milliseconds = date.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return milliseconds;
    }

    /**
     * Unlike getMillisecondsByString, a failed parse returns null here, so callers must check the
     * result before using the Date.
     */
    public static Date getDateByString(String string) {
        Date date = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            date = sdf.parse(string);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Returns midnight at the start of today in the default time zone; all four time fields are
     * cleared, so the result is exact to the millisecond.
     */
    public static long getCurrentDayAMZero() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    public static long getLastDayAMZero() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, cal.get(Calendar.YEAR));
        cal.set(Calendar.MONTH, cal.get(Calendar.MONTH));
        // Subtracting from DAY_OF_MONTH relies on Calendar's lenient default. On the 1st, 1 - 2 =
        // -1 normalizes to the second-to-last day of the previous month, and the time fields below
        // then move it to midnight.
        cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) - 2);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.HOUR_OF_DAY, 0);

        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    public static long getLastWeekAMZero() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, cal.get(Calendar.YEAR));
        cal.set(Calendar.MONTH, cal.get(Calendar.MONTH));
        // Goes back six days from today and sets midnight, so the span up to today covers seven
        // calendar days. On the 3rd of a month that follows a 28-day month, 3 - 6 = -3 normalizes
        // to the 25th of that previous month.
        cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) - 6);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /**
     * Returns a two-character weekday label for the instant in the default time zone. Every
     * DAY_OF_WEEK value has a case, so the initial 周日 is only a fallback.
     */
    public static String getcurrentWeekDay(long milliseconds) {
        String result = "周日";

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(milliseconds);
        switch (cal.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                result = "周日";
                break;
            case Calendar.MONDAY:
                result = "周一";
                break;
            case Calendar.TUESDAY:
                result = "周二";
                break;
            case Calendar.WEDNESDAY:
                result = "周三";
                break;
            case Calendar.THURSDAY:
                result = "周四";
                break;
            case Calendar.FRIDAY:
                result = "周五";
                break;
            case Calendar.SATURDAY:
                result = "周六";
                break;

        }
        return result;
    }
}
