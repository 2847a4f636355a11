/*
 * Supplies the splash pager's pages, building each fragment on demand from its page number.
 */
package com.pelrotor.eventyalibrary.splashscreen_helpers;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pelrotor.eventyalibrary.activities.AppController;

/**
 * One SplashscreenPictureFragment per intro picture; page n (1-based) shows the n-th entry of the
 * intro arrays.
 */
public class SplashscreenPicturesAdapter extends FragmentPagerAdapter {

	public SplashscreenPicturesAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		// Positions are 0-based and the fragment argument is 1-based, so position 0 gives "1" and
		// the first intro entry.
		return SplashscreenPictureFragment.newInstance(String.valueOf(position + 1));
	}

	@Override
	public int getCount() {
		// The page count follows the number of intro drawables, so adding a drawable adds a page.
		return AppController.getInstance().getEventyaResources().getDrawableIntro().length;
	}
}
