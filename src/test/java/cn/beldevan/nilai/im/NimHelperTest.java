/*
 * Runs a send-and-receive round trip for two IM accounts in one process. Account 1001 logs in,
 * observes recent-contact changes and sends a text to yx_1002. It then logs out so 1002 can log in
 * and find the message as one unread, incoming history entry. Contact events and history results
 * arrive through callbacks, so the main looper is idled after each request before the collected
 * lists are read. Setting the chatting account to the sender clears the unread count.
 */
package cn.beldevan.nilai.im;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NimHelperTest {
    /**
     * Both lists collect what the callbacks deliver, so the assertions can read them after the
     * looper is idled.
     */
    private final List<List<RecentContact>> contactEvents = new ArrayList<>();
    private final List<IMMessage> history = new ArrayList<>();

    @Test
    public void sentMessageReachesObserverThenReceiversHistoryAndUnreadCount() {
        MsgService msg = NIMClient.getService(MsgService.class);
        // Logins use bare ids, while sessions are addressed as yx_ followed by the id.
        NimHelper.login2("1001", "token");
        // The true argument registers the observer; the same call with false unregisters it.
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(new Observer<List<RecentContact>>() {
            @Override
            public void onEvent(List<RecentContact> contacts) {
                contactEvents.add(contacts);
            }
        }, true);
        // The false argument sends the message as new rather than as a resend.
        msg.sendMessage(MessageBuilder.createTextMessage("yx_1002", SessionTypeEnum.P2P, "{\"content\":\"你好\"}"), false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("yx_1002", contactEvents.get(0).get(0).getContactId());

        NimHelper.logout2();
        NimHelper.login2("1002", "token");
        // The unread count is already 1 straight after login, before any history query.
        assertEquals(1, msg.getTotalUnreadCount());
        // An empty anchor message stamped Long.MAX_VALUE with QUERY_OLD fetches up to 30 messages
        // older than now, and asc false puts the newest first, so index 0 is the message just
        // sent.
        msg.queryMessageListEx(MessageBuilder.createEmptyMessage("yx_1001", SessionTypeEnum.P2P, Long.MAX_VALUE),
                QueryDirectionEnum.QUERY_OLD, 30, false).setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
            @Override
            public void onResult(int code, List<IMMessage> result, Throwable exception) {
                history.addAll(result);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MsgDirectionEnum.In, history.get(0).getDirect());
        assertEquals("{\"content\":\"你好\"}", history.get(0).getContent());

        // Naming yx_1001 as the open conversation marks its messages read, bringing the total to
        // 0.
        msg.setChattingAccount("yx_1001", SessionTypeEnum.P2P);
        assertEquals(0, msg.getTotalUnreadCount());
    }
}
