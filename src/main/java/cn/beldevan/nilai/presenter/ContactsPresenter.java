/*
 * Builds and refreshes the contact list shown by a ContactAdapter. loadContacts fetches the
 * server's contacts on the caller's thread, turns each entry's time string into milliseconds plus
 * a display string, sorts them newest first, and puts the separate kefu entry at the front.
 * updateRecentContacts later merges recent-contact records from the NetEase NIM SDK into a copy of
 * the adapter's current items on a background thread. That merge keeps type 1 contacts ahead of
 * the rest and hands the new list to the adapter on the main thread. A ReentrantLock makes
 * concurrent merges run one at a time.
 */
package cn.beldevan.nilai.presenter;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.adapter.ContactAdapter;
import cn.beldevan.nilai.api.NilaiApi;
import cn.beldevan.nilai.data.Contacts;
import cn.beldevan.nilai.data.MessageData;
import cn.beldevan.nilai.data.User;
import cn.beldevan.nilai.tracking.StatReporter;
import cn.beldevan.nilai.user.UserSession;

import com.alibaba.fastjson.JSON;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.zenteno.core.AppContainer;
import com.zenteno.core.api.ApiResponse;
import com.zenteno.core.display.PreferenceUtil;
import com.zenteno.core.controller.WeakHolder;
import com.zenteno.core.image.PriceFormatter;
import com.zenteno.core.image.StringUtils;
import com.zenteno.core.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class ContactsPresenter extends WeakHolder<ContactAdapter> {

    private static final String TAG = "ContactsAdapterController";

    /**
     * Held for the whole of each merge in updateRecentContacts; loadContacts never takes it.
     */
    private ReentrantLock lock = new ReentrantLock();

    private NilaiApi repository = new NilaiApi();

    public ContactsPresenter(ContactAdapter adapter) {
        super(adapter);
    }

    /**
     * The request finishes on the caller's thread before this returns. With no signed-in user or a
     * failed response the result is an immutable empty list, so callers must not add to it;
     * otherwise it is a fresh ArrayList, which may still be empty.
     */
    public List<Contacts> loadContacts() {
        User user = UserSession.getInstance().getUser();
        List<Contacts> list;
        if (user != null) {
            ApiResponse response = repository.getContactInfo(user.userId, user.password);
            if (response.isOk()) {
                list = new ArrayList<>();
                // The list array is written back to JSON text so fastjson can bind it to Contacts
                // in one call.
                String contacts = response.toJsonObject().getJSONArray("list").toJSONString();
                if (StringUtils.isNotEmpty(contacts)) {
                    List<Contacts> datas = JSON.parseArray(contacts, Contacts.class);
                    for (int i = 0; i < datas.size(); i++) {
                        String dateSb = datas.get(i).time;
                        // dateTime gets the server time string parsed as milliseconds, which the
                        // sort uses, and time is then replaced by PriceFormatter's display form.
                        // unreadCount starts at 0 until a NIM merge sets it.
                        datas.get(i).dateTime = PriceFormatter.parseTime("yyyy-MM-dd kk:mm:ss", dateSb);
                        datas.get(i).time = PriceFormatter.formatTime(datas.get(i).dateTime);
                        datas.get(i).unreadCount = 0;
                    }
                    // Sorting happens before the kefu entry is inserted, so that entry stays at
                    // index 0 whatever its time.
                    sortByDateTime(datas);
                    list.addAll(datas);
                }

                String kefu = response.toJsonObject().getJSONObject("kefu").toJSONString();
                if (StringUtils.isNotEmpty(kefu)) {
                    Contacts kefuContacts = JSON.parseObject(kefu, Contacts.class);
                    // The kefu entry is skipped when it points at the signed-in user. Otherwise
                    // its id is stored under the kefuids preference, and it is marked type 1 so
                    // updateRecentContacts keeps it on top. It also gets the official tag.
                    if (!kefuContacts.toUserId.equals(user.userId)) {
                        PreferenceUtil.put("kefuids", (Object) kefuContacts.toUserId);
                        String dateSb = kefuContacts.time;
                        kefuContacts.time = PriceFormatter.formatTime(PriceFormatter.parseTime("yyyy-MM-dd kk:mm:ss", dateSb));
                        kefuContacts.type = 1;
                        kefuContacts.unreadCount = 0;
                        kefuContacts.tag = AppContainer.appContext.getResources().getString(R.string.official);
                        list.add(0, kefuContacts);
                    }

                }
            } else {
                list = Collections.emptyList();
            }
        } else {
            list = Collections.emptyList();
        }
        return list;
    }

    private void sortByDateTime(List<Contacts> data) {
        // The raw Comparator casts both arguments, so every element must be a Contacts.
        Collections.sort(data, new Comparator() {

            @Override
            public int compare(Object arg0, Object arg1) {
                return compareContacts((Contacts) arg0, (Contacts) arg1);
            }

            // For example, dateTime 100 against 200 returns 1, so the entry at 200 is placed
            // before the one at 100.
            public int compareContacts(Contacts con1, Contacts con2) {
                // Newest first. Equal times compare as 0.
                return con1.dateTime < con2.dateTime ? 1 : (con1.dateTime > con2.dateTime ? -1 : 0);
            }

        });
    }

    // 在界面上刷新网易云信sdk返回的数据，
    public void updateRecentContacts(final List<RecentContact> items) {
        // Returns at once; the merge runs later on a worker thread. Several queued merges proceed
        // one at a time, in the order the executor starts them.
        AppContainer.runInBackground(new Runnable() {
            @Override
            public void run() {
                // Serializes merges so two updates cannot interleave on the adapter snapshot; the
                // lock is released in the finally block on every path.
                lock.lock();
                try {
                final ContactAdapter adapter = get();
                if (adapter != null) {
                    final List<Contacts> official = new ArrayList<>();

                    final List<Contacts> local = new ArrayList<>();
                    // The merge works on a copy of the adapter's list, which is replaced only
                    // through setContacts on the main thread. The Contacts objects themselves are
                    // shared and updated in place below.
                    local.addAll(adapter.getItems());

                    // With no signed-in user nothing is merged and the adapter is not updated.
                    if (UserSession.getInstance().getUser() != null) {
                        for (RecentContact rc : items) {
                            // 去掉第一个下划线及之前的前缀
                            String toUserId = rc.getContactId().substring(rc.getContactId().indexOf("_") + 1);
                            if (toUserId != null) {
                                String content;
                                MessageData messageData;
                                try {
                                    // The record's content is parsed as MessageData JSON. A null
                                    // result or a parse exception skips this record; on an
                                    // exception the record's ids, sender and message type are
                                    // logged and sent through StatReporter.
                                    messageData = JSON.parseObject(rc.getContent(), MessageData.class);
                                    if (messageData == null) {
                                        continue;
                                    }
                                } catch (Exception e) {
                                    Logger.error(TAG, "消息数据解析异常!", e);
                                    StringBuilder sb = new StringBuilder();
                                    sb.append("getContactId=").append(rc.getContactId()).append(",  ");
                                    sb.append("getFromAccount=").append(rc.getFromAccount()).append(",  ");
                                    sb.append("getFromNick=").append(rc.getFromNick()).append(",  ");
                                    sb.append("getMsgType=").append(rc.getMsgType().getValue()).append(",  ");
                                    sb.append("getSendMessageTip=").append(rc.getMsgType().getSendMessageTip()).append(",  ");
                                    sb.append("getRecentMessageId=").append(rc.getRecentMessageId()).append(",  ");
                                    new StatReporter().reportEvent(3, "解析联系人消息异常! 消息内容为 -> " + rc.getContent(), sb.toString());
                                    continue;
                                }
                                int unreadCount = rc.getUnreadCount();
                                long timeMillis = rc.getTime();
                                String time = PriceFormatter.formatTime(timeMillis);
                                content = messageData.content;
                                boolean isUpdated = false;
                                // Matching uses exact toUserId equality. The first match takes the
                                // record's unread count, time and message text, and the search
                                // stops there.
                                for (Contacts contacts : local) {
                                    if (contacts.toUserId != null) {
                                        if (contacts.toUserId.equals(toUserId)) {
                                            isUpdated = true;
                                            contacts.unreadCount = unreadCount;
                                            contacts.dateTime = timeMillis;
                                            contacts.time = time;
                                            contacts.message = content;
                                            break;
                                        }
                                    }
                                }

                                if (!isUpdated) {
                                    // An unknown sender becomes a new entry, using the name and
                                    // avatar carried in the message. Text starting with the
                                    // greeting prefix adds no contact.
                                    if (!content.startsWith("Hi，我是")) {
                                        Contacts contacts = new Contacts();
                                        contacts.message = content;
                                        contacts.time = time;
                                        contacts.dateTime = timeMillis;
                                        contacts.toUserId = toUserId;
                                        contacts.unreadCount = unreadCount;
                                        contacts.toUserLogo = messageData.avatarURL;
                                        contacts.toUserName = messageData.chatName;

                                        local.add(0, contacts);
                                    }
                                }
                            }
                        }
                        // 官方联系人(type == 1)排在最前
                        Iterator<Contacts> itor = local.iterator();
                        // Removal goes through the iterator so the list can shrink during the loop
                        // without a ConcurrentModificationException.
                        while (itor.hasNext()) {
                            Contacts m = itor.next();
                            if (m.type == 1) {
                                // 官方联系人移到单独的列表
                                itor.remove();
                                official.add(m);
                            }
                        }

                        // Each group is sorted newest first on its own, then the official group
                        // goes in front. For example, official [t=5] and others [t=9, t=3] give
                        // [5, 9, 3].
                        sortByDateTime(official);
                        sortByDateTime(local);
                        local.addAll(0, official);


                        // The adapter reference was taken before the merge, so it is used here
                        // even if get() would now return null. This task does not touch local
                        // after posting it.
                        AppContainer.postToMain(new Runnable() {
                            @Override
                            public void run() {
                                adapter.setContacts(local);
                            }
                        });
                    }
                }
                } finally {
                    lock.unlock();
                }
            }
        });

    }
}
