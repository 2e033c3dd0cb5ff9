/*
 * Pairs one yyyy-MM-dd date with the messages that fall on it, and orders such groups with the
 * latest date first.
 */
package com.hikvision.master.msgcenter.base;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * [用户消息组]
 * <p>
 * 封装了某一个日期上所有用户的消息
 *
 */
public class DateInfo implements Comparable<DateInfo> {

    /**
     * 某一日期
     */
    private final String mAlarmDate;

    /**
     * 消息列表: 某一天对应的用户消息CloudMessage列表
     */
    private ArrayList<CloudMessage> mCloudMessageList = null;

    /**
     * [方法]类构造函数
     */
    public DateInfo(String alarmDate, ArrayList<CloudMessage> cloudMessageList) {
        // The list is kept by reference, not copied, so getChild hands back the caller's own list
        // and changes made on either side are shared.
        mAlarmDate = alarmDate;
        mCloudMessageList = cloudMessageList;
    }

    /**
     * [方法]获取消息日期
     */
    public String getAlarmDate() {
        return mAlarmDate;
    }

    /**
     * [方法]获取该日期内所有的消息列表
     */
    public List<CloudMessage> getChild() {
        return mCloudMessageList;
    }

    /**
     * [函数]重写Comparable接口，用于DateInfo对象的排序 [按日期大小降序排列]
     */
    @Override
    public int compareTo(@NonNull DateInfo another) {
        String thisDate = this.getAlarmDate();
        String anotherDate = another.getAlarmDate();
        // Zero-padded yyyy-MM-dd strings compare in calendar order, so a later date compares
        // greater, becomes negative here and sorts first. A null date throws NullPointerException.
        int result = thisDate.compareTo(anotherDate) * (-1);
        return result;
    }

}
