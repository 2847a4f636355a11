/*
 * Shows the detail page of one place and sends Google Analytics hits as it is drawn and as it is
 * used. addToOnCreateView binds the views and adds the follow/rating tabs child. updateView then
 * builds an ItemPlace from the reply's "place" object and calls inflateView, which fills the
 * header and runs one handler per section. Each shown action button adds one to itemsVisible,
 * which sets the weight sum of the button row. The tabs child hands back its follow button and
 * rating view through the two public setters, and the embedded latest-comments child is added once
 * and refreshed on later draws.
 */
package com.pelrotor.eventyalibrary.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.pelrotor.eventyalibrary.R;
import com.pelrotor.eventyalibrary.activities.AppController;
import com.pelrotor.eventyalibrary.activities.EventyaMainActivity;
import com.pelrotor.eventyalibrary.child_fragments.FragmentButtonsTopPlaces;
import com.pelrotor.eventyalibrary.helpers.ContentTypeHelpers;
import com.pelrotor.eventyalibrary.helpers.FavoritesHelper;
import com.pelrotor.eventyalibrary.helpers.ShareHelpers;
import com.pelrotor.eventyalibrary.helpers.images.FragmentGalleryViewpager;
import com.pelrotor.eventyalibrary.objects.FieldsGallery;
import com.pelrotor.eventyalibrary.objects.ItemPlace;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * This class represents an place page.
 *
 */
public class FragmentPlace extends EventyaFragment {

    /**
     * item place
     */
    private ItemPlace itemPlace=null;

    /**
     * is this place an eventyaEvent organizer
     */
    private Boolean isEventOrganizer=false;

    /**
     * the info wrapper
     */
    private LinearLayout itemInfoWrapper;

    /**
     * the image view for top image
     */
    private ImageView itemImage;

    /**
     * the image view for logo
     */
    private ImageView itemLogo;

    /**
     * the item name
     */
    private TextView itemName;

    /**
     * the pictures count
     */
    private ImageView itemPicturesCount;

    /**
     * share on facebook text view
     */
    private TextView actionShareFb;

    /**
     * follow/unfollow button
     */
    private TextView actionFollowUnfollowPlace;

    /**
     * the view in the form of a button, whenever pressed rating dialog should appear
     */
    private View placeRatingButton;

    /**
     * description text view
     */
    private TextView description;

    /**
     * the favorites helper
     */
    private FavoritesHelper favoritesHelper;

    /**
     * the latest comments header wrapper. consists of latest comments text view and view all button
     */
    private RelativeLayout latestCommentsHeaderWrapper;

    /**
     * view all latest header comments button
     */
    private TextView latestCommentsHeaderViewAll;

    /**
     * the latest comments number of items
     */
    private TextView latestCommentsHeaderCount;

    /**
     * the schedule text of Eventya file information
     */
    private TextView infoScheduleText;

    /**
     * the location text of Eventya file information
     */
    private TextView infoLocationText;

    /**
     * the phone text of Eventya file information
     */
    private TextView infoPhoneText;

    /**
     * the info text of Eventya file information
     */
    private TextView infoInfoText;

    /**
     * the follow/rating tabs
     */
    private FragmentButtonsTopPlaces followRatingTabs;

    /**
     * the menu button
     */
    private TextView buttonMenu;

    /**
     * the offers button
     */
    private TextView buttonOffers;

    /**
     * the price list button
     */
    private TextView buttonPriceList;

    /**
     * the events button
     */
    private TextView buttonEvents;

    /**
     * the daily menu button
     */
    private TextView buttonDailyMenus;

    /**
     * the buttons wrapper (Menu, Offers, PriceList, DailyMenus and Events)
     */
    private LinearLayout buttonsWrapper;

    /**
     * the number of visible items (of the first level)
     */
    private int itemsVisible=0;

    /**
     * Full class name of this fragment, kept as a constant for this instance.
     */
    final private String TAG = FragmentPlace.class.getName();

