/*
 * Wraps one ORM database holding Contacts and User tables plus a raw-SQL search_history_city
 * table, shared through a lazily created instance. takeUser reads a saved User once and then
 * clears the user table. saveHistory and loadHistory keep a per-type recent list in which each
 * spot id appears at most once, newest first.
 */
package cn.beldevan.nilai.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.beldevan.nilai.data.Contacts;
import cn.beldevan.nilai.data.User;

import com.zenteno.core.AppContainer;
import com.zenteno.core.orm.DatabaseBuilder;
import com.zenteno.core.orm.OrmDatabase;
import com.zenteno.core.orm.UpgradeCallback;

import java.util.List;
import java.util.Map;

public class LocalDatabase implements UpgradeCallback {
    private static LocalDatabase instance;
    private OrmDatabase database;


    /**
     * Created on the first call from AppContainer.appContext and reused on later calls.
     */
    public static LocalDatabase getInstance() {
        if (instance == null) {
            instance = new LocalDatabase(AppContainer.appContext);
        }
        return instance;
    }

    public LocalDatabase(Context context) {
        // Declares schema version 4, with this object as the upgrade callback.
        DatabaseBuilder builder = new DatabaseBuilder("data", 4, this);
        builder.addTable(Contacts.class);
        builder.addTable(User.class);
        database = builder.build(context);

        // IF NOT EXISTS lets this run on every construction without touching an existing table or
        // its rows.
        database.execSQL(new String[]{"CREATE TABLE IF NOT EXISTS `search_history_city` (`_id` INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, `name` TEXT, `spot_id` TEXT, `type` INTEGER);"});
    }


    /**
     * 读取保存的用户信息，随后清空用户表
     */
    public User takeUser() {
        User user = this.database.findFirst(User.class, "info_type=?", String.valueOf(1));
        // Deletes every row with a positive _id, whatever its info_type, so a later call finds
        // nothing until a user is saved again.
        this.database.deleteWhere(User.class, "_id>?", String.valueOf(0));
        return user;
    }

    @Override
    public boolean onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        return true;
    }


    public void saveHistory(String city, String spotID, int type) {
        // Removing any row with this spot id first, across all types, makes re-saving a spot move
        // it to the newest _id. Example: saving X, then Y, then X again leaves one X row, which
        // sorts before Y.
        database.delete("search_history_city", "spot_id=?", new String[]{spotID});
        ContentValues values = new ContentValues();
        values.put("name", city);
        values.put("spot_id", spotID);
        values.put("type", type);
        database.insert("search_history_city", values);
    }


    /**
     * Returns rows of the given type only, newest six first by id.
     */
    public List<Map<String, Object>> loadHistory(int type) {
        // Example: saving A and C with type 1 and B with type 2 makes loadHistory(1) return C,
        // then A.
        return database.queryMaps("SELECT * FROM search_history_city WHERE `type`=? ORDER BY `_id` DESC LIMIT 6", String.valueOf(type));
    }
}
