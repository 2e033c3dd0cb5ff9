/*
 * Shows local images grouped by date in an expandable list. Each group row shows the date text. A
 * child view lays out that date's getThumbnailList as rows of COLUMN_NUM cells and loads the
 * bitmaps through ImageLoader. getChildrenCount, however, reports the size of each group's
 * getChildList. A cell click is not handled here: it is forwarded with the group index, the image
 * index and that cell's selection overlay, so the listener can change selection and update the
 * overlay itself.
 */
package com.hikvision.master.img;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hikvision.master.R;
import com.hikvision.master.img.bean.Image;
import com.hikvision.master.img.bean.ImagesGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片列表适配器：每个日期一组，组内只有一个子项，子项按行排列该日期的全部缩略图
 */
public class ImagesExpandableListAdapter extends BaseExpandableListAdapter {

    /**
     * 每行缩略图个数
     */
    private static final int COLUMN_NUM = 4;

    /**
     * 缩略图点击回调
     */
    public interface OnImageItemClickedListener {
        /**
         * @param groupPosition 日期组序号
         * @param childPosition 组内图片序号
         * @param selectedBk 选中标记
         */
        void onImageItemClicked(int groupPosition, int childPosition, ImageView selectedBk);
    }

    private final Context mContext;
    /**
     * 与界面共用同一个列表
     */
    private final ArrayList<ImagesGroup> mGroupList;
    private OnImageItemClickedListener mListener;

    public ImagesExpandableListAdapter(Context context, ArrayList<ImagesGroup> groupList) {
        mContext = context;
        mGroupList = groupList;
    }

    public void setOnImageItemClickedListener(OnImageItemClickedListener listener) {
        mListener = listener;
    }

    @Override
    public int getGroupCount() {
        return mGroupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mGroupList.get(groupPosition).getChildList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGroupList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mGroupList.get(groupPosition).getChildList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, so they change when items move. hasStableIds returns false to
        // match.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Group views are recycled, and only the date text is rebound.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.images_group_item, parent, false);
        }
        TextView dateView = (TextView) convertView.findViewById(R.id.images_group_date_textview);
        dateView.setText(mGroupList.get(groupPosition).getDateInfo());
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        // convertView is ignored. A new layout tree is built on every call, with one item view
        // inflated per image and each thumbnail fetched through ImageLoader's cache.
        LayoutInflater inflater = LayoutInflater.from(mContext);
        LinearLayout childLayout = new LinearLayout(mContext);
        childLayout.setOrientation(LinearLayout.VERTICAL);

        List<Image> imageList = mGroupList.get(groupPosition).getThumbnailList();
        // Each thumbnail is requested as a square with the images_item_size dimension, in pixels,
        // as both width and height.
        int size = mContext.getResources().getDimensionPixelSize(R.dimen.images_item_size);
        LinearLayout rowLayout = null;
        for (int i = 0; i < imageList.size(); i++) {
            // A new horizontal row starts at indices 0, 4, 8 and so on. With 10 images the rows
            // hold 4, 4 and 2 cells, and rowLayout is never null when a cell is added.
            if (i % COLUMN_NUM == 0) {
                rowLayout = new LinearLayout(mContext);
                rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                childLayout.addView(rowLayout);
            }
            View itemView = inflater.inflate(R.layout.images_grid_item, rowLayout, false);
            bindItem(itemView, imageList.get(i), size);

            // Copied into final locals so each click listener captures its own index and overlay,
            // not the loop variable.
            final int imageIndex = i;
            final ImageView selectedBk = (ImageView) itemView.findViewById(R.id.images_item_selected_imageview);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mListener is read at click time, so a listener set after the views were
                    // built still receives clicks.
                    if (mListener != null) {
                        mListener.onImageItemClicked(groupPosition, imageIndex, selectedBk);
                    }
                }
            });
            rowLayout.addView(itemView);
        }
        return childLayout;
    }

    private void bindItem(View itemView, Image image, int size) {
        ImageView thumbnailView = (ImageView) itemView.findViewById(R.id.images_item_thumbnail_imageview);
        thumbnailView.setImageBitmap(ImageLoader.getInstance().loadBitmap(image.getThumbnailPath(), size, size));
        // The video badge appears only for VIDEO items. The selected overlay reflects isSelected
        // at bind time, so after a click the listener must update selectedBk itself or trigger a
        // redraw.
        itemView.findViewById(R.id.images_item_video_imageview)
                .setVisibility(image.getType() == Image.ImageType.VIDEO ? View.VISIBLE : View.GONE);
        itemView.findViewById(R.id.images_item_selected_imageview)
                .setVisibility(image.isSelected() ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returns false because taps are handled by each cell's own click listener, not by the
        // list's child click.
        return false;
    }
}