    /**
     * The one concrete builder. Its self() returns this, so setters inherited from the base
     * builder keep returning Builder2 while a chain is being built.
     */
    private static class Builder2 extends Builder<Builder2> {

        /**
         * Returns this builder, typed as Builder2, to close the self-typed generic loop.
         */
        @Override
        protected Builder2 self() {
            return this;
        }
    }

    /**
     * Self-typed builder (T extends Builder<T>), so builders that extend it get their own type
     * back from each chained setter in EventyaFragment.Builder. It is abstract, so callers obtain
     * one through builder().
     */
    public static abstract class Builder<T extends Builder<T>> extends EventyaFragment.Builder<T> {

        /**
         * class constructor
         */
        public Builder() {}

        /**
         * the function that calls the constructor with the current builder as a parameter
         *
         * @return the current built object
         */
        public FragmentPlace build() {
            // Hands the whole builder to the protected constructor, which passes it on to the base
            // fragment.
            return new FragmentPlace(this);
        }
    }

    /**
     * Used by the framework when it re-creates the fragment.
     */
    public FragmentPlace() {
    }

    /**
     * Instances are created through the builder, which passes its settings up to the base
     * fragment.
     */
    protected FragmentPlace(final Builder<?> builder) {
        // All settings held by the builder are applied by the base fragment. This class adds
        // nothing of its own here.
        super(builder);
    }

    /**
     * Entry point for creating a page: it returns a Builder2 as Builder<?>, and callers chain base
     * settings and then call build().
     */
    public static Builder<?> builder() {
        return new Builder2();
    }

    /**
     * Embedded latest-comments child. It stays null until handleRatingDetails finds a restored one
     * or adds a new one, and setPlaceRatingButton only forwards clicks while it is set.
     */
    private FragmentUserComments fragmentUserComments = null;
    /**
     * The outer fragment held in a field, so anonymous click listeners, where this is the
     * listener, can pass the page to FragmentUserComments.
     */
    private EventyaFragment thisFragment=this;

    /**
     * Binds every view field from rootView and sets up the tabs before the base class gets
     * rootView. inflateView and all the handlers use these fields without null checks, so drawing
     * must come after this.
     */
    @Override
    protected void addToOnCreateView(View rootView)
    {
        itemInfoWrapper=(LinearLayout) rootView.findViewById(R.id.item_info_wrapper);
        itemImage=(ImageView) rootView.findViewById(R.id.item_image);
        itemLogo=(ImageView) rootView.findViewById(R.id.item_logo);
        itemName=(TextView) rootView.findViewById(R.id.item_name);
        itemPicturesCount=(ImageView) rootView.findViewById(R.id.item_pictures_count);
        description=(TextView) rootView.findViewById(R.id.description);
        latestCommentsHeaderCount=(TextView) rootView.findViewById(R.id.latest_comments_header_count);
        latestCommentsHeaderViewAll=(TextView) rootView.findViewById(R.id.latest_comments_header_view_all);
        latestCommentsHeaderWrapper=(RelativeLayout) rootView.findViewById(R.id.latest_comments_header_wrapper);
        infoScheduleText=(TextView) rootView.findViewById(R.id.info_schedule_text);
        infoLocationText=(TextView) rootView.findViewById(R.id.info_location_text);
        infoPhoneText=(TextView) rootView.findViewById(R.id.info_phone_text);
        infoInfoText=(TextView) rootView.findViewById(R.id.info_info_text);
        buttonMenu=(TextView) rootView.findViewById(R.id.button_menu);
        buttonOffers =(TextView) rootView.findViewById(R.id.button_offers);
        buttonPriceList=(TextView) rootView.findViewById(R.id.button_price_list);
        buttonEvents=(TextView) rootView.findViewById(R.id.button_events);
        buttonDailyMenus=(TextView) rootView.findViewById(R.id.button_daily_menus);
        buttonsWrapper=(LinearLayout) rootView.findViewById(R.id.buttons_wrapper);
        actionShareFb=(TextView) rootView.findViewById(R.id.action_share_fb);
        // Inflates the tabs stub and adds the tabs child. It runs on each new rootView, because a
        // ViewStub can be inflated only once and each view tree has its own stub.
        initTabs(rootView);

        super.addToOnCreateView(rootView);
    }

