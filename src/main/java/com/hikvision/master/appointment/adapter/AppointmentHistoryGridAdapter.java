/*
 * Shows one visitor name per grid cell. setDatas replaces the backing list, and getView binds each
 * cell's TextView from it, using that TextView itself as the view tag in place of a holder object.
 */
package com.hikvision.master.appointment.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hikvision.master.R;
import com.hikvision.master.appointment.bean.HistoryVisitorInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 内容描述 历史访客表格适配器（显示访客姓名）
 */
public class AppointmentHistoryGridAdapter extends BaseAdapter {

	private final LayoutInflater mInflater;
	private List<HistoryVisitorInfo.Params> mDatas = new ArrayList<HistoryVisitorInfo.Params>();

	public AppointmentHistoryGridAdapter(Activity activity) {
		mInflater = LayoutInflater.from(activity);
	}

	public void setDatas(List<HistoryVisitorInfo.Params> datas) {
		// A null list is stored as an empty list, so getCount never throws. setDatas does not call
		// notifyDataSetChanged, so the caller must do that to redraw.
		mDatas = datas != null ? datas : new ArrayList<HistoryVisitorInfo.Params>();
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView txtName;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.appointment_history_grid_item, parent, false);
			txtName = (TextView) convertView.findViewById(R.id.item_history_visitor_name);
			// Keeping the TextView in the tag means recycled cells skip findViewById.
			convertView.setTag(txtName);
		} else {
			txtName = (TextView) convertView.getTag();
		}
		txtName.setText(mDatas.get(position).getVisitorName());
		return convertView;
	}
}
