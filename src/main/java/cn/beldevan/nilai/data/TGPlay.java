/*
 * Describes one play post: its type as both an int and a name, images, place, author, cover and
 * share data. The nested KVInfo pairs a count and business id with a selected flag, and it serves
 * for both the commend and the favourite state.
 */
package cn.beldevan.nilai.data;

import java.util.List;

public class TGPlay {
    public String playId;
    public String title;
    public String summary;

    /**
     * {@link #typeName}对应的类型
     */
    public int type;

    /**
     * 取值是carnumo\localnote\photo
     */
    public String typeName;

    public String shareType;

    public List<Image> imageList;

    /**
     * An int, while playId and userId are strings.
     */
    public int placeId;
    public Place placeInfo;

    public String userId;
    public UserInfo userInfo;

    public Image coverImage;

    public KVInfo commendInfo;

    public KVInfo favoriteInfo;

    public Share shareInfo;


    public static class UserInfo {
        public String userId;
        public String logo;
        public String name;
        public String summary;
    }

    public static class KVInfo {
        public int count;
        public String businessId;
        /**
         * 0：未推荐/收藏
         * 1：已推荐/收藏
         */
        public int selected;
    }

    public  static class Share{
        public String title;
        public String description;
        public String image;
    }
}