    /**
     * Swaps the stub for a plain frame and puts FragmentButtonsTopPlaces into it, tagged with its
     * class name. Clearing actionFollowUnfollowPlace makes handleFollowUnfollow wait until the new
     * tabs pass in their own button through setActionFollowUnfollowPlace.
     */
    private void initTabs(View rootView){

        ViewStub stub = (ViewStub) rootView.findViewById(R.id.stub_tabs);
        // The inflated layout must contain the simple_frame_layout id, because the replace below
        // targets it.
        stub.setLayoutResource(R.layout.simple_frame_layout);
        stub.inflate();
        // add top frame (follow/rating); its new follow button is handed over once its view is made
        actionFollowUnfollowPlace=null;
        followRatingTabs=new FragmentButtonsTopPlaces(this);
        // replace rather than add, so a tabs child already in that frame is swapped out and not
        // stacked. commitAllowingStateLoss lets the commit run even after the activity has saved
        // its state.
        getChildFragmentManager().beginTransaction().replace(R.id.simple_frame_layout,followRatingTabs,followRatingTabs.getClass().getName()).commitAllowingStateLoss();
    }

    /**
     * Called with the server reply. It keeps the place, records a "Place details" screen view,
     * then draws the page.
     */
    @Override
    protected void updateView(JSONObject result, View rootView)
    {
        // optJSONObject gives null when the reply has no "place" object. Whatever ItemPlace makes
        // of that, every handler below reads itemPlace.
        itemPlace=new ItemPlace(result.optJSONObject("place"));
        Tracker tracker = GoogleAnalytics.getInstance(getActivity()).getTracker(getResources().getString(AppController.getInstance().getEventyaResources().getGaTrackingId()));
        HashMap<String, String> hitParameters = new HashMap<String, String>();
        hitParameters.put("&cd", "Place details");  // Screen name / content description.
        // Screen-view hit, using the tracker for the tracking id held in the app's Eventya
        // resources.
        tracker.send(MapBuilder.createAppView().setAll(hitParameters).build());

        // Draws from the itemPlace set just above. Every handler reads that field and not the
        // JSON.
        inflateView();
    }

    /**
     * method used to inflate the place view
     */
    private void inflateView()
    {
        // set name
        itemName.setText(itemPlace.getName());

        // set description
        description.setText(itemPlace.getDescription());

        // set logo
        AppController.getInstance().getImageLoader().get(itemPlace.getLogoUrl(), ImageLoader.getImageListener(itemLogo,0,0));

        // set top image
        AppController.getInstance().getImageLoader().get(itemPlace.getCoverUrl(), ImageLoader.getImageListener(itemImage,R.drawable.placeholder_picture,R.drawable.placeholder_picture));

        // Runs before the button handlers. It only sets up the cover image and picture-count icon,
        // and does not touch itemsVisible.
        handleImagesGallery(itemPlace.getGallery());
        // Counted again for each drawing of the place, as the handlers below show the buttons.
        itemsVisible=0;
        // Events, share and follow are wired for every place. The other sections below only run
        // for a non-organizer.
        handlePlaceEvents();
        handleShareOnFacebook();
        // If the tabs have already handed over their button, the favorites helper is built here.
        // Otherwise setActionFollowUnfollowPlace builds it later.
        handleFollowUnfollow();

        // isEventOrganizer is only assigned in its declaration here, so this branch runs on every
        // draw from this class.
        if(isEventOrganizer==false)
        {
            itemInfoWrapper.setVisibility(View.VISIBLE);
            latestCommentsHeaderWrapper.setVisibility(View.VISIBLE);
            handleRatingDetails();
            handleScheduleInfos();
            handleLocationInfos();
            handleViewMenu();
            handleViewOffers();
            updateViewPriceList();
            handlePhoneInfos();
            handleExtraInfos();
        }

        // Spreads the shown buttons evenly across the row. With events and menu shown,
        // itemsVisible is 2 and the weight sum is 2, so each button gets half. With none shown,
        // the weight sum is left as it was.
        if(itemsVisible>0) buttonsWrapper.setWeightSum(itemsVisible);

    }

