/*
 * Feeds a ViewPager with one GalleryFragment per string, all built up front in the constructor and
 * kept in order. The page count is the list size, and a position maps straight to its prebuilt
 * fragment.
 */
package com.pelrotor.eventyalibrary.helpers.images;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class GalleryViewPagerAdapter extends FragmentPagerAdapter {

	private ArrayList<Fragment> mFragments;

	public GalleryViewPagerAdapter(FragmentManager fm,
			ArrayList<String> itemsStringArray) {
		super(fm);
		this.mFragments = new ArrayList<Fragment>();
		// A null or empty list leaves no fragments, so getCount returns 0 and the pager shows no
		// pages.
		if (itemsStringArray != null && itemsStringArray.size() > 0) {
			for (int i = 0; i < itemsStringArray.size(); i++) {
				GalleryFragment eventInstance = new GalleryFragment(itemsStringArray.get(i));
				mFragments.add(eventInstance);
			}
		}
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}
}
