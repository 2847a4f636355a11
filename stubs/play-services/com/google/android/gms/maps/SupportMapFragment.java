/*
 * Stand-in for com.google.android.gms.maps.SupportMapFragment (Google Play services maps), which no
 * public package registry serves. Written from this project's calls only: its view is the stand-in
 * GoogleMap's plain drawing, not a map.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

    private GoogleMap mMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMap = new GoogleMap(getActivity());
        return mMap.getView();
    }

    /** The map of the fragment's view; null until onCreateView has run. */
    public GoogleMap getMap() {
        return mMap;
    }
}
