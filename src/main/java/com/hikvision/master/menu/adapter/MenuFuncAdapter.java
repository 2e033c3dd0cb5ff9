/*
 * Binds a list of MenuFuncItemBean to rows of the side menu, each row an icon and a name. Row
 * views are reused through a ViewHolder stored in each view's tag, so findViewById runs only when
 * a row is first inflated. The list is held by reference, so the owner's changes appear after
 * notifyDataSetChanged.
 */
package com.hikvision.master.menu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hikvision.master.R;
import com.hikvision.master.menu.bean.MenuFuncItemBean;

import java.util.ArrayList;

/**
 * 侧滑菜单列表适配器, 每行一个图标和名称
 */
public class MenuFuncAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    /**
     * Kept by reference, not copied; it may be null, which getCount treats as an empty list.
     */
    private final ArrayList<MenuFuncItemBean> mDatas;

    public MenuFuncAdapter(Context context, ArrayList<MenuFuncItemBean> datas) {
        mInflater = LayoutInflater.from(context);
        mDatas = datas;
    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        // Has no null check; it relies on getCount returning 0 for a null list, so no position is
        // requested.
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids change when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Passing parent with attachToRoot false applies the row's layout params without
            // adding the row to the list itself.
            convertView = mInflater.inflate(R.layout.menu_func_item, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.menu_func_item_img);
            holder.name = (TextView) convertView.findViewById(R.id.menu_func_item_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MenuFuncItemBean bean = mDatas.get(position);
        // A zero resource id skips setImageResource, so a recycled row keeps the icon of the item
        // it showed last.
        if (bean.getImgResId() != 0) {
            holder.icon.setImageResource(bean.getImgResId());
        }
        holder.name.setText(bean.getName());
        return convertView;
    }

    private static class ViewHolder {
        ImageView icon;
        TextView name;
    }
}
