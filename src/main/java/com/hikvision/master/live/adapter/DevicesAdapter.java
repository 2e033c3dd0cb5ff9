/*
 * Shows a list of indoor devices as rows, reusing each row's child views through a holder stored
 * in the row's tag. When a device's model starts with "DS-KH", the row shows a fixed icon, a count
 * of linked outdoor units and one clickable entry per unit. Clicking an entry starts
 * LiveTalkActivity with that unit's indoor serial, its device number and the parcelled
 * IndoorDevice. For any other model, the outdoor views are hidden and the device picture is loaded
 * from its URL through ImageLoader. setmDatas only stores the list reference, and nothing here
 * calls notifyDataSetChanged.
 */
package com.hikvision.master.live.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hikvision.master.R;
import com.hikvision.master.live.LiveTalkActivity;
import com.hikvision.master.live.base.IndoorDevice;
import com.hikvision.master.live.base.OutdoorDevice;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class DevicesAdapter extends BaseAdapter implements View.OnClickListener {
    private final Context mContext;
    /**
     * Held by reference; a null list yields zero rows.
     */
    private List<IndoorDevice> mDatas;
    private LayoutInflater mInflater;

    /**
     * Caches a row's child views, so findViewById runs only when the row is first inflated, not on
     * every reuse.
     */
    private static class ViewHolder {
        TextView devName;
        ImageView listImg;
        TextView reatCount;
        LinearLayout outLinear;
        ImageView swictchOutdoor;
    }

    public DevicesAdapter(Context context) {
        this.mContext = context;
        if(mInflater == null){
            // One inflater is kept and used both for rows and for the outdoor entries added inside
            // them.
            this.mInflater = LayoutInflater.from(this.mContext);
        }
    }

    public void setmDatas(List<IndoorDevice> datas) {
        this.mDatas = datas;
    }

    public int getCount() {
        // With a null list this returns 0, so getView is never asked for a position.
        return mDatas != null ? mDatas.size() : 0;
    }

    public Object getItem(int position) {
        // Hands back the position itself, so a caller gets from it to a device through the list
        // passed to setmDatas.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View listItem;
        if (convertView == null) {
            holder = new ViewHolder();
            listItem = mInflater.inflate(R.layout.item_indoordevice_info, null);
            holder.devName = (TextView) listItem.findViewById(R.id.list_dev_name);
            holder.listImg = (ImageView) listItem.findViewById(R.id.list_img);
            holder.reatCount = (TextView) listItem.findViewById(R.id.list_dev_relative);
            holder.outLinear = (LinearLayout) listItem.findViewById(R.id.lin_outdoor_list);
            holder.swictchOutdoor = (ImageView) listItem.findViewById(R.id.swicth_outdoor);

            listItem.setTag(holder);
        } else {
            listItem = convertView;
            holder = (ViewHolder) convertView.getTag();
        }

        // The position indexes mDatas directly, and the model must be non-null because startsWith
        // is called on it.
        final IndoorDevice indoorDevice = mDatas.get(position);
        String modle = indoorDevice.getEZDeviceInfo().getModel();
        holder.devName.setText(indoorDevice.getName());
        if(modle.startsWith("DS-KH")){
            // Cancels any pending picture load bound to this recycled view, so a late load from an
            // earlier non-"DS-KH" row cannot replace the fixed icon.
            ImageLoader.getInstance().cancelDisplayTask(holder.listImg);
            holder.listImg.setImageResource(R.drawable.ic_indoor_head);
            // Iterates a clone, so other threads changing the device's list do not disturb this
            // loop.
            ArrayList<OutdoorDevice> outdoorDevices = indoorDevice.getAllOutDoorDeviceWithClone();
            int size = outdoorDevices.size();
            // For example, three linked units give the label string followed by "3".
            holder.reatCount.setText(mContext.getString(R.string.relative_outdoor_count) + size);
            // A recycled row still holds the previous device's entries, and clearing them first
            // stops them piling up.
            holder.outLinear.removeAllViews();
            for(final OutdoorDevice outdoorDevice : outdoorDevices){
                View child = mInflater.inflate(R.layout.item_outdoor, null);
                TextView textView = (TextView) child.findViewById(R.id.txt_outdoor);
                textView.setText(outdoorDevice.getDeviceName());
                // The device number is kept as an Integer tag and unboxed in onClick as the
                // channel number.
                textView.setTag(outdoorDevice.getDeviceNo());
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int channelNo = (Integer) v.getTag();
                        Intent intent = new Intent(mContext, LiveTalkActivity.class);
                        Bundle bundles = new Bundle();
                        // The intent carries three extras: the outdoor unit's indoor serial, its
                        // device number, and the whole IndoorDevice through its Parcelable form.
                        bundles.putString("ext_inddor_serial",
                                outdoorDevice.getIndoorDeviceSerial());
                        bundles.putInt("ext_outdoor_channl_no", channelNo);
                        bundles.putParcelable("ext_indoor_device", indoorDevice);
                        intent.putExtras(bundles);
                        mContext.startActivity(intent);
                    }
                });
                holder.outLinear.addView(child, new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
            }
            holder.outLinear.setVisibility(View.VISIBLE);
            holder.swictchOutdoor.setVisibility(View.VISIBLE);
            holder.reatCount.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE keeps the space of the switch icon and the count, while GONE collapses the
            // outdoor container entirely.
            holder.swictchOutdoor.setVisibility(View.INVISIBLE);
            holder.outLinear.setVisibility(View.GONE);
            holder.reatCount.setVisibility(View.INVISIBLE);
            String url = indoorDevice.getEZDeviceInfo().getPicUrl();
            // The image is loaded asynchronously and bound to this ImageView, which replaces
            // whatever picture the recycled view showed before.
            ImageLoader.getInstance().displayImage(url, holder.listImg);
        }
        return listItem;
    }

    @Override
    public void onClick(View v) {

    }
}
