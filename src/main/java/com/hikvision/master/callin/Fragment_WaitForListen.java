/*
 * Rings while shown and passes the accept and refuse taps to the host activity through its
 * OnAnswerListener.
 */
package com.hikvision.master.callin;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hikvision.master.MasterApplication;
import com.hikvision.master.R;
import com.hikvision.master.callin.interfaces.OnAnswerListener;
import com.hikvision.master.util.AudioPlayUtil;

/**
 * 门口机来电等待接听界面
 */
public class Fragment_WaitForListen extends Fragment implements View.OnClickListener {
    private OnAnswerListener mListener;

    private AudioPlayUtil audioPlayUtil;

    @Override
    public void onAttach(Activity activity) {
        if (mListener == null) {
            // The host must implement OnAnswerListener, otherwise this cast throws; a listener
            // that is already set is kept.
            mListener = (OnAnswerListener) activity;
        }
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_fragment__wait_for_listen, container, false);

        View accpetView = rootView.findViewById(R.id.accpet_lin);
        View refuseView = rootView.findViewById(R.id.refuse_lin);
        accpetView.setOnClickListener(this);
        refuseView.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Any other view id is ignored.
        switch (v.getId()) {
            case R.id.refuse_lin:
                mListener.onRefused();
                break;
            case R.id.accpet_lin:
                mListener.onAccepted();
                break;
            default:
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The ringtone plays on every start and stops in onStop, so it also stops when the
        // fragment is removed or the screen is hidden.
        audioPlayUtil = AudioPlayUtil.getInstance(MasterApplication.getIns());
        // 播放来电铃声
        audioPlayUtil.playAudioFile(5);
    }

    @Override
    public void onStop() {
        super.onStop();
        audioPlayUtil.stopAudioPlay();
    }
}
