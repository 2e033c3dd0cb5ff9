/*
 * Feeds an ExpandableListView with voice messages grouped by date, as DateInfo headers with
 * CloudMessage children. Besides styling rows by read state, bindView sizes each message bar by
 * the recording's length. It also runs a playback animation only on the row whose positions match
 * mPlayGroupIndex and mPlayChildIndex. Those indices are set from outside and take effect at the
 * next bind, so callers set both and then trigger a redraw such as notifyDataSetChanged.
 */
package com.hikvision.master.msgcenter.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hikvision.master.MasterApplication;
import com.hikvision.master.R;
import com.hikvision.master.msgcenter.base.CloudMessage;
import com.hikvision.master.msgcenter.base.DateInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class VoiceListAdapter extends BaseExpandableListAdapter {

    /**
     * Duration at which the variable part of a bar reaches its full width, in the same unit
     * getDuration returns.
     */
    private static final int LEAVE_MAX_LENGTH = 60;
    private final Context mContext;
    private final ArrayList<DateInfo> mDateInfoList;
    private final SimpleDateFormat mDateFormat;

    /**
     * -1 means no row is playing, since no real position is negative.
     */
    private int mPlayGroupIndex = -1;
    private int mPlayChildIndex = -1;


    public VoiceListAdapter(Context context, ArrayList<DateInfo> dateInfoList) {
        mContext = context;
        mDateInfoList = dateInfoList;
        mDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    }

    /**
     * Only stores the value; rows show the new playing state when next bound.
     */
    public void setPlayGroupIndex(int groupIndex) {
        mPlayGroupIndex = groupIndex;
    }

    public void setPlayChildIndex(int childIndex) {
        mPlayChildIndex = childIndex;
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
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.voice_group_item, null);
        }
        convertView.setTag(R.id.id_group_position, groupPosition);
        convertView.setTag(R.id.id_child_position, -1);
        // Shows the localized today label when the stored date equals today formatted as
        // yyyy-MM-dd, otherwise the stored string; getAlarmDate must not be null.
        TextView alarmDateTv = (TextView) convertView.findViewById(R.id.voice_date_textview);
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
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.voice_list_item, null);
            holder.voiceBg = (FrameLayout) convertView.findViewById(R.id.voice_bg);
            holder.voiceTalk = (ImageView) convertView.findViewById(R.id.voice_talk);
            holder.linTotal = (LinearLayout) convertView.findViewById(R.id.lin_total);
            holder.voiceUnreadStatusMark = convertView.findViewById(R.id.voice_unread_status_mark);
            holder.voicePlayImageView = (ImageView) convertView.findViewById(R.id.voice_message_play_imageview);
            holder.voiceTimeTextView = (TextView) convertView.findViewById(R.id.voice_time_textview);
            holder.voiceTypeTextView = (TextView) convertView.findViewById(R.id.voice_type_textview);
            holder.voiceDeviceNameTextView = (TextView) convertView.findViewById(R.id.voice_device_name_textview);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // A child position of -1 is reserved for headers, so these tags tell child rows apart from
        // group views.
        convertView.setTag(R.id.id_group_position, groupPosition);
        convertView.setTag(R.id.id_child_position, childPosition);
        bindView(holder, groupPosition, childPosition);
        return convertView;
    }

    private void bindView(ViewHolder holder, int groupPosition, int childPosition) {
        CloudMessage message = (CloudMessage) getGroup(groupPosition).getChild().get(childPosition);

        int duration = message.getEZLeaveMessage().getDuration();
        // Width = duration × (60% of screen width) ÷ LEAVE_MAX_LENGTH + 42% of screen width, in
        // integer pixels. On a 1080-pixel screen totalWidth is 648 and the base 453, so duration
        // 30 gives 30 × 648 / 60 + 453 = 777, duration 0 gives 453 and duration 60 gives 1101.
        // Multiplying before dividing keeps short durations from truncating to zero.
        int totalWidth = (int) ((MasterApplication.getIns().getScreenInitControl().getScreenWidth()) * 0.6);
        // The cast requires linTotal's parent to be a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.linTotal.getLayoutParams();
        params.width = (duration * totalWidth / LEAVE_MAX_LENGTH) + (int) ((MasterApplication.getIns().getScreenInitControl().getScreenWidth()) * 0.42);
        holder.linTotal.setLayoutParams(params);

        // Both branches set every property because rows are recycled; read rows drop the mark with
        // GONE.
        if (message.isRead()) {
            holder.voiceUnreadStatusMark.setVisibility(View.GONE);
            holder.voiceBg.setBackgroundResource(R.drawable.voice_leave_read);
            holder.voiceTalk.setImageResource(R.drawable.voice_play_read);
            holder.voiceTimeTextView.setTextColor(mContext.getResources().getColor(R.color.alarm_read_gray));
        } else {
            holder.voiceUnreadStatusMark.setVisibility(View.VISIBLE);
            holder.voiceBg.setBackgroundResource(R.drawable.voice_leave_unread);
            holder.voiceTalk.setImageResource(R.drawable.voice_play_unread);
            holder.voiceTimeTextView.setTextColor(mContext.getResources().getColor(R.color.alarm_txt_unread));
        }

        // The play view's background must be an AnimationDrawable. A recycled row that no longer
        // matches the playing indices stops its animation, so it does not carry over to another
        // message.
        AnimationDrawable anim = (AnimationDrawable) holder.voicePlayImageView.getBackground();
        if (groupPosition == mPlayGroupIndex && childPosition == mPlayChildIndex) {
            if (!anim.isRunning()) {
                anim.start();
            }
            holder.voicePlayImageView.setVisibility(View.VISIBLE);
        } else {
            holder.voicePlayImageView.setVisibility(View.INVISIBLE);
            if (anim.isRunning()) {
                anim.stop();
            }
        }

        // The label shows getMsgDuration, while the bar width and time text use the leave
        // message's getDuration.
        holder.voiceTypeTextView.setText(mContext.getString(R.string.kVoiceMessage) + "(" + message.getMsgDuration() + "s)");
        holder.voiceDeviceNameTextView.setText(mContext.getString(R.string.kFrom) + message.getDeviceName());
        holder.voiceTimeTextView.setText(duration + "”");
    }

    public void updateLeaveMessageList(ArrayList<DateInfo> dateInfoList) {
        // Clears then refills the held list; passing that same list would leave it empty, since
        // clear runs first.
        mDateInfoList.clear();
        mDateInfoList.addAll(dateInfoList);
        notifyDataSetChanged();
    }

    public void clearLeaveMessageList() {
        mDateInfoList.clear();
        notifyDataSetChanged();
    }

    class ViewHolder {
        FrameLayout voiceBg;
        ImageView voiceTalk;
        LinearLayout linTotal;
        View voiceUnreadStatusMark;
        ImageView voicePlayImageView;
        TextView voiceTimeTextView;
        TextView voiceTypeTextView;
        TextView voiceDeviceNameTextView;
    }

}
