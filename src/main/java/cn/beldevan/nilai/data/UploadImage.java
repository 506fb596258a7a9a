package cn.beldevan.nilai.data;

/**
 * 待上传的图片：本地路径、上传后的网络地址及上传状态
 */
public class UploadImage {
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
        this.netUrl = netUrl;
        this.isUploaded = isUploaded;
        this.isUploadSucceed = isUploadSucceed;
    }
}
