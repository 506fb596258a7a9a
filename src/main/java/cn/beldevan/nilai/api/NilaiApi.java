/*
 * Wraps the app's REST endpoints with one method per call, each building a path and passing it to
 * BaseApi's get, post, postFile or postBytes, which return an ApiResponse. GET calls build the
 * query string by concatenating their arguments. POST calls collect form fields in a ParamBuilder,
 * an ArrayMap that drops null values, or post a map the caller built as is. getBaseUrl supplies
 * the test or production host to BaseApi, chosen by SystemInfo.debug. Some values, such as payout
 * account details and some passwords and order numbers, are passed through CryptoUtil.encode
 * before sending. The class holds no state beyond the two host constants.
 */
package cn.beldevan.nilai.api;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import cn.beldevan.nilai.data.DemandDetail;
import cn.beldevan.nilai.data.IncomeDraw;
import cn.beldevan.nilai.enums.ServiceType;
import cn.beldevan.nilai.utils.CryptoUtil;

import com.zenteno.core.api.ApiResponse;
import com.zenteno.core.http.BaseApi;
import com.zenteno.core.display.SystemInfo;
import com.zenteno.core.download.ProgressListener;
import com.zenteno.core.image.StringUtils;

import java.io.File;
import java.util.Map;

public class NilaiApi extends BaseApi {

    /**
     * Production host, returned by getBaseUrl whenever SystemInfo.debug is false.
     */
    private static final String API_URL = "https://api.travelapp.example/rest";

    private static final String TEST_API_URL = "https://test.api.travelapp.example/rest";

    @Override
    protected String getBaseUrl() {
        // SystemInfo.debug is read on each call rather than cached, so a change to it affects the
        // next request.
        return SystemInfo.debug ? TEST_API_URL : API_URL;
    }

    public ApiResponse getHelpList() {
        return get("/help/list");
    }

    public ApiResponse getCouponList(String userId) {
        // The value is concatenated as given, so a null userId becomes the text null in the query.
        // The same holds for every GET below that builds its query this way.
        return get("/coupon/list?userId=" + userId);
    }

    public ApiResponse exchangeInvitationCode(String userId, String invitationCode) {
        return post("/invitationCode/exchange", ParamBuilder.create()
            .putIfNotNull("userId", userId)
            .putIfNotNull("invitationCode", invitationCode));
    }

    public ApiResponse login(String username, String password) {
        // The device's default time zone ID, such as Asia/Shanghai, goes with every login.
        // TimeZone.getDefault does not return null, so this field is always present.
        return post("/user/login", ParamBuilder.create()
                .putIfNotNull("username", username)
                .putIfNotNull("password", password)
                .putIfNotNull("timezone", java.util.TimeZone.getDefault().getID()));
    }

    public ApiResponse updateMiPush(String deviceId, String imei, String imsi, String regId) {
        // Each of the four device fields is dropped when null, so the server may receive any
        // subset of them.
        return post("/utils/updateMiPush", ParamBuilder.create()
            .putIfNotNull("deviceId", deviceId)
            .putIfNotNull("imei", imei)
            .putIfNotNull("imsi", imsi)
            .putIfNotNull("regId", regId));
    }

    public ApiResponse getIndexList(int pageNo, int pageSize) {
        // version=3 is fixed here. getIndexListNoSlash requests the same listing without it.
        return get("/index/list?pageNo=" + pageNo + "&pageSize=" + pageSize + "&version=3");
    }

    public ApiResponse getUserProfile(String userId) {
        return get("/user/profile?userId=" + userId);
    }

    public ApiResponse addGuideFavorite(String guideId, String userId) {
        return post("/favorite/add", ParamBuilder.create()
                .putIfNotNull("guideId", guideId)
                .putIfNotNull("userId", userId));
    }

    public ApiResponse addServiceFavorite(String serviceId, String userId) {
        return post("/favorite/add", ParamBuilder.create()
                .putIfNotNull("serviceId", serviceId)
                .putIfNotNull("userId", userId));
    }

    public ApiResponse addFavorite(String businessId, String userId, int type) {
        // category is always sent as 3 here, while addFavoriteByCategory takes it from the caller
        // as a String. type is an int, so it is never null and is always sent.
        return post("/favorite/add", ParamBuilder.create()
                .putIfNotNull("businessId", businessId)
                .putIfNotNull("category", 3)
                .putIfNotNull("type", type)
                .putIfNotNull("userId", userId));
    }

