package com.pelrotor.eventyalibrary.fragments;

import android.os.Bundle;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * The map fragment that FragmentMap puts in its layout: it tells its parent fragment once the map
 * exists.
 */
public class CustomMapFragment extends SupportMapFragment {

	/**
	 * Implemented by the parent fragment, which draws on the map when it is ready.
	 */
	public interface OnMapReadyListener {
		void onMapReady();
	}

	public static CustomMapFragment newInstance() {
		return new CustomMapFragment();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((OnMapReadyListener) getParentFragment()).onMapReady();
	}
}
