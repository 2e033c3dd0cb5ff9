/*
 * Edits and saves the server address and port kept in Config. Fields are prefilled when Config
 * already has an address; otherwise the history icon is hidden. The header menu action checks the
 * address first and then the port, showing a toast for the first failure. Only when both pass are
 * the trimmed values stored and the screen closed. historyAddress opens
 * HistoryServerAddrListActivity for a result, and onActivityResult copies a returned non-empty
 * address into the address field. The port field is left as it was.
 */
package com.hikvision.master.server;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.hikvision.master.Config;
import com.hikvision.master.R;
import com.hikvision.master.base.BaseActivity;
import com.hikvision.master.util.StringUtil;
import com.hikvision.master.util.Toaster;
import com.hikvision.master.util.TxtUtil;

public class SetServerActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = getClass().getSimpleName();
    private EditText mEdtAdderss = null;
    private EditText mEdtPort = null;
    /**
     * Tags the history-list request so onActivityResult can tell its reply from others.
     */
    private static final int REQUEST_CODE = 100;
    private View iv_history;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_server);

        initView();
        initData();
    }

    private void initView() {
        findViewById(R.id.activity_head_back).setOnClickListener(this);
        mEdtAdderss = (EditText) findViewById(R.id.server_config_adderss);
        mEdtPort = (EditText) findViewById(R.id.server_config_port);
        iv_history = findViewById(R.id.iv_history);
        TextView _menuTxt = (TextView) findViewById(R.id.activity_head_menu);
        _menuTxt.setOnClickListener(this);
    }

    private void initData() {
        Config config = Config.getIns();
        if (config.hasConfigAddress()) {
            mEdtAdderss.setText(config.getServerAddress());
            // The cursor goes to the trimmed length, which is at the end unless the stored text
            // has surrounding spaces; it can never exceed the text length.
            mEdtAdderss.setSelection(mEdtAdderss.getText().toString().trim().length());
            mEdtPort.setText(config.getServerPort());
            mEdtPort.setSelection(mEdtPort.getText().toString().trim().length());
        } else {
            // INVISIBLE rather than GONE keeps the icon's layout space, so the address row does
            // not shift.
            iv_history.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onClickMenu() {
        // && short-circuits: if the address fails, the port is not checked, so at most one toast
        // appears per tap.
        if (isAddressValid() && isPortValid()) {
            Config config = Config.getIns();
            // Saves the trimmed text that validation checked.
            config.setServerAddress(mEdtAdderss.getText().toString().trim());
            config.setServerPort(mEdtPort.getText().toString().trim());
            finish();
        }
    }

    private boolean isAddressValid() {
        boolean isValidate = false;
        // Trimming first makes whitespace-only input count as empty and show the empty-address
        // message rather than the format error.
        String address = mEdtAdderss.getEditableText().toString().trim();
        if (TextUtils.isEmpty(address)) {
            Toaster.showLong(this, R.string.server_address_empty);
        } else if (TxtUtil.isNetAdderss(address)) {
            isValidate = true;
        } else {
            Toaster.showLong(this, R.string.server_address_format_err);
        }
        return isValidate;
    }

    private boolean isPortValid() {
        boolean isValidate = false;
        // Same order as the address check: empty input gets its own message before the format
        // test.
        String port = mEdtPort.getEditableText().toString().trim();
        if (TextUtils.isEmpty(port)) {
            Toaster.showLong(this, R.string.server_port_empty);
        } else if (TxtUtil.isPort(port)) {
            isValidate = true;
        } else {
            Toaster.showLong(this, R.string.server_port_format_err);
        }
        return isValidate;
    }

    /**
     * Takes a View so it fits a layout onClick binding; the picked address comes back through
     * onActivityResult under REQUEST_CODE.
     */
    public void historyAddress (View v) {
        Intent intent = new Intent(this, HistoryServerAddrListActivity.class);
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // All three checks must pass; a back press from the list returns RESULT_CANCELED and
        // changes nothing.
        if (data != null && REQUEST_CODE == requestCode && Activity.RESULT_OK == resultCode) {
            String addr = data.getStringExtra(HistoryServerAddrListActivity.EXT_ADDR);
            if (StringUtil.isStrNotEmpty(addr)) {
                // Only the address is replaced; the cursor is not moved and the port keeps its
                // current text.
                mEdtAdderss.setText(addr);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view id fall through and are ignored.
        switch (v.getId()) {
            case R.id.activity_head_back:
                finish();
                break;
            case R.id.activity_head_menu:
                onClickMenu();
                break;
        }
    }
}
