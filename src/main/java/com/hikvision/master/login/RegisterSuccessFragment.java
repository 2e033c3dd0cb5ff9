/*
 * Last step of registration. It shows a success view whose start button calls back into the
 * hosting activity through OnFragmentListener. The host is captured in onAttach and dropped in
 * onDetach, so clicks reach it only while the fragment is attached.
 */
package com.hikvision.master.login;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hikvision.master.R;

/**
 * 注册--注册成功, 点击"立即体验"进入首页
 */
public class RegisterSuccessFragment extends Fragment implements View.OnClickListener {

    private OnFragmentListener mListener;

    /**
     * Takes no arguments, so no Bundle is set.
     */
    public static RegisterSuccessFragment newInstance() {
        return new RegisterSuccessFragment();
    }

    /**
     * Empty public constructor that the framework needs in order to recreate the fragment.
     */
    public RegisterSuccessFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_register_success, container, false);
        v.findViewById(R.id.register_success_start).setOnClickListener(this);
        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Rethrows with a clearer message if the host does not implement the callback, failing
            // as soon as the fragment attaches.
            mListener = (OnFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        // The null check drops clicks that arrive after onDetach.
        if (v.getId() == R.id.register_success_start && mListener != null) {
            mListener.startExperience();
        }
    }

    public interface OnFragmentListener {
        /**
         * 立即体验, 进入首页
         */
        void startExperience();
    }
}
