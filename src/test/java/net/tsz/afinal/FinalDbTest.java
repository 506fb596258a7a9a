/*
 * Robolectric tests of FinalDb and the app database built on it. A Peer whose id holds a quote is
 * saved, found by id and by where clause, updated and deleted. A version-3 nilai.db with one
 * conversation is then written by hand. DatabaseUtil must open that database and still list the
 * peer.
 */
package net.tsz.afinal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.beldevan.nilai.db.DatabaseUtil;
import cn.beldevan.nilai.model.Peer;
import cn.beldevan.nilai.model.User;
import cn.beldevan.nilai.utils.Constants;
import cn.beldevan.nilai.utils.PreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FinalDbTest {

    @Test
    public void peerSaveFindUpdateDelete() {
        FinalDb db = FinalDb.create(RuntimeEnvironment.getApplication(), "test.db", false, 4, null);
        Peer peer = new Peer();
        // The peer id holds a double quote, so lookups by id and the where clauses must carry it
        // through their quoting.
        peer.setPeerId("p\"1");
        peer.setUserinfoId("u1");
        peer.setChatName("小林");
        peer.setUnread(-1);
        db.save(peer);

        assertEquals("小林", db.findById("p\"1", Peer.class).getChatName());
        // Where clauses are raw SQL. "u1" in double quotes names no column, so SQLite reads it as
        // a string.
        assertEquals(1, db.findAllByWhere(Peer.class, "unread = -1 and userinfoId = \"u1\"").size());

        peer.setChatName("小王");
        // The id is single-quoted here, and inside single quotes the double quote needs no
        // escaping.
        db.update(peer, "PeerId = 'p\"1'");
        assertEquals("小王", db.findById("p\"1", Peer.class).getChatName());
        peer.setUnread(0);
        // update without a where clause matches the row by its id, so unread 0 replaces -1 and the
        // count below drops to 0.
        db.update(peer);
        assertEquals(0, db.findAllByWhere(Peer.class, "unread = -1").size());

        // Deleting by userinfoId removes the only row, after which findById returns null.
        db.deleteByWhere(Peer.class, "userinfoId = \"u1\"");
        assertNull(db.findById("p\"1", Peer.class));
    }

    /** A version-3 database whose messages came over from version 2 (audioSecond left null) upgrades with its conversations. */
    @Test
    public void upgradeFromVersion3KeepsConversations() {
        Context app = RuntimeEnvironment.getApplication();
        User user = new User();
        user.setUserId("601");
        // Marks user 601 as logged in, the same id as userinfoId in the peer and message rows
        // below.
        PreferencesUtil.saveLoginState(app, true, user);
        // Builds nilai.db by hand in the version-3 layout. T_Peer3 holds one conversation, and
        // T_ChatMessage3 holds one message whose audioSecond and other unlisted columns stay NULL.
        SQLiteDatabase old = app.openOrCreateDatabase("nilai.db", Context.MODE_PRIVATE, null);
        old.execSQL("CREATE TABLE T_Peer3 (PeerId TEXT PRIMARY KEY, unreadSum INTEGER, newestmessage TEXT, userinfoId TEXT, chatName TEXT,"
                + " userId TEXT, unread INTEGER, newestdate TEXT, identity INTEGER, attri1 TEXT, attri2 TEXT, type INTEGER, avatarURL TEXT, newestTimeMillis TEXT)");
        old.execSQL("INSERT INTO T_Peer3 VALUES ('501601', 0, '欢迎来东京', '601', '山田', '501', 1, '1', 0, NULL, NULL, -1, '', '1')");
        old.execSQL("CREATE TABLE T_ChatMessage3 (ChatMessageId TEXT PRIMARY KEY, imageHeight TEXT, audioUnRead INTEGER, chatType INTEGER, userinfoId TEXT,"
                + " unread INTEGER, sendStatus INTEGER, audioURL TEXT, audioId TEXT, type INTEGER, date TEXT, avatarURL TEXT, content TEXT, audioSecond INTEGER,"
                + " chatName TEXT, toUserId TEXT, userId TEXT, needsUpdate TEXT, title TEXT, des TEXT, imageWidth TEXT, imageURL TEXT)");
        old.execSQL("INSERT INTO T_ChatMessage3 (ChatMessageId, audioUnRead, chatType, userinfoId, unread, sendStatus, type, date, content, userId, toUserId)"
                + " VALUES ('m1', 0, 1, '601', 1, 1, -1, '1', '欢迎来东京', '501', '601')");
        // Setting user_version to 3 and closing means the next open through DatabaseUtil starts
        // from version 3.
        old.setVersion(3);
        old.close();

        // selfId is set to the same 601 before DatabaseUtil reads the peers.
        Constants.avos_me_selfId = "601";
        assertEquals("山田", DatabaseUtil.getInstance(app).queryPeers().get(0).getChatName());
    }
}
