// Stand-in for the NetEase IM (NIM) SDK: the in-process IM store behind every service. A sent message is kept
// twice, once in the sender's conversation (Out) and once, unread, in the receiver's (In); history, recent contacts
// and unread counts are read from those copies, and observers of the logged-in account hear of each change.
package com.netease.nimlib.sdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class NimCore implements AuthService, AuthServiceObserver, MsgService, MsgServiceObserve {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final List<Message> store = new ArrayList<>();
    private final List<Observer<StatusCode>> statusObservers = new CopyOnWriteArrayList<>();
    private final List<Observer<List<IMMessage>>> receiveObservers = new CopyOnWriteArrayList<>();
    private final List<Observer<List<RecentContact>>> contactObservers = new CopyOnWriteArrayList<>();
    private final List<Observer<CustomNotification>> notificationObservers = new CopyOnWriteArrayList<>();
    private String account;
    private String chattingAccount = MSG_CHATTING_ACCOUNT_NONE;
    private long seq;

    public synchronized String getAccount() {
        return account;
    }

    // ---- AuthService ----

    @Override
    public InvocationFuture<LoginInfo> login(LoginInfo info) {
        // Any non-empty account and token log in at once, with no server check. The status
        // observers get LOGINING, SYNCING and LOGINED, posted to the main thread in that order. An
        // empty field gives PWD_ERROR and code 302.
        if (TextUtils.isEmpty(info.getAccount()) || TextUtils.isEmpty(info.getToken())) {
            setStatus(StatusCode.PWD_ERROR);
            return new InvocationFuture<>(ResponseCode.RES_EUNAUTHORIZED, null);
        }
        synchronized (this) {
            account = info.getAccount();
        }
        setStatus(StatusCode.LOGINING);
        setStatus(StatusCode.SYNCING);
        setStatus(StatusCode.LOGINED);
        return new InvocationFuture<>(ResponseCode.RES_SUCCESS, info);
    }

    @Override
    public void logout() {
        synchronized (this) {
            account = null;
        }
        setStatus(StatusCode.UNLOGIN);
    }

    private void setStatus(StatusCode status) {
        notify(statusObservers, status);
    }

    @Override
    public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
        register(statusObservers, observer, register);
    }

    // ---- MsgService ----

    @Override
    public InvocationFuture<Void> sendMessage(IMMessage message, boolean resend) {
        Message out = (Message) message;
        Message in;
        synchronized (this) {
            if (account == null || !account.equals(out.owner)) {
                out.status = MsgStatusEnum.fail;
                return new InvocationFuture<>(ResponseCode.RES_EUNAUTHORIZED, null);
            }
            out.status = MsgStatusEnum.success;
            if (!store.contains(out)) {
                out.seq = ++seq;
                store.add(out);
            }
            in = out.copyFor(out.sessionId, MsgDirectionEnum.In, out.owner);
            in.seq = ++seq;
            in.unread = !in.sessionId.equals(chattingAccount) || !in.owner.equals(account);
            store.add(in);
        }
        // Receive observers hear only of copies owned by the logged-in account. With one account
        // per process, they hear only messages that account sends to itself, whereas the SDK
        // delivers other accounts' messages through its server.
        if (in.owner.equals(getAccount())) {
            notify(receiveObservers, Collections.<IMMessage>singletonList(in));
        }
        notify(contactObservers, recentContacts());
        return new InvocationFuture<>(ResponseCode.RES_SUCCESS, null);
    }

    @Override
    public void setChattingAccount(String chatting, SessionTypeEnum sessionType) {
        boolean read = false;
        synchronized (this) {
            chattingAccount = chatting;
            for (Message m : store) {
                if (m.unread && m.owner.equals(account) && m.sessionId.equals(chatting)) {
                    m.unread = false;
                    read = true;
                }
            }
        }
        if (read) {
            notify(contactObservers, recentContacts());
        }
    }

    @Override
    public synchronized int getTotalUnreadCount() {
        int count = 0;
        for (Message m : store) {
            if (m.unread && m.owner.equals(account)) {
                count++;
            }
        }
        return count;
    }

    @Override
    public InvocationFuture<List<RecentContact>> queryRecentContacts() {
        return new InvocationFuture<>(ResponseCode.RES_SUCCESS, recentContacts());
    }

    private synchronized List<RecentContact> recentContacts() {
        Map<String, Contact> contacts = new LinkedHashMap<>();
        for (Message m : store) {
            if (!m.owner.equals(account)) {
                continue;
            }
            Contact c = contacts.get(m.sessionId);
            if (c == null) {
                c = new Contact();
                contacts.put(m.sessionId, c);
            }
            c.last = m;
            if (m.unread) {
                c.unread++;
            }
        }
        List<Contact> list = new ArrayList<>(contacts.values());
        Collections.sort(list, new Comparator<Contact>() {
            @Override
            public int compare(Contact a, Contact b) {
                // Contacts are ordered by store order rather than by time, newest last message
                // first. The comparator never returns 0: a contact whose last seq is 5 comes
                // before one whose last seq is 3.
                return a.last.seq < b.last.seq ? 1 : -1;
            }
        });
        return new ArrayList<RecentContact>(list);
    }

    @Override
    public InvocationFuture<List<IMMessage>> queryMessageListEx(IMMessage anchor, QueryDirectionEnum direction, int limit,
            boolean asc) {
        return new InvocationFuture<>(ResponseCode.RES_SUCCESS, history((Message) anchor, 0L, direction, limit, asc));
    }

    @Override
    public InvocationFuture<List<IMMessage>> pullMessageHistoryEx(IMMessage anchor, long toTime, int limit,
            QueryDirectionEnum direction, boolean persist) {
        // The messages kept here are the account's whole history, so the "cloud" holds the same ones.
        return new InvocationFuture<>(ResponseCode.RES_SUCCESS,
                history((Message) anchor, toTime, direction, limit, direction == QueryDirectionEnum.QUERY_NEW));
    }

    // Messages of the anchor's conversation beyond the anchor in the given direction, up to toTime (0 = no bound),
    // the nearest first, then sorted by time ascending or descending.
    private synchronized List<IMMessage> history(Message anchor, long toTime, QueryDirectionEnum direction, int limit,
            boolean asc) {
        List<IMMessage> found = new ArrayList<>();
        boolean old = direction == QueryDirectionEnum.QUERY_OLD;
        for (int i = old ? store.size() - 1 : 0; old ? i >= 0 : i < store.size(); i += old ? -1 : 1) {
            Message m = store.get(i);
            if (found.size() >= limit) {
                break;
            }
            if (!m.owner.equals(account) || !m.sessionId.equals(anchor.sessionId)
                    || (old ? !m.before(anchor) : !anchor.before(m))
                    || (toTime > 0 && (old ? m.time < toTime : m.time > toTime))) {
                continue;
            }
            found.add(m);
        }
        if (asc == old) {
            Collections.reverse(found);
        }
        return found;
    }

    // ---- MsgServiceObserve ----

    @Override
    public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        register(receiveObservers, observer, register);
    }

    @Override
    public void observeRecentContact(Observer<List<RecentContact>> observer, boolean register) {
        register(contactObservers, observer, register);
    }

    @Override
    public void observeCustomNotification(Observer<CustomNotification> observer, boolean register) {
        // Custom notification observers are kept but never called, since no custom notification
        // ever arrives in this stub.
        register(notificationObservers, observer, register);
    }

    private static <T> void register(List<Observer<T>> observers, Observer<T> observer, boolean register) {
        if (register) {
            observers.add(observer);
        } else {
            observers.remove(observer);
        }
    }

    private static <T> void notify(List<Observer<T>> observers, final T event) {
        for (final Observer<T> observer : observers) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    observer.onEvent(event);
                }
            });
        }
    }

    /** A message as kept for one account (owner) in its conversation with sessionId. */
    public static class Message implements IMMessage {
        private final String uuid;
        private final String owner;
        private final String sessionId;
        private final String fromAccount;
        private final MsgTypeEnum type;
        private final MsgDirectionEnum direct;
        private final String content;
        private final long time;
        private MsgStatusEnum status = MsgStatusEnum.sending;
        private String pushContent;
        private Map<String, Object> pushPayload;
        private long seq = Long.MAX_VALUE;
        private boolean unread;

        private Message(String uuid, String owner, String sessionId, String fromAccount, MsgTypeEnum type,
                MsgDirectionEnum direct, String content, long time) {
            this.uuid = uuid;
            this.owner = owner;
            this.sessionId = sessionId;
            this.fromAccount = fromAccount;
            this.type = type;
            this.direct = direct;
            this.content = content;
            this.time = time;
        }

        public static Message outgoing(String from, String sessionId, SessionTypeEnum sessionType, MsgTypeEnum type,
                String content, long time) {
            return new Message(UUID.randomUUID().toString(), from, sessionId, from, type, MsgDirectionEnum.Out, content,
                    time);
        }

        private Message copyFor(String owner, MsgDirectionEnum direct, String sessionId) {
            Message m = new Message(uuid, owner, sessionId, fromAccount, type, direct, content, time);
            m.status = status;
            m.pushContent = pushContent;
            m.pushPayload = pushPayload;
            return m;
        }

        private boolean before(Message other) {
            // An anchor that was never sent keeps seq Long.MAX_VALUE. With QUERY_OLD, it therefore
            // counts as coming after every stored message that has the same time.
            return time < other.time || (time == other.time && seq < other.seq);
        }

        @Override
        public String getUuid() {
            return uuid;
        }

        @Override
        public String getSessionId() {
            return sessionId;
        }

        @Override
        public MsgTypeEnum getMsgType() {
            return type;
        }

        @Override
        public MsgDirectionEnum getDirect() {
            return direct;
        }

        @Override
        public MsgStatusEnum getStatus() {
            return status;
        }

        @Override
        public String getContent() {
            return content;
        }

        @Override
        public long getTime() {
            return time;
        }

        @Override
        public void setPushContent(String pushContent) {
            this.pushContent = pushContent;
        }

        @Override
        public void setPushPayload(Map<String, Object> pushPayload) {
            this.pushPayload = pushPayload;
        }
    }

    private static class Contact implements RecentContact {
        private Message last;
        private int unread;

        @Override
        public String getContactId() {
            return last.sessionId;
        }

        @Override
        public String getFromAccount() {
            return last.fromAccount;
        }

        @Override
        public String getFromNick() {
            return last.fromAccount;
        }

        @Override
        public String getRecentMessageId() {
            return last.uuid;
        }

        @Override
        public MsgTypeEnum getMsgType() {
            return last.type;
        }

        @Override
        public String getContent() {
            return last.content;
        }

        @Override
        public int getUnreadCount() {
            return unread;
        }

        @Override
        public long getTime() {
            return last.time;
        }
    }
}