    /**
     * favoriteIds is passed through as a single String. ParamBuilder drops it only when it is
     * null.
     */
    public ApiResponse deleteFavorite(String favoriteIds, String userId) {
        return post("/favorite/delete", ParamBuilder.create()
                .putIfNotNull("favoriteIds", favoriteIds)
                .putIfNotNull("userId", userId));
    }

    public ApiResponse addFavoriteByCategory(String userId, String category, String businessId,
            String type) {
        return post("/favorite/add", ParamBuilder.create()
                .putIfNotNull("userId", userId)
                .putIfNotNull("category", category)
                .putIfNotNull("businessId", businessId)
                .putIfNotNull("type", type));
    }

    public ApiResponse getMessageUserInfo(String toUserId, String userId) {
        return get("/message/getToUserInfo?toUserId=" + toUserId + "&userId=" + userId);
    }

    public ApiResponse sendMessage(Map<String, Object> params) {
        // The caller's map is posted unchanged, so it must already hold every field the endpoint
        // needs. Nulls are not filtered out here.
        return post("/message/send", params);
    }

    public ApiResponse uploadFile(int type, String key, int duration, File file) {
        // type and duration are ints, so they are always sent, even when zero. key is dropped when
        // null, and the file is passed under the field name resource.
        return postFile("/utils/upload", ParamBuilder.create()
                .putIfNotNull("type", type)
                .putIfNotNull("key", key)
                .putIfNotNull("duration", duration),
                "resource", file);
    }

    public ApiResponse uploadBytes(int type, String key, int duration, byte[] bytes) {
        // Passes null as the progress listener and otherwise sends the same fields as
        // uploadBytesWithCallback.
        return uploadBytesWithCallback(type, key, duration, bytes, null);
    }

    public ApiResponse uploadBytesWithCallback(int type, String key, int duration, byte[] bytes,
            ProgressListener progressListener) {
        return postBytes("/utils/upload", ParamBuilder.create()
                .putIfNotNull("type", type)
                .putIfNotNull("key", key)
                .putIfNotNull("duration", duration),
                "resource", bytes, progressListener);
    }

    public ApiResponse uploadTimestampedBytes(byte[] bytes, ProgressListener progressListener) {
        // type 1 and oper "1" are fixed. key is the current time in milliseconds as a decimal
        // string, for example 123456 becomes "123456".
        return postBytes("/utils/upload", ParamBuilder.create()
                .putIfNotNull("type", 1)
                .putIfNotNull("key", String.valueOf(System.currentTimeMillis()))
                .putIfNotNull("oper", "1"),
                "resource", bytes, progressListener);
    }

    public ApiResponse getPlayList(final String userId, final String type, final String spotId,
            final String sort, final int pageNo, final int pageSize /* -1 代表不分页 */) {
        StringBuilder sb = new StringBuilder("/play/list?");
        sb.append("pageNo=").append(pageNo);
        // A pageSize of zero or below asks for every entry by sending Integer.MAX_VALUE. For
        // example, getPlayList(null, "2", null, null, 1, -1) builds
        // /play/list?pageNo=1&pageSize=2147483647&type=2.
        if (pageSize > 0) {
            sb.append("&pageSize=").append(pageSize);
        } else {
            sb.append("&pageSize=").append(Integer.MAX_VALUE);
        }
        // The four filters are appended only when StringUtils.isNotEmpty passes, always in the
        // order userId, type, spotId, sort.
        if (StringUtils.isNotEmpty(userId)) {
            sb.append("&userId=").append(userId);
        }
        if (StringUtils.isNotEmpty(type)) {
            sb.append("&type=").append(type);
        }
        if (StringUtils.isNotEmpty(spotId)) {
            sb.append("&spotId=").append(spotId);
        }
        if (StringUtils.isNotEmpty(sort)) {
            sb.append("&sort=").append(sort);
        }

        return get(sb.toString());
    }

    public ApiResponse submitQuickOrder(Map<String, Object> params) {
        return post("/order/submitQuick", params);
    }

    public ApiResponse getMessageWarn() {
        return get("/message/warn");
    }

    public ApiResponse getContactInfo(final String userId, final String password) {
        // The time zone is the device default ID, as in login. userId and password go into the
        // query string as given.
        return get("/message/contact?userId=" + userId
                + "&timezone=" + java.util.TimeZone.getDefault().getID()
                + "&password=" + password);
    }

