/*
 * Describes one local picture or video file: its type, name, file and thumbnail paths, date group
 * and modification time, all fixed at construction. The only thing that can change is a selection
 * flag used in edit mode. ImagesViewActivity reads the type to choose between the thumbnail path
 * and the file path.
 */
package com.hikvision.master.img.bean;

/**
 * 本地图片或录像
 */
public class Image {

    /**
     * 类型：图片、录像
     */
    public enum ImageType {
        PICTURE, VIDEO
    }

    private final ImageType mType;
    /**
     * 文件名（含扩展名）
     */
    private final String mName;
    private final String mFilePath;
    /**
     * The viewer draws this path instead of the file when the type is VIDEO.
     */
    private final String mThumbnailPath;
    /**
     * 所属日期 yyyy-MM-dd
     */
    private final String mDate;
    /**
     * Stored exactly as passed in; no unit conversion happens here.
     */
    private final long mLastModified;
    /**
     * 编辑状态下是否被选中
     */
    private boolean mSelected = false;

    public Image(ImageType type, String name, String filePath, String thumbnailPath, String date,
            long lastModified) {
        mType = type;
        mName = name;
        mFilePath = filePath;
        mThumbnailPath = thumbnailPath;
        mDate = date;
        mLastModified = lastModified;
    }

    public ImageType getType() {
        return mType;
    }

    public String getName() {
        return mName;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public String getThumbnailPath() {
        return mThumbnailPath;
    }

    public String getDate() {
        return mDate;
    }

    public long getLastModified() {
        return mLastModified;
    }

    public boolean isSelected() {
        return mSelected;
    }

    /**
     * The only setter; every other field is final.
     */
    public void setSelected(boolean selected) {
        mSelected = selected;
    }
}
