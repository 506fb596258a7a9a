/*
 * Holds a user profile reply: a status, the package's User, car and share data, report and
 * favourite state, typed option lists, photos, id photos, social links, untyped service and play
 * lists, and four image strings. toString prints it all in one line, using listString for every
 * list and getUserString for the user; IdImageList alone can be written to an Android Parcel.
 */
package cn.beldevan.nilai.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.List;

public class UserProfile {

    public String status;

    /**
     * Resolves to cn.beldevan.nilai.data.User, not the reduced ToUserInfo.User, which is why
     * toString can call getUserString on it.
     */
    public User user;
    public Car car;

    public Share share;
    /**
     * 当前用户是否举报过该服务。该字段只对已登录用户有效
     *
     * reportStatus=0：用户未举报；返回
     * reportStatus=1：用户已举报
     * reportStatus=2：图探官已下架，但用户未举报；
     * reportStatus=3：图探官已下架，且责任在用户，同时用户也不申诉，即图探官下架就是最终状态
     */
    public int reportStatus;

    /**
     * 0：未收藏
     * 1：已收藏
     */
    public int favorite;

    /**
     * name : 不详年龄
     * key : 0
     */

    public List<QueryAgeList> queryAgeList;
    /**
     * name : 热情
     * key : 12
     */

    public List<QueryLabelList> queryLabelList;
    /**
     * name : 水瓶座
     * key : 11
     */

    public List<QueryConstellationList> queryConstellationList;

    public List<QueryIndustryList> queryIndustryList;
    /**
     * name : 简体中文
     * key : 1
     */

    public List<QueryLanguageList> queryLanguageList;

    public List<ImageList> imageList;

    public List<IdImageList> idImageList;

    public List<SnsList> snsList;
    /**
     * Wildcard lists: nothing here fixes their element type, so toString shows whatever each
     * element's own toString gives.
     */
    public List<?> guideServiceList;
    public List<?> playList;

    //图片相关字段
    public String sidImage;
    public String sidBackImage;
    public String passportImage;
    public String drivingImage;

    @Override
    public String toString() {
        // user is null-checked before getUserString is called, so a profile without a user prints
        // user=null instead of throwing.
        return "UserProfile{" +
                "status='" + status + '\'' +
                ", user=" + (user == null ? null : user.getUserString()) +
                ", car=" + car +
                ", share=" + share +
                ", reportStatus=" + reportStatus +
                ", favorite=" + favorite +
                ", queryAgeList=" + listString(queryAgeList) +
                ", queryLabelList=" + listString(queryLabelList) +
                ", queryConstellationList=" + listString(queryConstellationList) +
                ", queryIndustryList=" + listString(queryIndustryList) +
                ", queryLanguageList=" + listString(queryLanguageList) +
                ", imageList=" + listString(imageList) +
                ", idImageList=" + listString(idImageList) +
                ", snsList=" + listString(snsList) +
                ", guideServiceList=" + listString(guideServiceList) +
                ", playList=" + listString(playList) +
                ", sidImage='" + sidImage + '\'' +
                ", sidBackImage='" + sidBackImage + '\'' +
                ", passportImage='" + passportImage + '\'' +
                ", drivingImage='" + drivingImage + '\'' +
                '}';
    }

    /**
     * Turns a list into bracketed text through toArray and Arrays.toString. A null list gives
     * null, an empty one gives [], and a one-item label list with key 12 and name a gives
     * [QueryLabelList{key='12', name='a'}].
     */
    private static String listString(List<?> list) {
        return list == null ? null : Arrays.toString(list.toArray());
    }

    public static class Car {
    }

    public static class Share {
        public String status;
        public String title;
        public String description;
        public String url;
        public String image;

        /**
         * Prints every field of Share, each inside single quotes.
         */
        @Override
        public String toString() {
            return "Share{"+
            "status='"+status+'\''+
            ", title='"+title+'\''+
            ", description='"+description+'\''+
            ", url='"+url+'\''+
            ", image='"+image+'\''+
            '}';
        }
    }

    public static class QueryAgeList {
        public String name;
        public String key;

