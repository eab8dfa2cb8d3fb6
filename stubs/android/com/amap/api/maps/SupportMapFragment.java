// Stand-in for the AMap SDK (a support fragment holding a MapView), not the real library.
package com.amap.api.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private MapView mapView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mapView == null) mapView = new MapView(inflater.getContext());
        return mapView;
    }

    @Override
    public void onDestroy() {
        if (mapView != null) mapView.onDestroy();
        super.onDestroy();
    }

    public AMap getMap() {
        if (mapView == null) mapView = new MapView(getActivity());
        return mapView.getMap();
    }
}
