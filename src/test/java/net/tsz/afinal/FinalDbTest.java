package net.tsz.afinal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.beldevan.nilai.model.Peer;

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
        peer.setPeerId("p\"1");
        peer.setUserinfoId("u1");
        peer.setChatName("小林");
        peer.setUnread(-1);
        db.save(peer);

        assertEquals("小林", db.findById("p\"1", Peer.class).getChatName());
        assertEquals(1, db.findAllByWhere(Peer.class, "unread = -1 and userinfoId = \"u1\"").size());

        peer.setChatName("小王");
        db.update(peer, "PeerId = 'p\"1'");
        assertEquals("小王", db.findById("p\"1", Peer.class).getChatName());
        peer.setUnread(0);
        db.update(peer);
        assertEquals(0, db.findAllByWhere(Peer.class, "unread = -1").size());

        db.deleteByWhere(Peer.class, "userinfoId = \"u1\"");
        assertNull(db.findById("p\"1", Peer.class));
    }
}
