/*
 * Holds one group of images under a date label and exposes the group's size and a single
 * placeholder child entry.
 */
package com.hikvision.master.img.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片组
 */
public class ImagesGroup {

    /**
     * 组对应的时间信息
     */
    private final String mDateInfo;
    /**
     * 组图片信息
     */
    private final List<Image> mThumbnailList;

    public ImagesGroup(final String date, final List<Image> list) {
        mDateInfo = date;
        mThumbnailList = list;
    }

    public String getDateInfo() {
        return mDateInfo;
    }

    public List<Image> getThumbnailList() {
        return mThumbnailList;
    }

    /**
     * 动态产生子信息列表
     */
    public List<Object> getChildList() {
        // The returned list always holds exactly one new placeholder Object, whatever the group
        // contains, so a caller sees one child row per group.
        List<Object> childList = new ArrayList<Object>();
        childList.add(new Object());
        return childList;
    }

    /**
     * 获取组大小
     */
    public int getGroupSize() {
        // Relies on the constructor having received a non-null list; a null list makes this call
        // throw NullPointerException.
        return mThumbnailList.size();
    }


}
