package cn.beldevan.nilai.data;

/**
 * Response for opening a chat with another user. Its nested User and ToUser types shadow the
 * top-level User class inside this file.
 */
public class ToUserInfo {

    public String status;

    public User user;
    public int type;
    public String priceSuggest;
    public int isFirst;
    public int reportStatus;

    public ToUser toUser;
    public String city;
    public String flag;
    public String timezone;

    public String livingCity;
    public int supportYunxin;

    /**
     * A reduced user carrying only the service city and a flag. This is not
     * cn.beldevan.nilai.data.User.
     */
    public static final class User {
        public String serviceCity;
        public int canDemandAdd;
    }

    public static final class ToUser {
        public String userId;
        public String name;
        public String logo;
    }
}
