/*
 * Wraps the share details returned for a comment; the nested entity can be carried in an Intent or
 * Bundle as a Parcelable.
 */
package cn.beldevan.nilai.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 评价提交后返回的分享信息
 */
public class CommentShareInfo {
    public ShareInfoEntity shareInfo;

    /**
     * Parcelable：作为 WebViewActivity 的参数传递，读写顺序为 title、description、image、url
     */
    public static class ShareInfoEntity implements Parcelable {

        /**
         * Android finds this through the static field named CREATOR when it rebuilds the entity
         * from a parcel.
         */
        public static final Parcelable.Creator<ShareInfoEntity> CREATOR = new Parcelable.Creator<ShareInfoEntity>() {
            @Override
            public ShareInfoEntity createFromParcel(Parcel source) {
                return new ShareInfoEntity(source);
            }

            @Override
            public ShareInfoEntity[] newArray(int size) {
                return new ShareInfoEntity[size];
            }
        };
        public String title;
        public String description;
        public String image;
        public String url;

        /**
         * Must read the four strings in the order writeToParcel writes them; a field added to one
         * method needs the same place in the other, or every later value shifts.
         */
        protected ShareInfoEntity(Parcel in) {
            this.title = in.readString();
            this.description = in.readString();
            this.image = in.readString();
            this.url = in.readString();
        }

        public ShareInfoEntity() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.title);
            dest.writeString(this.description);
            dest.writeString(this.image);
            dest.writeString(this.url);
        }
    }
}
