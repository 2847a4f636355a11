/*
 * Backs the full-screen pager with one ViewPagerIndicatorFragment per image URL. The constructor
 * builds them all at once and passes each URL under the "imagesUrlS" argument, which the fragment
 * reads in onCreateView. getCount and getItem serve that list by position, and a null or empty
 * array gives zero pages.
 */
package com.wellenix.fragments.fullscreen_pager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class ViewPagerIndicatorFragmentAdapter extends FragmentPagerAdapter
{
	private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

	public ViewPagerIndicatorFragmentAdapter(FragmentManager fm, String[] itemsStringArray)
	{
		super(fm);
		
		ViewPagerIndicatorFragment eventInstance;
		Bundle args;
		
		//Verify data
		if(itemsStringArray != null && itemsStringArray.length > 0)
		{
			for(int index = 0; index < itemsStringArray.length; index++)
			{
				eventInstance = new ViewPagerIndicatorFragment();
				args = new Bundle();
				args.putString("imagesUrlS", itemsStringArray[index]);			
				eventInstance.setArguments(args);
				
				mFragments.add(eventInstance);
			}
		}
	}

	@Override
	public int getCount()
	{
		return mFragments.size();
	}

	@Override
	public Fragment getItem(int position)
	{
		return mFragments.get(position);
	}
}
