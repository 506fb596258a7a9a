/*
 * Runs one app request off the UI thread and hands its result back to the caller. It is an
 * AsyncTask whose execute arguments pick a request kind by integer tag. The chosen branch then
 * fetches and parses data through DataMode, uploads files through UpLoadUtil, or reads and writes
 * the local chat database through DatabaseUtil. onPreExecute may post a loading message to the
 * supplied Handler, doInBackground runs the branch for the tag, and onPostExecute passes the tag
 * and result to the caller's DataCallback. A static reference to the newest task lets cancelTask
 * stop it from anywhere.
 */
package cn.beldevan.nilai.net;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

import cn.beldevan.nilai.callback.DataCallback;
import cn.beldevan.nilai.db.DatabaseUtil;
import cn.beldevan.nilai.model.Add;
import cn.beldevan.nilai.model.AppInfo;
import cn.beldevan.nilai.model.Audio;
import cn.beldevan.nilai.model.ChatMessage;
import cn.beldevan.nilai.model.ChatRecourse;
import cn.beldevan.nilai.data.Coupon;
import cn.beldevan.nilai.model.Favorite;
import cn.beldevan.nilai.model.GuideDetail;
import cn.beldevan.nilai.model.Peer;
import cn.beldevan.nilai.model.Request;
import cn.beldevan.nilai.model.Response;
import cn.beldevan.nilai.model.Spot;
import cn.beldevan.nilai.model.User;
import cn.beldevan.nilai.parser.AddListParser;
import cn.beldevan.nilai.parser.AppInfoParser;
import cn.beldevan.nilai.parser.AudioListParser;
import cn.beldevan.nilai.parser.BaseParser;
import cn.beldevan.nilai.parser.CalendarDataParser;
import cn.beldevan.nilai.parser.CaptchaParser;
import cn.beldevan.nilai.parser.CardListParser;
import cn.beldevan.nilai.parser.ChatHistoryParser;
import cn.beldevan.nilai.parser.CityServiceListParser;
import cn.beldevan.nilai.parser.CouponListParser;
import cn.beldevan.nilai.parser.FavoriteListParser;
import cn.beldevan.nilai.parser.GuideDetailParser;
import cn.beldevan.nilai.parser.GuideListParser;
import cn.beldevan.nilai.parser.PeerServerListParser;
import cn.beldevan.nilai.parser.PersonalParser;
import cn.beldevan.nilai.parser.PhoneCodeParser;
import cn.beldevan.nilai.parser.QuickListParser;
import cn.beldevan.nilai.parser.ResponseParser;
import cn.beldevan.nilai.parser.SResponseParser;
import cn.beldevan.nilai.parser.ShareInvitationCodeParser;
import cn.beldevan.nilai.parser.SnsParser;
import cn.beldevan.nilai.parser.SpotDetailParser;
import cn.beldevan.nilai.parser.SpotListParser;
import cn.beldevan.nilai.parser.SpotMajorParser;
import cn.beldevan.nilai.parser.SpotSubjectParser;
import cn.beldevan.nilai.parser.StatusParser;
import cn.beldevan.nilai.parser.StatusUserLoginParser;
import cn.beldevan.nilai.parser.StatusUserRegisterParser;
import cn.beldevan.nilai.parser.StatusValidateInviteParser;
import cn.beldevan.nilai.parser.StatusValidatePhoneParser;
import cn.beldevan.nilai.parser.StringParser;
import cn.beldevan.nilai.parser.UserInfoParser;
import cn.beldevan.nilai.utils.Constants;
import cn.beldevan.nilai.utils.LogUtil;
import cn.beldevan.nilai.utils.PreferencesUtil;
import cn.beldevan.nilai.utils.UpLoadUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络请求线程
 */
public class NetWorkTask extends AsyncTask<Object, Integer, Object> {

    /**
     * Log tag for nearly every LogUtil call in this class; the history branch logs its timestamp
     * under its own tag instead.
     */
    static final String TAG = "NetWorkTask";

