/*
 * Holds one review entry. Its response field nests another Comment of the same shape, so entries
 * can chain.
 */
package cn.beldevan.nilai.data;

import java.util.List;

public class Comment {
    public String userId;
    public String name;
    public String orderNo;
    public String grade;
    public String logo;
    public String date;
    public String content;
    public int type; // 0 游客对导游的评论  1 导游的文字回复  2 游客对导游评论的追评
    public Comment response;
    public List<Image> imageList;
}
