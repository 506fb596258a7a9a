/*
 * Serializable holder with public fields and no logic; ServicePhotoActivity reads only baseImage.
 */
package cn.beldevan.nilai.data;

/**
 * 图片：缩略图、大图与原图地址，本地路径，以及是否为封面
 */
public class Image implements java.io.Serializable {
    public String thumbnail;
    public String image;
    public String baseImage;
    public String filePath;
    public boolean isCover;
}