    /**
     * Shows the Events button when the place has events and counts it toward the button row. A
     * click opens the place's event list and records a "Show events" hit.
     */
    private void handlePlaceEvents()
    {
        if(itemPlace.getHasEvents())
        {
            itemsVisible++;

            // The count is added only when it is non-zero. With 3 upcoming events the label reads
            // the button_events string plus " (3)", and with 0 it keeps the label set in the
            // layout.
            if(itemPlace.getUpcomingEventsCount()!=0) buttonEvents.setText(getString(R.string.button_events)+" ("+itemPlace.getUpcomingEventsCount()+")");
            buttonEvents.setVisibility(View.VISIBLE);
            buttonEvents.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventyaMainActivity act=(EventyaMainActivity) getActivity();
                    // Asks the activity for a LIST_EVENTS page filtered by this place's id and
                    // titled with its name. The click assumes the host is an EventyaMainActivity.
                    final Fragment fragment=act.newFragment(ContentTypeHelpers.LIST_EVENTS, null,itemPlace.getId(),null,itemPlace.getName());
                    act.switchContent(fragment);

                    // The hit is sent after the page switch, labelled with the place name.
                    Tracker tracker = GoogleAnalytics.getInstance(getActivity()).getTracker(getResources().getString(AppController.getInstance().getEventyaResources().getGaTrackingId()));
                    HashMap<String, String> hitParameters = new HashMap<String, String>();
                    hitParameters.put("&cd", SCREEN_NAME);  // Screen name / content description.
                    hitParameters.put("&ec", SCREEN_NAME);  // Event category (required).
                    hitParameters.put("&ea", "Show events");  // Event action (required).
                    hitParameters.put("&el", itemPlace.getName());  // Event label.
                    tracker.send(MapBuilder.createAppView().setAll(hitParameters).build());
                }
            });
        }
    }

    /**
     * Same pattern as the menu button: it is counted when the place has a price list, and its
     * label gets the count when that is non-zero.
     */
    private void updateViewPriceList()
    {
        if(itemPlace.getHasPriceList()) {
            itemsVisible++;

            if(itemPlace.getPriceListCount()!=0) buttonPriceList.setText(getString(R.string.button_price_list)+" ("+itemPlace.getPriceListCount()+")");
            buttonPriceList.setVisibility(View.VISIBLE);
            buttonPriceList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the same fragment class as the menu, with TYPE_PRICE_LIST and the
                    // price-list page layout. The child and group row layouts are shared with the
                    // menu.
                    final Fragment fragment = new FragmentPlaceMenuPriceList(FragmentPlaceMenuPriceList.TYPE_PRICE_LIST, itemPlace.getId(),itemPlace.getName(), R.layout.fragment_place_price_list, R.layout.fragment_place_menu_item_child, R.layout.fragment_place_menu_item_group);
                    final EventyaMainActivity act = (EventyaMainActivity) getActivity();
                    act.switchContent(fragment);
                }
            });
        }
    }

    /**
     * Offers button: it is shown and counted when the place has offers, and a click opens a
     * LIST_OFFERS page for this place. No analytics hit is sent.
     */
    private void handleViewOffers()
    {
        if(itemPlace.getHasOffers())
        {
            itemsVisible++;

            // For example, 2 active offers give the button_offers string plus " (2)".
            if(itemPlace.getActiveOffersCount()!=0) buttonOffers.setText(getString(R.string.button_offers)+" ("+itemPlace.getActiveOffersCount()+")");
            buttonOffers.setVisibility(View.VISIBLE);
            buttonOffers.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventyaMainActivity act=(EventyaMainActivity) getActivity();
                    final Fragment fragment = act.newFragment(ContentTypeHelpers.LIST_OFFERS,null,itemPlace.getId(),null,itemPlace.getName());
                    act.switchContent(fragment);
                }
            });

        }
    }

    /**
     * Menu button: it is shown and counted when the place has a menu, and a click opens the menu
     * list. The label shows the menu product count when that count is non-zero.
     */
    private void handleViewMenu()
    {

        if(itemPlace.getHasMenu())
        {
            itemsVisible++;
            if(itemPlace.getMenuProductCount()!=0) buttonMenu.setText(getString(R.string.button_menu)+" ("+itemPlace.getMenuProductCount()+")");
            buttonMenu.setVisibility(View.VISIBLE);
            buttonMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // TYPE_MENU with the fragment_place_menu page layout. The row layouts are the
                    // same ones the price list uses.
                    final Fragment fragment=new FragmentPlaceMenuPriceList(FragmentPlaceMenuPriceList.TYPE_MENU, itemPlace.getId(),itemPlace.getName(), R.layout.fragment_place_menu, R.layout.fragment_place_menu_item_child, R.layout.fragment_place_menu_item_group);
                    final EventyaMainActivity act = (EventyaMainActivity) getActivity();
                    act.switchContent(fragment);
                }
            });

        }
    }

    /**
     * The info line is never hidden here. It always opens the full info screen, the same target
     * the schedule line uses.
     */
    private void handleExtraInfos()
    {
        infoInfoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPlaceInfosFragment();
            }
        });
    }

    /**
     * Shows the phone line only when the place has a non-empty number, and hides it otherwise. A
     * tap asks for confirmation before calling.
     */
    private void handlePhoneInfos()
    {
        if(itemPlace!=null && itemPlace.getPhone().isEmpty() == false)
        {
            infoPhoneText.setText(itemPlace.getPhone());
            infoPhoneText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // One listener serves both dialog buttons. Only BUTTON_POSITIVE is handled, so
                    // the negative button just closes the dialog.
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which){
                                case DialogInterface.BUTTON_POSITIVE:


                                    // The "Call phone number" hit is sent before the call starts,
                                    // so it is counted even if starting the call fails.
                                    Tracker tracker = GoogleAnalytics.getInstance(getActivity()).getTracker(getResources().getString(AppController.getInstance().getEventyaResources().getGaTrackingId()));
                                    HashMap<String, String> hitParameters = new HashMap<String, String>();
                                    hitParameters.put("&cd", SCREEN_NAME);  // Screen name / content description.
                                    hitParameters.put("&ec", SCREEN_NAME);  // Event category (required).
                                    hitParameters.put("&ea", "Call phone number");  // Event action (required).
                                    hitParameters.put("&el", itemPlace.getName());  // Event label.
                                    tracker.send(MapBuilder.createAppView().setAll(hitParameters).build());


                                    // With a phone value of 5551234, the URI is "tel:5551234".
                                    // ACTION_CALL dials at once and needs the CALL_PHONE
                                    // permission, unlike ACTION_DIAL.
                                    final String number="tel:"+itemPlace.getPhone();
                                    Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(number));
                                    startActivity(callIntent);
                                    break;

                            }
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    // Message built as the place_call string, a space, the number and "?", with
                    // localized yes/no labels.
                    builder.setMessage(getResources().getString(R.string.place_call)+" "+itemPlace.getPhone()+"?").setPositiveButton(getResources().getString(R.string.place_call_yes), dialogClickListener)
                            .setNegativeButton(getResources().getString(R.string.place_call_no), dialogClickListener).show();
                }
            });
        }
        else
            infoPhoneText.setVisibility(View.GONE);

    }

    /**
     * method used to handle location info
     */
    private void handleLocationInfos()
    {
        // The location line is hidden when the place has no location. Otherwise it shows the
        // address, and a tap opens a map pinned at the place's coordinates.
        if(itemPlace.getLocation()==null)
            infoLocationText.setVisibility(View.GONE);
        else
        {
            infoLocationText.setText(itemPlace.getLocation().getAddress());
            infoLocationText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The map opens only when the host is an EventyaMainActivity. In any other
                    // host the tap does nothing, and no hit is sent.
                    if(getActivity() instanceof  EventyaMainActivity) {
                        final EventyaMainActivity act = (EventyaMainActivity) getActivity();
                        // Map titled with the place name, using a gray pin at the location's
                        // latitude and longitude.
                        final Fragment fragment = new FragmentMap(itemPlace.getName(), R.drawable.pin_gray,
                                itemPlace.getLocation().getLat(), itemPlace.getLocation().getLong());
                        act.switchContent(fragment);


                        Tracker tracker = GoogleAnalytics.getInstance(getActivity()).getTracker(getResources().getString(AppController.getInstance().getEventyaResources().getGaTrackingId()));
                        HashMap<String, String> hitParameters = new HashMap<String, String>();
                        hitParameters.put("&cd", SCREEN_NAME);  // Screen name / content description.
                        hitParameters.put("&ec", SCREEN_NAME);  // Event category (required).
                        hitParameters.put("&ea", "Show on map");  // Event action (required).
                        hitParameters.put("&el", itemPlace.getName());  // Event label.
                        tracker.send(MapBuilder.createAppView().setAll(hitParameters).build());


                    }
                }
            });
        }
    }

    /**
     * method used to handle schedule info
     */
    private void handleScheduleInfos()
    {
        // Without business hours the schedule line is hidden. Otherwise it shows open or closed,
        // and a tap opens the full info screen.
        if(itemPlace.getBusinessHours()==null)
            infoScheduleText.setVisibility(View.GONE);
        else {
            // When open, the text is the now_open string followed by today's hours. Opening 10:00
            // and closing 22:00 give " 10:00 - 22:00" after that string. When closed, only the
            // now_closed string is shown.
            if(itemPlace.getIsOpen()) infoScheduleText.setText(getResources().getString(R.string.now_open_text)+" "+ itemPlace.getBusinessHours().getTodaysOpeningTime()+" - "+ itemPlace.getBusinessHours().getTodaysClosingTime());
            else infoScheduleText.setText(getResources().getString(R.string.now_closed_text));
            infoScheduleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPlaceInfosFragment();
                }
            });
        }
    }

    /**
     * method used to show full place info screen
     */
    protected void showPlaceInfosFragment()
    {
        // Hands the whole itemPlace and the layouts for the schedule and attribute rows to the
        // info page. This assumes the host is an EventyaMainActivity.
        final Fragment fragment=new FragmentPlaceInfos(R.layout.fragment_place_infos, R.drawable.default_map_pin,R.layout.fragment_place_infos_schedule_list_item,R.layout.fragment_place_infos_attributes_list_item, itemPlace);
        final EventyaMainActivity act = (EventyaMainActivity) getActivity();
        act.switchContent(fragment);

    }

    /**
     * method used to handle ratings details
     */
    private void handleRatingDetails()
    {
        // if no rating details then hide header of latest comments
        if(itemPlace.getRatings()==null)
            latestCommentsHeaderWrapper.setVisibility(View.GONE);
        else
        {
            // Fills the review count and the View all action, then embeds the latest comments.
            if(itemPlace.getRatings()!=null)
            {
                // A count of 1 picks the singular word and any other count picks the plural, so 1
                // gives "1 <single>" and 5 gives "5 <multiple>".
                final String repeatHeader=itemPlace.getRatings().getCount()==1?getResources().getString(R.string.comments_review_single):getResources().getString(R.string.comments_review_multiple);
                latestCommentsHeaderCount.setText(itemPlace.getRatings().getCount()+" "+repeatHeader);
                // View all is made visible only for more than three reviews. For example, 4 shows
                // it, while 3 leaves it as the layout set it.
                if(itemPlace.getRatings().getCount()>3) latestCommentsHeaderViewAll.setVisibility(View.VISIBLE);
                latestCommentsHeaderViewAll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final EventyaMainActivity act=(EventyaMainActivity) getActivity();
                        // Full comments page with the scrollable layout, the place id and name,
                        // -1, and this page passed through thisFragment.
                        final Fragment fragment=new FragmentUserComments
                                (
                                        R.layout.comments_scrollable_layout,
                                        R.layout.comments_user_input,
                                        R.layout.comments_list_item,
                                        itemPlace.getId(),
                                        itemPlace.getName(),
                                        -1,
                                        thisFragment
                                );
                        act.switchContent(fragment);

                        Tracker tracker = GoogleAnalytics.getInstance(getActivity()).getTracker(getResources().getString(AppController.getInstance().getEventyaResources().getGaTrackingId()));
                        HashMap<String, String> hitParameters = new HashMap<String, String>();
                        hitParameters.put("&cd", SCREEN_NAME);  // Screen name / content description.
                        hitParameters.put("&ec", SCREEN_NAME);  // Event category (required).
                        hitParameters.put("&ea", "Show all comments");  // Event action (required).
                        hitParameters.put("&el", itemPlace.getName());  // Event label.
                        tracker.send(MapBuilder.createAppView().setAll(hitParameters).build());
                    }
                });
            }
            else
                latestCommentsHeaderViewAll.setVisibility(View.GONE);

            // The comments child fragment is added into frame_latest_comments only once. Later
            // updates refresh the existing instance, so no second copy is stacked in the same
            // frame. A page the framework re-created takes the child it restored.
            if(fragmentUserComments==null)
                fragmentUserComments = (FragmentUserComments) getChildFragmentManager().findFragmentById(R.id.frame_latest_comments);
            // Still null means there was neither a kept instance nor a restored one, so a fresh
            // child is built from the place's latest comments.
            if(fragmentUserComments==null) {
                fragmentUserComments = new FragmentUserComments
                        (
                                R.layout.comments_layout,
                                R.layout.comments_user_input,
                                R.layout.comments_list_item,
                                itemPlace.getName(),
                                itemPlace.getId(),
                                itemPlace.getLatestComments()
                        );

                // The add goes onto the child back stack. commitAllowingStateLoss lets it run even
                // after the activity has saved its state.
                getChildFragmentManager().beginTransaction()
                        .add(R.id.frame_latest_comments, fragmentUserComments)
                        .addToBackStack(null).commitAllowingStateLoss();
            }
            else
            {
                // An existing child only gets the new latest comments, and stays in its frame.
                fragmentUserComments.refreshComments(itemPlace.getLatestComments());
            }

        }
    }

    /**
     * The method that handles the share with facebook button
     */
    private void handleShareOnFacebook()
    {
        // Wires the share button through ShareHelpers with the page URL, name, description and
        // cover image. The name is passed twice, as title and as analytics label, along with the
        // fb_holder id and the tracking id.
        ShareHelpers.addFacebookShareListener(
                getActivity(),
                actionShareFb,
                R.id.fb_holder,
                getUiHelper(),
                SCREEN_NAME,
                itemPlace.getEventyaPageUrl(),
                itemPlace.getName(),
                itemPlace.getDescription(),
                itemPlace.getCoverUrl(),
                itemPlace.getName(),
                AppController.getInstance().getEventyaResources().getGaTrackingId());
    }

    /**
     * method used to handle images gallery
     * @param fieldsGallery - the images gallery
     */
    private void handleImagesGallery(final FieldsGallery fieldsGallery)
    {
        // Acts only for a non-null, non-empty gallery. With no pictures, the count icon keeps its
        // layout visibility and the cover is not clickable.
        if(fieldsGallery!=null && fieldsGallery.getArray().size()>0) {
            itemPicturesCount.setVisibility(View.VISIBLE);
            itemImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() instanceof EventyaMainActivity) {
                        // The gallery pager gets the gallery's item list. It opens only when the
                        // host is an EventyaMainActivity.
                        final Fragment fragment = new FragmentGalleryViewpager(fieldsGallery.getArray());
                        ((EventyaMainActivity) getActivity()).switchContent(fragment);
                    }
                }
            });

            // The "Show photo gallery" hit is sent here, when the page is drawn with a gallery and
            // an activity is attached, not when the cover is tapped.
            if(getActivity()!=null)
            {
                Tracker tracker = GoogleAnalytics.getInstance(getActivity()).getTracker(getResources().getString(AppController.getInstance().getEventyaResources().getGaTrackingId()));
                HashMap<String, String> hitParameters = new HashMap<String, String>();
                hitParameters.put("&cd", SCREEN_NAME);  // Screen name / content description.
                hitParameters.put("&ec", SCREEN_NAME);  // Event category (required).
                hitParameters.put("&ea", "Show photo gallery");  // Event action (required).
                hitParameters.put("&el", itemPlace.getName());  // Event label.
                tracker.send(MapBuilder.createAppView().setAll(hitParameters).build());
            }
        }

    }

    /**
     * Called by the tabs child once its view exists, to hand over its follow button. It then tries
     * to wire the button, which works if the place has already arrived.
     */
    public void setActionFollowUnfollowPlace(TextView actionFollowUnfollowPlace)
    {
        this.actionFollowUnfollowPlace = actionFollowUnfollowPlace;
        handleFollowUnfollow();
    }

    /**
     * The follow button goes through the favorites helper, and the tabs show the place's rating, once
     * both the place and the tabs' view are there (a kept place is redrawn before the tabs make their
     * new view).
     */
    private void handleFollowUnfollow()
    {
        // Both the place and the tabs' button must be present. Whichever comes second, updateView
        // or the tabs, triggers the wiring, and each call builds a new FavoritesHelper.
        if(itemPlace!=null && actionFollowUnfollowPlace!=null) {
            // The helper starts from the place's subscribed flag and acts on the button. It gets
            // LEFT, the screen name twice, 0, 0, the tracking id, the place id and the type
            // "place".
            favoritesHelper=new FavoritesHelper(getActivity(), this, itemPlace.getIsSubscribed(), actionFollowUnfollowPlace, FavoritesHelper.LEFT, SCREEN_NAME, SCREEN_NAME, 0, 0, AppController.getInstance().getEventyaResources().getGaTrackingId(), itemPlace.getId(), "place");
            // The tabs show the average rating only when the place has ratings. Otherwise their
            // rating value is left untouched.
            if(itemPlace.getRatings()!=null) followRatingTabs.setRatingValue(itemPlace.getRatings().getAverage());
        }
    }

    /**
     * Called by the tabs child with its rating view, which is kept in placeRatingButton.
     */
    public void setPlaceRatingButton(View placeRatingButton) {
        this.placeRatingButton = placeRatingButton;
        // the embedded comments' leave-feedback box asks to connect when logged out, else opens the rating dialog
        placeRatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards the tap by clicking the leave_feedback_wrapper inside the embedded
                // comments' view. Until that child exists, the tap does nothing.
                if(fragmentUserComments!=null) fragmentUserComments.getView().findViewById(R.id.leave_feedback_wrapper).performClick();
            }
        });
    }
}
