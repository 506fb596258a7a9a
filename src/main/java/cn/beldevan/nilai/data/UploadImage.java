/*
 * Tracks one image through upload with a local path, a network URL and two upload flags, and can
 * be sent in a Parcel.
 */
package cn.beldevan.nilai.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 待上传的图片：本地路径、上传后的网络地址及上传状态
 */
public class UploadImage implements Parcelable {
    public String localPath;
    public String netUrl;
    public boolean isUploaded;
    public boolean isUploadSucceed;

    public UploadImage() {
    }

    /**
     * 本地选出、尚未上传的图片
     */
    public UploadImage(String localPath) {
        this.localPath = localPath;
    }

    /**
     * 已在服务器上的图片
     */
    public UploadImage(String netUrl, boolean isUploaded, boolean isUploadSucceed) {
        // ServicePhotoActivity passes true for both flags, so these images pass its success check
        // without being uploaded again.
        this.netUrl = netUrl;
        this.isUploaded = isUploaded;
        this.isUploadSucceed = isUploadSucceed;
    }

    protected UploadImage(Parcel in) {
        localPath = in.readString();
        netUrl = in.readString();
        // Each boolean is sent as one byte, 1 for true and 0 for false; any non-zero byte reads
        // back as true.
        isUploaded = in.readByte() != 0;
        isUploadSucceed = in.readByte() != 0;
    }

    /** Passed between the profile editor and the photo screens in intents. */
    public static final Creator<UploadImage> CREATOR = new Creator<UploadImage>() {
        @Override
        public UploadImage createFromParcel(Parcel in) {
            return new UploadImage(in);
        }

        @Override
        public UploadImage[] newArray(int size) {
            return new UploadImage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(localPath);
        dest.writeString(netUrl);
        dest.writeByte((byte) (isUploaded ? 1 : 0));
        dest.writeByte((byte) (isUploadSucceed ? 1 : 0));
    }
}
