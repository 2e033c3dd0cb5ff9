/*
 * Shows a cancelable dialog whose grid lists the entries of a string-array resource and reports
 * the tapped entry to a listener. The constructor sets the layout before initView looks up the
 * grid, and each grid cell is filled from a one-key map bound to the item text view.
 */
package com.hikvision.master.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;

import com.hikvision.master.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 车牌所属省份
 */
public class CarProvinceDialog extends Dialog {
    private final String TAG = CarProvinceDialog.class.getSimpleName();


    private NoScrollGridView mNoScrollGridView;
    private String[] mProvinces = null;
    private final Activity mActivity;

    /**
     * The content view is set before initView so findViewById can find the grid; back or a touch
     * outside closes the dialog.
     */
    public CarProvinceDialog(Activity context) {
        super(context, R.style.CustomDialog);
        mActivity = context;

        setContentView(R.layout.widget_car_province_layout);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        initView();
    }

    public interface OnProvinceSelectedListener {
        void onProvinceSelect(String province);
    }

    private OnProvinceSelectedListener listener;

    public void setProvinceSelectListener(OnProvinceSelectedListener l) {
        this.listener = l;
    }

    private void initView() {
        mNoScrollGridView = (NoScrollGridView) findViewById(R.id.province_gridview);

        // Kept as a field so the click handler maps a grid position straight back to the same
        // string.
        mProvinces = mActivity.getResources().getStringArray(R.array.park_provinces);

        ArrayList<HashMap<String, Object>> listItem = new ArrayList<>();
        int len = mProvinces.length;
        for (int i = 0; i < len; i++) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("itemText", mProvinces[i]);
            listItem.add(map);
        }


        // The key "itemText" must match the map key above; its value fills tv_province_name in
        // each cell.
        SimpleAdapter simpleAdapter = new SimpleAdapter(mActivity, listItem,
                R.layout.park_car_province_item,
                new String[]{"itemText"},
                new int[]{R.id.tv_province_name});
        mNoScrollGridView.setAdapter(simpleAdapter);
        mNoScrollGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long l) {

                String val = mProvinces[position];
                // With no listener set, a tap neither reports nor dismisses, so set it before
                // showing the dialog.
                if (listener != null) {
                    listener.onProvinceSelect(val);
                    dismiss();
                }
            }
        });
    }
}
