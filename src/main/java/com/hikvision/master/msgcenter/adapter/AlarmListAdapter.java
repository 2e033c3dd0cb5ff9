/*
 * Feeds an ExpandableListView with alarm messages grouped by date: each DateInfo is a header
 * showing its date or a localized today label, and its children are CloudMessage rows. Child rows
 * reuse recycled views through a ViewHolder kept in the view's plain tag. bindView styles each row
 * by read state and picks an icon from the message's child type. The constructor's list is held by
 * reference, and the update and clear methods change it in place before notifying the list view.
 */
package com.hikvision.master.msgcenter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hikvision.master.R;
import com.hikvision.master.msgcenter.base.CloudMessage;
import com.hikvision.master.msgcenter.base.DateInfo;
import com.hikvision.master.msgcenter.business.CloudMessageManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class AlarmListAdapter extends BaseExpandableListAdapter {
    private final Context mContext;
    /**
     * Same object the caller passed in, so the update and clear methods also change the caller's
     * list.
     */
    private final ArrayList<DateInfo> mDateInfoList;
    /**
     * Produces today's date as yyyy-MM-dd for an equals check against getAlarmDate; a date stored
     * in any other format never matches and is shown as stored.
     */
    private final SimpleDateFormat mDateFormat;

    public AlarmListAdapter(Context context, ArrayList<DateInfo> dateInfoList) {
        mContext = context;
        mDateInfoList = dateInfoList;
        mDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    }

    @Override
    public int getGroupCount() {
        return mDateInfoList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mDateInfoList.get(groupPosition).getChild().size();
    }

    @Override
    public DateInfo getGroup(int groupPosition) {
        return mDateInfoList.get(groupPosition);
    }

    @Override
    public CloudMessage getChild(int groupPosition, int childPosition) {
        // Child list elements are cast to CloudMessage, so a group holding any other type makes
        // this throw ClassCastException.
        return (CloudMessage) mDateInfoList.get(groupPosition).getChild().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition,
                                     int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.alarm_group_item, null);
        }
        // These keyed tags let code holding only a view tell which row it is; a child position of
        // -1 marks a group header, since child rows store 0 or more.
        convertView.setTag(R.id.id_group_position, groupPosition);
        convertView.setTag(R.id.id_child_position, -1);
        TextView alarmDateTv = (TextView) convertView.findViewById(R.id.alarm_date_textview);
        // Recomputed on each bind, so a header drawn after midnight switches from the today label
        // to its plain date; getAlarmDate must not return null because equals is called on it.
        String today = mDateFormat.format(new Date());
        String alarmDate = getGroup(groupPosition).getAlarmDate();
        if (alarmDate.equals(today)) {
            alarmDateTv.setText(mContext.getString(R.string.kToday));
        } else {
            alarmDateTv.setText(getGroup(groupPosition).getAlarmDate());
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a freshly inflated row pays for the findViewById lookups; a recycled one already
        // carries its holder. The keyed position tags set below do not overwrite this plain tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.alarm_list_item,
                    null);
            holder.alarmTypeIv = (ImageView) convertView.findViewById(R.id.alarm_type_imageview);
            holder.alarmUnreadStatusMark = convertView.findViewById(R.id.alarm_unread_status_mark);
            holder.alarmTimeTv = (TextView) convertView.findViewById(R.id.alarm_time_textview);
            holder.alarmTypeTv = (TextView) convertView.findViewById(R.id.alarm_type_textview);
            holder.alarmDeviceNameTv = (TextView) convertView.findViewById(R.id.alarm_device_name_textview);
            holder.alarmLinear = (LinearLayout) convertView.findViewById(R.id.alarm_linear);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        convertView.setTag(R.id.id_group_position, groupPosition);
        convertView.setTag(R.id.id_child_position, childPosition);
        CloudMessage message = (CloudMessage) getGroup(groupPosition).getChild().get(childPosition);
        bindView(holder, message);
        return convertView;
    }

    private void bindView(ViewHolder holder, CloudMessage message) {
        setImageViewByAlarmMessage(holder.alarmTypeIv, message);
        // Both branches set every styled property because a recycled row may still carry the other
        // state's colours, background and mark; read rows hide the mark with INVISIBLE, keeping
        // its space.
        if (message.isRead()) {
            holder.alarmUnreadStatusMark.setVisibility(View.INVISIBLE);
            holder.alarmDeviceNameTv.setTextColor(mContext.getResources().getColor(R.color.alarm_read_gray));
            holder.alarmTimeTv.setTextColor(mContext.getResources().getColor(R.color.alarm_read_gray));
            holder.alarmTypeTv.setTextColor(mContext.getResources().getColor(R.color.alarm_read_gray));
            holder.alarmLinear.setBackgroundResource(R.drawable.bg_alarm_read);
        } else {
            holder.alarmUnreadStatusMark.setVisibility(View.VISIBLE);
            holder.alarmDeviceNameTv.setTextColor(mContext.getResources().getColor(R.color.alarm_txt_unread));
            holder.alarmTimeTv.setTextColor(mContext.getResources().getColor(R.color.alarm_time_unread));
            holder.alarmTypeTv.setTextColor(mContext.getResources().getColor(R.color.alarm_type_unread));
            holder.alarmLinear.setBackgroundResource(R.drawable.bg_alarm_unread);
        }
        holder.alarmTypeTv.setText(CloudMessageManager.getInstance().getTypeName(message));
        // The device name is prefixed with the localized from string.
        holder.alarmDeviceNameTv.setText(mContext.getString(R.string.kFrom) + message.getDeviceName());
        holder.alarmTimeTv.setText(message.getMsgTime());
    }

    private void setImageViewByAlarmMessage(ImageView imageView, CloudMessage message) {
        // Type 10004 chooses between two icons: with both customType and customInfo non-null, an
        // empty customInfo gives the door-alarm icon and any other value the lock icon; if either
        // is null the door-alarm icon is used. Each other listed type has its own icon, and every
        // unlisted type gets the uniform icon.
        int type = message.getMsgChildType();
        if (type == 10004) {
            String customType = message.getCustomType();
            String customInfo = message.getCustomInfo();
            if (customType != null && customInfo != null) {
                if (customInfo.equals("")) {
                    // 门磁
                    imageView.setImageResource(R.drawable.news_dooralarm_icon);
                } else {
                    // 门锁
                    imageView.setImageResource(R.drawable.news_lock_icon);
                }
            } else {
                imageView.setImageResource(R.drawable.news_dooralarm_icon);
            }
        } else if (type == 10010) {
            imageView.setImageResource(R.drawable.news_ray_icon);
        } else if (type == 10005) {
            imageView.setImageResource(R.drawable.news_smoke_icon);
        } else if (type == 10006) {
            imageView.setImageResource(R.drawable.news_gas_icon);
        } else if (type == 10008) {
            imageView.setImageResource(R.drawable.news_water_icon);
        } else if (type == 10009) {
            imageView.setImageResource(R.drawable.news_help_icon);
        } else {
            imageView.setImageResource(R.drawable.news_uniform_icon);
        }
    }

    public void updateAlarmMessageList(ArrayList<DateInfo> dateInfoList) {
        // Clears the held list, then copies the new entries in; passing the held list itself would
        // leave it empty, since clear runs before addAll.
        mDateInfoList.clear();
        mDateInfoList.addAll(dateInfoList);
        notifyDataSetChanged();
    }

    public void clearAlarmMessageList() {
        mDateInfoList.clear();
        notifyDataSetChanged();
    }

    class ViewHolder {
        ImageView alarmTypeIv;
        View alarmUnreadStatusMark;
        TextView alarmTimeTv;
        TextView alarmTypeTv;
        TextView alarmDeviceNameTv;
        LinearLayout alarmLinear;
    }
}