    public ApiResponse uploadErrorLog(int type, String userId, String error, String extra) {
        // type is an int and always sent. userId, error and extra are each dropped when null.
        return post("/utils/errorLog", ParamBuilder.create()
                .putIfNotNull("type", type)
                .putIfNotNull("userId", userId)
                .putIfNotNull("error", error)
                .putIfNotNull("extra", extra));
    }

    public ApiResponse getPlayBaseInfo(final String userId) {
        return get("/play/baseInfo?userId=" + userId);
    }

    public ApiResponse getDemandJourneyInfo(final String userId, final String toUserId) {
        return get("/demandJourney/info?userId=" + userId + "&toUserId=" + toUserId);
    }

    public ApiResponse getJourneyDetail(int journeyId) {
        return get("/journey/detail?journeyId=" + journeyId);
    }

    public ApiResponse getDemandDetail(String demandId) {
        return get("/demand/detail?demandId=" + demandId);
    }

    public ApiResponse addDemand(final DemandDetail.Params params,
            final boolean preview /* 预览版 */) {
        // params must be non-null because each of its fields is read directly. preview becomes "1"
        // or ""; the empty string is not null, so the preview key is sent in both cases.
        return post("/demand/add", ParamBuilder.create()
                .putIfNotNull("toUserId", params.toUserId)
                .putIfNotNull("year", params.year)
                .putIfNotNull("city", params.city)
                .putIfNotNull("month", params.month)
                .putIfNotNull("day", params.day)
                .putIfNotNull("travelDays", params.travelDays)
                .putIfNotNull("adultCount", params.adultCount)
                .putIfNotNull("childCount", params.childCount)
                .putIfNotNull("withWho", params.withWho)
                .putIfNotNull("playType", params.playType)
                .putIfNotNull("needRestaurant", params.needRestaurant)
                .putIfNotNull("restaurantPerPrice", params.restaurantPerPrice)
                .putIfNotNull("needLodge", params.needLodge)
                .putIfNotNull("lodgeType", params.lodgeType)
                .putIfNotNull("lodgePrice", params.lodgePrice)
                .putIfNotNull("weixin", params.weixin)
                .putIfNotNull("remark", params.remark)
                .putIfNotNull("preview", preview ? "1" : ""));
    }

    public ApiResponse saveJourney(int journeyId, int isTemplate, int isSaveTemplate, int travelDays,
            String withWho, int playType, String summary, String journeyDayList) {
        ParamBuilder params = ParamBuilder.create();
        // journeyId is sent only when positive, so 0 or a negative value leaves it out, as for a
        // new journey.
        if (journeyId > 0) {
            params.putIfNotNull("journeyId", journeyId);
        }
        // isTemplate and isSaveTemplate treat -1 as "omit", so 0 is still sent. For example,
        // saveJourney(0, -1, 1, 3, ...) sends isSaveTemplate=1 and travelDays=3, but no journeyId
        // or isTemplate.
        if (isTemplate > -1) {
            params.putIfNotNull("isTemplate", isTemplate);
        }
        if (isSaveTemplate > -1) {
            params.putIfNotNull("isSaveTemplate", isSaveTemplate);
        }
        // travelDays and playType are ints and always sent. withWho, summary and journeyDayList
        // are dropped when null.
        params.putIfNotNull("travelDays", travelDays);
        params.putIfNotNull("withWho", withWho);
        params.putIfNotNull("playType", playType);
        params.putIfNotNull("summary", summary);
        params.putIfNotNull("journeyDayList", journeyDayList);
        return post("/journey/add", params);
    }

    public ApiResponse changeJourneyStatus(String journeyId, String status) {
        return post("/journey/changeStatus", ParamBuilder.create()
            .putIfNotNull("journeyId", journeyId)
            .putIfNotNull("status", status));
    }

    public ApiResponse getJourneyTemplateList() {
        return get("/journeyTemplate/list");
    }

    public ApiResponse deleteJourneyTemplate(int journeyId) {
        return post("/journeyTemplate/delete", ParamBuilder.create()
                .putIfNotNull("journeyId", journeyId));
    }

    public ApiResponse addJourneyWithTemplate(int journeyId, int templateId) {
        return post("/journey/addWithTemplate", ParamBuilder.create()
                .putIfNotNull("journeyId", journeyId)
                .putIfNotNull("templateId", templateId));
    }

