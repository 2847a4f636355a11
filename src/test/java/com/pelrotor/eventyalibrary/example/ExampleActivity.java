/*
 * Maps an integer content type to a ready-built fragment. Types 0 to 7 are list pages in pairs,
 * each content kind first with all its items and then with the user's favourites, and types 8 to
 * 11 are detail pages; any other number goes to the superclass's factory. Every branch feeds the
 * same chain: a label and layout ids through basicSettings, then a UrlKeeper made from this
 * activity, the type, the filter and the id, then list shape, paging and the title taken from the
 * name argument.
 */
package com.pelrotor.eventyalibrary.example;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.pelrotor.eventyalibrary.R;
import com.pelrotor.eventyalibrary.activities.EventyaMainActivity;
import com.pelrotor.eventyalibrary.fragments.EventyaListFragmentDailyMenus;
import com.pelrotor.eventyalibrary.fragments.EventyaListFragmentEvents;
import com.pelrotor.eventyalibrary.fragments.EventyaListFragmentOffers;
import com.pelrotor.eventyalibrary.fragments.EventyaListFragmentPlaces;
import com.pelrotor.eventyalibrary.fragments.FragmentDailyMenu;
import com.pelrotor.eventyalibrary.fragments.FragmentEvent;
import com.pelrotor.eventyalibrary.fragments.FragmentOffer;
import com.pelrotor.eventyalibrary.fragments.FragmentPlace;
import com.pelrotor.eventyalibrary.helpers.http_utils.UrlKeeper;

/**
 * The library's caller: builds the library's fragments for the content types that the root page
 * and the left menu open.
 */
public class ExampleActivity extends EventyaMainActivity {

