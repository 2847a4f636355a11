package com.pelrotor.eventyalibrary.adapters;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pelrotor.eventyalibrary.activities.EventyaMainActivity;
import com.pelrotor.eventyalibrary.helpers.ContentTypeHelpers;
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

	public ViewpagerAdapter(Activity _context, FragmentManager fm, ArrayList<Object> objects, int contentType)
	{
		super(fm);
		context = _context;
		this.contentType = contentType;
		objectsArray = objects;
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
				case ContentTypeHelpers.LIST_EVENTS:
				{
					myFragment = getEventsFragment(position);
					break;
				}
				case ContentTypeHelpers.LIST_FAVORITES_EVENTS:
				{
					myFragment = getEventsFragment(position);
					break;
				}
				case ContentTypeHelpers.LIST_PLACES:
				{
					myFragment = getPlacesFragment(position);
					break;
				}
				case ContentTypeHelpers.LIST_FAVORITES_PLACES:
				{
					myFragment = getPlacesFragment(position);
					break;
				}
				case ContentTypeHelpers.LIST_OFFERS:
				{
					myFragment = getOffersFragment(position);
					break;
				}
				case ContentTypeHelpers.LIST_FAVORITES_OFFERS:
				{
					myFragment = getOffersFragment(position);
					break;
				}
				case ContentTypeHelpers.LIST_DAILY_MENUS:
				{
					myFragment = getDailyMenusFragment(position);
					break;
				}
				case ContentTypeHelpers.LIST_FAVORITES_DAILY_MENUS:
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
		// The context must be an EventyaMainActivity, and the offer lists need ItemOffer objects, or
		// these casts throw. The id is turned into a String before it is passed.
		Fragment singleOfferDefinitionFragment = ((EventyaMainActivity) context).newFragment(ContentTypeHelpers.OFFER, null, "" + ((ItemOffer) objectsArray.get(position)).getId(), null, null);
		mFragments.set(position, singleOfferDefinitionFragment);
		return singleOfferDefinitionFragment;
	}

	private Fragment getDailyMenusFragment(int position)
	{
		// The daily menu lists need ItemDailyMenu objects. The id is converted to a String like the offer
		// id.
		Fragment dailyMenusDefinitionFragment = ((EventyaMainActivity) context).newFragment(ContentTypeHelpers.DAILY_MENU, null, "" + ((ItemDailyMenu) objectsArray.get(position)).getId(), null, null);
		mFragments.set(position, dailyMenusDefinitionFragment);
		return dailyMenusDefinitionFragment;
	}

	private Fragment getPlacesFragment(int position)
	{
		// The place lists need ItemPlace objects. The id is passed as returned.
		Fragment singlePlaceDefinitionFragment = ((EventyaMainActivity) context).newFragment(ContentTypeHelpers.PLACE, null, ((ItemPlace) objectsArray.get(position)).getId(), null, null);
		mFragments.set(position, singlePlaceDefinitionFragment);
		return singlePlaceDefinitionFragment;
	}

	private Fragment getEventsFragment(int position)
	{
		// The event lists need ItemEvent objects. The id is passed as returned.
		Fragment singleEventDefinitionFragment = ((EventyaMainActivity) context).newFragment(ContentTypeHelpers.EVENT, null, ((ItemEvent) objectsArray.get(position)).getId(), null, null);
		mFragments.set(position, singleEventDefinitionFragment);
		return singleEventDefinitionFragment;
	}

}
