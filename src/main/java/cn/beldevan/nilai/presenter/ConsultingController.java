/*
 * Drives one peer-to-peer chat screen around the in-memory list messages, which is kept newest
 * first. The list is filled from local and cloud IM history and from live incoming messages, and
 * sent text, image and voice messages are shown before their upload and send finish. Every chat
 * payload is a MessageData serialized as JSON inside an IM text message; parseMessage turns
 * received content back into MessageData with a viewType for the fragment. Background work runs
 * through AppContainer.runInBackground, and list changes are posted to the main thread, where
 * processMessages removes duplicates and assigns time labels. setSessionId and setToUserInfo must
 * be called before loadUserInfo, loadHistory or any send, and release must be called to stop the
 * observer registered in the constructor.
 */
package cn.beldevan.nilai.presenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.api.NilaiApi;
import cn.beldevan.nilai.data.MessageData;
import cn.beldevan.nilai.data.ToUserInfo;
import cn.beldevan.nilai.data.User;
import cn.beldevan.nilai.fragment.ConsultingFragment;
import cn.beldevan.nilai.tracking.StatReporter;
import cn.beldevan.nilai.user.UserSession;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.media.record.AudioRecorder;
import com.netease.nimlib.sdk.media.record.IAudioRecordCallback;
import com.netease.nimlib.sdk.media.record.RecordType;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.zenteno.core.AppContainer;
import com.zenteno.core.api.ApiResponse;
import com.zenteno.core.controller.WeakHolder;
import com.zenteno.core.display.PreferenceUtil;
import com.zenteno.core.display.SystemInfo;
import com.zenteno.core.image.BitmapHelper;
import com.zenteno.core.image.PriceFormatter;
import com.zenteno.core.image.StringUtils;
import com.zenteno.core.log.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class ConsultingController extends WeakHolder<ConsultingFragment> {
    private static final String TAG = "ConsultingFragmentController";
    /**
     * Newest-first list shown by the fragment. Sent and live messages are inserted at index 0, and
     * history is appended at the end.
     */
    public List<MessageData> messages = new ArrayList<MessageData>();
    private NilaiApi api;
    private MsgService msgService;
    private MsgServiceObserve msgServiceObserve;
    /**
     * Prefixed IM account id of the peer, set by setSessionId. Incoming messages from any other
     * session are ignored.
     */
    private String sessionId;
    /**
     * Stops loadHistory from starting overlapping queries; the history callbacks clear it.
     */
    private boolean loadingHistory = false;
    /**
     * False until the first local-store query is issued. After that, loadHistory pulls from the
     * cloud instead.
     */
    private boolean localLoaded = false;
    /**
     * Local greeting added by loadUserInfo. It is removed from messages as soon as any history
     * result arrives.
     */
    private MessageData welcomeMessage;
    /**
     * Oldest point reached so far; history queries fetch messages older than this. It starts as an
     * empty message stamped with the current time and moves to the last parsed message of each
     * history batch.
     */
    private IMMessage anchorMessage;
    /**
     * Equals 365.2425 days in milliseconds. Messages at least this old get a year in their display
     * time.
     */
    private long oneYearMillis = 31556952000L;
    /**
     * Two minutes; the age threshold used by stampChatTime.
     */
    private long recentWindowMillis = 1000L * 60 * 2;
    private ToUserInfo toUserInfo;
    private AudioRecorder audioRecorder;
    private HistoryCallback localHistoryCallback = new HistoryCallback(true);
    private HistoryCallback cloudHistoryCallback = new HistoryCallback(false);
    /**
     * Only a successful recording has an effect. Its length in milliseconds is truncated to whole
     * seconds (3500 ms becomes "3") and passed to sendVoice together with the file path.
     */
    private IAudioRecordCallback recordCallback = new IAudioRecordCallback() {
        @Override
        public void onRecordReady() {

        }

        @Override
        public void onRecordStart(File audioFile, RecordType recordType) {

        }

        @Override
        public void onRecordSuccess(File audioFile, long audioLength, RecordType recordType) {
            sendVoice(audioFile.getPath(), String.valueOf(audioLength / 1000));
        }

        @Override
        public void onRecordFail() {

        }

        @Override
        public void onRecordCancel() {

        }

        @Override
        public void onRecordReachedMaxTime(int maxTime) {

        }
    };
    private Observer<List<IMMessage>> incomingObserver = new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> incoming) {
            onMessages(incoming);
        }

        // Parsing runs in the background. Each accepted message is posted to the main thread,
        // inserted at index 0, and then the whole list is run through processMessages again, so
        // the list is only changed on the main thread.
        public void onMessages(final List<IMMessage> incoming) {
            Logger.debug(TAG, "收到新消息 size=" + incoming.size());
            AppContainer.runInBackground(new Runnable() {
                @Override
                public void run() {
                    final User user = UserSession.getInstance().getUser();
                    if (user == null) return;
                    for (IMMessage message : incoming) {
                        // Messages from other conversations are skipped. This includes every
                        // message received before setSessionId, while sessionId is still null.
                        if (!message.getSessionId().equals(sessionId)) continue;

                        MessageData data = parseMessage(user.userId, message);
                        if (null != data) {
                            // Chat types 11 and 12 also send a local broadcast with the
                            // journey-update action before the message is added.
                            if ("11".equals(data.chatType) || "12".equals(data.chatType)) {
                                Intent intent = new Intent("cn.zenteno.action.ACTION_UPDATE_JOURNEY");
                                LocalBroadcastManager.getInstance(AppContainer.appContext).sendBroadcast(intent);
                            }
                            final MessageData received = data;
                            AppContainer.postToMain(new Runnable() {
                                @Override
                                public void run() {
                                    messages.add(0, received);
                                    processMessages(messages);
                                }
                            });
                        }
                    }
                    // Queued after the per-message posts. This refresh runs once per batch, even
                    // when no message was accepted, and only while the fragment is attached.
                    AppContainer.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            ConsultingFragment fe = getTarget();
                            if (fe != null) {
                                refreshMessages();
                            }
                        }
                    });
                }
            });
        }
    };

    /**
     * Registers incomingObserver with the IM SDK right away, creates an AAC recorder that reports
     * to recordCallback, and starts the one-time warning load.
     */
    public ConsultingController(ConsultingFragment holder) {
        super(holder);
        this.api = new NilaiApi();
        this.msgService = NIMClient.getService(MsgService.class);
        this.msgServiceObserve = NIMClient.getService(MsgServiceObserve.class);
        this.msgServiceObserve.observeReceiveMessage(incomingObserver, true);
        this.audioRecorder = new AudioRecorder(AppContainer.appContext, RecordType.AAC, 0, recordCallback);

        loadWarnings();
    }

    public void startRecord() {
        audioRecorder.startRecord();
    }

    /**
     * Passes the inverse of cancel to completeRecord.
     */
    public void stopRecord(boolean cancel) {
        audioRecorder.completeRecord(!cancel);
    }

    /**
     * Fetches warnings only when the session has none cached, then stores the response's warnList
     * array in UserSession.
     */
    private void loadWarnings() {
        AppContainer.runInBackground(new Runnable() {
            @Override
            public void run() {
                if (UserSession.getInstance().isWarnEmpty()) {
                    ApiResponse resp = api.getMessageWarn();
                    if (resp.isOk()) {
                        JSONObject respObj = resp.toJsonObject();
                        JSONArray warnList = respObj.getJSONArray("warnList");
                        UserSession.getInstance().loadWarnings(warnList);
                    }
                }
            }
        });
    }

    /**
     * Loads one page of older history. The first call queries the local store for every message
     * older than the anchor; each later call pulls up to 30 older messages from the cloud. Results
     * arrive in HistoryCallback, which may call this again: an empty local result, or a local
     * result that leaves fewer than 30 messages, moves straight on to the cloud.
     */
    public void loadHistory() {
        if (loadingHistory) return;

        if (null == anchorMessage) {
            anchorMessage = MessageBuilder.createEmptyMessage(sessionId, SessionTypeEnum.P2P, System.currentTimeMillis());
        }

        loadingHistory = true;
        if (!localLoaded) {
            msgService
                    .queryMessageListEx(anchorMessage, QueryDirectionEnum.QUERY_OLD, Integer.MAX_VALUE, false)
                    .setCallback(localHistoryCallback);
            localLoaded = true;
            Logger.debug(TAG, "load本地聊天记录");
        } else {
            msgService
                    .pullMessageHistoryEx(anchorMessage, 0L, 30, QueryDirectionEnum.QUERY_OLD, true)
                    .setCallback(cloudHistoryCallback);
            Logger.debug(TAG, "load云端聊天记录");
        }
    }

    /**
     * Decodes the JSON content of an IM message into MessageData. It returns null, after logging
     * and reporting event 3, when the content does not parse. A message whose IM status is fail is
     * marked with status 1.
     */
    private MessageData parseMessage(String uid, IMMessage message) {
        MessageData data;
        try {
            data = JSON.parseObject(message.getContent(), MessageData.class);
            switch (message.getStatus()) {
                case fail:
                    data.status = 1;
                default:
            }
        } catch (Exception e) {
            Logger.error(TAG, "消息解析异常!", e);
            StatReporter reporter = new StatReporter();
            reporter.reportEvent(3, "解析聊天页面消息异常", message.getContent());
            return null;
        }

        // viewType 0 means received and 1 means sent.
        data.viewType = (message.getDirect() == MsgDirectionEnum.In) ? 0 : 1;
        // For chat types 4 and 7, the shown data is the nested guide part when the current user is
        // the serviceUserId and the guest part otherwise, each with viewType 2. Types 11 and 12
        // use 3 for received and 4 for sent.
        if ("4".equals(data.chatType) || "7".equals(data.chatType)) {
            Logger.debug(TAG, "订单数据: " + message.getContent());
            if (data.serviceUserId.equals(uid)) {
                if (null != data.guide) data = data.guide;
            } else {
                if (null != data.guest) data = data.guest;
            }
            data.viewType = 2;
        } else if ("11".equals(data.chatType) || "12".equals(data.chatType)) {
            data.viewType = (message.getDirect() == MsgDirectionEnum.In) ? 3 : 4;
        }
        data.imMessageType = message.getMsgType();
        data.time = message.getTime();
        // chatTime is always cleared here, so processMessages decides which messages show a time
        // label.
        data.chatTime = null;
        return data;
    }

    /**
     * Maps the ideographic space to an ASCII space, and each character from U+FF01 to U+FF5E to
     * its ASCII form by subtracting 65248 (0xFEE0). For example, U+FF21 becomes 'A' (0x41). All
     * other characters are kept as they are.
     */
    private String toHalfWidth(String input) {
        char c[] = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == '\u3000') {
                c[i] = ' ';
            } else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
                c[i] = (char) (c[i] - 65248);
            }
        }
        return new String(c);
    }

    // Drops repeated order and journey cards and assigns display times to the rest.
    private synchronized void processMessages(List<MessageData> messageList) {
        // The list is walked newest first. For each orderNo (types 4 and 7) and each journeyId
        // (type 12), the newest card is kept and older repeats are removed through the iterator.
        MessageData lastMessage = null;
        Iterator<MessageData> it = messageList.iterator();
        List<String> orders = new ArrayList<String>();
        List<String> bridges = new ArrayList<String>();
        long now = System.currentTimeMillis();
        // Flips to true at the first message at least oneYearMillis old and then stays true. That
        // message and every older one after it are formatted with the year.
        boolean persisted = false;
        while (it.hasNext()) {
            MessageData item = it.next();
            if ("4".equals(item.chatType) || "7".equals(item.chatType)) {
                if (orders.contains(item.orderNo)) {
                    it.remove();
                    continue;
                }
                orders.add(item.orderNo);
            } else if ("12".equals(item.chatType)) {
                if (bridges.contains(item.journeyId)) {
                    it.remove();
                    continue;
                }
                bridges.add(item.journeyId);
            }

            String timeZone = TimeZone.getDefault().getID();
            long time = item.time;
            // Messages with no positive time keep their chatTime and do not become lastMessage, so
            // they never break a run of equal labels.
            if (time > 0L) {
                if (now - time >= oneYearMillis && !persisted) {
                    persisted = true;
                }
                item.chatTime = PriceFormatter.formatTime(persisted ? "yyyy-MM-dd HH:mm" : "MM-dd HH:mm", timeZone, time);
                // When two neighbouring timed messages format to the same minute, the newer one
                // loses its label. Only the oldest message of such a run shows the time.
                if (null != lastMessage && null != lastMessage.chatTime && lastMessage.chatTime.equals(item.chatTime)) {
                    lastMessage.chatTime = null;
                }
                lastMessage = item;
            }
        }
    }

    /**
     * Presets an outgoing text message from the signed-in user to the peer. toUserId is empty when
     * no peer info is set, and the sender fields stay unset when no user is signed in. Callers
     * then override chatType and content.
     */
    private void fillSender(MessageData message) {
        User from = UserSession.getInstance().getUser();
        message.type = "1";
        message.viewType = 1;
        message.imMessageType = MsgTypeEnum.text;
        message.toUserId = null == toUserInfo ? "" : toUserInfo.toUser.userId;
        if (null != from) {
            message.userId = from.userId;
            message.chatName = from.name;
            message.avatarURL = from.logo;
        }
    }

    /**
     * Builds an object whose single slideToOpenApp key holds another JSON object serialized as a
     * string. The inner object is empty unless the user, the peer and the peer's id are all
     * present.
     */
    private JSONObject buildPushPayload() {
        JSONObject slideToOpenApp = new JSONObject();
        JSONObject nilaiPayload = new JSONObject();

        User from = UserSession.getInstance().getUser();
        if (null != from && null != toUserInfo && null != toUserInfo.toUser && null != toUserInfo.toUser.userId) {
            nilaiPayload.put("action", "message");
            nilaiPayload.put("toUserId", toUserInfo.toUser.userId);
            nilaiPayload.put("chatName", from.name);
            nilaiPayload.put("avatarURL", from.logo);
        }

        slideToOpenApp.put("slideToOpenApp", nilaiPayload.toJSONString());
        return slideToOpenApp;
    }

    /**
     * Looks only at the first entry in messages whose chatTime is blank and stops there. The new
     * message gets an MM-dd HH:mm label when its own time is positive and that entry's time is at
     * least recentWindowMillis before now.
     */
    private void stampChatTime(MessageData message) {
        for (MessageData msg : messages) {
            if (!StringUtils.isBlank(msg.chatTime)) continue;

            long now = System.currentTimeMillis();
            if (message.time > 0 && now - msg.time >= recentWindowMillis) {
                message.chatTime = PriceFormatter.formatTime("MM-dd HH:mm", TimeZone.getDefault().getID(), new Date(message.time));
            }
            break;
        }
    }

    /**
     * The MessageData JSON becomes the IM message content, while the plain text is used as push
     * content. The local entry takes its messageId and time from the built IM message and is shown
     * before sending; SendCallback later sets its status to 0 or 1.
     */
    public void sendText(String message) {
        MessageData data = new MessageData();
        fillSender(data);
        data.chatType = "1";
        data.content = message;

        IMMessage textMessage = MessageBuilder.createTextMessage(sessionId, SessionTypeEnum.P2P, JSON.toJSONString(data));
        textMessage.setPushContent(message);
        textMessage.setPushPayload(buildPushPayload());
        data.messageId = textMessage.getUuid();
        data.time = textMessage.getTime();

        // Runs before the insert at index 0, so the scan sees only earlier messages.
        stampChatTime(data);
        messages.add(0, data);
        refreshMessages();

        boolean resend = false;
        msgService.sendMessage(textMessage, resend).setCallback(new SendCallback(textMessage, data));
    }

    /**
     * Each path first gets a placeholder that points at the local file and is shown at once. The
     * background task then scales, compresses, uploads and sends each image in turn. Placeholders
     * are looked up by path, so a path given twice maps to the last placeholder created for it.
     */
    public void sendImages(final List<String> images) {
        final Map<String, MessageData> dataByPath = new ArrayMap<>();
        for (String path : images) {
            MessageData message = new MessageData();
            fillSender(message);
            message.chatType = "2";
            message.content = SystemInfo.getResString(R.string.chat_message_image_label);
            message.imageURL = "file:///" + path;
            messages.add(0, message);
            dataByPath.put(path, message);
        }
        refreshMessages();

        AppContainer.runInBackground(new Runnable() {
            @Override
            public void run() {
                for (String filename : images) {
                    try {
                        MessageData data = dataByPath.get(filename);
                        // Decoded with bounds of 720 and 1080, and the resulting size is recorded
                        // before compressing with a limit of 500 × 1024 bytes.
                        Bitmap bitmap = BitmapHelper.decodeScaled(filename, 720, 1080);
                        data.imageWidth = String.valueOf(bitmap.getWidth());
                        data.imageHeight = String.valueOf(bitmap.getHeight());
                        byte[] bytes = BitmapHelper.compressToSize(bitmap, 500L * 1024);
                        // The current time in milliseconds serves as the upload request id.
                        String requestId = String.valueOf(System.currentTimeMillis());
                        /**
                         * 上传图片
                         * 第一个参数表示类型 1：图片 2：语音
                         */
                        ApiResponse resp = api.uploadBytes(1, requestId, 0, bytes);
                        if (resp.isOk()) {
                            Logger.info(TAG, "上传图片成功!");
                            JSONObject respObj = resp.toJsonObject();
                            // The local file URI is replaced by the uploaded URL before the data
                            // is serialized into the IM message.
                            data.imageURL = respObj.getString("url");

                            IMMessage imageMessage = MessageBuilder.createTextMessage(sessionId, SessionTypeEnum.P2P, JSON.toJSONString(data));
                            imageMessage.setPushContent(SystemInfo.getResString(R.string.chat_message_image_label));
                            imageMessage.setPushPayload(buildPushPayload());

                            data.time = imageMessage.getTime();
                            stampChatTime(data);

                            boolean resend = false;
                            msgService.sendMessage(imageMessage, resend).setCallback(new SendCallback(imageMessage, data));
                        } else {
                            // status 1 marks the entry as failed. A single notifyListChanged after
                            // the loop shows the results of all images.
                            data.status = 1;
                        }
                    } catch (IOException e) {
                        Logger.error(TAG, "上传图片失败!", e);
                        dataByPath.get(filename).status = 1;
                    }
                }
                AppContainer.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        notifyListChanged();
                    }
                });
            }
        });
    }

    /**
     * length is a count of whole seconds given as a string and is parsed for the upload call. A
     * non-numeric value, like any other exception in the task, only marks the entry as failed.
     */
    public void sendVoice(final String filename, final String length) {
        final MessageData data = new MessageData();
        fillSender(data);
        data.chatType = "3";
        data.content = SystemInfo.getResString(R.string.chat_message_voice_label);
        data.audioURL = filename;
        data.audioSecond = length;
        messages.add(0, data);
        refreshMessages();

        AppContainer.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    String requestId = String.valueOf(System.currentTimeMillis());
                    /**
                     * 上传语音
                     * 第一个参数表示类型 1：图片 2：语音
                     */
                    File audioFile = new File(filename);
                    ApiResponse resp = api.uploadFile(2, requestId, Integer.parseInt(length), audioFile);
                    if (resp.isOk()) {
                        Logger.info(TAG, "上传语音成功!");
                        JSONObject respObj = resp.toJsonObject();
                        data.audioURL = respObj.getString("url");

                        IMMessage voiceMessage = MessageBuilder.createTextMessage(sessionId, SessionTypeEnum.P2P, JSON.toJSONString(data));
                        voiceMessage.setPushContent(SystemInfo.getResString(R.string.chat_message_voice_label));
                        voiceMessage.setPushPayload(buildPushPayload());

                        data.time = voiceMessage.getTime();
                        stampChatTime(data);

                        boolean resend = false;
                        msgService.sendMessage(voiceMessage, resend).setCallback(new SendCallback(voiceMessage, data));
                    } else {
                        data.status = 1;
                    }
                } catch (Exception e) {
                    Logger.error(TAG, "上传语音失败!", e);
                    data.status = 1;
                }
                AppContainer.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        notifyListChanged();
                    }
                });
            }
        });
    }

    /**
     * Adds a resource-string prefix to the id to form the IM account id used for queries, sending
     * and filtering.
     */
    public void setSessionId(String sessionId) {
        this.sessionId = SystemInfo.getResString(R.string.yun_xin_user_prefix) + sessionId;
    }

    /**
     * Sends a copy of the message, passed through JSON and back, to the app's API in the
     * background. The result is only logged.
     */
    private void reportMessage(final MessageData messageData) {
        AppContainer.runInBackground(new Runnable() {
            @Override
            public void run() {
                JSONObject data = JSON.parseObject(JSON.toJSONString(messageData));
                ApiResponse apiResponse = api.sendMessage(data);
                if (apiResponse.isOk()) {
                    Logger.info(TAG, "上报消息成功");
                } else {
                    Logger.info(TAG, "上报消息失败");
                }
            }
        });

    }

    /**
     * Also scrolls to the top, where new entries are inserted; notifyListChanged below only
     * redraws.
     */
    private void refreshMessages() {
        ConsultingFragment fe = getTarget();
        if (fe != null) {
            fe.refreshMessages();
            fe.scrollToTop();
        }
    }

    private void notifyListChanged() {
        ConsultingFragment fe = getTarget();
        if (fe != null) {
            fe.refreshMessages();
        }
    }

    public void setToUserInfo(ToUserInfo toUserInfo) {
        this.toUserInfo = toUserInfo;
    }

    /**
     * Shows a local welcome message instead of history when the peer info has isFirst equal to 1
     * and the peer's userId differs from the id stored under the "kefuids" preference. Otherwise
     * it starts loading history. In both cases the fragment then receives the peer info. Does
     * nothing if setToUserInfo has not been called.
     */
    public void loadUserInfo() {
        if (null == toUserInfo) {
            return;
        }
        String welcomeInfo = PreferenceUtil.getString("kefuids", "");
        if ((toUserInfo.isFirst == 1) && (!toUserInfo.toUser.userId.equals(welcomeInfo))) {
            messages.clear();
            MessageData message = new MessageData();
            this.fillSender(message);
            // Overrides fillSender's outgoing view, so the greeting appears as a received message
            // with the peer's avatar.
            message.viewType = 0;
            message.avatarURL = toUserInfo.toUser.logo;
            message.chatType = "1";
            message.content = AppContainer.appContext.getResources().getString(R.string.one_default_chat_message,toUserInfo.toUser.name);
            messages.add(message);
            this.refreshMessages();
            welcomeMessage = message;
        }else{
            this.loadHistory();
        }
        ConsultingFragment fragment = getTarget();
        if (null != fragment) {
            fragment.updateCityInfo(toUserInfo);
        }
    }

    /**
     * Unregisters the observer added in the constructor; without this call, incoming messages keep
     * reaching this controller.
     */
    @Override
    public void release() {
        super.release();
        if (null != msgServiceObserve && null != incomingObserver) {
            msgServiceObserve.observeReceiveMessage(incomingObserver, false);
        }
    }

    /**
     * One instance is created per send. Its constructor also reports the message through
     * reportMessage, so the report goes out as the send starts, whatever its outcome.
     */
    private class SendCallback implements RequestCallback {
        private IMMessage message;
        private MessageData data;

        private SendCallback(IMMessage message, MessageData data) {
            this.message = message;
            this.data = data;
            reportMessage(data);
        }

        public void onSent(Void param) {
            Logger.info(TAG, "消息发送成功! uuid=" + message.getUuid());
            data.status = 0;
            notifyListChanged();
        }

        /**
         * Besides marking the entry as failed, reports event 5 with the SDK error code and the
         * message content.
         */
        @Override
        public void onFailed(int i) {
            Logger.error(TAG, "消息发送失败! uuid=" + message.getUuid());
            data.status = 1;
            notifyListChanged();

            StatReporter reporter = new StatReporter();
            reporter.reportEvent(5, "云信消息发送失败! 云信code=" + i, message.getContent());
        }

        @Override
        public void onException(Throwable throwable) {
            Logger.error(TAG, "消息发送异常! uuid=" + message.getUuid());
            data.status = 1;
            notifyListChanged();
        }

        /**
         * SDK success hook. It delegates to onSent, which marks the entry as sent.
         */
        @Override
        public void onSuccess(Object o) {
            this.onSent((Void) o);
        }
    }

    /**
     * One instance handles local queries and another handles cloud pulls; local decides whether an
     * empty or short result triggers a further load.
     */
    private final class HistoryCallback implements RequestCallback {
        private boolean local;

        private HistoryCallback(boolean local) {
            this.local = local;
        }

        public void onHistoryLoaded(final List<IMMessage> histories) {
            Logger.debug(TAG, (local ? "本地" : "云端") + " 历史聊天数据 -> size=" + histories.size());
            // Any result, even an empty one, removes the welcome message.
            if (null != welcomeMessage) {
                messages.remove(welcomeMessage);
                welcomeMessage = null;
            }
            // An empty local result resets the guard and immediately pulls from the cloud. An
            // empty cloud result simply ends loading.
            if (histories.size() == 0) {
                loadingHistory = false;
                if (local) {
                    loadHistory();
                }
                return;
            }
            AppContainer.runInBackground(new Runnable() {
                @Override
                public void run() {
                    List<MessageData> histories2 = new ArrayList<MessageData>();
                    try {
                        String uid = UserSession.getInstance().getUser().userId;
                        for (IMMessage message : histories) {
                            MessageData data = parseMessage(uid, message);
                            if (null != data) {
                                histories2.add(data);
                                // The anchor ends on the last parsed message of the batch, which
                                // is where the next query starts.
                                anchorMessage = message;
                            }
                        }
                        AppContainer.postToMain(new Runnable() {
                            @Override
                            public void run() {
                                // History is older than what is already shown, so it is appended
                                // at the end before duplicates are removed and time labels
                                // assigned.
                                messages.addAll(histories2);
                                processMessages(messages);
                                ConsultingFragment fcf = getTarget();
                                if (fcf != null) {
                                    fcf.refreshMessages();
                                    int size = messages.size();
                                    // Stacking from the end is switched off once more than 6
                                    // messages are shown.
                                    if (size > 6) {
                                        fcf.setStackFromEnd(false);
                                    }
                                    loadingHistory = false;
                                    // After a local batch that leaves fewer than 30 messages in
                                    // total, loading continues from the cloud.
                                    if (local && size < 30) {
                                        loadHistory();
                                    }
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.error(TAG, "解析历史聊天数据异常 ", e);
                    }
                }
            });
        }

        @Override
        public void onFailed(int i) {
            Logger.error(TAG, "获取历史聊天数据错误: " + i);
            loadingHistory = false;
        }

        @Override
        public void onException(Throwable throwable) {
            Logger.error(TAG, "获取历史聊天数据异常 ", throwable);
            loadingHistory = false;
        }

        @Override
        public void onSuccess(Object o) {
            this.onHistoryLoaded((List<IMMessage>) o);
        }
    }
}