	/**
	 * The theme is set before super.onCreate so that it is already in place when the superclass
	 * creates the window and its views.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The shared manifest declares no theme for this activity, and the action bar needs a
		// Sherlock one.
		setTheme(com.actionbarsherlock.R.style.Theme_Sherlock_Light);
		super.onCreate(savedInstanceState);
	}

	/**
	 * The type numbers in this switch are what callers rely on: changing a case number changes
	 * what a menu entry opens. The object argument is used only by the superclass path in the
	 * default branch.
	 */
	@Override
	protected Fragment newEventyaFragment(int type, String itemFilter, String itemId, Object object, String name) {
		switch (type) {
		// 0: events
		case 0:
			// The basicSettings arguments are, in order, a label, the page layout, then the
			// layouts for no connection, loading and no items found, a flag and the type. The list
			// branches all give the same three state layouts.
			return EventyaListFragmentEvents.builder()
					.basicSettings("Events list", R.layout.layout_list_events, R.layout.layout_no_internet, R.layout.layout_now_loading, R.layout.layout_no_item_found, true, type)
					.setStartUrl(new UrlKeeper(this, type, itemFilter, itemId))
					.setListSimple(R.layout.layout_event_row)
					.isPaginated(true)
					.setTextTitle(name)
					.build();
		// 1: the user's favourite events
		case 1:
			// Differs from case 0 only in its label and in setNoActionBarButtons.
			return EventyaListFragmentEvents.builder()
					.basicSettings("Favourite events", R.layout.layout_list_events, R.layout.layout_no_internet, R.layout.layout_now_loading, R.layout.layout_no_item_found, true, type)
					.setStartUrl(new UrlKeeper(this, type, itemFilter, itemId))
					.setListSimple(R.layout.layout_event_row)
					.setNoActionBarButtons()
					.isPaginated(true)
					.setTextTitle(name)
					.build();
		// 2: places
		case 2:
			// Places use two row layouts, one large and one small, and the caller's filter goes
			// both into the start URL and into setFilterType, alongside the tab text and
			// background colours.
			return EventyaListFragmentPlaces.builder()
					.basicSettings("Places list", R.layout.layout_list_places, R.layout.layout_no_internet, R.layout.layout_now_loading, R.layout.layout_no_item_found, true, type)
					.setStartUrl(new UrlKeeper(this, type, itemFilter, itemId))
					.setListDouble(R.layout.layout_place_row_large, R.layout.layout_place_row_small)
					.setHasFeatured()
					.setFilterType(itemFilter)
					.setTabTextColors(R.color.tab_txt_color, R.color.tab_selected_txt_color, R.color.tabs_background_color)
					.isPaginated(true)
					.setTextTitle(name)
					.build();
		// 3: the user's favourite places, of every category (so no filter tabs and no sort)
		case 3:
			// Both the URL and setFilterType get an empty filter, so any itemFilter the caller
			// passes is dropped for this type.
			return EventyaListFragmentPlaces.builder()
					.basicSettings("Favourite places", R.layout.layout_list_places, R.layout.layout_no_internet, R.layout.layout_now_loading, R.layout.layout_no_item_found, true, type)
					.setStartUrl(new UrlKeeper(this, type, "", itemId))
					.setListDouble(R.layout.layout_place_row_large, R.layout.layout_place_row_small)
					.setFilterType("")
					.setNoActionBarButtons()
					.isPaginated(true)
					.setTextTitle(name)
					.build();
		// 4: offers
		case 4:
			return EventyaListFragmentOffers.builder()
					.basicSettings("Offers list", R.layout.layout_list_offers, R.layout.layout_no_internet, R.layout.layout_now_loading, R.layout.layout_no_item_found, true, type)
					.setStartUrl(new UrlKeeper(this, type, itemFilter, itemId))
					.setListSimple(R.layout.layout_offer_row)
					.isPaginated(true)
					.setTextTitle(name)
					.build();
		// 5: the user's favourite offers
		case 5:
			return EventyaListFragmentOffers.builder()
					.basicSettings("Favourite offers", R.layout.layout_list_offers, R.layout.layout_no_internet, R.layout.layout_now_loading, R.layout.layout_no_item_found, true, type)
					.setStartUrl(new UrlKeeper(this, type, itemFilter, itemId))
					.setListSimple(R.layout.layout_offer_row)
					.setNoActionBarButtons()
					.isPaginated(true)
					.setTextTitle(name)
					.build();
		// 6: daily menus
		case 6:
			// Daily menus are laid out as a grid that mixes row and separator layouts, rather than
			// as a simple or double list.
			return EventyaListFragmentDailyMenus.builder()
					.basicSettings("Daily menus list", R.layout.layout_list_daily_menus, R.layout.layout_no_internet, R.layout.layout_now_loading, R.layout.layout_no_item_found, true, type)
					.setStartUrl(new UrlKeeper(this, type, itemFilter, itemId))
					.setListGridSeparators(R.layout.layout_daily_menu_row, R.layout.layout_daily_menu_separator)
					.isPaginated(true)
					.setTextTitle(name)
					.build();
		// 7: the user's favourite daily menus
		case 7:
			// Unlike cases 1, 3 and 5, this favourites list does not call setNoActionBarButtons.
			return EventyaListFragmentDailyMenus.builder()
					.basicSettings("Favourite daily menus", R.layout.layout_list_daily_menus, R.layout.layout_no_internet, R.layout.layout_now_loading, R.layout.layout_no_item_found, true, type)
					.setStartUrl(new UrlKeeper(this, type, itemFilter, itemId))
					.setListGridSeparators(R.layout.layout_daily_menu_row, R.layout.layout_daily_menu_separator)
					.isPaginated(true)
					.setTextTitle(name)
					.build();
		// 8: event
		case 8:
			// The detail branches pass 0 for the no-items layout and pass itemId twice, to the
			// builder and to UrlKeeper, with a null filter, so the URL is built from the type and
			// id alone.
			return FragmentEvent.builder()
					.basicSettings("Event details", R.layout.layout_event, R.layout.layout_no_internet, R.layout.layout_now_loading, 0, true, type)
					.setItemId(itemId)
					.setStartUrl(new UrlKeeper(this, type, null, itemId))
					.setTextTitle(name)
					.build();
		// 9: place
		case 9:
			return FragmentPlace.builder()
					.basicSettings("Place details", R.layout.layout_place, R.layout.layout_no_internet, R.layout.layout_now_loading, 0, true, type)
					.setItemId(itemId)
					.setStartUrl(new UrlKeeper(this, type, null, itemId))
					.setTextTitle(name)
					.build();
		// 10: offer
		case 10:
			return FragmentOffer.builder()
					.basicSettings("Offer details", R.layout.layout_offer, R.layout.layout_no_internet, R.layout.layout_now_loading, 0, true, type)
					.setItemId(itemId)
					.setStartUrl(new UrlKeeper(this, type, null, itemId))
					.setTextTitle(name)
					.build();
		// 11: daily menu
		case 11:
			return FragmentDailyMenu.builder()
					.basicSettings("Daily menu details", R.layout.layout_daily_menu, R.layout.layout_no_internet, R.layout.layout_now_loading, 0, true, type)
					.setItemId(itemId)
					.setStartUrl(new UrlKeeper(this, type, null, itemId))
					.setTextTitle(name)
					.build();
		// Any type outside 0 to 11, for example 12, gets whatever the superclass builds from the
		// same arguments.
		default:
			return super.newEventyaFragment(type, itemFilter, itemId, object, name);
		}
	}
}
