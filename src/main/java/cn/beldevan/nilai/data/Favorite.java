/*
 * Wraps a status and a list of favorites. Each entry holds a guide, a service and a TGPlay
 * reference plus a collect count.
 */
package cn.beldevan.nilai.data;

import java.util.List;

public class Favorite {
    public String status;
    public List<FavoriteList> favoriteList;

    public static class FavoriteList {
        public String favoriteId;
        public GuideDetail guide;
        public WishServiceDetail service;
        public TGPlay play;
        public int collectCount;
    }
}
