/*
 * Fragment base whose onCreate only delegates to the framework implementation.
 */
package com.hikvision.master.base;

import android.app.Fragment;
import android.os.Bundle;

public class BaseFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
