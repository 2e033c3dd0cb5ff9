/*
 * Hosts the registration flow in one content container, moving from cell verification to account
 * info to the success screen as each fragment reports back through its OnFragmentListener
 * callback. nextStep swaps in RegisterAccountInfoFragment with the verified details, submit shows
 * RegisterSuccessFragment with its title, and startExperience opens MainActivity.
 */
package com.hikvision.master.login;

import android.os.Bundle;

import com.hikvision.master.R;
import com.hikvision.master.base.BaseActivity;
import com.hikvision.master.main.MainActivity;
import com.hikvision.master.util.ActivityUtil;

/**
 * 注册页面
 *
 */
public class RegisterActivity extends BaseActivity implements
        RegisterCellVerifyFragment.OnFragmentListener,
        RegisterAccountInfoFragment.OnFragmentListener,
        RegisterSuccessFragment.OnFragmentListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initHeadView();
        setTitleText(R.string.register_title_cell_verify);
        boolean isSigned = true;
        // Only adds the first fragment on a fresh start; after recreation the FragmentManager
        // restores the current one, so adding again would stack a duplicate.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.activity_register_content, RegisterCellVerifyFragment.newInstance(isSigned), RegisterCellVerifyFragment.class.getName()).commit();
        }
    }

    @Override
    public void startExperience() {
        ActivityUtil.startActivity(this, MainActivity.class);
    }

    @Override
    public void submit() {
        setTitleText(R.string.register_title_register_success);
        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.animator.right_slide_in_animator, R.animator.left_slide_out_animator)
                .replace(R.id.activity_register_content, RegisterSuccessFragment.newInstance(), RegisterSuccessFragment.class.getName())
                .commit();
    }

    /**
     * The address becomes the new fragment's floor tip and realName its name tip, while personId
     * is sent with the account request.
     */
    @Override
    public void nextStep(String address, String realName, int personId) {
        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.animator.right_slide_in_animator, R.animator.left_slide_out_animator)
                .replace(R.id.activity_register_content, RegisterAccountInfoFragment.newInstance(address, realName, personId), RegisterAccountInfoFragment.class.getName())
                .commit();
    }


}
