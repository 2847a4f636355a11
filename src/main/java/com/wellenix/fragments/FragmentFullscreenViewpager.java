/*
 * Shows images in a fullscreen pager. When the arguments hold a "imagesUrlS" string array, it
 * builds a pager adapter over those URLs and ties a circle page indicator to the pager; otherwise
 * the layout is shown with no adapter.
 */
package com.wellenix.fragments;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;
import com.wellenix.R;
import com.wellenix.fragments.fullscreen_pager.ViewPagerIndicatorFragmentAdapter;

public class FragmentFullscreenViewpager extends SherlockFragment {
	private ViewPagerIndicatorFragmentAdapter mAdapter;
	private ViewPager mPager;
	private PageIndicator mIndicator;
    public FragmentFullscreenViewpager() {
    	
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Not retained across configuration changes, so the fragment is rebuilt from its
		// arguments.
		setRetainInstance(false);
		View pageView = inflater.inflate(R.layout.fragment_fullscreen_viewpager, null);
		
		if(getArguments() != null){
			if(getArguments().getStringArray("imagesUrlS") != null){
				// Uses the child fragment manager because the pages are fragments nested inside
				// this one.
				mAdapter = new ViewPagerIndicatorFragmentAdapter(getChildFragmentManager(),getArguments().getStringArray("imagesUrlS"));
				

		        mPager = (ViewPager)pageView.findViewById(R.id.pager);
		        mPager.setAdapter(mAdapter);
		        
		        mIndicator = (CirclePageIndicator)pageView.findViewById(R.id.indicator);
		        // Runs after setAdapter, as the indicator reads its page count from the pager's
		        // adapter.
		        mIndicator.setViewPager(mPager);
			}
			
		}
		
		return pageView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

}
