/*
 * Provides a counter with minus and add buttons around an editable number field. A click reads the
 * text, treats empty as 0, steps within 0 to 999 and writes the result back. getCountValue reads
 * the same field, so typed and clicked values share one source.
 */
package com.hikvision.master.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.hikvision.master.R;

public class CountConfigView extends LinearLayout implements View.OnClickListener {

    private final View layoutView;

    private EditText edtCount;

    private View btnMinus;
    private View btnAdd;


    public CountConfigView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated with this layout as parent and attached to it, so the returned view is this
        // layout itself.
        layoutView = LayoutInflater.from(context).inflate(R.layout.widget_count_config_layout, this, true);
        initView();
    }

    private void initView() {
        btnMinus = layoutView.findViewById(R.id.v_minus);
        btnAdd = layoutView.findViewById(R.id.v_add);
        btnMinus.setOnClickListener(this);
        btnAdd.setOnClickListener(this);

        edtCount = (EditText) layoutView.findViewById(R.id.edt_count);

        //设置光标位置
        edtCount.setOnFocusChangeListener(new OnFocusChangeListener() {
            // On focus the cursor moves to the end of any existing text, so typing appends.
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    EditText edit = (EditText) v;
                    if (!edit.getText().toString().isEmpty()) {
                        int lastIndex = edit.getText().toString().length();
                        edit.setSelection(lastIndex);
                    }

                }

            }
        });
    }

    /**
     * 获取当前值
     *
     * @return
     */
    public int getCountValue() {
        String countStr = edtCount.getText().toString().trim();
        // Trimmed, and empty counts as 0; text that is not a decimal int makes Integer.valueOf
        // throw NumberFormatException.
        return countStr.isEmpty() ? 0 : Integer.valueOf(countStr);
    }


    /**
     * 设置当前值
     *
     * @param count
     */
    public void setCountValue(String count) {
        edtCount.setText(count);
    }

    @Override
    public void onClick(View v) {
        // Not trimmed here; an empty field acts as 0.
        String strCount = edtCount.getText().toString();
        strCount = strCount.isEmpty() ? "0" : strCount;
        int currentValue = Integer.valueOf(strCount);

        // Each step is clamped only at the bound it moves toward: 0 stays 0 on minus and 999 stays
        // 999 on add, while a typed 1500 stays 1500 on add and becomes 1499 on minus.
        if (btnMinus == v) {
            if (currentValue > 0) {
                currentValue--;
            }
        } else if (btnAdd == v) {
            if (currentValue < 999) {
                currentValue++;
            }
        }

        edtCount.setText(String.valueOf(currentValue));

    }

}