        @Override
        public String toString() {
            // Prints key before name, though name is declared first; the other key/name option
            // classes follow the same order.
            return "QueryAgeList{" +
                    "key='" + key + '\'' +
                    ", name='" + name + '\'' +
                    '}';
        }
    }

    public static class QueryLabelList {
        public String name;
        public String key;

        @Override
        public String toString() {
            return "QueryLabelList{" +
                    "key='" + key + '\'' +
                    ", name='" + name + '\'' +
                    '}';
        }
    }

    public static class QueryConstellationList {
        public String name;
        public String key;

        @Override
        public String toString() {
            return "QueryConstellationList{" +
                    "key='" + key + '\'' +
                    ", name='" + name + '\'' +
                    '}';
        }
    }

    /**
     * The only option class with more than key and name: it also carries shortName and icon, and
     * its toString prints them after key and name.
     */
    public static class QueryIndustryList {
        public String name;
        public String shortName;
        public String icon;
        public String key;

        @Override
        public String toString() {
            return "QueryIndustryList{" +
                    "key='" + key + '\'' +
                    ", name='" + name + '\'' +
                    ", icon='" + icon + '\'' +
                    ", shortName='" + shortName + '\'' +
                    '}';
        }
    }

    public static class QueryLanguageList {
        public String name;
        public String key;

        @Override
        public String toString() {
            return "QueryLanguageList{" +
                    "key='" + key + '\'' +
                    ", name='" + name + '\'' +
                    '}';
        }
    }

    public static class ImageList {
        public String thumbnail;
        public String image;
        public String baseImage;

        @Override
        public String toString() {
            return "ImageList{" +
                    "thumbnail='" + thumbnail + '\'' +
                    ", image='" + image + '\'' +
                    ", baseImage='" + baseImage + '\'' +
                    '}';
        }
    }

    /**
     * The only nested class that implements Parcelable, so only id image entries can be written to
     * a Parcel directly.
     */
    public static class IdImageList implements Parcelable {


        /**
         * Android builds instances from a Parcel through this CREATOR; createFromParcel defers to
         * the protected constructor, and newArray allocates an array of nulls of the asked size.
         */
        public static final Parcelable.Creator<IdImageList> CREATOR = new Parcelable.Creator<IdImageList>() {
            @Override
            public IdImageList createFromParcel(Parcel source) {
                return new IdImageList(source);
            }

            @Override
            public IdImageList[] newArray(int size) {
                return new IdImageList[size];
            }
        };
        public String thumbnail;
        public String image;
        public String baseImage;
        public int tag;

        /**
         * Reads thumbnail, image, baseImage, then tag, the exact order writeToParcel writes them;
         * changing one side alone would shift every value into the wrong field.
         */
        protected IdImageList(Parcel in) {
            this.thumbnail = in.readString();
            this.image = in.readString();
            this.baseImage = in.readString();
            this.tag = in.readInt();
        }

        /**
         * Public no-argument form for building an entry outside a Parcel; strings start null and
         * tag starts at 0.
         */
        public IdImageList() {
        }

        @Override
        public int describeContents() {
            // 0 declares that the parcel carries no file descriptors, which holds since only
            // strings and an int are written.
            return 0;
        }

        /**
         * Writing order is the contract with the Parcel constructor: three strings, then the int
         * tag.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.thumbnail);
            dest.writeString(this.image);
            dest.writeString(this.baseImage);
            dest.writeInt(this.tag);
        }

        @Override
        public String toString() {
            return "IdImageList{" +
                    "thumbnail='" + thumbnail + '\'' +
                    ", image='" + image + '\'' +
                    ", baseImage='" + baseImage + '\'' +
                    ", tag=" + tag +
                    '}';
        }
    }

    /**
     * type and status are ints with no named values here; toString prints them bare and quotes
     * title and url.
     */
    public static class SnsList {
        public int type;
        public int status;
        public String title;
        public String url;

        @Override
        public String toString() {
            return "SnsList{" +
                    "type=" + type +
                    ", status=" + status +
                    ", title='" + title + '\'' +
                    ", url='" + url + '\'' +
                    '}';
        }
    }
}
