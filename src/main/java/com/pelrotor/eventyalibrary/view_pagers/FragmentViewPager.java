/*
 * Hosts a full-screen ViewPager over a list of objects; the pager is built in code and placed into
 * the vp_content_frame of an inflated layout. The adapter receives the objects and content type,
 * the pager opens at startPosition, and the activity title follows the fragmentsTitles entry for
 * the page on screen. On each page change, the newly selected fragment is resumed and the one left
 * behind is paused through PageviewedFragmentLifecycle, with the listener tracking the previous
 * position itself.
 */
package com.pelrotor.eventyalibrary.view_pagers;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.actionbarsherlock.app.SherlockFragment;
import com.pelrotor.eventyalibrary.R;
import com.pelrotor.eventyalibrary.activities.EventyaMainActivity;
import com.pelrotor.eventyalibrary.adapters.ViewpagerAdapter;
import com.pelrotor.eventyalibrary.helpers.PageviewedFragmentLifecycle;
import com.pelrotor.eventyalibrary.helpers.http_utils.UrlKeeper;

import java.util.ArrayList;

public class FragmentViewPager extends SherlockFragment{
	
	private ArrayList<Object> objectsArray;
	private final int contentType;
	private int pageNr;
	private final int noOfPages;
	private final UrlKeeper keeper;
    private ViewpagerAdapter viewPagerAdapter;
    private final int startPosition;
    private ViewPager vp;
    
    /**
     * Indexed by pager position, so it needs an entry for each page the adapter offers, including
     * startPosition.
     */
    private ArrayList<String> fragmentsTitles;

    public FragmentViewPager(ArrayList<Object> objectsArray, int contentType, int pageNr, int noOfPages, int startPosition, UrlKeeper keeper, ArrayList<String> fragmentsTitles) {

    	this.objectsArray		= objectsArray;
    	this.contentType		= contentType;
    	this.pageNr				= pageNr;
    	this.noOfPages			= noOfPages;
    	this.keeper				= keeper;
    	this.fragmentsTitles	= fragmentsTitles;
    	this.startPosition		= startPosition;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
    	View pageView = inflater.inflate(R.layout.fragment_view_pager, null);
    	((EventyaMainActivity) getActivity()).setTitle(fragmentsTitles.get(startPosition), true);

    	vp = new ViewPager(getActivity());
        // The id is the hash of a fixed string, so every instance of this fragment gives its
        // ViewPager the same id.
        vp.setId("VP".hashCode());
        
        viewPagerAdapter = new ViewpagerAdapter(getActivity(), getChildFragmentManager(), objectsArray, contentType);
        vp.setAdapter(viewPagerAdapter);
        vp.setCurrentItem(startPosition);

        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // page shown before the current selection
            private int currentPosition = startPosition;

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
            	
            	// A null title leaves the previous one in place; the activity can be null once the
            	// fragment is detached, and the call is skipped then.
            	if(fragmentsTitles.get(position) != null) {
            		EventyaMainActivity activity = ((EventyaMainActivity)getActivity());
            		if(activity != null) {
            			activity.setTitle(fragmentsTitles.get(position), true);
            		}
            	}
            	
                // get the current item fragment and resume it
                PageviewedFragmentLifecycle fragmentToShow = (PageviewedFragmentLifecycle) viewPagerAdapter.getItem(position);
                // Both casts require each page fragment from the adapter to implement
                // PageviewedFragmentLifecycle; any other page type throws ClassCastException here.
                fragmentToShow.onPageviewResumeFragment();

                // get the last item fragment and pause it
                PageviewedFragmentLifecycle fragmentToHide = (PageviewedFragmentLifecycle) viewPagerAdapter.getItem(currentPosition);
                // When the listener reports the page already shown, for example currentPosition 2
                // and position 2, the fragment just resumed is not paused again. Swiping from 2 to
                // 3 resumes page 3, pauses page 2 and stores 3.
                if (currentPosition != position) {
                    fragmentToHide.onPageviewPauseFragment();
                }
                currentPosition = position;
            }
        });
        
    	FrameLayout contentFrame 	= null;
    	if(pageView != null) {
	    	contentFrame 		= (FrameLayout) pageView.findViewById(R.id.vp_content_frame);
    	}
    	
    	if(contentFrame != null) {
    		contentFrame.addView(vp);
    	}
        
        return pageView;
    }
}
