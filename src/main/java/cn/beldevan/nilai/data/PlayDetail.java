/*
 * Detail view of one play entry: a status and title, the play's own detail and the author's
 * profile. Detail holds numeric ids, share text, and cover and gallery images, each given as
 * image, thumbnail and base image. It also holds place info with coordinates as strings and a
 * double rating. favoriteInfo and commendInfo share the FavoriteInfo shape of a count, a selected
 * flag and a business id.
 */
package cn.beldevan.nilai.data;

import java.util.List;

public class PlayDetail {
    public String status;
    public String title;
    public Detail detail;
    public PlayDetailUser user;

    public static class Detail {
        /**
         * playId, userId and placeId are ints here, whereas Play keeps them as strings.
         */
        public int playId;
        public int userId;
        public String title;
        public String summary;
        public String thumbnail;
        public ShareInfo shareInfo;
        public CoverImage coverImage;
        public List<ImageList> imageList;
        public String shareType;
        public int type;
        public String typeName;
        public PlaceInfo placeInfo;
        public int placeId;
        public FavoriteInfo favoriteInfo;
        public FavoriteInfo commendInfo;
        public UserInfo userInfo;

        public static class PlaceInfo {
            public String name;
            public String address;
            public String lat;
            public String lng;
            public String spotCode;
            public String thirdId;
            public String types;
            public String cityName;
            public int source;
            public double rating;
        }

        public static class CoverImage {
            public String image;
            public String thumbnail;
            public String baseImage;
        }

        public static class ImageList {
            public String image;
            public String thumbnail;
            public String baseImage;
        }

        public static class ShareInfo {
            public String image;
            public String title;
            public String description;
        }

        public static class UserInfo {
            public String userId;
            public String name;
            public String logo;
            public String summary;
        }

        public static class FavoriteInfo {
            public int count;
            public int selected;
            public int businessId;
        }
    }

    /**
     * Profile shown with the play: comment count and grade, label, living city, an ice price text
     * with its hasIcePrice flag, and a list of titled figures, each with an image, value and unit.
     */
    public static class PlayDetailUser {
        public String userId;
        public String name;
        public String logo;
        public int commentCount;
        public String label;
        public String livingCity;
        public int commentGrade;
        public String icePriceText;
        public int hasIcePrice;
        public List<InfoList> infoList;

        public static class InfoList {
            public String title;
            public String image;
            public String value;
            public String unit;
        }
    }
}
