/*
 * A content item with ids, title, summary, type and several info fields kept as strings, passed
 * between Android components as a Parcelable. writeToParcel and the parcel constructor share one
 * fixed sequence, which places temp after imageList rather than in declaration order. CREATOR
 * rebuilds instances through that constructor. The no-argument constructor leaves every field at
 * its default so callers can fill the fields in directly.
 */
package cn.beldevan.nilai.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Play implements Parcelable{

    public String playId;
    public String userId;
    public String placeId;
    public String title;
    public String summary;
    public int temp;
    public String images;
    public int type;
    public String typeName;
    public String shareType;
    public String coverImage;
    public String shareInfo;
    public String favoriteInfo;
    public String commendInfo;
    public String placeInfo;
    public String imageList;
    public String userInfo;

    public Play() {

    }

    /**
     * Must match writeToParcel exactly: a Parcel is read by position, so any mismatch shifts every
     * later value and can mix ints with strings.
     */
    protected Play(Parcel in) {
        playId = in.readString();
        userId = in.readString();
        placeId = in.readString();
        title = in.readString();
        summary = in.readString();
        images = in.readString();
        type = in.readInt();
        typeName = in.readString();
        shareType = in.readString();
        coverImage = in.readString();
        shareInfo = in.readString();
        favoriteInfo = in.readString();
        commendInfo = in.readString();
        placeInfo = in.readString();
        imageList = in.readString();
        // temp is read here, between imageList and userInfo, because writeToParcel writes it at
        // this spot.
        temp = in.readInt();
        userInfo = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(playId);
        dest.writeString(userId);
        dest.writeString(placeId);
        dest.writeString(title);
        dest.writeString(summary);
        dest.writeString(images);
        dest.writeInt(type);
        dest.writeString(typeName);
        dest.writeString(shareType);
        dest.writeString(coverImage);
        dest.writeString(shareInfo);
        dest.writeString(favoriteInfo);
        dest.writeString(commendInfo);
        dest.writeString(placeInfo);
        dest.writeString(imageList);
        dest.writeInt(temp);
        dest.writeString(userInfo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Play> CREATOR = new Creator<Play>() {
        @Override
        public Play createFromParcel(Parcel in) {
            return new Play(in);
        }

        @Override
        public Play[] newArray(int size) {
            return new Play[size];
        }
    };
}
