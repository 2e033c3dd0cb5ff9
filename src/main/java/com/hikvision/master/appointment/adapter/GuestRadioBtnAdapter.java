/*
 * Lists visitor identities as radio buttons with a single selected index. updateCheckState moves
 * the selection and redraws, getView checks only the button at that index, and getCheckedData maps
 * the index back to its item. The list is held by reference, so the caller's later changes to it
 * appear on the next redraw.
 */
package com.hikvision.master.appointment.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import com.hikvision.master.R;
import com.hikvision.master.appointment.bean.VisitorIdentityInfo;

import java.util.List;

/**
 * 内容描述 访客身份单选列表适配器
 */
public class GuestRadioBtnAdapter extends BaseAdapter {

	private final LayoutInflater mInflater;
	private final List<VisitorIdentityInfo.Params> mDatas;
	// 选中项的下标，-1表示未选
	private int mCheckedPosition = -1;

	public GuestRadioBtnAdapter(Activity activity, List<VisitorIdentityInfo.Params> datas) {
		mInflater = LayoutInflater.from(activity);
		mDatas = datas;
	}

	/**
	 * 选中指定项（单选）
	 */
	public void updateCheckState(int position) {
		// Any position is accepted. An out-of-range one just leaves no button checked and makes
		// getCheckedData return null.
		mCheckedPosition = position;
		notifyDataSetChanged();
	}

	/**
	 * @return 选中的身份，未选时为null
	 */
	public VisitorIdentityInfo.Params getCheckedData() {
		// Covers both the -1 default and an index that no longer fits after the list shrank.
		if (mCheckedPosition < 0 || mCheckedPosition >= mDatas.size()) {
			return null;
		}
		return mDatas.get(mCheckedPosition);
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
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.appointment_identity_radio_item, parent, false);
		}
		RadioButton radioBtn = (RadioButton) convertView.findViewById(R.id.item_identity_radio);
		radioBtn.setText(mDatas.get(position).getName());
		// This is set on every bind, recycled views included, so a reused button never keeps an
		// old check mark.
		radioBtn.setChecked(position == mCheckedPosition);
		return convertView;
	}
}