    /**
     * Shared across all instances and overwritten by each constructor call, so cancelTask only
     * ever reaches the most recently built task, not earlier ones that may still be running.
     */
    private static NetWorkTask workTask;
    //  开启动画
    private boolean show;
    //请求是GET请求还是post
    private boolean get;
    /**
     * Forwarded unchanged to every DataMode.getData call; the upload and database branches do not
     * read it.
     */
    private boolean isSession;
    //    请求
    private Request req;
    /**
     * Holds the parsed Response for the unlock, favorite and cancel-favorite branches, which seed
     * getData with the caller's Response taken from params[3].
     */
    private Response response;
    //  上下文对象
    private Context context;
    //    Handler
    private Handler handler;
    //    请求任务标志
    private int tag;
    //    UI回调
    private DataCallback callback;
    private BaseParser parser;
    /**
     * Parser fields like this one are filled only by the branches that use them. An AsyncTask
     * instance can be executed once, so these values live for a single request and never carry
     * over to another.
     */
    StringParser stringParser;
    UserInfoParser userInfoParser;
    private ArrayList<Peer> peers;
    ShareInvitationCodeParser shareInvitationCodeParser;
    StatusValidateInviteParser statusValidateInviteParser;
    SpotSubjectParser spotSubjectParser;
    /**
     * Raw params[3] payload; the database branches cast it to whatever list or message shape their
     * tag expects.
     */
    private Object object;
    private Object returnObj;
    /**
     * Reused by branches that build their own return list, such as [status result, payload] for
     * unbinding or [payload, peers] for the local peer list.
     */
    private List<Object> returnObjs;
    private List<Object> tempObjs;
    /**
     * Requests keyed by int; every branch that fetches or uploads reads only the entry at key 0.
     * SparseArray.get returns null for a missing key, so that case fails on the first field
     * access.
     */
    private SparseArray<Request> reqs;
    private List<Audio> audios;
    private Audio audio;
    private List<Object> objs;
    private ArrayList<ChatMessage> chatMessages;
    private List<Spot> spots;
    private Spot spot;
    StatusParser statusParser;
    SnsParser snsParser;
    /**
     * Second copy of params[3], echoed back inside returned pairs next to the fetched result.
     */
    private Object requstObj;
    /**
     * Payload list for the two chat-history sync branches, read by position.
     */
    private List<Object> requstObjs;


    /**
     * Stores the Handler and flags for the later phases. When show is true the Handler must be
     * non-null, because onPreExecute sends to it directly.
     */
    public NetWorkTask(Handler mHandle, boolean show, boolean get, boolean isSession) {

        // Assigned at construction rather than at execute, so a task that is built but never run
        // still replaces the previous one as the target of cancelTask.
        workTask = this;
        this.handler = mHandle;
        this.show = show;
        this.get = get;
        this.isSession = isSession;
    }

    /**
     * Runs on the UI thread before doInBackground; with show set, it posts a LOADING message so
     * the Handler's owner can react before the work starts.
     */
    @Override
    protected void onPreExecute() {
//网络请求显示动画  如果有才进行动画
        if (show) {
            LogUtil.i(TAG, "NetWorkTask|onPreExecute|handler" + handler);
            Message msg = new Message();
            msg.what = Constants.LOADING;
            handler.sendMessage(msg);
        }

        LogUtil.i(TAG, "NetWorkTask|onPreExecute|" + System.currentTimeMillis());
        super.onPreExecute();
    }

