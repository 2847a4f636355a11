/*
 * Fills an event detail screen from a JSON response: updateView wraps the response's "event"
 * object in an ItemEvent kept in a field, and the handle* helpers then read that field to fill the
 * text, images, video, pins, price, dates, favorites and share actions. The host, location and
 * organizer pins and the description's more/less button log Google Analytics hits tagged with
 * SCREEN_NAME when tapped. The pins also swap the main activity's content to a place or map
 * fragment. The description block stays invisible until its first layout pass, which measures the
 * collapsed and full heights into fields that the more/less button later reads. Because every
 * helper and listener reads itemEvent, it must be assigned before any of them runs.
 */
package com.pelrotor.eventyalibrary.fragments;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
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
import com.pelrotor.eventyalibrary.helpers.ContentTypeHelpers;
import com.pelrotor.eventyalibrary.helpers.DateTimeHelpers;
import com.pelrotor.eventyalibrary.helpers.ExpandCollapseAnimation;
import com.pelrotor.eventyalibrary.helpers.FavoritesHelper;
import com.pelrotor.eventyalibrary.helpers.ShareHelpers;
import com.pelrotor.eventyalibrary.helpers.UpcomingDates;
import com.pelrotor.eventyalibrary.helpers.Utils;
import com.pelrotor.eventyalibrary.helpers.YouTubeHelpers;
import com.pelrotor.eventyalibrary.helpers.images.ImagesHelper;
import com.pelrotor.eventyalibrary.objects.ItemEvent;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentEvent extends EventyaFragment {
    private final String TAG = FragmentEvent.class.getName();

    /**
     * Replaced on every updateView by handleAddRemoveFromFavorites, which hands the new helper
     * this fragment and the favorites action view.
     */
    private FavoritesHelper favoritesHelper;
    /**
     * Measured height of the clipping description wrapper, set once in the first global layout
     * pass. It stays 0 when the description text is empty, because no layout listener is added
     * then. It is the height the more/less animation collapses to.
     */
    private int collapsedDescriptionHeight;
    /**
     * Full measured height of the description content. It is only compared against
     * collapsedDescriptionHeight to decide whether the more/less button is needed.
     */
    private int expandedDescriptionHeight;
    /**
     * Built from the response in updateView. The handle* helpers and their click listeners all
     * dereference it, so none of them may run before it is set.
     */
    private ItemEvent itemEvent;

    /**
     * The recursive type parameter lets Builder2's self() return the concrete builder type.
     * build() passes the builder to the protected constructor, which hands its settings to
     * EventyaFragment.
     */
    public static abstract class Builder<T extends Builder<T>> extends EventyaFragment.Builder<T> {
        public FragmentEvent build() {
            return new FragmentEvent(this);
        }
    }

    /**
     * The only concrete builder here. Its self() returns this already typed as Builder2, so no
     * cast is needed.
     */
    private static class Builder2 extends Builder<Builder2> {
        @Override
        protected Builder2 self() {
            return this;
        }
    }

    /**
     * Returns a wildcard-typed Builder, so callers can chain settings and call build() without
     * naming the private Builder2.
     */
    public static Builder<?> builder() {
        return new Builder2();
    }

    /**
     * Used by the framework when it re-creates the fragment.
     */
    public FragmentEvent() {
    }

    /**
     * Builders construct this fragment; the builder's settings are handed to EventyaFragment.
     */
    protected FragmentEvent(Builder<?> builder) {
        super(builder);
    }

    /**
     * Looks up every widget by id, sends one screen-view hit, parses the event, and then runs the
     * helpers in turn. Each helper shows or wires only the parts the event actually has.
     */
    @Override
    protected void  updateView(JSONObject jsonResponse, View view) {

        // Each cast assumes the layout declares that id with exactly this widget type; a mismatch
        // throws ClassCastException when the screen is filled.
        TextView itemName = (TextView) view.findViewById(R.id.item_name);
        TextView itemType = (TextView) view.findViewById(R.id.item_type);
        TextView itemPrice = (TextView) view.findViewById(R.id.item_price);
        TextView itemDateTime = (TextView) view.findViewById(R.id.item_date_time);

        ImageView itemImage = (ImageView) view.findViewById(R.id.item_image);
        ImageView itemPicturesCount = (ImageView) view.findViewById(R.id.item_pictures_count);

        TextView locationName = (TextView) view.findViewById(R.id.location_name);
        TextView locationType = (TextView) view.findViewById(R.id.location_type);
        RelativeLayout locationWrapper = (RelativeLayout) view.findViewById(R.id.location_wrapper);
        ImageView locationImage = (ImageView) view.findViewById(R.id.location_image);

        TextView organizerName = (TextView) view.findViewById(R.id.organizer_name);
        LinearLayout organizerWrapper = (LinearLayout) view.findViewById(R.id.organizer_wrapper);
        ImageView organizerImage = (ImageView) view.findViewById(R.id.organizer_image);

        LinearLayout itemDescription = (LinearLayout) view.findViewById(R.id.item_description);
        TextView itemDescriptionTitle = (TextView) view.findViewById(R.id.item_description_title);
        TextView itemDescriptionText = (TextView) view.findViewById(R.id.item_description_text);
        FrameLayout itemDescriptionWrapper = (FrameLayout) view.findViewById(R.id.item_description_wrapper);
        LinearLayout itemDescriptionBigWrapper = (LinearLayout) view.findViewById(R.id.item_description_big_wrapper);
        TextView itemDescriptionMoreLessButton = (TextView) view.findViewById(R.id.item_description_more_less_button);

        TextView actionAddRemoveFavorites = (TextView) view.findViewById(R.id.action_add_remove_favorites);
        TextView actionShareFb = (TextView) view.findViewById(R.id.action_share_fb);

        // google analytics send hit and screen name for screen
        Tracker tracker = GoogleAnalytics.getInstance(getActivity()).getTracker(getResources().getString(AppController.getInstance().getEventyaResources().getGaTrackingId()));
        // "&cd" is the screen name parameter of a Google Analytics hit; this app view hit carries
        // only that parameter.
        HashMap<String, String> hitParameters = new HashMap<String, String>();
        hitParameters.put("&cd", SCREEN_NAME);
        tracker.send(MapBuilder.createAppView().setAll(hitParameters).build());

        // optJSONObject yields null when "event" is missing or not an object, and that null goes
        // straight into ItemEvent.
        itemEvent = new ItemEvent(jsonResponse.optJSONObject("event"));

        itemName.setText(itemEvent.getName());
        itemType.setText(Utils.capitalizeFirstLetter(itemEvent.getType()));

        // The title repeats the event name inside the collapsible description block, alongside the
        // header name set just above.
        itemDescriptionTitle.setText(itemEvent.getName());
        itemDescriptionText.setText(itemEvent.getDescription());
        // handle expand collapse of event description
        handleExpandCollapseDescription(itemDescriptionText, itemDescriptionTitle, itemDescription, itemDescriptionWrapper, itemDescriptionBigWrapper, itemDescriptionMoreLessButton);

        // load requested image from network
        AppController.getInstance().getImageLoader().get(itemEvent.getCoverUrl(), ImageLoader.getImageListener(itemImage, R.drawable.placeholder_picture, R.drawable.placeholder_picture));

        // The gallery is optional. Only when it exists does the gallery helper get the cover image
        // and the pictures-count indicator.
        if (itemEvent.getGallery() != null) {
            // images gallery functionality
            ImagesHelper.handleImagesGallery(   getActivity(),
                                                SCREEN_NAME,
                                                itemEvent.getGallery().getArray(),
                                                itemImage,
                                                itemPicturesCount,
                                                AppController.getInstance().getEventyaResources().getGaTrackingId());
        }

        // drawing the youtube video
        YouTubeHelpers.handleVideo(itemEvent.getVideoUrl(), getChildFragmentManager(), R.id.youtube_video_container);

        // location and upcoming dates of event
        // event pin - Location
        handleLocation(locationType, locationName, locationWrapper, locationImage);
        // organizer pin
        handleOrganizerIndicator(organizerName, organizerWrapper, organizerImage);
        // event price
        handleItemPrice(itemEvent.getPrice(), itemPrice);
        //event upcoming dates
        handleDateTime(itemEvent.getUpcomingDatesJsonArray(), itemDateTime);

        // add to / remove from favorites
        handleAddRemoveFromFavorites(actionAddRemoveFavorites);
        // share on FB
        handleShareOnFacebook(actionShareFb);
    }

    /**
     * Hands the share helper the event's web URL, name, description and cover URL, with the name
     * passed twice, plus the fb_holder container id and the tracking id.
     */
    private void handleShareOnFacebook(TextView actionShareFb) {
        ShareHelpers.addFacebookShareListener(getActivity(), actionShareFb, R.id.fb_holder, getUiHelper(), SCREEN_NAME, itemEvent.getEventyaWebsiteUrl(),
                itemEvent.getName(), itemEvent.getDescription(), itemEvent.getCoverUrl(), itemEvent.getName(), AppController.getInstance().getEventyaResources().getGaTrackingId());
    }

    /**
     * The favorites helper starts from the event's subscribed state and is keyed by the event id
     * with content type "event".
     */
    private void handleAddRemoveFromFavorites(TextView actionAddRemoveFavorites) {
        favoritesHelper = new FavoritesHelper(getActivity(), this, itemEvent.getIsSubscribed(), actionAddRemoveFavorites, FavoritesHelper.LEFT, SCREEN_NAME, SCREEN_NAME, 0, 0, AppController.getInstance().getEventyaResources().getGaTrackingId(), itemEvent.getId(), "event");
    }

    /**
     * The host takes priority over the location. With a host, the pin shows its category, name and
     * logo and opens the host's place. Without a host but with a location, it shows the address
     * and opens a map. With neither, the wrapper's visibility and click handling are left as the
     * layout sets them.
     */
    private void handleLocation(TextView locationType, TextView locationName, RelativeLayout locationWrapper, ImageView locationImage) {
        // Only the host branch sets this to true. The else branch runs only when there is no host,
        // so there it is always false and both checks inside pass.
        Boolean hasHost = false;

        // event host
        if (itemEvent.getHost() != null) {
            hasHost = true;
            locationWrapper.setVisibility(View.VISIBLE);
            locationType.setVisibility(View.VISIBLE);
            locationType.setText(itemEvent.getHost().getCategory());
            locationName.setText(itemEvent.getHost().getName());
            // Resource id 0 for both the default and error images means Volley sets no
            // placeholder, so the logo view keeps whatever it showed before.
            AppController.getInstance().getImageLoader().get(itemEvent.getHost().getLogoUrl(), ImageLoader.getImageListener(locationImage, 0, 0));
            // host event pin on click
            locationWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // a host with the "event_organizer" category is logged as a host organizer
                    String actionName = (itemEvent.getHost().getCategory().compareToIgnoreCase("event_organizer") == 0) ? "Show host Organizer" : "Show host";
                    // google analytics logging event
                    Tracker tracker = GoogleAnalytics.getInstance(getActivity()).getTracker(getResources().getString(AppController.getInstance().getEventyaResources().getGaTrackingId()));
                    HashMap<String, String> hitParameters = new HashMap<String, String>();
                    hitParameters.put("&cd", SCREEN_NAME);
                    hitParameters.put("&ec", SCREEN_NAME);
                    hitParameters.put("&ea", actionName);
                    tracker.send(MapBuilder.createAppView().setAll(hitParameters).build());
                    // activating the host place
                    EventyaMainActivity act = (EventyaMainActivity) getActivity();
                    // Builds a PLACE fragment for the host's id and name, then replaces the
                    // current content with it.
                    Fragment fragment = act.newFragment(ContentTypeHelpers.PLACE, null, itemEvent.getHost().getId(), null, itemEvent.getHost().getName());
                    act.switchContent(fragment);

                }
            });
            // event location if no event host
        } else if (itemEvent.getLocation() != null) {
            locationWrapper.setVisibility(View.VISIBLE);
            if (!hasHost) {
                locationName.setText(itemEvent.getLocation().getAddress());
            }
            if (!hasHost) {
                // only no host event, and only with location is pin
                locationWrapper.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With any other host activity, the tap does nothing: no hit is sent and
                        // no map is opened.
                        if (getActivity() instanceof EventyaMainActivity) {
                            // google analytics logging event
                            Tracker tracker = GoogleAnalytics.getInstance(getActivity()).getTracker(getResources().getString(AppController.getInstance().getEventyaResources().getGaTrackingId()));
                            HashMap<String, String> hitParameters = new HashMap<String, String>();
                            hitParameters.put("&cd", SCREEN_NAME);
                            hitParameters.put("&ec", SCREEN_NAME);
                            hitParameters.put("&ea", "Show map");
                            tracker.send(MapBuilder.createAppView().setAll(hitParameters).build());
                            // show map fragment
                            EventyaMainActivity act = (EventyaMainActivity) getActivity();
                            // The map shows the event name with a gray pin at the location's
                            // latitude and longitude.
                            Fragment fragment = new FragmentMap(itemEvent.getName(), R.drawable.pin_gray, itemEvent.getLocation().getLat(), itemEvent.getLocation().getLong());
                            act.switchContent(fragment);

                        }
                    }
                });
            }
        }
    }

    /**
     * A null or empty price leaves the view at its layout visibility. For example, "20" makes the
     * view visible with the text 20, while "" does nothing.
     */
    private void handleItemPrice(String price, TextView itemPrice) {
        if (price != null && !price.isEmpty()) {
            itemPrice.setVisibility(View.VISIBLE);
            itemPrice.setText(price);
        }
    }

    /**
     * Requires the fragment to be attached (isAdded), since it reads resources and the activity.
     * Index 0 is read as the earliest date and the last index as the latest, which relies on
     * sortUpcomingDatesArray having ordered the array. Hours always come from the first entry. For
     * example, two entries whose days format as 3 and 7 in the same month May, with a first entry
     * from 20:00 to 22:00, give "3 - 7 May, 20:00 - 22:00".
     */
    private void handleDateTime(final JSONArray upcomingDates, TextView itemDateTime) {
        String finalStringPLayingDate;

        // first check if has upcoming dates array
        if (upcomingDates != null && upcomingDates.length() > 0 && isAdded()) {
            itemDateTime.setVisibility(View.VISIBLE);
            if (upcomingDates.length() > 1) {
                UpcomingDates.sortUpcomingDatesArray(upcomingDates);
            }

            // get the events first date in array after sort by date
            DateTimeHelpers mintStartAtObject = new DateTimeHelpers(upcomingDates.optJSONObject(0).optString("start_at"));
            DateTimeHelpers mintEndAtObject = new DateTimeHelpers(upcomingDates.optJSONObject(0).optString("end_at"));

            // building string with event date and time
            if (upcomingDates.length() > 1) {
                // multiple dates for event complex playing string
                DateTimeHelpers maxStartAtObject = new DateTimeHelpers(upcomingDates.optJSONObject(upcomingDates.length() - 1).optString("start_at"));
                DateTimeHelpers maxEndAtObject = new DateTimeHelpers(upcomingDates.optJSONObject(upcomingDates.length() - 1).optString("end_at"));
                // The earliest start's month is compared with the latest end's month. In the
                // cross-month string both the day and the month come from the latest end, e.g. "28
                // Apr - 2 May, 20:00 - 22:00".
                if (mintStartAtObject.getFormattedMonth().compareToIgnoreCase(maxEndAtObject.getFormattedMonth()) == 0) {
                    // same month, no need to show month twice
                    finalStringPLayingDate = mintStartAtObject.getFormattedDay() + " - " + maxStartAtObject.getFormattedDay() + " " + mintStartAtObject.getFormattedMonth();
                } else {
                    // events play date through different months
                    finalStringPLayingDate = mintStartAtObject.getFormattedDay() + " " + mintStartAtObject.getFormattedMonth() + " - " + maxEndAtObject.getFormattedDay() + " " + maxEndAtObject.getFormattedMonth();
                }
                // append the hours to date string
                finalStringPLayingDate = finalStringPLayingDate + ", " + mintStartAtObject.getFormattedHourMinutes() + " - " + mintEndAtObject.getFormattedHourMinutes();
            } else {
                // only one date for event simple playing date
                finalStringPLayingDate = mintStartAtObject.getFormattedDay() + " "
                        + mintStartAtObject.getFormattedMonth() + ", "
                        + mintStartAtObject.getFormattedHourMinutes() + " - "
                        + mintEndAtObject.getFormattedHourMinutes();
            }

            itemDateTime.setText(finalStringPLayingDate);

            // Only events with more than one date get the right arrow and a tap that opens the
            // full date list dialog titled with the event name.
            if (upcomingDates.length() > 1) {
                itemDateTime.setVisibility(View.VISIBLE);
                itemDateTime.setCompoundDrawablesWithIntrinsicBounds(   getResources().getDrawable(R.drawable.event_date_time),
                        null,
                        getResources().getDrawable(R.drawable.arrow_right),
                        null);
                itemDateTime.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UpcomingDates.buildDialogWithDates( SCREEN_NAME,
                                upcomingDates,
                                getActivity(),
                                itemEvent.getName()
                        );
                    }
                });
            }
        }
    }

    /**
     * An organizer pin appears only if an organizer exists and either there is no host or the ids
     * differ ignoring case. For example, host id "A1" and organizer id "a1" are treated as the
     * same entity, and no organizer pin is shown.
     */
    private void handleOrganizerIndicator(TextView organizerName, LinearLayout organizerWrapper, ImageView organizerImage) {
        // event organizer pin
        if (itemEvent.getOrganizer() != null) {
            // show organizer pin only if organizer not equals to host
            if (itemEvent.getHost() == null || itemEvent.getHost().getId().compareToIgnoreCase(itemEvent.getOrganizer().getId()) != 0) {

                // load requested image from network
                AppController.getInstance().getImageLoader().get(itemEvent.getOrganizer().getLogoUrl(), ImageLoader.getImageListener(organizerImage, R.drawable.placeholder_picture, R.drawable.placeholder_picture));
                organizerName.setText(itemEvent.getOrganizer().getName());
                organizerWrapper.setVisibility(View.VISIBLE);
                organizerWrapper.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // an organizer with the "event_organizer" category is logged as a place organizer
                        String actionName = (itemEvent.getOrganizer().getCategory().compareToIgnoreCase("event_organizer") == 0) ? "Show place organizer" : "Show organizer";
                        // google analytics logging event
                        Tracker tracker = GoogleAnalytics.getInstance(getActivity()).getTracker(getResources().getString(AppController.getInstance().getEventyaResources().getGaTrackingId()));
                        HashMap<String, String> hitParameters = new HashMap<String, String>();
                        hitParameters.put("&cd", SCREEN_NAME);
                        hitParameters.put("&ec", SCREEN_NAME);
                        hitParameters.put("&ea", actionName);
                        tracker.send(MapBuilder.createAppView().setAll(hitParameters).build());

                        // activating the organizer place
                        EventyaMainActivity act = (EventyaMainActivity) getActivity();
                        Fragment fragment = act.newFragment(ContentTypeHelpers.PLACE, null, itemEvent.getOrganizer().getId(), null, itemEvent.getOrganizer().getName());
                        act.switchContent(fragment);
                    }
                });
            }
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the block in layout, so its real heights can be measured
     * before it is revealed. With empty text no listener is added, so the block stays invisible
     * and both heights stay 0. The more/less click listener is still attached in that case.
     */
    private void handleExpandCollapseDescription(final TextView itemDescriptionText, final TextView itemDescriptionTitle, final LinearLayout itemDescription, final FrameLayout itemDescriptionWrapper, final LinearLayout itemDescriptionBigWrapper, final TextView itemDescriptionMoreLessButton) {
        final ViewTreeObserver vto = itemDescription.getViewTreeObserver();
        itemDescriptionBigWrapper.setVisibility(View.INVISIBLE);
        if (!itemDescriptionText.getText().toString().isEmpty()) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    collapsedDescriptionHeight = itemDescriptionWrapper.getMeasuredHeight();
                    expandedDescriptionHeight = itemDescription.getMeasuredHeight();

                    // If the clipping wrapper is taller than the content, the text already fits:
                    // the button is hidden and the wrapper switches to wrap_content so no blank
                    // space remains. Equal heights keep the button visible.
                    if (collapsedDescriptionHeight > expandedDescriptionHeight) {
                        // small description no need for plus button and expand
                        itemDescriptionMoreLessButton.setVisibility(View.GONE);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        itemDescriptionWrapper.setLayoutParams(lp);
                    } else {
                        itemDescriptionMoreLessButton.setVisibility(View.VISIBLE);
                    }
                    itemDescriptionBigWrapper.setVisibility(View.VISIBLE);
                    // measure only once, remove the layout listener
                    itemDescription.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
        }


        itemDescriptionMoreLessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Boolean returned by the animation helper is logged as the event label,
                // appended to "" so it reads "true" or "false" (or "null" if the helper returns
                // null).
                Boolean expanded = ExpandCollapseAnimation.expandOrCollapse(itemDescriptionWrapper, itemDescription, collapsedDescriptionHeight);
                // google analytics send event how user change the description length
                Tracker tracker = GoogleAnalytics.getInstance(getActivity()).getTracker(getResources().getString(AppController.getInstance().getEventyaResources().getGaTrackingId()));
                HashMap<String, String> hitParameters = new HashMap<String, String>();
                hitParameters.put("&cd", SCREEN_NAME);
                hitParameters.put("&ec", SCREEN_NAME);
                hitParameters.put("&ea", "Expand description");
                hitParameters.put("&el", expanded + "");
                tracker.send(MapBuilder.createAppView().setAll(hitParameters).build());
            }
        });
    }

}
