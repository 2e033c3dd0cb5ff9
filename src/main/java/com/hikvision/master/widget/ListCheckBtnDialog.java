/*
 * Shows a dialog that lists visitor identity options from a list of parameters, with OK and Cancel
 * buttons below the list. The constructor inflates the layout and looks up the list and the two
 * buttons. Callers then set optional click listeners and call updateDataToUI, which builds a
 * GuestRadioBtnAdapter, attaches the listeners and binds the list. After that, getCheckedData
 * reads the current choice back from the adapter.
 */
package com.hikvision.master.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.hikvision.master.R;
import com.hikvision.master.appointment.adapter.GuestRadioBtnAdapter;
import com.hikvision.master.appointment.bean.VisitorIdentityInfo;
import com.hikvision.master.util.Logger;

import java.util.List;

/**
 * 具有列表选择功能
 *
 */
public class ListCheckBtnDialog extends Dialog {
    private final String TAG = ListCheckBtnDialog.class.getSimpleName();

    private CustomizedHeightListview mListView;
    private Button btnOk;
    private Button btnCancel;
    private final Activity mActivity;
    private GuestRadioBtnAdapter adapter;
    private AdapterView.OnItemClickListener mItemClickListener;
    private View.OnClickListener mOnClickListener;



    public ListCheckBtnDialog(Activity activity) {
        super(activity, R.style.CustomDialog);

        mActivity = activity;
        // The layout must be set before initView runs, because findViewById searches the content
        // view set here.
        setContentView(R.layout.widget_listview_dialog_layout);
        initView();
    }

    /**
     * 设置<code>Listview</code>的点击<br>
     * 注意：如果设置了接口，则需要在接口中调用{@link #setChecked(int)}方法
     * @param itemClickListener
     */
    public void setItemClickListener(AdapterView.OnItemClickListener itemClickListener){
        mItemClickListener = itemClickListener;
    }

    /**
     * 设置确认键的点击
     * @param okClickListener
     */
    public void setOkClickListener(View.OnClickListener okClickListener){
        mOnClickListener = okClickListener;
    }

    /**
     * Listeners are attached here, not in their setters, so setItemClickListener and
     * setOkClickListener only take effect if they are called before this method. Each call builds
     * a new adapter, which drops any check state from an earlier call.
     */
    public void updateDataToUI(List<VisitorIdentityInfo.Params> data) {
        // On null or empty data nothing is attached: the adapter keeps its old value and Cancel
        // gets no dismiss handler.
        if (data == null || data.size() == 0) {
            Logger.i(TAG, "updateDataToUI:data=null or empty");
            return;
        }

        adapter = new GuestRadioBtnAdapter(mActivity, data);
        if (mItemClickListener != null){
            mListView.setOnItemClickListener(mItemClickListener);
        }else {
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Without a custom listener, a tap marks that row as checked in the adapter.
                    setChecked(position);
                }
            });
        }

        if (mOnClickListener != null){
            btnOk.setOnClickListener(mOnClickListener);
        }

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ListCheckBtnDialog.this.dismiss();
            }
        });


        mListView.setAdapter(adapter);
    }

    private void setChecked(int position){
        if (adapter != null){
            adapter.updateCheckState(position);
        }
    }

    /**
     * Needs updateDataToUI to have run with non-empty data first; before that, adapter is null.
     */
    public VisitorIdentityInfo.Params getCheckedData(){
        return adapter.getCheckedData();
    }

    private void initView() {
        mListView = (CustomizedHeightListview) findViewById(R.id.widget_listview);
        btnCancel = (Button) findViewById(R.id.cancel);
        btnOk = (Button) findViewById(R.id.ok);

    }
}
