/*
 * Holds one page of comments: paging info plus a list of comments. Each comment carries the guest
 * who wrote it, the guide it concerns, its text and its attached images. All parts are plain
 * public fields with no logic.
 */
package cn.beldevan.nilai.data;

import java.util.List;

public class GoodComment {

    public String status;

    public PageinfoEntity pageinfo;
    public List<CommentListEntity> commentList;
    /**
     * The element type is an unbounded wildcard, so items can only be read here as Object.
     */
    public List<?> adCardList;

    public static class PageinfoEntity {

        public int pageNo;
        public int pageSize;
        public int pageTotal;
        public int hasNext;
    }

    public static class CommentListEntity {

        public GuestEntity guest;
        public GuideEntity guide;
        public String content;
        public List<ImageListEntity> imageList;

        public static class GuestEntity {

            public String logo;
            public String name;
        }

        public static class GuideEntity {

            public String userId;
            public String name;
            public String logo;
            public String city;
            public String label;
        }

        public static class ImageListEntity {

            public String image;
            public String baseImage;
            public String thumbnail;
        }
    }
}
