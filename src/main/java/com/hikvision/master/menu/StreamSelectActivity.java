/*
 * Lets the user choose the video stream quality with three radio buttons. The screen opens with
 * the choice stored in Config checked, and saves a new choice the moment it is picked. It then
 * broadcasts stream_type_refresh and closes. The header menu button only closes the screen.
 */
package com.hikvision.master.menu;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.hikvision.master.Config;
import com.hikvision.master.Constants;
import com.hikvision.master.R;
import com.hikvision.master.base.BaseActivity;

public class StreamSelectActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pelnezo_stream_select);
        init();
    }

    @Override
    protected void onClickMenu() {
        super.onClickMenu();
        // Nothing is saved here, because a choice is written to Config as soon as a radio button
        // is picked.
        finish();
    }

    private void init() {
        initHeadView();
        setTitleText(R.string.tx_stream);
        setMenuImage(R.drawable.ip_save_btn_bg);

        final RadioButton rb_fluent = (RadioButton) findViewById(R.id.rb_fluent);
        RadioButton rb_standard = (RadioButton) findViewById(R.id.rb_standard);
        RadioButton rb_high = (RadioButton) findViewById(R.id.rb_high);

        // 1: 高清, 2: 流畅, 3: 标清
        switch (Config.getIns().getStreamType()) {
            case 1:
                rb_high.setChecked(true);
                break;
            case 2:
                rb_fluent.setChecked(true);
                break;
            case 3:
                rb_standard.setChecked(true);
                break;
            // Any stored value other than 1, 2 or 3 is shown as fluent, but it is only written
            // back if the user picks a button.
            default:
                rb_fluent.setChecked(true);
                break;
        }

        // The listener is attached after the initial setChecked call, so showing the stored value
        // does not save it again or close the screen.
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked button back to the codes read above: fluent is 2, standard is 3
                // and high is 1, with fluent (2) as the fallback.
                int radioButtonId = group.getCheckedRadioButtonId();
                switch (radioButtonId) {
                    case R.id.rb_fluent:
                        Config.getIns().setStreamType(2);
                        break;
                    case R.id.rb_standard:
                        Config.getIns().setStreamType(3);
                        break;
                    case R.id.rb_high:
                        Config.getIns().setStreamType(1);
                        break;
                    default:
                        Config.getIns().setStreamType(2);
                        break;
                }
                // Sent only after the new type is stored in Config, so receivers of the refresh
                // can read the updated value; the screen then closes after a single pick.
                sendBroadcast(new Intent(Constants.BroadcastAction.stream_type_refresh));
                finish();
            }
        });
    }
}
