package com.pelrotor.eventyalibrary.adapters;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pelrotor.eventyalibrary.activities.EventyaMainActivity;
import com.pelrotor.eventyalibrary.objects.ItemDailyMenu;
import com.pelrotor.eventyalibrary.objects.ItemEvent;
import com.pelrotor.eventyalibrary.objects.ItemOffer;
import com.pelrotor.eventyalibrary.objects.ItemPlace;

import java.util.ArrayList;

/**
 * One detail fragment per object. contentType decides which item class objectsArray must hold and
 * which fragment is built.
 */
public class ViewpagerAdapter extends FragmentPagerAdapter
{
	private ArrayList<Fragment>	mFragments;
	private ArrayList<Object>		objectsArray;
	private final int	contentType;
	private Activity	context;

	public ViewpagerAdapter(Activity _context, FragmentManager fm, ArrayList<Object> imageObjects, int contentType)
	{
		super(fm);
		context = _context;
		this.contentType = contentType;
		objectsArray = imageObjects;
		mFragments = new ArrayList<Fragment>();
	}

	@Override
	public int getCount()
	{
		return objectsArray.size();
	}

	@Override
	public Fragment getItem(int position)
	{
		// The cache is padded with nulls to the object count so the builders can set() by position
		// without an IndexOutOfBoundsException. A built fragment is then reused for its position.
		while (mFragments.size() < objectsArray.size())
		{
			mFragments.add(null);
		}

		Fragment myFragment = null;

		if (mFragments.get(position) != null)
		{
			myFragment = mFragments.get(position);
		}
		else
		{
			// content types come in pairs: events, places, offers, daily menus
			switch (contentType)
			{
				case 0:
				{
					myFragment = getEventsFragment(position);
					break;
				}
				case 1:
				{
					myFragment = getEventsFragment(position);
					break;
				}
				case 2:
				{
					myFragment = getPlacesFragment(position);
					break;
				}
				case 3:
				{
					myFragment = getPlacesFragment(position);
					break;
				}
				case 4:
				{
					myFragment = getOffersFragment(position);
					break;
				}
				case 5:
				{
					myFragment = getOffersFragment(position);
					break;
				}
				case 6:
				{
					myFragment = getDailyMenusFragment(position);
					break;
				}
				case 7:
				{
					myFragment = getDailyMenusFragment(position);
					break;
				}
				// An unknown contentType gets an empty Fragment, which is not cached, so a new one
				// is built on every call.
				default:
					myFragment = new Fragment();
					break;
			}
		}

		return myFragment;
	}

	private Fragment getOffersFragment(int position)
	{
		// The context must be an EventyaMainActivity, and types 4 and 5 need ItemOffer objects, or
		// these casts throw. The id is turned into a String before it is passed.
		Fragment singleOfferDefinitionFragment = ((EventyaMainActivity) context).newFragment(10, null, "" + ((ItemOffer) objectsArray.get(position)).getId(), null, null);
		mFragments.set(position, singleOfferDefinitionFragment);
		return singleOfferDefinitionFragment;
	}

	private Fragment getDailyMenusFragment(int position)
	{
		// Types 6 and 7 need ItemDailyMenu objects. The id is converted to a String like the offer
		// id.
		Fragment dailyMenusDefinitionFragment = ((EventyaMainActivity) context).newFragment(11, null, "" + ((ItemDailyMenu) objectsArray.get(position)).getId(), null, null);
		mFragments.set(position, dailyMenusDefinitionFragment);
		return dailyMenusDefinitionFragment;
	}

	private Fragment getPlacesFragment(int position)
	{
		// Types 2 and 3 need ItemPlace objects. The id is passed as returned.
		Fragment singlePlaceDefinitionFragment = ((EventyaMainActivity) context).newFragment(9, null, ((ItemPlace) objectsArray.get(position)).getId(), null, null);
		mFragments.set(position, singlePlaceDefinitionFragment);
		return singlePlaceDefinitionFragment;
	}

	private Fragment getEventsFragment(int position)
	{
		// Types 0 and 1 need ItemEvent objects. The id is passed as returned.
		Fragment singleEventDefinitionFragment = ((EventyaMainActivity) context).newFragment(8, null, ((ItemEvent) objectsArray.get(position)).getId(), null, null);
		mFragments.set(position, singleEventDefinitionFragment);
		return singleEventDefinitionFragment;
	}

}