    public ApiResponse searchCity() {
        return get("/utils/searchCity");
    }

    public ApiResponse getTalkList() {
        return get("/talk/list");
    }

    public ApiResponse submitTalk(String userId, Map<String, Object> params) {
        // Writes userId into the caller's own map before posting, so the caller sees the change
        // too. A null userId is stored, because this is a plain Map.put rather than putIfNotNull.
        // An unmodifiable map would make put throw.
        params.put("userId", userId);
        return post("/talk/submit", params);
    }

    public ApiResponse getDemandGuideList() {
        return get("/demand/guideList");
    }

    public ApiResponse getApplyInfo(String userId) {
        return get("/apply/get?userId=" + userId);
    }

    public ApiResponse getKefuInfo() {
        return get("/utils/getKefu");
    }

    public ApiResponse getServiceBaseInfo(String serviceId) {
        // Only a null serviceId drops the query. An empty string still yields ?serviceId= with no
        // value.
        return get("/service/baseInfo" + (serviceId != null ? ("?serviceId=" + serviceId) : ""));
    }

    public ApiResponse saveService(String spotId, int type, String airport, int routeType) {
        ParamBuilder params = ParamBuilder.create()
            .putIfNotNull("spotId", spotId)
            .putIfNotNull("type", type);
        // airport is added only for SERVICE_PICKUP and routeType only for SERVICE_LOCAL_LINE. Any
        // other type posts just spotId and type, and the unused arguments are ignored.
        if (type == ServiceType.SERVICE_PICKUP) {
            params.putIfNotNull("airport", airport);
        } else if (type == ServiceType.SERVICE_LOCAL_LINE) {
            params.putIfNotNull("routeType", routeType);
        }

        return post("/service/add", params);
    }

    /**
     * Posted as is, like the other map-taking methods, so the caller decides every field.
     */
    public ApiResponse editService(Map<String, Object> params) {
        return post("/service/edit", params);
    }

    public ApiResponse submitService(String serviceId) {
        return post("/service/submit", ParamBuilder.create().putIfNotNull("serviceId", serviceId));
    }

    public ApiResponse deleteService(String serviceId) {
        return post("/service/delete", ParamBuilder.create().putIfNotNull("serviceId", serviceId));
    }

    public ApiResponse getServiceListByUser(String userId, int pageNo, int pageSize) {
        return get("/service/listByUser?userId=" + userId
                + "&pageNo=" + pageNo
                + "&pageSize=" + pageSize);
    }

    public ApiResponse getServiceDetail(String serviceId, int auditData, String orderNo) {
        StringBuilder sb = new StringBuilder("/service/detail?serviceId=");
        sb.append(serviceId);
        // auditData is appended only when it equals 1; any other value leaves it out. serviceId is
        // always appended, so a null one gives serviceId=null.
        if (auditData == 1) {
            sb.append("&auditData=").append(auditData);
        }
        if (StringUtils.isNotEmpty(orderNo)) {
            sb.append("&orderNo=").append(orderNo);
        }

        return get(sb.toString());
    }

    public ApiResponse getActivityList(final int pageNo, final int pageSize) {
        return get("/activity/list?pageSize=" + pageSize + "&pageNo=" + pageNo);
    }

    public ApiResponse readActivity(String activityId) {
        return post("/activity/read", ParamBuilder.create().putIfNotNull("activityId", activityId));
    }

    public ApiResponse queryTerm() {
        return get("/utils/queryTerm");
    }

    public ApiResponse getUserIncome(String userId, String password) {
        // userId and password travel in the query string as given, as in getBalanceList and
        // getEncashAccount.
        return get("/user/income?userId=" + userId + "&password=" + password);
    }

    public ApiResponse getBalanceList(String userId, String password, String type) {
        return get("/user/balanceList?userId=" + userId + "&password=" + password + "&type=" + type);
    }

    public ApiResponse getEncashAccount(String userId, String password) {
        return get("/encash/getAccount?userId=" + userId + "&password=" + password);
    }

