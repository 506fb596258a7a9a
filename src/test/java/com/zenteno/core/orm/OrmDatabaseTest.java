/*
 * Robolectric tests of two SQLite-backed stores: AccountDao's single saved user and
 * LocalDatabase's search history.
 */
package com.zenteno.core.orm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.beldevan.nilai.history.LocalDatabase;

import com.zenteno.account.data.User;
import com.zenteno.account.db.AccountDao;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OrmDatabaseTest {

    @Test
    public void accountUserSaveQueryUpdateDelete() {
        AccountDao dao = new AccountDao(RuntimeEnvironment.getApplication());
        User user = new User();
        user.userId = "1001";
        user.name = "小林";
        user.pd = "e10adc3949ba59abbe56e057f20f883e";
        user.hasPhone = 1;
        dao.saveUser(user);

        User saved = dao.getUser();
        assertEquals("1001", saved.userId);
        // The value saved from pd comes back in password, and the saved user carries
        // INFO_TYPE_LOGIN.
        assertEquals(user.pd, saved.password);
        assertEquals(User.INFO_TYPE_LOGIN, saved.infoType);
        assertEquals(1, saved.hasPhone);

        saved.name = "小王";
        dao.updateUser(saved);
        assertEquals("小王", dao.getUser().name);

        // After clearUser, getUser returns null rather than an empty user.
        dao.clearUser();
        assertNull(dao.getUser());
    }

    @Test
    public void searchHistoryKeepsOneRowPerSpotNewestFirst() {
        LocalDatabase db = new LocalDatabase(RuntimeEnvironment.getApplication());
        db.saveHistory("京都", "s1", 1);
        db.saveHistory("大阪", "s2", 1);
        // Saving the same spot again keeps one row for it and moves it to the front, so two rows
        // load, with s1 first and 大阪 second.
        db.saveHistory("京都", "s1", 1);

        List<Map<String, Object>> rows = db.loadHistory(1);
        assertEquals(2, rows.size());
        assertEquals("s1", rows.get(0).get("spot_id"));
        assertEquals("大阪", rows.get(1).get("name"));
    }
}
