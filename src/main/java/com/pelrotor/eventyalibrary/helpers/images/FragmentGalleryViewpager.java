/*
 * Shows a list of image strings as swipeable pages. The constructor that takes the list also
 * stores it in the fragment's arguments, and onCreate reads it back from there. onCreateView then
 * hands the list to a GalleryViewPagerAdapter, which builds one page fragment per string. Because
 * the framework rebuilds the fragment through the empty constructor, the arguments bundle is the
 * only route by which the images survive a recreate.
 */
package com.pelrotor.eventyalibrary.helpers.images;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.pelrotor.eventyalibrary.R;

import java.util.ArrayList;

public class FragmentGalleryViewpager extends SherlockFragment{
	
	private GalleryViewPagerAdapter mAdapter;
	private ViewPager mPager;
	
	private static final String IMAGES_ARRAY = "images_array";

	private ArrayList<String> imagesArray;
	
	public FragmentGalleryViewpager() {
	}

	/**
	 * Puts the list into the arguments bundle as well as the field, so a copy rebuilt later
	 * through the empty constructor can still find it in onCreate.
	 */
	public FragmentGalleryViewpager(ArrayList<String> imagesArray){
		this.imagesArray = imagesArray;
		Bundle arguments = new Bundle();
		arguments.putStringArrayList(IMAGES_ARRAY, imagesArray);
		setArguments(arguments);
	}
	
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Made again by the framework after a recreate, the fragment takes its images back from
	    // its arguments.
	    if (getArguments() != null)
	        imagesArray = getArguments().getStringArrayList(IMAGES_ARRAY);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    View pageView = inflater.inflate(R.layout.fragment_gallery_viewpager, null);
	    
	    // The page fragments go to the child fragment manager, so they are nested under this
	    // fragment rather than the activity; imagesArray is whatever onCreate read, possibly null.
	    mAdapter = new GalleryViewPagerAdapter(getChildFragmentManager(), imagesArray);
	    mPager = (ViewPager) pageView.findViewById(R.id.pager);
	    mPager.setAdapter(mAdapter);	    
	    
	    return pageView;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	}

}