    public ApiResponse submitEncash(final String userId, final String password,
                                    final int encashAccountType, final IncomeDraw.IncomeDrawList account) {
        // Each account type from 1 to 4 sends its own set of fields, and account must be non-null
        // for these types because its fields are read. Any other type makes no request and falls
        // through to a new ApiResponse.
        if (encashAccountType == 1) {
            // Every String field, including userId and password, goes through CryptoUtil.encode.
            // type is sent as the raw int.
            return post("/encash/submit", ParamBuilder.create()
                    .putIfNotNull("userId", CryptoUtil.encode(userId))
                    .putIfNotNull("password", CryptoUtil.encode(password))
                    .putIfNotNull("type", encashAccountType)
                    .putIfNotNull("name", CryptoUtil.encode(account.name))
                    .putIfNotNull("no", CryptoUtil.encode(account.no)));
        } else if (encashAccountType == 2) {
            // Type 2 adds the bank subbranch, province, name and city to the name and number that
            // type 1 sends.
            return post("/encash/submit", ParamBuilder.create()
                    .putIfNotNull("userId", CryptoUtil.encode(userId))
                    .putIfNotNull("password", CryptoUtil.encode(password))
                    .putIfNotNull("type", encashAccountType)
                    .putIfNotNull("name", CryptoUtil.encode(account.name))
                    .putIfNotNull("no", CryptoUtil.encode(account.no))
                    .putIfNotNull("bankSubbranch", CryptoUtil.encode(account.bankSubbranch))
                    .putIfNotNull("bankProvince", CryptoUtil.encode(account.bankProvince))
                    .putIfNotNull("bankName", CryptoUtil.encode(account.bankName))
                    .putIfNotNull("bankCity", CryptoUtil.encode(account.bankCity)));
        } else if (encashAccountType == 3) {
            // Type 3 sends only the account number, with no account name.
            return post("/encash/submit", ParamBuilder.create()
                    .putIfNotNull("userId", CryptoUtil.encode(userId))
                    .putIfNotNull("password", CryptoUtil.encode(password))
                    .putIfNotNull("type", encashAccountType)
                    .putIfNotNull("no", CryptoUtil.encode(account.no)));
        } else if (encashAccountType == 4) {
            // Type 4 sends number and name plus the SWIFT code, IBAN, country and address of the
            // bank.
            return post("/encash/submit", ParamBuilder.create()
                    .putIfNotNull("userId", CryptoUtil.encode(userId))
                    .putIfNotNull("password", CryptoUtil.encode(password))
                    .putIfNotNull("type", encashAccountType)
                    .putIfNotNull("no", CryptoUtil.encode(account.no))
                    .putIfNotNull("name", CryptoUtil.encode(account.name))
                    .putIfNotNull("bankSwift", CryptoUtil.encode(account.bankSwift))
                    .putIfNotNull("bankIban", CryptoUtil.encode(account.bankIban))
                    .putIfNotNull("bankCountry", CryptoUtil.encode(account.bankCountry))
                    .putIfNotNull("bankAddress", CryptoUtil.encode(account.bankAddress)));
        }
        // Reached only for a type outside 1 to 4. The caller gets whatever a default-constructed
        // ApiResponse holds.
        return new ApiResponse();
    }

    public ApiResponse getFlightInfo(String flightNo, String flightStartDay) {
        return get("/utils/getFlight?flightNo=" + flightNo + "&flightStartDay=" + flightStartDay);
    }

    public ApiResponse getAirportByCity(String city) {
        return get("/utils/getAirport?city=" + city);
    }

    public ApiResponse getAirportBySpot(String spotCode) {
        return get("/utils/getAirport?spotCode=" + spotCode);
    }

    public ApiResponse getReserveInfo(String userId, String orderNo) {
        return get("/order/getReserveInfo?userId=" + userId + "&orderNo=" + orderNo);
    }

    public ApiResponse updateOrder(Map<String, Object> params) {
        return post("/order/update", params);
    }

    public ApiResponse payOrder(String orderNo, int payType, String userId) {
        // orderNo and userId go through CryptoUtil.encode. payType is sent as the raw int.
        return post("/order/pay", ParamBuilder.create()
                .putIfNotNull("orderNo", CryptoUtil.encode(orderNo))
                .putIfNotNull("payType", payType)
                .putIfNotNull("userId", CryptoUtil.encode(userId)));
    }

    public ApiResponse createOrder(ArrayMap<String, Object> params) {
        return post("/order/create", params);
    }

    public ApiResponse getReserveInfoWithSource(String userId, String orderNo, String source) {
        // Same endpoint as getReserveInfo with an added source value, which is appended even when
        // null.
        return get("/order/getReserveInfo?userId=" + userId + "&orderNo=" + orderNo + "&source=" + source);
    }

