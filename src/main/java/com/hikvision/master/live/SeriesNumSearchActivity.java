/*
 * Lets the user type a device serial number, looks it up through EZVIZAccountDeviceBusiness, and
 * adds the device to the account once a verify code is supplied. Clicking the add button stores
 * the serial in mSerialNum and starts the query. Each result comes back as a Message to mHandler.
 * The handler shows errors, opens a dialog asking for the verify code after a successful query,
 * and then calls addDeviceBySerial with the stored serial. A successful add returns RESULT_OK to
 * the caller and closes the screen.
 */
package com.hikvision.master.live;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hikvision.master.R;
import com.hikvision.master.base.BaseActivity;
import com.hikvision.master.live.business.EZVIZAccountDeviceBusiness;
import com.hikvision.master.util.ActivityUtil;
import com.hikvision.master.util.Toaster;
import com.hikvision.master.util.UIUtils;

public class SeriesNumSearchActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "SeriesNumSearchActivity";


    /**
     * Extra key for the launch mode. initDatas reads it with a default of 0, and only value 1
     * pre-fills the serial and verify code fields from the other two keys.
     */
    public static final String BUNDLE_TYPE = "type";
    private static final String BUNDE_SERIANO = "SerialNo";
    private static final String BUNDE_VERYCODE = "very_code";


    private EditText editText;
    private Button btn_add;

    private EditText editText_vercode;

    /**
     * Serial captured when the add button is clicked. The verify-code dialog reuses it for
     * addDeviceBySerial, so the query result always refers to this value.
     */
    private String mSerialNum;
    /**
     * Verify code, taken either from the dialog or from the launch extras in mode 1.
     */
    private String mVerifyCode;

    /**
     * Created without an explicit Looper, so it is bound to the main thread that constructs the
     * activity, and its callbacks may touch views. The progress dialog is cancelled before the
     * switch, so any message closes it, including one that matches no case.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            UIUtils.cancelProgressDialog();
            switch (msg.what) {
                // device query failed
                case EZVIZAccountDeviceBusiness.MSG_QUERY_CAMERA_FAIL:
                    int qCode = (int) msg.obj;
                    handlErrorCode(qCode);
                    break;
                // device added
                case EZVIZAccountDeviceBusiness.MSG_ADD_CAMERA_SUCCESS:
                    Toaster.showLong(getApplicationContext(), "设备添加成功！");
                    // RESULT_OK tells the launching screen that a device was added before finish()
                    // returns to it.
                    setResult(RESULT_OK);
                    finish();
                    break;
                // adding the device failed
                case 8:
                    Toaster.showLong(getApplicationContext(), getString(R.string.live_add_scan_error));
                    break;
                // device error with code
                case EZVIZAccountDeviceBusiness.MSG_ADD_CAMERA_FAIL:
                    int aCode = (int) msg.obj;
                    handlErrorCode(aCode);
                    break;
                // verify code required: ask the user for it
                case EZVIZAccountDeviceBusiness.MSG_QUERY_CAMERA_SUCCESS:
                    // The dialog content is built in code. The location hint sits above a
                    // full-width input, and both are wrapped in a vertical layout padded 10dp on
                    // top and at the sides and 20dp below.
                    final EditText inputServer = new EditText(SeriesNumSearchActivity.this);
                    inputServer.setHint(R.string.input_verify_code_hint);

                    TextView textView = new TextView(SeriesNumSearchActivity.this);
                    textView.setText(R.string.add_verify_code_location);
                    textView.setPadding(0, 0, 0, UIUtils.dp2px(getApplicationContext(), 10));

                    LinearLayout linearLayout = new LinearLayout(SeriesNumSearchActivity.this);
                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                    linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                    linearLayout.addView(textView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    linearLayout.addView(inputServer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                    linearLayout.setPadding(UIUtils.dp2px(getApplicationContext(), 10),
                            UIUtils.dp2px(getApplicationContext(), 10),
                            UIUtils.dp2px(getApplicationContext(), 10),
                            UIUtils.dp2px(getApplicationContext(), 20));

                    AlertDialog.Builder builder = new AlertDialog.Builder(SeriesNumSearchActivity.this);
                    builder.setTitle(R.string.input_verify_code_title).setIcon(
                            android.R.drawable.ic_dialog_info).setView(linearLayout)
                            .setNegativeButton("取消", null);
                    // If the entry is empty, a toast is shown and message 7 is sent through
                    // mHandler, whose handleMessage cancels the progress dialog first. Otherwise
                    // the add request is sent with the serial stored at click time and the typed
                    // code, and its result arrives back at this handler.
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mVerifyCode = inputServer.getText().toString();
                            if (null == mVerifyCode || TextUtils.isEmpty(mVerifyCode)){
                                Toaster.showShort(SeriesNumSearchActivity.this, R.string.yin_shi_smscode_empty);
                                mHandler.sendEmptyMessage(7);
                                return;
                            }
                            EZVIZAccountDeviceBusiness.getInstance().addDeviceBySerial(SeriesNumSearchActivity.this, mSerialNum, mVerifyCode, mHandler);

                        }
                    });
                    builder.show();

                    break;
            }
        }
    };

    private final TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every edit, including setText from initDatas. The button is enabled only
            // at exactly 9 characters, so a serial of 8 or 10 characters leaves it disabled.
            if (s.length() == 9) {
                btn_add.setEnabled(true);
            } else {
                btn_add.setEnabled(false);
            }
        }
    };

    /**
     * 处理设备相关错误码
     */
    private void handlErrorCode(int code) {
        // Error codes from both query and add failures end here and are turned into a message by
        // Toaster.showErrorInfo.
        Toaster.showErrorInfo(this, code);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_series_num_search);
        ActivityUtil.addActivity(this);
        // initView must run first: initDatas writes into editText and editText_vercode, and the
        // watcher must already be attached so that a pre-filled serial updates the button state.
        initView();
        initDatas();
    }

    private void initDatas() {
        Bundle bundle = getIntent().getExtras();
        // Without extras, both fields stay empty and the user types the serial by hand.
        if (bundle == null) {
            return;
        }
        int mType = bundle.getInt(BUNDLE_TYPE, 0);
        //输入了验证码所返回的bundle
        if (1 == mType) {
            mVerifyCode = bundle.getString(BUNDE_VERYCODE);
            mSerialNum = bundle.getString(BUNDE_SERIANO);
            editText.setText(mSerialNum);
            editText_vercode.setText(mVerifyCode);
        }
    }

    private void initView() {
        initHeadView();
        setTitleText(R.string.live_add_input);

        editText = (EditText) findViewById(R.id.seriesNumberEt);
        btn_add = (Button) findViewById(R.id.btn_add);
        btn_add.setOnClickListener(this);

        editText_vercode = (EditText) findViewById(R.id.edit_vercode);

        editText.addTextChangedListener(watcher);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add:
                mSerialNum = editText.getText().toString();
                // The serial is passed exactly as typed, with no trimming, and the query result
                // comes back to mHandler.
                EZVIZAccountDeviceBusiness.getInstance().queryEZVIZDeviceBySerial(SeriesNumSearchActivity.this, mSerialNum, mHandler);
                break;
        }
    }
}
