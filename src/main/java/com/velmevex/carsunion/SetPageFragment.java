/*
 * Only inflates the layout, without attaching it to the container. All click handling lives in the
 * hosting activity, so a host without those public methods fails when a button is tapped.
 */
package com.velmevex.carsunion;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The 设置 tab of MainActivity: its buttons call MainActivity's shareApp, updatePwd, industryMore
 * and showEnterprise through the layout's onClick.
 */
public class SetPageFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_set_page, container, false);
    }
}