    public ApiResponse getOrderDetail(String userId, String orderNo) {
        return get("/order/detail?userId=" + userId + "&orderNo=" + orderNo);
    }

    public ApiResponse guestCancelOrder(String userId, String orderNo) {
        return post("/order/guestCancel", ParamBuilder.create()
            .putIfNotNull("userId", userId)
            .putIfNotNull("orderNo", orderNo));
    }

    public ApiResponse deleteOrder(String userId, String orderNo) {
        return post("/order/delete", ParamBuilder.create()
            .putIfNotNull("userId", userId)
            .putIfNotNull("orderNo", orderNo));
    }

    public ApiResponse sendOrderMsg(String userId, String orderNo) {
        return post("/order/sendMsg", ParamBuilder.create()
            .putIfNotNull("userId", userId)
            .putIfNotNull("orderNo", orderNo));
    }

    public ApiResponse guideAgreeOrder(String userId, String orderNo) {
        return post("/order/guideAgree", ParamBuilder.create()
            .putIfNotNull("userId", userId)
            .putIfNotNull("orderNo", orderNo));
    }

    public ApiResponse guideRefuseOrder(String userId, String orderNo, String reason) {
        // Only reason goes through CryptoUtil.encode. userId and orderNo are sent as given.
        return post("/order/guideRefuse", ParamBuilder.create()
            .putIfNotNull("userId", userId)
            .putIfNotNull("reason", CryptoUtil.encode(reason))
            .putIfNotNull("orderNo", orderNo));
    }

    public ApiResponse guestConfirmPay(String userId, String password, String orderNo) {
        // Only password goes through CryptoUtil.encode here.
        return post("/order/guestConfirmPay", ParamBuilder.create()
            .putIfNotNull("userId", userId)
            .putIfNotNull("password", CryptoUtil.encode(password))
            .putIfNotNull("orderNo", orderNo));
    }

    public ApiResponse finishGuideService(String userId, String orderNo) {
        return post("/order/guideServiceFinish", ParamBuilder.create()
            .putIfNotNull("userId", userId)
            .putIfNotNull("orderNo", orderNo));
    }

    public ApiResponse getCommentInfo(String orderNo, String userId) {
        return get("/comment/getInfo?userId=" + userId + "&orderNo=" + orderNo);
    }

    public ApiResponse createComment(ArrayMap<String, Object> params) {
        return post("/comment/create", params);
    }

    public ApiResponse getSpotDetail(String spotId) {
        return get("/spot/detail?spotId=" + spotId);
    }

    public ApiResponse getGuideList(String spotId, int pageNo, int pageSize) {
        return get("/guide/list?spotId=" + spotId + "&pageNo=" + pageNo + "&pageSize=" + pageSize);
    }

    public ApiResponse appOpen() {
        return get("/utils/appOpen");
    }

    public ApiResponse getGuideListByFilter(String spotId, int pageNo, int pageSize, int isShowService, int serviceType, int sort) {
        // All six values are always sent, including zero ints. getGuideListWithOptions instead
        // leaves out empty filters.
        return get("/guide/list?spotId=" + spotId + "&pageNo=" + pageNo + "&pageSize=" + pageSize + "&isShowService=" + isShowService +
         "&serviceType=" + serviceType +"&sort=" + sort);
    }

    public ApiResponse getGuideListWithOptions(String spotId, String isShowService, String serviceType, String sort, String routeType, String subject, int pageNo, int pageSize) {
        // pageSize and pageNo are always present, and each filter string is appended only when
        // non-empty. For example, getGuideListWithOptions(null, null, "1", null, null, null, 1,
        // 20) builds /guide/list?pageSize=20&pageNo=1&serviceType=1.
        StringBuilder sb = new StringBuilder("/guide/list?pageSize=").append(pageSize).append("&pageNo=").append(pageNo);

        if (StringUtils.isNotEmpty(spotId)) {
            sb.append("&spotId=").append(spotId);
        }
        if (StringUtils.isNotEmpty(isShowService)) {
            sb.append("&isShowService=").append(isShowService);
        }
        if (StringUtils.isNotEmpty(serviceType)) {
            sb.append("&serviceType=").append(serviceType);
        }
        if (StringUtils.isNotEmpty(sort)) {
            sb.append("&sort=").append(sort);
        }
        if (StringUtils.isNotEmpty(routeType)) {
            sb.append("&routeType=").append(routeType);
        }
        if (StringUtils.isNotEmpty(subject)) {
            sb.append("&subject=").append(subject);
        }
        return get(sb.toString());
    }

