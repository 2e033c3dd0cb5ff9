/*
 * Shows the locally stored images in an expandable list grouped by date, opens a tapped image in a
 * full viewer, and offers an edit mode for selecting several images and deleting them in one
 * batch. Each onStart runs LoadThumbnailTask: its background step has ImagesManager reload the
 * images, then posts work to the UI thread that re-links the previous selection to the reloaded
 * objects and rebuilds the group list. onPostExecute then refreshes the adapter and expands every
 * group. The group list and the selection list are shared by the loader, the click handlers and
 * the delete path, and they are only modified on the UI thread.
 */
package com.hikvision.master.menu;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hikvision.master.R;
import com.hikvision.master.base.BaseActivity;
import com.hikvision.master.img.BuildDeleteImageDialog;
import com.hikvision.master.img.ImageLoader;
import com.hikvision.master.img.ImagesExpandableListAdapter;
import com.hikvision.master.img.ImagesManager;
import com.hikvision.master.img.OnDeleteImageListener;
import com.hikvision.master.img.activity.ImagesViewActivity;
import com.hikvision.master.img.bean.Image;
import com.hikvision.master.img.bean.ImagesGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 图片视频管理界面活动类
 *
 */
public class PictureVideoActivity extends BaseActivity
        implements View.OnClickListener{

    //图片列表UI
    private ExpandableListView mExpandableListView;
    /**
     * Reads from mImagesThumbnailGroupList, and is refreshed with notifyDataSetChanged after that
     * list is rebuilt or selection flags change.
     */
    private ImagesExpandableListAdapter mExpandableListAdapter;
    private View mFooterView; //用于占位，当显示底部工具栏时挡住图片列表

    //缩略图管理
    private ImagesManager mImagesManager;
    /**
     * Handed to the adapter once, so updateImageGroupList clears and refills this same instance
     * instead of assigning a new list; groups are kept in the order of ImagesManager's date list.
     */
    private final ArrayList<ImagesGroup> mImagesThumbnailGroupList = new ArrayList<ImagesGroup>();

    //底部工具栏
    private LinearLayout mToolbarLayout;
    private Button mDeleteButton;

    //批量删除确认对话框
    private AlertDialog mDeleteDialog;

    /**
     * Images picked in edit mode; each one here also has its own selected flag set, and the two
     * are changed together on every toggle, clear and restore.
     */
    private List<Image> mSelectedImages = new LinkedList<Image>();

    private boolean mIsEditStatus;

    private TextView mNoImagesTexeView;

    /**
     * onCreate
     * @see BaseActivity#onCreate(Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.images_video_activity);

        // 头部
        initHeadView();
        // 列表
        initView();

        mImagesManager = ImagesManager.getInstance();
        mIsEditStatus = false;
    }


    /**
     *  activity在可见状时加载缩略图
     * @see BaseActivity#onStart()
     *
     */
    @Override
    protected void onStart() {
        super.onStart();
        new LoadThumbnailTask().execute(null, null, null);
    }

    /**
     * onDestroy
     * @see BaseActivity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        //清除选中状态
        clearImagesSelectStatus();

        //释放缩略图缓存
        ImageLoader.getInstance().release();
    }


    /**
     * initView
     */
    private void initView() {

        //getExpandableListView
        mExpandableListView = (ExpandableListView)findViewById(R.id.images_listview);

        // Inflated without a parent so it can be added as a list footer; it gives the list room so
        // the last rows are not hidden under the toolbar.
        mFooterView = LayoutInflater.from(this).inflate(R.layout.images_list_footer_view, null);
        mExpandableListView.addFooterView(mFooterView);

        //getToolbarLayout
        mToolbarLayout = (LinearLayout)findViewById(R.id.images_toolbar_layout);
        mDeleteButton = (Button)findViewById(R.id.images_manager_delete_btn);
        mDeleteButton.setOnClickListener(this);

        //getDeleteDialog
        mDeleteDialog = BuildDeleteImageDialog.buildDeleteImageDialog(this, new OnDeleteImageListener(){
            @Override
            public void onDeleteImage() {
                onDeleteComfirmButtonClicked();
            }
        });

        mNoImagesTexeView = (TextView)findViewById(R.id.images_no_images_textview);

        //initExpandableListView
        mExpandableListAdapter = new ImagesExpandableListAdapter(PictureVideoActivity.this,
                mImagesThumbnailGroupList);
        mExpandableListView.setAdapter(mExpandableListAdapter);
        mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // Returning true consumes header taps, so groups cannot be collapsed and stay open
                // after onPostExecute expands them.
                return true; //only response to child click event
            }
        });
        mExpandableListAdapter.setOnImageItemClickedListener(new ImagesExpandableListAdapter.OnImageItemClickedListener() {
            public void onImageItemClicked(int groupPosition, int childPosition, ImageView selectedBk) {
                onImageItemClickedListener(groupPosition, childPosition, selectedBk);
            }
        });

        mToolbarLayout.setVisibility(View.GONE);
        mFooterView.setVisibility(View.GONE);
        // Starts hidden by pulling the footer up by the toolbar height through negative top
        // padding, so it takes no space until edit mode sets the padding back to zero.
        mFooterView.setPadding(0, -(int)getResources().getDimension(R.dimen.images_toolbar_height), 0, 0);

        //initToolbarBtnsEnable
        enableToolbarBtns(false);
    }

    @Override
    protected void initHeadView() {

        super.initHeadView();

        setTitleText(R.string.tx_img_manage);

        setMenuImage(R.drawable.images_edit_btn_selector);
    }

    /**
     * onDeleteComfirmButtonClicked
     */
    private void onDeleteComfirmButtonClicked() {

        //deleteSelectedImages
        mImagesManager.deleteSelectedImages();

        //clearSelectedImages
        mSelectedImages.clear();

        //updateImageGroupList
        updateImageGroupList();

        //notifyDataSetChanged
        mExpandableListAdapter.notifyDataSetChanged();

        //setTitleText
        setTitleText(true, 0);

        //updateUI
        if (mImagesThumbnailGroupList.isEmpty()) {
            // Delete is reachable only from the toolbar, which is shown only in edit mode, so this
            // toggle leaves edit mode once the last image is gone.
            OnEditCancelButtonClicked();
            mNoImagesTexeView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * updateImageGroupList
     */
    private void updateImageGroupList() {
        // Called from the UI thread, the runnable runs at once, so the delete path sees the
        // rebuilt list. From the loader's background thread it is queued on the main thread before
        // doInBackground returns, and therefore ahead of onPostExecute.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                //clear
                mImagesThumbnailGroupList.clear();

                // 时间组
                List<String> dateList = mImagesManager.getDateList ();

                // 是否有
                if (null == dateList || dateList.isEmpty()) {
                    // With no dates the list stays empty after the clear, and the empty-state text
                    // is shown by the caller.
                    return;
                }

                //for dateList
                for (String date : dateList) {

                    // 缩略图
                    List<Image> thumbnailList = mImagesManager.getImageListForDate(date);

                    // Dates that have no images get no group, so group positions only ever count
                    // non-empty groups.
                    if (thumbnailList == null || thumbnailList.isEmpty()) {
                        continue;
                    }

                    //add group
                    ImagesGroup group = new ImagesGroup(date, thumbnailList);
                    mImagesThumbnailGroupList.add(group);
                }
            }
        });
    }

    /**
     * In edit mode the selection count is appended to the title, so 3 selected images show the
     * base title followed by "(3)".
     */
    private void setTitleText(boolean isEditStatus, int selectedCnt) {
        // 标题
        String title = getResources().getString(R.string.tx_img_manage);
        if (isEditStatus) {
            setTitleText(title + "(" + selectedCnt + ")");
        } else {
            setTitleText(title);
        }
    }


    /**
     * Handles the header menu button as a toggle. Entering edit mode shows the toolbar and footer.
     * Leaving it clears every selection flag, refreshes the list so the selection marks disappear,
     * and hides the toolbar again.
     */
    private void OnEditCancelButtonClicked() {
        if (!mIsEditStatus) {
            //enableEditMode
            mIsEditStatus = true;

            // 标题
            setTitleText(true, 0);

            // 编辑按钮
            setMenuImage(R.drawable.images_cancel_btn_selector);

            // 底部工具栏
            mToolbarLayout.setVisibility(View.VISIBLE);
            mFooterView.setVisibility(View.VISIBLE);
            mFooterView.setPadding(0, 0, 0, 0);
        } else {
            //disableEditMode and clearSelectedImages
            clearImagesSelectStatus();

            //updateUI
            mExpandableListAdapter.notifyDataSetChanged();
            setTitleText(false, 0);

            //setupTitleBar
            setMenuImage(R.drawable.images_edit_btn_selector);

            //setupToolbar
            mToolbarLayout.setVisibility(View.GONE);
            mFooterView.setVisibility(View.GONE);
            // Hides the footer by pulling it up by its own measured height.
            mFooterView.setPadding(0, -mFooterView.getHeight(), 0, 0);
            enableToolbarBtns(false);

            //disableEditMode
            mIsEditStatus = false;
        }
    }

    /**
     * clearImagesSelectStatus
     */
    private void clearImagesSelectStatus() {
        // Flags are reset before the list is emptied; otherwise reloaded or cached Image objects
        // would still report themselves as selected.
        if (!mSelectedImages.isEmpty()) {
            Iterator<Image> iter = mSelectedImages.iterator();
            while (iter.hasNext()) {
                iter.next().setSelected(false);
            }
            mSelectedImages.clear();
        }
    }


    /**
     * @return whether in edit mode
     */
    private boolean isEditStatus() {
        return mIsEditStatus;
    }

    /**
     * @param enable whether isEnable button
     */
    private void enableToolbarBtns(boolean enable) {
        mDeleteButton.setEnabled(enable);
    }

    /**
     * 显示删除确认对话框
     */
    private void onDeleteButtonClicked() {
        mDeleteDialog.show();
    }
    /**
     * onImageItemClicked
     * @param groupPosition group index
     * @param childPosition child index
     * @param selectedView need to show or  hide
     */
    private void onImageItemClickedListener(int groupPosition, int childPosition, ImageView selectedView) {

        //getSelectedImageGroup
        ImagesGroup group = mImagesThumbnailGroupList.get(groupPosition);

        // In edit mode a tap toggles the image's selection. Otherwise it opens the viewer at that
        // image.
        if (isEditStatus()) {
            //show or hide selectedView
            Image image = group.getThumbnailList().get(childPosition);
            if (!image.isSelected()) {
                image.setSelected(true);
                mSelectedImages.add(image);
                selectedView.setVisibility(View.VISIBLE);
            } else {
                image.setSelected(false);
                mSelectedImages.remove(image);
                selectedView.setVisibility(View.GONE);
            }

            //update UI
            enableToolbarBtns(mSelectedImages.size() > 0 ? true : false);
            setTitleText(true, mSelectedImages.size());

        } else {
            //上一个组的大小重新计算
            int imageIndex = 0;
            for (int i = 0; i < groupPosition; i++) {
                imageIndex += mImagesThumbnailGroupList.get(i).getGroupSize();
            }
            imageIndex += childPosition;

            //goto ImagesViewActivity
            Bundle bundle = new Bundle();
            bundle.putInt("current_image_index", imageIndex);
            Intent intent = new Intent(this, ImagesViewActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }

    }

    /**
     * onClickMenu
     */
    @Override
    protected void onClickMenu() {
        OnEditCancelButtonClicked();
    }

    /**
     * onClick
     * @see View.OnClickListener#onClick(View)
     */
    @Override
    public void onClick(View v) {

        //which Button is clicked
        switch (v.getId()) {

            case R.id.images_manager_delete_btn:
                onDeleteButtonClicked();
                break;

            default:
                break;
        }
    }


    /**
     * loadThumbnailsInBackground
     * @return if success
     */
    private boolean loadThumbnailsInBackground() {
        //loadLocalImages
        mImagesManager.loadLocalImages();

        //restoreImagesSelectStatus
        restoreImagesSelectStatus();

        //updateImageGroupList
        updateImageGroupList();

        // Returns true unconditionally, so onPostExecute always takes its success branch with the
        // result of this method.
        return true;
    }

    /**
     * restoreImagesSelectStatus
     */
    private void restoreImagesSelectStatus() {
        // Runs on the UI thread, where the selection list is also changed by thumbnail clicks.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
        // The reload produces new Image objects, so each old selection is matched by date and
        // name. The match is marked selected and kept, and images that getImage no longer finds
        // are dropped. For example, 3 selected images with 1 missing after the reload leave 2.
        if (!mSelectedImages.isEmpty()) {
            List<Image> newSelectedImageList = new LinkedList<Image>();

            Iterator<Image>iter = mSelectedImages.iterator();
            while (iter.hasNext()) {
                 Image oldImage = iter.next();

                 Image image = mImagesManager.getImage(oldImage.getDate(), oldImage.getName());

                 if (image != null) {
                     image.setSelected(true);
                     newSelectedImageList.add(image);
                 }
            }

            mSelectedImages = newSelectedImageList;
        }
            }
        });
    }

    /**
     * LoadThumbnailTask
     */
    private class LoadThumbnailTask extends AsyncTask<Object, Object, Object>{

        @Override
        protected Object doInBackground(Object... params) {
            return loadThumbnailsInBackground();
        }

        @Override
        protected void onPostExecute(Object result) {

            // doInBackground returns a Boolean, and the null check guards the unboxing cast.
            boolean isSuccess = false;
            if (result != null) {
                isSuccess = (boolean)result;
            }

            if (isSuccess) {

                // Runs after the queued rebuild of the group list, so this emptiness check
                // reflects the freshly loaded images.
                if (mImagesThumbnailGroupList.isEmpty()) {
                    mNoImagesTexeView.setVisibility(View.VISIBLE);
                } else {
                    mNoImagesTexeView.setVisibility(View.INVISIBLE);
                }

                // updateImages
                mExpandableListAdapter.notifyDataSetChanged();

                // expandGroup
                for (int i = 0; i < mExpandableListAdapter.getGroupCount(); i++) {
                    mExpandableListView.expandGroup(i);
                }
            } else {
                mNoImagesTexeView.setVisibility(View.VISIBLE);
            }

        }

    }
}
