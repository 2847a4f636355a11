/*
 * Lists places in two row styles and, when a featured list is given, adds a paging header row in
 * front of them. Whenever featuredArray is non-null, positions shift by one: position 0 is the
 * header, and position p shows itemsArray entry p-1. Each place row is built by one of two
 * AdapterCallableView callbacks, the large one for places with counts and the small one otherwise,
 * and each callback gets its own layout. The header view is inflated once and cached in
 * featuredView, and it is wired to a fragment pager adapter that is also created only once.
 */
package com.pelrotor.eventyalibrary.adapters;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.pelrotor.eventyalibrary.R;
import com.pelrotor.eventyalibrary.helpers.lists.AdapterCallableView;
import com.pelrotor.eventyalibrary.objects.ItemPlace;
import com.pelrotor.eventyalibrary.view_pagers.ViewPagerIndicatorFragmentAdapter;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

public class EventyaDoubleListAdapter extends ArrayAdapter<Object> {

	private FragmentActivity activity;
	private ArrayList<Object> itemsArray;
	private int listItemView,listItemSmallView;
	private AdapterCallableView smallView,largeView;
	private HolderFeatured holderHeader;
	private ArrayList<String> featuredNames;
	private ArrayList<Object> featuredArray;
	/**
	 * Cached header row, built on the first request and returned whenever the list asks for
	 * position 0 without a recycled view.
	 */
	private View featuredView = null;
	/**
	 * Updated by the header pager's page-change listener with the index of the last selected page.
	 */
	private int currentPosition =0;
	private ViewPagerIndicatorFragmentAdapter mAdapter;
	private FragmentManager childFragmentManager;
	private int contentType;
	private String filterType;
	public EventyaDoubleListAdapter(FragmentActivity activity, Integer listItemSmallView,Integer listItemView, ArrayList<Object> itemsArray,AdapterCallableView smallView,  AdapterCallableView largeView, ArrayList<Object> featuredArray, ArrayList<String> featuredNames, FragmentManager childFragmentManager, int contentType, String filterType) {
		super(activity, listItemView, itemsArray);
		this.activity = activity;
		this.itemsArray = itemsArray;
		this.featuredNames = featuredNames;
		this.listItemView = listItemView;
		this.listItemSmallView = listItemSmallView;
		this.smallView = smallView;
		this.largeView = largeView;
		this.featuredArray = featuredArray;
		this.childFragmentManager = childFragmentManager;
		this.contentType = contentType;
		this.filterType = filterType;
		
	}

	

	class HolderFeatured{
		public ViewPager mPager;
		public CirclePageIndicator mIndicator;
	}

	/**
	 * Return viewtype for each item if it is large/small places or is promotions
	 */
	@Override
	public int getItemViewType(int position) {
		
		// Type 2 is the header, type 0 a place with counts, and type 1 a place without counts. For
		// example, with featured items, position 3 maps to itemsArray index 2.
		int res = 0;
		//if has promotions
		if (featuredArray != null && position==0){
			res = 2;
		}else{
			Object item =  null;
			if(featuredArray == null)
				item = itemsArray.get(position);
			else
				item = itemsArray.get(position - 1);
			
			// Each item in itemsArray is cast to ItemPlace, so the list must hold only ItemPlace
			// objects.
			res = ((ItemPlace)item).getHasCounts() ? 0 : 1;
		}
		return res;
	}

	@Override
	public int getViewTypeCount() {
		// Three types when there is a header and two without one, matching the values
		// getItemViewType can return.
		int res = 3;
		if(featuredArray == null)
			res = 2;
		
		return res;
	}
	
	@Override
	public int getCount() {
		// A null item list gives no rows even if featured items exist. For example, 5 places plus
		// a featured list give 6 rows: 1 header and 5 places.
		int res = itemsArray == null ? 0 : (featuredArray == null ?  itemsArray.size() : itemsArray.size() + 1);
		return res;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// add promotions list as first
		
		View res = null;
		//just place Array if no Promotions
		if(featuredArray == null)
			 res = getCallableViewBasedOnType(position, convertView);
		else{
			// position 0 promotions list
			if (position == 0){
				// The list recycles views per type, so a non-null convertView at position 0 is the
				// header row already built, and it is returned as is.
				if (convertView ==null){
					Log.e("double list adapter", "convertView null");
					if (featuredView == null){
						Log.e("double list adapter", "featuredView null");
						holderHeader = new HolderFeatured();
						LayoutInflater li = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						featuredView = li.inflate(R.layout.promoted_places_list_header_pager, null);
						holderHeader.mPager = (ViewPager) featuredView.findViewById(R.id.pager);
						holderHeader.mIndicator = (CirclePageIndicator)featuredView.findViewById(R.id.indicator);
						// Must run after the holder's pager and indicator are set, because it
						// reads both of them from holderHeader.
						updatePromotedItemsView();

						featuredView.setTag(holderHeader);
					}
					res = featuredView;
				}else{
					res = convertView;
				}

			}else{
				//get view from Array
				
				res = getCallableViewBasedOnType(position - 1, convertView);
			}
		}
		
		return res;
	}
	
	
	
	private View getCallableViewBasedOnType(int position, View convertView){
		
		View res;
		//call large place
		if (((ItemPlace)itemsArray.get(position)).getHasCounts())
			res = largeView.call(convertView,itemsArray.get(position),listItemView,activity,filterType);
		else
			//call small place
			res = smallView.call(convertView,itemsArray.get(position),listItemSmallView,activity,null);
		
		return res;
	}

	/**
	 * Attaches the cached pager adapter to the header pager, returns the pager to its first page,
	 * records the selected page in currentPosition, and binds the circle indicator to the pager.
	 * It reads holderHeader, so the header must already have been built by getView.
	 */
	public void updatePromotedItemsView() {
		
		// The fragment adapter is built once from the featured items and names given to the
		// constructor; later calls reuse it.
		if(mAdapter == null) {
			Log.e("double list adapter", "adapter is null");
			mAdapter = new ViewPagerIndicatorFragmentAdapter(this.childFragmentManager, this.featuredArray, this.featuredNames, this.contentType);
		}
		holderHeader.mPager.setAdapter(mAdapter);
		holderHeader.mPager.setCurrentItem(0);
		holderHeader.mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				currentPosition = position;

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		holderHeader.mPager.setClickable(false);
		// setViewPager needs the pager to have an adapter already, so this call stays after
		// setAdapter.
		holderHeader.mIndicator.setViewPager(holderHeader.mPager);

	}

	
}
