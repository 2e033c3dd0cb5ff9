/*
 * Adapter for an expandable list that draws day groups and visitor rows from two index-aligned
 * lists given through setData. A group row shows its title and a timeline dot: the "today" image
 * if any child has a status other than "3" or "4", and the "before" image otherwise. A child row
 * shows the time range, name, gender icon, VIP badge, head count, phone and car number, and is
 * greyed when its status is "3" or "4". Both row kinds keep their looked-up views in a holder
 * stored in the row's tag, so recycled rows skip inflation.
 */
package com.hikvision.master.appointment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hikvision.master.R;
import com.hikvision.master.appointment.bean.AppointmentInfoParam;

import java.util.ArrayList;

/**
 * 内容描述 预约列表适配器（分组类型）
 */
public class AppointmentListAdapter extends BaseExpandableListAdapter {

	/**
	 * Empty by default so the counts are 0 before setData; setData then replaces them with the
	 * caller's lists.
	 */
	private ArrayList<String> groupArr = new ArrayList<String>();
	private ArrayList<ArrayList<AppointmentInfoParam>> childArr = new  ArrayList<ArrayList<AppointmentInfoParam>>();

	private final Context mContext;
	private final LayoutInflater mInflater;

	public AppointmentListAdapter(Context context) {
		mContext = context;
		// The inflater is looked up once from the context and used for every new row.
		mInflater = mContext == null ? null : (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setData(ArrayList<String> groupDataList,
			ArrayList<ArrayList<AppointmentInfoParam>> childDataList) {
		// Stores the caller's references, not copies, so changes the caller makes show up after
		// notifyDataSetChanged.
		groupArr = groupDataList;
		childArr = childDataList;
	}
	
	@Override
	public int getGroupCount() {
		return groupArr != null ? groupArr.size() : 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Expects one child list for each group index in groupArr.
		return childArr.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupArr != null ? groupArr.get(groupPosition) : null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childArr.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are just positions, which fits hasStableIds returning false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		GroupViewHolder groupHolder = null;
		if (convertView == null) {
			// A holder is built only when a row is first inflated; recycled rows get it back from
			// the tag.
			convertView = mInflater.inflate(R.layout.appointment_list_group_item, null);
			groupHolder = new GroupViewHolder();
			groupHolder.imgTimeDot = (ImageView) convertView.findViewById(R.id.item_appointment_img_dot);
			groupHolder.txtTime = (TextView) convertView.findViewById(R.id.item_appointment_time);
			convertView.setTag(groupHolder);
		} else {
			groupHolder = (GroupViewHolder) convertView.getTag();
		}
		
		groupHolder.txtTime.setText(groupArr.get(groupPosition));
		// For example, a group with statuses "3" and "1" breaks out on "1" and gets the today dot.
		// A group with only "3"/"4" children, or with none, keeps the before dot.
		Boolean isEnable = false;
		int imgMarkId = R.drawable.appointment_list_img_before;
		
		// 如果child中全部是状态3或4（灰色显示），时间轴上使用灰色标记
		ArrayList<AppointmentInfoParam> appointmentInfos = childArr.get(groupPosition);
		for(AppointmentInfoParam param : appointmentInfos){
			String status = param.getVisitorStatus();
			if(!"3".equals(status)
					&& !"4".equals(status)){
				isEnable = true;
				break;
			}
		}
		
		if(isEnable){
			imgMarkId = R.drawable.appointment_list_img_today;
		}
		groupHolder.imgTimeDot.setImageResource(imgMarkId);
		
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		ChildViewHolder childHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.appointment_list_child_item, null);
			childHolder = new ChildViewHolder();
			childHolder.txtTime = (TextView) convertView.findViewById(R.id.item_appointment_time);
			childHolder.txtName = (TextView) convertView.findViewById(R.id.item_appointment_name);
			childHolder.ivGender = (ImageView) convertView.findViewById(R.id.item_appointment_gender);
			childHolder.ivVip = (ImageView) convertView.findViewById(R.id.item_appointment_vip);
			childHolder.txtPopulation = (TextView) convertView.findViewById(R.id.item_appointment_count);
			childHolder.txtPhoneNum = (TextView) convertView.findViewById(R.id.item_appointment_phone);
			childHolder.txtCarNum = (TextView) convertView.findViewById(R.id.item_appointment_car);
			convertView.setTag(childHolder);
		} else {
			childHolder = (ChildViewHolder) convertView.getTag();
		}

		
		AppointmentInfoParam appointmentInfo = childArr.get(groupPosition).get(childPosition);
		// Shown as "start - end".
		childHolder.txtTime.setText(new StringBuffer(appointmentInfo.getStartTime()).append(" - ").append(appointmentInfo.getEndTime()));
		childHolder.txtName.setText(appointmentInfo.getVisitorName());
		
		// Sex "2" gives the female icon; any other value, null included, gives male. The status
		// branch below sets the icon again in either case.
		int sexImgId = R.drawable.appointment_gender_male;
		if("2".equals(appointmentInfo.getSex())){
			sexImgId = R.drawable.appointment_gender_female;
		}
		
		childHolder.ivGender.setImageResource(sexImgId);
		
		// 如果是VIP则显示vip
		if("1".equals(appointmentInfo.getIsVip())){
			childHolder.ivVip.setVisibility(View.VISIBLE);
		}else{
			childHolder.ivVip.setVisibility(View.GONE);
		}
		
		// "设置来访人数"信息
		childHolder.txtPopulation.setText(appointmentInfo.getPopulation() + "人");
		childHolder.txtPhoneNum.setText(appointmentInfo.getPhoneNumber());
		childHolder.txtCarNum.setText(appointmentInfo.getCarNumber());
		
		//根据状态显示不同的效果
		String status = appointmentInfo.getVisitorStatus();
		// Every colour and icon is set in both branches, because a recycled row keeps whatever the
		// previous row set.
		if ("3".equals(status)
				|| "4".equals(status)) {
			int textGrayColor = mContext.getResources().getColor(R.color.common_gray_dark);
			childHolder.txtTime.setTextColor(textGrayColor);
			childHolder.txtName.setTextColor(textGrayColor);
			//性别图标使用灰色
			if("2".equals(appointmentInfo.getSex())){
				childHolder.ivGender.setImageResource(R.drawable.appointment_gender_female_gray);
			}else{
				childHolder.ivGender.setImageResource(R.drawable.appointment_gender_male_gray);
			}
			childHolder.txtPopulation.setBackgroundColor(textGrayColor);
			childHolder.txtPhoneNum.setTextColor(textGrayColor);
			childHolder.txtCarNum.setTextColor(textGrayColor);
		} else {
			int textNormalColor = mContext.getResources().getColor(R.color.guest_info_text_color);
			childHolder.txtTime.setTextColor(textNormalColor);
			childHolder.txtName.setTextColor(textNormalColor);
			//性别图标使用正常颜色
			if("2".equals(appointmentInfo.getSex())){
				childHolder.ivGender.setImageResource(R.drawable.appointment_gender_female);
			}else{
				childHolder.ivGender.setImageResource(R.drawable.appointment_gender_male);
			}
			childHolder.txtPopulation.setBackgroundColor(mContext.getResources().getColor(R.color.main_content_text_color_99));			
			childHolder.txtPhoneNum.setTextColor(textNormalColor);
			childHolder.txtCarNum.setTextColor(textNormalColor);
		}
		
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children must be selectable for the activity's child-click listener to open the detail
		// screen.
		return true;
	}

	// GroupViewHolder
	private static class GroupViewHolder {
		ImageView imgTimeDot;
		TextView txtTime;
	}

	// ChildViewHolder
	private static class ChildViewHolder {
		TextView txtTime;
		TextView txtName;
		View viewHead;
		ImageView ivGender;
		ImageView ivVip;
		TextView txtPopulation;
		TextView txtPhoneNum;
		TextView txtCarNum;
	}

}