    /**
     * Runs on a worker thread. params must hold, in order: the caller (a Context, a DataCallback,
     * or an object that is both), an Integer tag, a SparseArray of Request, and a tag-specific
     * payload that may be null. Fewer than four elements throws before the switch is reached, and
     * a null tag throws on unboxing.
     */
    @Override
    protected Object doInBackground(Object... params) {


//        获取UI回调
        if (params[0] instanceof DataCallback) {

            callback = (DataCallback) params[0];

        }
        if (params[0] instanceof Context) {

            context = (Context) params[0];

        }
        // DataMode receives the context as found above, which stays null when params[0] is only a
        // DataCallback.
        DataMode mode = new DataMode(context, handler);


//获取请求活动的类型
        tag = (Integer) params[1];
        // Unchecked generic cast: a SparseArray holding another element type passes here and fails
        // only when reqs.get(0) is assigned to a Request.
        reqs = (SparseArray<Request>) params[2];
        object = params[3];
        requstObj = params[3];

        // Each case returns a parsed HTTP result, an upload result or a database result, and
        // onPostExecute receives that value unchanged. Grouped case labels share one branch, so
        // only the tag handed to the callback tells those requests apart.
        switch (tag) {

            // Sends the request's form fields and files straight through UpLoadUtil, bypassing
            // DataMode and any parser. The URL is host and path joined exactly as stored, with no
            // separator added.
            case Constants.NET_PERSONALAUDIO: {
                Request reqUpload = reqs.get(0);
                UpLoadUtil audioUpLoadUtil = new UpLoadUtil(context);
                ChatRecourse audioRecourse = audioUpLoadUtil.uploadChatResourceByPost(reqUpload.host + reqUpload.path,
                        reqUpload.paramersInfo, reqUpload.paramersFiles);
                return audioRecourse;
            }
            case Constants.NET_BINDSNS:
                snsParser = new SnsParser();
                req = reqs.get(0);
                // The plain fetch shape used by most branches: the URL, the paramers map, no seed
                // object, this tag's parser, the two flags, and null for the multipart field and
                // file maps.
                return mode.getData(req.host + req.path, req.paramers, null, snsParser, get, isSession, null, null);
            // Returns a two-element list of [parsed status, original payload]. The guide branches
            // below use the reverse order, so index 0 here holds the status.
            case Constants.NET_UNBINDSNS:
                statusParser = new StatusParser();
                req = reqs.get(0);
                returnObj = mode.getData(req.host + req.path, req.paramers, null, statusParser, get, isSession, null, null);
                returnObjs = new ArrayList<>();
                returnObjs.add(returnObj);
                returnObjs.add(requstObj);
                return returnObjs;
            case Constants.NET_PASSENGERINFO:
                userInfoParser = new UserInfoParser();
                req = reqs.get(0);
                return mode.getData(req.host + req.path, req.paramers, null, userInfoParser, get, isSession, null, null);
            case Constants.NET_EDITPASSENGER:
                statusParser = new StatusParser();
                req = reqs.get(0);
                return mode.getData(req.host + req.path, req.paramers, null, statusParser, get, isSession, null, null);
            case Constants.NET_INVITATIONCODE:
                shareInvitationCodeParser = new ShareInvitationCodeParser();
                req = reqs.get(0);
                return mode.getData(req.host + req.path, req.paramers, null, shareInvitationCodeParser, get, isSession, null, null);
            // Validation and exchange share one parser; the callback can tell them apart only by
            // the tag.
            case Constants.NET_INVITATIONCODE_VALIDATE:
            case Constants.NET_INVITATIONCODE_EXCHANGE:
                statusValidateInviteParser = new StatusValidateInviteParser();

                req = reqs.get(0);
                return mode.getData(req.host + req.path, req.paramers, null, statusValidateInviteParser, get, isSession, null, null);
            case Constants.NET_SPOTSUBJECT:
                spotSubjectParser = new SpotSubjectParser();
                req = reqs.get(0);
                return mode.getData(req.host + req.path, req.paramers, null, spotSubjectParser, get, isSession, null, null);
            case Constants.NET_USERBALANCE:
                stringParser = new StringParser();
                req = reqs.get(0);
                return mode.getData(req.host + req.path, req.paramers, null, stringParser, get, isSession, null, null);
            // Reuses the phone-validation parser, the same one used by NET_VALIDATEPHONE.
            case Constants.NET_RESETPASSWORD: {
                StatusValidatePhoneParser parser_rp = new StatusValidatePhoneParser();
                Request req_rp = reqs.get(0);
                return mode.getData(req_rp.host + req_rp.path, req_rp.paramers, null, parser_rp, get, isSession, null, null);
            }
            case Constants.NET_CALENDARDATA: {
                CalendarDataParser parser_cd = new CalendarDataParser();
                Request req_cd = reqs.get(0);
                return mode.getData(req_cd.host + req_cd.path, req_cd.paramers, null, parser_cd, get, isSession, null, null);
            }
            case Constants.NET_CALENDAREDIT:
            case Constants.NET_LOGOUT: {
                StatusParser parser_s = new StatusParser();
                Request req_s = reqs.get(0);
                return mode.getData(req_s.host + req_s.path, req_s.paramers, null, parser_s, get, isSession, null, null);
            }
            // params[3] is cast to String first, so the payload for this tag must be a String or
            // null or the cast throws ClassCastException. The response goes through the
            // registration parser.
            case Constants.NET_INIT: {
                String s = (String) params[3];
                StatusUserRegisterParser parser_init = new StatusUserRegisterParser();
                Request req_init = reqs.get(0);
                return mode.getData(req_init.host + req_init.path, req_init.paramers, null, parser_init, get, isSession, null, null);
            }
            // List branches pass the caller's list from params[3] as the seed argument of getData
            // and cast the return back to that list type. A null payload is passed through as is.
            case Constants.NET_SPOTLIST: {
                List<Spot> tempspots = (List<Spot>) params[3];
                SpotListParser spotListParser = new SpotListParser();
                Request req_sl = reqs.get(0);
                spots = (List<Spot>) mode.getData(req_sl.host + req_sl.path, req_sl.paramers, tempspots, spotListParser, get, isSession, null, null);
                return spots;
            }
            case Constants.NET_ADDLIST: {
                List<Add> tempadds = (List<Add>) params[3];
                AddListParser addListParser = new AddListParser();
                Request req_al2 = reqs.get(0);
                List<Add> tempadds1 = (List<Add>) mode.getData(req_al2.host + req_al2.path, req_al2.paramers, tempadds, addListParser, get, isSession, null, null);
                return tempadds1;
            }
            // The result is cast to ArrayList rather than List, so for this tag getData must
            // return an ArrayList or null.
            case Constants.NET_CARDLIST: {
                List<Object> tempObjects10 = (List<Object>) params[3];
                CardListParser cardListParser = new CardListParser();
                Request req_cl3 = reqs.get(0);
                returnObjs = (ArrayList<Object>) mode.getData(req_cl3.host + req_cl3.path, req_cl3.paramers, tempObjects10, cardListParser, get, isSession, null, null);
                return returnObjs;
            }
            case Constants.NET_SPOTDETAIL: {
                List<Spot> tempspots7 = (List<Spot>) params[3];
                SpotDetailParser spot_detail = new SpotDetailParser();
                Request req_sd = reqs.get(0);
                objs = (List<Object>) mode.getData(req_sd.host + req_sd.path, req_sd.paramers, tempspots7, spot_detail, get, isSession, null, null);
                return objs;
            }
            // These database tags return at once: the inserts yield Integer 0 and the queries
            // yield null. Both results still reach the callback with their tag.
            case Constants.INSERT_DB_SPOTDETAIL:
            case Constants.INSERT_DB_AUDIOLIST:
            case Constants.INSERT_DB_ISSHARED:
                return 0;
            case Constants.QUERY_DB_SPOTDETAIL:
            case Constants.QUERY_DB_AUDIOLIST:
            case Constants.QUERY_DB_GUIDEDETAIL:
            case Constants.QUERY_DB_ISSHARED:
                return null;
            case Constants.NET_SPOTMAJOR: {
                List<Object> tempobjs3 = (List<Object>) params[3];
                SpotMajorParser rme = new SpotMajorParser();
                Request req_sm = reqs.get(0);
                objs = (List<Object>) mode.getData(req_sm.host + req_sm.path, req_sm.paramers, tempobjs3, rme, get, isSession, null, null);
                return objs;
            }
            // Returns [original payload, parsed guide list], so the callback finds the request
            // payload at index 0 and the list at index 1.
            case Constants.NET_SPOTMAJOR_GUIDE: {
                GuideListParser guideListParser = new GuideListParser();
                Request req_gl = reqs.get(0);
                objs = (List<Object>) mode.getData(req_gl.host + req_gl.path, req_gl.paramers, null, guideListParser, get, isSession, null, null);
                returnObjs = new ArrayList<>();
                returnObjs.add(requstObj);
                returnObjs.add(objs);
                return returnObjs;
            }
            // Same pair shape as the guide branch. It uses the city-service parser, which
            // NET_CITYSERVICELIST also uses with a seed list.
            case Constants.NET_SPOTMAJOR_GUIDESERVICE: {
                CityServiceListParser servicelistParser = new CityServiceListParser();
                Request req_csl = reqs.get(0);
                objs = (List<Object>) mode.getData(req_csl.host + req_csl.path, req_csl.paramers, null, servicelistParser, get, isSession, null, null);
                returnObjs = new ArrayList<>();
                returnObjs.add(requstObj);
                returnObjs.add(objs);
                return returnObjs;
            }
            case Constants.NET_AUDIOLIST: {
                List<Audio> tempobjs2 = (List<Audio>) params[3];
                AudioListParser ga = new AudioListParser();
                Request req_al = reqs.get(0);
                objs = (List<Object>) mode.getData(req_al.host + req_al.path, req_al.paramers, tempobjs2, ga, get, isSession, null, null);

                return objs;
            }
            // The caller's Response from params[3] is the seed. This parser also serves
            // NET_FAVORITE, while NET_CANCELFAV uses ResponseParser instead.
            case Constants.NET_AUDIOLIST_UNLOCK: {
                Response responseTemp = (Response) params[3];
                SResponseParser sr = new SResponseParser();
                Request req_unl = reqs.get(0);
                response = (Response) mode.getData(req_unl.host + req_unl.path, req_unl.paramers, responseTemp, sr, get, isSession, null, null);
                return response;
            }
            // The seed is a single GuideDetail, but the result is cast to a List of objects.
            case Constants.NET_GUIDEDETAIL: {
                GuideDetail tempguideDetail = (GuideDetail) params[3];
                GuideDetailParser guide = new GuideDetailParser();
                Request req_gd = reqs.get(0);
                objs = (List<Object>) mode.getData(req_gd.host + req_gd.path, req_gd.paramers, tempguideDetail, guide, get, isSession, null, null);
                return objs;
            }
            case Constants.NET_CITYSERVICELIST: {
                objs = null;
                List<Object> tempObjects = (List<Object>) params[3];
                CityServiceListParser servicelistParser2 = new CityServiceListParser();
                Request req_csl2 = reqs.get(0);
                objs = (List<Object>) mode.getData(req_csl2.host + req_csl2.path, req_csl2.paramers, tempObjects, servicelistParser2, get, isSession, null, null);
                return objs;
            }
            case Constants.NET_FAVORITE: {
                Response responseTemp1 = (Response) params[3];
                SResponseParser sp = new SResponseParser();
                Request req_sp = reqs.get(0);
                response = (Response) mode.getData(req_sp.host + req_sp.path, req_sp.paramers, responseTemp1, sp, get, isSession, null, null);
                return response;
            }
            case Constants.NET_FAVORITELIST: {
                objs = null;
                List<Favorite> tempfavorites = (List<Favorite>) params[3];
                FavoriteListParser favparser = new FavoriteListParser();
                Request req_fl = reqs.get(0);
                objs = (List<Object>) mode.getData(req_fl.host + req_fl.path, req_fl.paramers, tempfavorites, favparser, get, isSession, null, null);

                return objs;
            }
            case Constants.NET_CANCELFAV: {
                Response responseTemp3 = (Response) params[3];
                ResponseParser responceParser = new ResponseParser();
                Request req_cf = reqs.get(0);
                response = (Response) mode.getData(req_cf.host + req_cf.path, req_cf.paramers, responseTemp3, responceParser, get, isSession, null, null);
                return response;
            }
            // The only fetch that passes the multipart field and file maps to getData, alongside
            // the ordinary paramers map.
            case Constants.NET_REGISTER: {
                StatusUserRegisterParser parser_sur = new StatusUserRegisterParser();

                Request req_su1 = reqs.get(0);
                return mode.getData(req_su1.host + req_su1.path, req_su1.paramers, null, parser_sur, get, isSession,
                        req_su1.paramersInfo, req_su1.paramersFiles);
            }
            case Constants.NET_LOGIN: {
                StatusUserLoginParser parser_sul = new StatusUserLoginParser();
                Request req_su = reqs.get(0);
                return mode.getData(req_su.host + req_su.path, req_su.paramers, null, parser_sul, get, isSession, null, null);
            }
            case Constants.NET_VALIDATEPHONE: {
                StatusValidatePhoneParser parser_vp = new StatusValidatePhoneParser();
                Request req_vp = reqs.get(0);
                return mode.getData(req_vp.host + req_vp.path, req_vp.paramers, null, parser_vp, get, isSession, null, null);
            }
            case Constants.NET_SENDCAPTCHA: {

                CaptchaParser parser_sc = new CaptchaParser();
                Request req_sc = reqs.get(0);
                return mode.getData(req_sc.host + req_sc.path, req_sc.paramers, null, parser_sc, get, isSession, null, null);
            }
            case Constants.NET_COUNTRYLIST: {

                PhoneCodeParser parser_pc = new PhoneCodeParser();
                Request req_pc = reqs.get(0);
                return mode.getData(req_pc.host + req_pc.path, req_pc.paramers, null, parser_pc, get, isSession, null, null);
            }
            case Constants.NET_COUPONLIST: {
                objs = null;
                List<Coupon> tempcoupons = (List<Coupon>) params[3];
                CouponListParser couponList = new CouponListParser();
                Request req_cl = reqs.get(0);

                objs = (List<Object>) mode.getData(req_cl.host + req_cl.path, req_cl.paramers, tempcoupons, couponList, get, isSession, null, null);
                return objs;
            }
            // The payload list is also kept in tempObjs before being used as the seed.
            case Constants.NET_PERSONAL: {

                tempObjs = (List<Object>) params[3];
                PersonalParser persoparser = new PersonalParser();
                Request req_p = reqs.get(0);
                objs = (List<Object>) mode.getData(req_p.host + req_p.path, req_p.paramers, tempObjs, persoparser, get, isSession, null, null);
                return objs;
            }
            // Returns [request paramers, upload result], which pairs the form map for the edit
            // with the ChatRecourse parsed from the upload reply. A raw ArrayList lets both types
            // share it.
            case Constants.NET_PERSONALEDIT_UPLOADIMAGE: {

                Request req_ui = reqs.get(0);
                UpLoadUtil upLoadUtil = new UpLoadUtil(context);
                ChatRecourse chatRecourse = upLoadUtil.uploadChatResourceByPost(req_ui.host + req_ui.path,
                        req_ui.paramersInfo, req_ui.paramersFiles);
                ArrayList list = new ArrayList<>();
                list.add(req_ui.paramers);
                list.add(chatRecourse);
                return list;
            }
            case Constants.NET_PERSONALEDIT: {
                StatusParser sperser = new StatusParser();
                Request req_pe = reqs.get(0);
                return mode.getData(req_pe.host + req_pe.path, req_pe.paramers, null, sperser, get, isSession, null, null);
            }
            case Constants.DB_PEERS_UNREAD: {
                Request request = reqs.get(0);
                // Reads unread peers from the local database through the DatabaseUtil instance
                // obtained for this context.
                peers = DatabaseUtil.getInstance(context).queryUnReadPeers();
                return peers;
            }
            // Returns [payload, all local peers]. requstObj is reassigned from object, which
            // already holds the same params[3] value.
            case Constants.DB_PEERLIST:
                returnObjs = new ArrayList<>();
                requstObj = object;
                peers = DatabaseUtil.getInstance(context).queryPeers();
                returnObjs.add(requstObj);
                returnObjs.add(peers);

                return returnObjs;
            // The payload must be a list of [Peer, ChatMessage], in that order. Both go to
            // DatabaseUtil in one call, and the callback receives null.
            case Constants.DB_INSERT_PEER_CHATMESSAGE:
            case Constants.DB_INSERT_PEER_CHATMESSAGE2: {
                ArrayList<Object> objects = (ArrayList<Object>) object;
                Peer peer = (Peer) objects.get(0);
                ChatMessage chatMessage = (ChatMessage) objects.get(1);
                DatabaseUtil.getInstance(context).operateChatMessageAndPeerDB(chatMessage, peer, true);
                LogUtil.i(TAG, "|DB_INSERT_PEER_CHATMESSAGE|Chatlist|");
                return null;
            }
            // The payload must be a single ChatMessage; the callback receives null.
            case Constants.DB_INSERT_CHATMESSAGE: {
                ChatMessage chatMessage2 = (ChatMessage) object;
                DatabaseUtil.getInstance(context).operateChatMessageDB(chatMessage2);
                return null;
            }
            // The payload is a list of user ids whose first entry selects the conversation. An
            // empty list throws IndexOutOfBoundsException.
            case Constants.DB_CHATLIST:
            case Constants.DB_CHATLIST2: {
                ArrayList<String> useIds = (ArrayList<String>) object;
                String toUserId = useIds.get(0);
                chatMessages = DatabaseUtil.getInstance(context).queryChatMessages(toUserId);
                LogUtil.i(TAG, "doInBackground|DB_CHATLIST|chatMessages|" + chatMessages + "|toUserId|" + toUserId);
                return chatMessages;
            }
            // The payload is [Peer, ArrayList of ChatMessage]; the unread state is updated for
            // those messages and that peer, and null is returned.
            case Constants.DB_UPDATE_CHATLIST_UNREAD: {
                ArrayList<Object> objects2 = (ArrayList<Object>) object;
                Peer peer2 = (Peer) objects2.get(0);
                ArrayList<ChatMessage> currentChatMessages = (ArrayList<ChatMessage>) objects2.get(1);
                DatabaseUtil.getInstance(context).updateChatlistUnRead(currentChatMessages, peer2);
                return null;
            }
            // Sending a chat message is a plain fetch whose reply is read with the generic status
            // parser.
            case Constants.NET_SEND_CHATMESSAGE: {
                LogUtil.i(TAG, "|NET_SEND_CHATMESSAGE|Chatlist|");
                StatusParser parser_send = new StatusParser();
                Request req_send = reqs.get(0);
                return mode.getData(req_send.host + req_send.path, req_send.paramers, null, parser_send, get, isSession, null, null);
            }
            case Constants.NET_USERINFO_CHAT: {
                LogUtil.i(TAG, "|NET_USERINFO_CHAT||");
                UserInfoParser parser_userInfo = new UserInfoParser();
                Request req_userInfo = reqs.get(0);
                return mode.getData(req_userInfo.host + req_userInfo.path, req_userInfo.paramers, null, parser_userInfo, get, isSession, null, null);
            }
            // The parsed server peer list is returned to the callback; storing it locally is a
            // separate task with the tag DB_INSERT_PEERLIST_SERVER.
            case Constants.NET_PEERLIST_SERVER: {
                PeerServerListParser parser_ps = new PeerServerListParser();
                Request req_ps = reqs.get(0);
                return mode.getData(req_ps.host + req_ps.path, req_ps.paramers, null, parser_ps, get, isSession, null, null);
            }
            // The payload is [Peer, ArrayList of Peer]: a single peer at index 0 and the server
            // peer list at index 1, both written in one DatabaseUtil call.
            case Constants.DB_INSERT_PEERLIST_SERVER: {
                ArrayList<Object> newPeers = (ArrayList<Object>) object;
                Peer kefuPeer = (Peer) newPeers.get(0);
                ArrayList<Peer> newServerPeers = (ArrayList<Peer>) newPeers.get(1);
                DatabaseUtil.getInstance(context).operatePeersDB(kefuPeer, newServerPeers);
                LogUtil.i(TAG, "|DB_INSERT_PEER_CHATMESSAGE|Chatlist|");
                return null;
            }
            case Constants.NET_CHATLIST_HISTORY: {
                // The formatted current time is only logged; the request itself is the plain fetch
                // from key 0.
                String timerecord = PreferencesUtil.getStandardDatehms(System.currentTimeMillis());
                LogUtil.i("timerecord", "NetWorkTask|NET_CHATLIST_HISTORY|timerecord|" + timerecord);
                ChatHistoryParser chatHistoryParser = new ChatHistoryParser();
                req = reqs.get(0);
                return mode.getData(req.host + req.path, req.paramers, null, chatHistoryParser, get, isSession, null, null);
            }
            case Constants.NET_QUICKLIST: {

                QuickListParser parser_ql = new QuickListParser();
                Request req_ql = reqs.get(0);
                return mode.getData(req_ql.host + req_ql.path, req_ql.paramers, null, parser_ql, get, isSession, null, null);
            }
            case Constants.NET_SUBMITQUICK:
                statusParser = new StatusParser();
                req = reqs.get(0);
                return mode.getData(req.host + req.path, req.paramers, null, statusParser, get, isSession, null, null);
            case Constants.GET_RECOREDAPP_FROM_NET: {

                // The caller's AppInfo list is the seed, and the parsed list is returned under the
                // same type.
                List<AppInfo> tempapps = (List<AppInfo>) params[3];
                AppInfoParser appUpdataParser = new AppInfoParser();
                Request req_a = reqs.get(0);
                List<AppInfo> appInfos = (List<AppInfo>) mode.getData(req_a.host + req_a.path, req_a.paramers, tempapps, appUpdataParser, get, isSession, null, null);
                return appInfos;
            }
            // The payload is [User, User, ArrayList of ChatMessage], read by position. The list
            // returned by synchChatlistHistoryFront goes to the callback as is.
            case Constants.DB_SYNCH_CHATLISTHISTORY_FRONT: {
                requstObjs = (ArrayList<Object>) object;
                User synchUser = (User) requstObjs.get(0);
                User synchToUser = (User) requstObjs.get(1);
                ArrayList<ChatMessage> synchChatMessages = (ArrayList<ChatMessage>) requstObjs.get(2);
                returnObjs = DatabaseUtil.getInstance(context).synchChatlistHistoryFront(synchUser, synchToUser, synchChatMessages);
                return returnObjs;
            }
            // The payload is [Peer, ArrayList of ChatMessage]; this direction returns null to the
            // callback.
            case Constants.DB_SYNCH_CHATLISTHISTORY_BACK: {
                requstObjs = (ArrayList<Object>) object;
                Peer synchPeer = (Peer) requstObjs.get(0);
                ArrayList<ChatMessage> synchChatMessages2 = (ArrayList<ChatMessage>) requstObjs.get(1);
                DatabaseUtil.getInstance(context).synchChatlistHistoryBack(synchPeer, synchChatMessages2);
                return null;
            }

            // Unknown tags return null, and the callback still receives that null with the tag.
            default:
                return null;
        }
    }

    /**
     * Runs on the UI thread after doInBackground, and AsyncTask skips it when the task was
     * cancelled. The result is delivered only when params[0] was both a Context and a
     * DataCallback; a caller that passes only one of them gets no callback.
     */
    @Override
    protected void onPostExecute(Object result) {
        if (context instanceof DataCallback) {
            if (callback != null) {
                // Passing the tag back lets one callback implementation route the results of many
                // request kinds.
                callback.handle(tag, result);
                System.out.println("获得的内容是：" + result);
            }

        }

        LogUtil.i(TAG, "NetWorkTask|onPreExecute|" + System.currentTimeMillis());
        super.onPostExecute(result);
    }


    /**
     * Cancels the newest built task with interruption allowed, if there is one and it is not
     * already cancelled. AsyncTask then calls onCancelled instead of onPostExecute, so no callback
     * fires. Tasks built earlier are not affected.
     */
    public static void cancelTask() {
        if (workTask != null && !workTask.isCancelled()) {
            workTask.cancel(true);
        }

    }


}
