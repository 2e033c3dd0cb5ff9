/*
 * Supplies the views for a list or grid of home menu entries, one for each HomeItemInfo in the
 * list that setDatas sets. getView inflates a row layout only when no recycled view is given, and
 * keeps its three child views in a ViewHolder stored as the view's tag. On every call it rebinds
 * the name, the icon, a message badge and an enabled or dimmed look.
 */
package com.hikvision.master.main.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hikvision.master.R;
import com.hikvision.master.main.bean.HomeItemInfo;

import java.util.ArrayList;

public class HomeItemAdapter extends BaseAdapter{
    private final Context mContext;
    private final LayoutInflater mInflater;
    /**
     * setDatas replaces this reference without copying the list, so later changes to the caller's
     * list show up here; a null list makes getCount return zero.
     */
    private ArrayList<HomeItemInfo> mDatas = new ArrayList<HomeItemInfo>();

    public HomeItemAdapter(Context context) {
        mContext = context;
        mInflater = mContext == null ? null : (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setDatas(ArrayList<HomeItemInfo> datas) {
        mDatas = datas;
    }

    @Override
    public int getCount() {
        return mDatas != null ? mDatas.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mDatas != null ? mDatas.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so an id stays tied to an entry only while the list
        // order does not change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HomeItemInfo info = mDatas.get(position);
        ViewHolder holder;

        if (convertView == null) {
            // mInflater is null when the adapter was built with a null context, so a non-null
            // context is needed before any row can be inflated.
            convertView = mInflater.inflate(R.layout.pelnezo_home_item, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.tv_menu_name);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_menu_src);
            holder.redView = convertView.findViewById(R.id.txt_msg_counts);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        // An empty name is written as "" so that a recycled row does not keep the previous entry's
        // text.
        if(TextUtils.isEmpty(info.getName())){
            holder.name.setText("");
        }else{
            holder.name.setText(info.getName());
        }

        // An icon id of 0 skips the call, so a recycled row keeps whatever image it showed before.
        if(info.getIcon()!=0){
            holder.icon.setImageResource(info.getIcon());
        }
        if (info.getMessage()) {
            holder.redView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the badge's space, so the row layout does not shift
            // when the badge is hidden.
            holder.redView.setVisibility(View.INVISIBLE);
        }
        if (info.getEnable()) {
            holder.icon.setEnabled(true);
            // A recycled view may still carry the dimmed alpha of a disabled item
            holder.icon.setAlpha(1.0f);
            holder.name.setTextColor(mContext.getResources().getColor(R.color.main_btn_text));
        } else {
            // Disabled entries show the icon at half alpha with the stroke colour for the name;
            // the enabled branch sets both back, because either look can be left on a recycled
            // view.
            holder.icon.setEnabled(false);
            holder.icon.setAlpha(0.5f);
            holder.name.setTextColor(mContext.getResources().getColor(R.color.toolbar_stroke_color));
        }

        return convertView;
    }

    /**
     * Holds the child views found once for each inflated row, so later rebinds can skip
     * findViewById.
     */
    private class ViewHolder{
        ImageView icon;
        TextView name;
        View redView;
    }
}