    public ApiResponse getGuideListBySort(String spotId, int pageNo, int pageSize, int sort) {
        // TextUtils.isEmpty treats both null and "" as empty, so either one drops spotId from the
        // query instead of sending it blank.
        if (TextUtils.isEmpty(spotId)) {
            return get("/guide/list?pageNo=" + pageNo + "&pageSize=" + pageSize + "&sort=" + sort);
        } else {
            return get("/guide/list?spotId=" + spotId + "&pageNo=" + pageNo + "&pageSize=" + pageSize + "&sort=" + sort);
        }
    }

    public ApiResponse shareOrderComment(String userId, String orderNo) {
        return post("/order/commentShare", ParamBuilder.create()
            .putIfNotNull("userId", userId)
            .putIfNotNull("orderNo", orderNo));
    }

    public ApiResponse getSpotCommentList(String spotId, int pageNo, int pageSize) {
        return get("/comment/list?spotId=" + spotId + "&pageNo=" + pageNo + "&pageSize=" + pageSize);
    }

    public ApiResponse getCommentList(int pageNo, int pageSize) {
        return get("/comment/list?pageNo=" + pageNo + "&pageSize=" + pageSize);
    }

    public ApiResponse getIndexListNoSlash(final int pageNo, final int pageSize) {
        // The path has no leading slash, unlike getIndexList, and no version parameter. Joining it
        // to the base URL is left to BaseApi.
        return get("index/list?pageNo=" + pageNo + "&pageSize=" + pageSize);
    }

    public ApiResponse getUserProfileNoSlash(final String userId) {
        return get("user/profile?userId=" + userId);
    }

    public ApiResponse editUser(ArrayMap<String, Object> params) {
        return post("/user/edit", params);
    }

    public ApiResponse getOrderList(String userId, int userType, int pageNo, int pageSize, String filter, int sort, String sortBy) {
        // The filter argument is sent under the key status. sort and sortBy are always sent, so a
        // null sortBy becomes sortBy=null.
        return get("order/list?userId=" + userId + "&userType=" + userType + "&pageNo=" + pageNo + "&pageSize=" + pageSize
                 + "&status=" + filter
                 + "&sort=" + sort
                 + "&sortBy=" + sortBy
        );
    }

    public ApiResponse getOrderCount(String userId, int userType) {
        return get("order/count?userId=" + userId + "&userType=" + userType);
    }

    public ApiResponse getAreaDetail(String spotId) {
        // A null or empty spotId requests area/detail with no query at all.
        return TextUtils.isEmpty(spotId) ? get("area/detail") : get("area/detail?spotId=" + spotId);
    }

    public ApiResponse getPlayDetail(String playId) {
        return get("play/detail?playId=" + playId);
    }

    public ApiResponse deletePlay(String playId) {
        return post("play/delete", ParamBuilder.create()
                .putIfNotNull("playId", playId));
    }

    public ApiResponse createPlay(ArrayMap<String, Object> params) {
        return post("play/create", params);
    }

    public ApiResponse bindSns(String userId, String password, int bindType, String username) {
        // bindType is sent under the key type and username under data. password goes as given, not
        // through CryptoUtil.encode.
        return post("user/bindSns", ParamBuilder.create()
                .putIfNotNull("userId", userId)
                .putIfNotNull("password", password)
                .putIfNotNull("type", bindType)
                .putIfNotNull("data", username));
    }

    public ApiResponse getInvitationCode(String userId) {
        return get("invitationCode/get?userId=" + userId);
    }

    public ApiResponse getFavoriteList(String userId, int category, int type) {
        // category and type are ints, so both are always present in the query.
        return get("favorite/list?userId=" + userId + "&category=" + category + "&type=" + type);
    }

    /**
     * Request parameter map that skips null values.
     */
    private static class ParamBuilder extends ArrayMap<String, Object> {

        /**
         * A new instance per request, so fields never carry over from one call to the next.
         */
        static ParamBuilder create() {
            return new ParamBuilder();
        }

        /**
         * Returns this so calls can be chained. Int arguments are autoboxed and never null, so
         * they are always stored, and an empty string is stored too, since only null is skipped.
         */
        ParamBuilder putIfNotNull(String k, Object v) {
            if (v != null) {
                super.put(k, v);
            }
            return this;
        }

    }

}
