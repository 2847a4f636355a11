/*
 * Supplies ViewPagerIndicatorFragment pages to a FragmentPagerAdapter, one per promoted item,
 * creating each page on first request and caching it by position. The page count comes from the
 * live item list, while the cache is sized once at construction.
 */
package com.pelrotor.eventyalibrary.view_pagers;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.viewpagerindicator.IconPagerAdapter;

import java.util.ArrayList;

public class ViewPagerIndicatorFragmentAdapter extends FragmentPagerAdapter implements IconPagerAdapter {
	
	private ArrayList<Fragment> fragmentsArray = new ArrayList<Fragment>();
	private ArrayList<Object> promotedItemsArray;
	private ArrayList<String> promotedNamesArray;

    private int contentType;
	
	public ViewPagerIndicatorFragmentAdapter(FragmentManager fm, ArrayList<Object> promotedItemsArray, ArrayList<String> promotedNamesArray, int contentType) {
		super(fm);
		
		// Pads the cache with nulls up to the item count at construction, so getItem can use set
		// and get for any position below that count.
		while (fragmentsArray.size() < promotedItemsArray.size()) {
        	fragmentsArray.add(null);
        }
		
		this.promotedItemsArray = promotedItemsArray;
		this.promotedNamesArray = promotedNamesArray;
		this.contentType		= contentType;
	}

	@Override
	public Fragment getItem(int position) {
		
		// Fragments are created lazily and cached per position
		if (fragmentsArray.get(position) == null) {
        	fragmentsArray.set(position, ViewPagerIndicatorFragment.newInstance(position, promotedItemsArray, promotedNamesArray, contentType));
        }
		
		return fragmentsArray.get(position);
	}

	@Override
	public int getCount() {
		return promotedItemsArray.size();
	}

	/**
	 * Ignores count and only calls notifyDataSetChanged, after which the pager reads getCount
	 * again.
	 */
	public void setCount(int count) {
		notifyDataSetChanged();
	}

	@Override
	public int getIconResId(int index) {
		return 0;
	}
}
