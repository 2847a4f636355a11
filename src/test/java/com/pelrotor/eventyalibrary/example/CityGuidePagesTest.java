/*
 * Drives the example activity under Robolectric against a local EventyaServer, opening event,
 * place, offer and daily-menu pages and following what they link to. Each test gets a fresh server
 * and an activity already entered without login. It opens a page with open(), which calls
 * switchNewFragment, then polls through the waitFor-based helpers shown, map and groups until
 * loads finish, before asserting on views, dialogs, started intents and analytics hits. Some tests
 * stop the server or put another HTTP server in its place to reach failure paths, then start a new
 * EventyaServer so @After has one to stop. Tests that recreate the activity read it again from the
 * shared controller.
 */
package com.pelrotor.eventyalibrary.example;

import static com.pelrotor.eventyalibrary.example.CityGuideTest.content;
import static com.pelrotor.eventyalibrary.example.CityGuideTest.enterWithoutLogin;
import static com.pelrotor.eventyalibrary.example.CityGuideTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Session;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;

import com.pelrotor.eventyalibrary.R;
import com.pelrotor.eventyalibrary.activities.AppController;
import com.pelrotor.eventyalibrary.fragments.CustomMapFragment;
import com.pelrotor.eventyalibrary.fragments.DynamicFragmentRoot;
import com.pelrotor.eventyalibrary.fragments.EventyaListFragmentEvents;
import com.pelrotor.eventyalibrary.fragments.EventyaListFragmentOffers;
import com.pelrotor.eventyalibrary.fragments.FragmentDailyMenu;
import com.pelrotor.eventyalibrary.fragments.FragmentEvent;
import com.pelrotor.eventyalibrary.fragments.FragmentMap;
import com.pelrotor.eventyalibrary.fragments.FragmentOffer;
import com.pelrotor.eventyalibrary.fragments.FragmentPlace;
import com.pelrotor.eventyalibrary.fragments.FragmentPlaceInfos;
import com.pelrotor.eventyalibrary.fragments.FragmentPlaceMenuPriceList;
import com.pelrotor.eventyalibrary.fragments.FragmentUserComments;
import com.pelrotor.eventyalibrary.fragments.FragmentWebview;
import com.pelrotor.eventyalibrary.fragments.FragmentYouTube;
import com.pelrotor.eventyalibrary.helpers.DateTimeHelpers;
import com.pelrotor.eventyalibrary.helpers.images.FragmentGalleryViewpager;
import com.pelrotor.eventyalibrary.helpers.images.GalleryFragment;
import com.pelrotor.eventyalibrary.objects.RatingObject;
import com.pelrotor.eventyalibrary.view_pagers.FragmentViewPager;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import eventyaserver.EventyaServer;

/** The event, place, offer and daily-menu pages and what they open, through the example app against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppController.class)
public class CityGuidePagesTest {
    private EventyaServer server;
    private ExampleActivity activity;
    /**
     * Kept so tests can recreate the activity; after recreate() the activity field must be read
     * from it again.
     */
    private ActivityController<ExampleActivity> controller;

    @Before
    public void start() throws Exception {
        server = new EventyaServer();
        server.start();
        // setup() takes the activity through create, start and resume, so the menu and root page
        // exist before the login screen is skipped.
        controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        activity = controller.get();
        // Every test begins past the login screen with no Facebook session, which is why the
        // Facebook holders are expected hidden.
        enterWithoutLogin(activity);
    }

    @After
    public void stop() {
        // the Facebook session and its cached token outlive the test's application
        if (Session.getActiveSession() != null) {
            Session.getActiveSession().closeAndClearTokenInformation();
        }
        // Stops whichever server the test started last.
        server.stop();
    }

    /** Opens a detail type as the menu, the root page and the search do, and waits for the item to show. */
    private <T extends Fragment> T open(int type, String id, String name, Class<T> page) throws Exception {
        // Only the type, id and name are passed; the other arguments stay null. The page is
        // returned once it is the content with a view, but its data may still be loading, so
        // callers wait for particular text themselves.
        activity.switchNewFragment(type, null, id, null, name);
        return shown(page);
    }

    /** Waits for a page of the class to be the content, with its view. */
    private <T extends Fragment> T shown(final Class<T> page) throws Exception {
        // The lambda yields null until the current content fragment is of the requested class and
        // has a view, then the cast page; the class's simple name labels the wait.
        return waitFor(page.getSimpleName(), () -> page.isInstance(content(activity)) && content(activity).getView() != null
                ? page.cast(content(activity)) : null);
    }

    private static String text(Fragment f, int id) {
        // Assumes the page's view exists and the id names a TextView; a page without a view throws
        // NullPointerException.
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    private String title() {
        // The tests expect the action bar title to follow the name of the item being shown.
        return activity.getSupportActionBar().getTitle().toString();
    }

    @Test
    public void eventPageShowsItsItemDatesDescriptionAndOpensItsHost() throws Exception {
        // Type 8 opens an event. The assertions in this class show the server's event 116 has a
        // price, three dates, a long description, a video and a host place.
        final FragmentEvent event = open(8, "116", "Jazz on Vitosha", FragmentEvent.class);
        // The page is shown before its data arrives, so the name is polled until it is non-empty.
        waitFor("the event", () -> !text(event, R.id.item_name).isEmpty());
        assertEquals("Jazz on Vitosha", text(event, R.id.item_name));
        assertEquals("Concert", text(event, R.id.item_type));
        assertEquals("15 BGN", text(event, R.id.item_price));
        assertEquals(View.VISIBLE, event.getView().findViewById(R.id.item_pictures_count).getVisibility());
        assertEquals(View.GONE, event.getView().findViewById(R.id.fb_holder).getVisibility());

        // Tapping the date row opens a dialog titled with the quoted event name, whose grid holds
        // one cell per date: three here.
        event.getView().findViewById(R.id.item_date_time).performClick();
        AlertDialog dates = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dates).getTitle().toString().endsWith("\"Jazz on Vitosha\""));
        assertEquals(3, ((android.widget.GridView) dates.findViewById(R.id.popup_grid)).getAdapter().getCount());
        dates.dismiss();

        // the description expands to its text and collapses back
        final View more = event.getView().findViewById(R.id.item_description_more_less_button);
        // The more/less button only becomes visible once the description has been measured, so its
        // height is not read before then.
        waitFor("the description measured", () -> more.getVisibility() == View.VISIBLE);
        View wrapper = event.getView().findViewById(R.id.item_description_wrapper);
        // The collapsed height is taken before the first tap so the second tap can be checked to
        // return exactly to it.
        int collapsed = wrapper.getHeight();
        more.performClick();
        // Expanded means the wrapper has grown to the full height of the description inside it.
        waitFor("expanded", () -> wrapper.getHeight() == event.getView().findViewById(R.id.item_description).getHeight());
        assertTrue(wrapper.getHeight() > collapsed);
        more.performClick();
        waitFor("collapsed", () -> wrapper.getHeight() == collapsed);

        // For this event the location row opens the host place; for event 117 the same row opens
        // the map.
        event.getView().findViewById(R.id.location_wrapper).performClick();
        FragmentPlace host = shown(FragmentPlace.class);
        waitFor("the host", () -> "Club Rhythm".equals(text(host, R.id.item_name)));
        // The events button label carries the count in parentheses: the host has one event.
        assertEquals(activity.getString(R.string.button_events) + " (1)", text(host, R.id.button_events));
        host.getView().findViewById(R.id.button_events).performClick();
        shown(EventyaListFragmentEvents.class);
        // The host's event list keeps the host's name as the action bar title.
        assertEquals("Club Rhythm", title());
    }

    @Test
    public void aTapOnAnOffersRowOpensThePagerThatSwipesToTheNextOffer() throws Exception {
        // Type 9 opens a place. Place 213 is checked throughout this class as having two offers,
        // three menu items, five ratings and three pictures.
        final FragmentPlace place = open(9, "213", "Bistro Vitosha", FragmentPlace.class);
        waitFor("the offers button", () -> place.getView().findViewById(R.id.button_offers).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.button_offers) + " (2)", text(place, R.id.button_offers));
        place.getView().findViewById(R.id.button_offers).performClick();
        final EventyaListFragmentOffers offers = shown(EventyaListFragmentOffers.class);
        final GridView rows = (GridView) offers.getView().findViewById(R.id.eventya_list_view);
        waitFor("the offers", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
        // performItemClick with a null view at position 0 is enough to fire the grid's item-click
        // listener for the first offer.
        rows.performItemClick(null, 0, 0);

        FragmentViewPager pager = shown(FragmentViewPager.class);
        assertEquals("Wine Wednesday", title());
        // The ViewPager is looked up by the id "VP".hashCode(), not by an R.id value.
        final ViewPager vp = (ViewPager) pager.getView().findViewById("VP".hashCode());
        // The title is asserted straight after the swipe, with no wait, so it must change
        // synchronously when the page changes.
        vp.setCurrentItem(1);
        assertEquals("Lunch for two -20%", title());
        // The fragment at position 1 may not have a view yet, so the wait checks getView() before
        // reading its name.
        final FragmentOffer second = (FragmentOffer) ((FragmentPagerAdapter) vp.getAdapter()).getItem(1);
        waitFor("the second offer", () -> second.getView() != null && "Lunch for two -20%".equals(text(second, R.id.item_name)));
    }

    @Test
    public void placePageShowsItsCountsOpeningAndCommentsAndOpensItsMenuAndPriceList() throws Exception {
        final FragmentPlace place = open(9, "213", "Bistro Vitosha", FragmentPlace.class);
        waitFor("the place", () -> "Bistro Vitosha".equals(text(place, R.id.item_name)));
        // This place has no events, so the events button is hidden rather than showing a count of
        // zero.
        assertEquals(View.GONE, place.getView().findViewById(R.id.button_events).getVisibility());
        assertEquals(activity.getString(R.string.button_menu) + " (3)", text(place, R.id.button_menu));
        // The schedule line joins the now-open text with today's hours, which are 00:00 - 24:00
        // for this place.
        assertEquals(activity.getString(R.string.now_open_text) + " 00:00 - 24:00", text(place, R.id.info_schedule_text));
        // Five ratings, so the plural review string is used.
        assertEquals("5 " + activity.getString(R.string.comments_review_multiple), text(place, R.id.latest_comments_header_count));
        final ListView latest = (ListView) place.getView().findViewById(R.id.left_feedback_list);
        // The place page lists only three of its five comments; the full list is on the comments
        // page.
        waitFor("the latest comments", () -> latest.getAdapter() != null && latest.getAdapter().getCount() == 3);
        // the follow/rating tabs show the average of its five ratings
        waitFor("the place's rating", () -> String.format("%.1f", 4.2f).equals(text(place, R.id.item_rating_value)));
        // the rating tab asks a logged-out user to connect, as the comments' leave-feedback box does; the Facebook holder stays hidden
        place.getView().findViewById(R.id.rating_wrapper).performClick();
        // Logged out, the tap shows a dialog holding the Facebook login button rather than the
        // rating input.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.fb_login) != null);
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        assertEquals(View.GONE, place.getView().findViewById(R.id.fb_holder).getVisibility());

        place.getView().findViewById(R.id.button_menu).performClick();
        // The menu button opens the category list; groups() waits for two categories and reads
        // their labels.
        assertArrayEquals(new String[]{"Starters", "Mains"}, groups(shown(FragmentPlaceMenuPriceList.class), 2));
        // Back returns to the place so the price list can be opened from the same page.
        activity.onBackPressed();
        shown(FragmentPlace.class).getView().findViewById(R.id.button_price_list).performClick();
        ExpandableListView priceList = (ExpandableListView) shown(FragmentPlaceMenuPriceList.class).getView().findViewById(R.id.expandable_list_view);
        // The price list uses the same list page class, with one category holding two items.
        assertArrayEquals(new String[]{"Drinks"}, groups(content(activity), 1));
        assertEquals(2, priceList.getExpandableListAdapter().getChildrenCount(0));
    }

    /**
     * Waits until the expandable list has exactly count groups, then takes element 0 of each
     * group. This relies on the adapter holding each group as a String array; any other group type
     * would throw ClassCastException.
     */
    private static String[] groups(final Fragment list, final int count) throws Exception {
        final ExpandableListView view = (ExpandableListView) list.getView().findViewById(R.id.expandable_list_view);
        waitFor("the categories", () -> view.getExpandableListAdapter() != null && view.getExpandableListAdapter().getGroupCount() == count);
        String[] names = new String[count];
        for (int i = 0; i < count; i++) {
            names[i] = ((String[]) view.getExpandableListAdapter().getGroup(i))[0];
        }
        return names;
    }

    @Test
    public void placeInfosCallAndContacts() throws Exception {
        final FragmentPlace place = open(9, "213", "Bistro Vitosha", FragmentPlace.class);
        // The wait is on the phone text because the info rows fill in only after the place has
        // loaded.
        waitFor("the place", () -> "+35921234567".equals(text(place, R.id.info_phone_text)));
        place.getView().findViewById(R.id.info_phone_text).performClick();
        // Tapping the phone asks for confirmation first; only the positive button starts the call.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs any work that has been posted, so the call intent has been
        // started before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+35921234567", call.getDataString());

        place.getView().findViewById(R.id.info_info_text).performClick();
        FragmentPlaceInfos infos = shown(FragmentPlaceInfos.class);
        ViewGroup week = (ViewGroup) infos.getView().findViewById(R.id.info_schedule_wrapper);
        // The week view has one leading child followed by seven day rows, so the loop runs from 1
        // to 7.
        assertEquals(1 + 7, week.getChildCount());
        for (int i = 1; i <= 7; i++) {
            TextView day = (TextView) week.getChildAt(i).findViewById(R.id.item_day);
            // Only the row matching today's English day name may be bold; a null typeface counts
            // as not bold, so every other row must be plain.
            boolean today = day.getText().toString().equals(new DateTimeHelpers().getDayOfWeekEnglishName());
            assertEquals(today, day.getTypeface() != null && day.getTypeface().getStyle() == Typeface.BOLD);
        }
        // This place shows two attribute rows.
        assertEquals(2, ((ViewGroup) infos.getView().findViewById(R.id.info_attributes_list)).getChildCount());
        infos.getView().findViewById(R.id.info_email).performClick();
        // E-mail opens a chooser, so the ACTION_SEND intent is the one wrapped in its
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        infos.getView().findViewById(R.id.info_website).performClick();
        // The website opens inside the app's webview page.
        shown(FragmentWebview.class);
        activity.onBackPressed();
        // After Back the infos page is shown again, and its GPS row opens the map.
        shown(FragmentPlaceInfos.class).getView().findViewById(R.id.info_gps).performClick();
        shown(FragmentMap.class);
    }

    @Test
    public void offerAndDailyMenuPagesOpenTheirPlace() throws Exception {
        // Type 10 opens an offer; the assertions show offer 308 belongs to Bistro Vitosha.
        final FragmentOffer offer = open(10, "308", "Lunch for two -20%", FragmentOffer.class);
        waitFor("the offer", () -> "Lunch for two -20%".equals(text(offer, R.id.item_name)));
        assertEquals("Bistro Vitosha", text(offer, R.id.item_place_name));
        // Sharing to Facebook is hidden while logged out.
        assertEquals(View.GONE, offer.getView().findViewById(R.id.action_share_fb).getVisibility());
        assertEquals(View.GONE, offer.getView().findViewById(R.id.fb_holder).getVisibility());
        offer.getView().findViewById(R.id.item_place_wrapper).performClick();
        shown(FragmentPlace.class);
        assertEquals("Bistro Vitosha", title());

        // Type 11 opens a daily menu, which has its own title and price fields.
        final FragmentDailyMenu menu = open(11, "406", "Monday lunch", FragmentDailyMenu.class);
        waitFor("the daily menu", () -> "Monday lunch".equals(text(menu, R.id.daily_menu_title)));
        assertEquals("9.90 BGN", text(menu, R.id.daily_menu_price));
        assertEquals(View.GONE, menu.getView().findViewById(R.id.fb_holder).getVisibility());
        // three section titles, and the two sections with a text
        assertEquals(5, ((ViewGroup) menu.getView().findViewById(R.id.menu_item_details)).getChildCount());
        // The place link leads to the place the menu belongs to.
        menu.getView().findViewById(R.id.daily_menu_place_link).performClick();
        final FragmentPlace place = shown(FragmentPlace.class);
        waitFor("the place", () -> "Bistro Vitosha".equals(text(place, R.id.item_name)));
    }

    @Test
    public void mapShowsThePinThenTheRouteFromTheLocationFix() throws Exception {
        final FragmentEvent event = open(8, "117", "Open-air cinema", FragmentEvent.class);
        waitFor("the location", () -> "South Park, Sofia".equals(text(event, R.id.location_name)));
        event.getView().findViewById(R.id.location_wrapper).performClick();
        // map() returns only once a marker is placed, so the first marker is the event's pin.
        GoogleMap map = map();
        LatLng pin = map.getMarkers().get(0).getPosition();
        assertEquals(42.6862, pin.latitude, 1e-9);
        assertEquals(pin, map.getCamera().getTarget());
        // With no location fix, only the pin is shown, and a toast reports the missing position.
        assertEquals("We could not get your position.\n Check GPS settings.", ShadowToast.getTextOfLatestToast());

        LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // A GPS fix at 42.7, 23.33 becomes available, so the next time the map opens it asks for a
        // route from there.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(42.7);
        fix.setLongitude(23.33);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // With the server stopped, the route request fails and the map shows its no-internet view.
        server.stop();
        activity.onBackPressed();
        shown(FragmentEvent.class).getView().findViewById(R.id.location_wrapper).performClick();
        final View noInternet = shown(FragmentMap.class).getView().findViewById(R.id.no_internet);
        waitFor("no internet", () -> noInternet.getVisibility() == View.VISIBLE);

        // A new server answers again, and tapping the no-internet view retries the request.
        server = new EventyaServer();
        server.start();
        noInternet.performClick();
        final GoogleMap routed = map();
        // The first polyline is the route: its first point is the fix and its second is the next
        // point of the route the server returns.
        Polyline route = waitFor("the route", () -> routed.getPolylines().isEmpty() ? null : routed.getPolylines().get(0));
        assertEquals(42.7, route.getPoints().get(0).latitude, 1e-5);
        assertEquals(23.3183, route.getPoints().get(1).longitude, 1e-5);
        // The camera is fitted to the route, with the south-west corner of its bounds at the pin's
        // latitude.
        assertEquals(42.6862, routed.getCamera().getBounds().southwest.latitude, 1e-9);
    }

    /**
     * Waits for the map page, then for the CustomMapFragment in map_wrapper to have a map with at
     * least one marker, so callers always get a map whose pin is placed.
     */
    private GoogleMap map() throws Exception {
        final FragmentMap map = shown(FragmentMap.class);
        return waitFor("the map", () -> {
            CustomMapFragment f = (CustomMapFragment) map.getChildFragmentManager().findFragmentById(R.id.map_wrapper);
            return f != null && f.getMap() != null && !f.getMap().getMarkers().isEmpty() ? f.getMap() : null;
        });
    }

    @Test
    public void aTapOnTheCoverSwipesThroughTheGallery() throws Exception {
        // The pictures-count icon shows once the place's gallery is known, and only then does the
        // cover open the gallery.
        final FragmentPlace place = open(9, "213", "Bistro Vitosha", FragmentPlace.class);
        waitFor("the gallery icon", () -> place.getView().findViewById(R.id.item_pictures_count).getVisibility() == View.VISIBLE);
        place.getView().findViewById(R.id.item_image).performClick();
        final ViewPager pager = (ViewPager) shown(FragmentGalleryViewpager.class).getView().findViewById(R.id.pager);
        // Three pictures: each page is selected in turn, and its progress indicator is waited out
        // before its matrix is checked.
        assertEquals(3, pager.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            pager.setCurrentItem(i);
            final Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(i);
            waitFor("picture " + i, () -> page instanceof GalleryFragment && page.getView() != null
                    && page.getView().findViewById(R.id.grid_cover_progress).getVisibility() == View.GONE);
            // the zoom attacher fits the loaded picture to the page
            assertTrue(!((ImageView) page.getView().findViewById(R.id.image_container)).getImageMatrix().isIdentity());
        }
        // Back from the gallery returns to the place page.
        activity.onBackPressed();
        // opened again, the first picture comes from the memory cache at once, and Back still leaves the gallery
        shown(FragmentPlace.class).getView().findViewById(R.id.item_image).performClick();
        final ViewPager again = (ViewPager) shown(FragmentGalleryViewpager.class).getView().findViewById(R.id.pager);
        final Fragment first = ((FragmentPagerAdapter) again.getAdapter()).getItem(0);
        waitFor("picture 0 again", () -> first.getView() != null
                && first.getView().findViewById(R.id.grid_cover_progress).getVisibility() == View.GONE);
        // One Back leaves the reopened gallery, just as it did the first time.
        activity.onBackPressed();
        shown(FragmentPlace.class);
    }

    @Test
    public void eventVideoIsCuedInThePlayer() throws Exception {
        final FragmentEvent event = open(8, "116", "Jazz on Vitosha", FragmentEvent.class);
        // The player is a child fragment of the event page inside youtube_video_container; the
        // wait returns it once it is present.
        FragmentYouTube player = waitFor("the player", () -> (FragmentYouTube) event.getChildFragmentManager().findFragmentById(R.id.youtube_video_container));
        // The video is only cued, so the check is on the cued id rather than on playback.
        waitFor("the cued video", () -> "jazzvitosha30".equals(player.getCuedVideoId()));
    }

    @Test
    public void commentsAskToConnectThenPostChangeAndDeleteTheUsersRating() throws Exception {
        final FragmentPlace place = open(9, "213", "Bistro Vitosha", FragmentPlace.class);
        waitFor("view all", () -> place.getView().findViewById(R.id.latest_comments_header_view_all).getVisibility() == View.VISIBLE);
        place.getView().findViewById(R.id.latest_comments_header_view_all).performClick();
        final FragmentUserComments comments = shown(FragmentUserComments.class);
        final ListView list = (ListView) comments.getView().findViewById(R.id.left_feedback_list);
        // The comments page lists all five ratings, where the place page showed three.
        waitFor("the ratings", () -> list.getAdapter() != null && list.getAdapter().getCount() == 5);

        // Logged out, the leave-feedback box shows the login dialog instead of the input.
        comments.getView().findViewById(R.id.leave_feedback_wrapper).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.fb_login) != null);
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        assertEquals(View.GONE, comments.getView().findViewById(R.id.fb_holder).getVisibility());

        // logged in as the app does: the Facebook session's token exchanged for the server's user; then the /me answer
        Session.openActiveSessionWithAccessToken(activity, AccessToken.createFromExistingAccessToken("fb-commenter", null, null, AccessTokenSource.TEST_USER, null), null);
        // The server's user is obtained in the background after the session opens, so the test
        // waits until the current user has an auth token.
        waitFor("the server's user", () -> !AppController.getInstance().getCurrentUser().getUserAuthToken().isEmpty());
        // setFbUser supplies the Facebook user that the /me answer would give.
        comments.setFbUser(GraphObject.Factory.create(new JSONObject().put("id", "fb-commenter").put("name", "Petar Nikolov"), GraphUser.class));
        comments.getView().findViewById(R.id.leave_feedback_wrapper).performClick();
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) input.findViewById(R.id.comment_title)).setText("Cosy");
        // A title with no stars keeps the dialog open and starts an animation on the rating bar.
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(input.isShowing());
        assertTrue(input.findViewById(R.id.item_rating).getAnimation() != null);
        ((RatingBar) input.findViewById(R.id.item_rating)).setRating(4);
        // With four stars, the same button posts the rating and closes the dialog.
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(!input.isShowing());
        final View change = comments.getView().findViewById(R.id.change_your_review);
        // The posted rating makes six in the list, and the change-your-review link appears once
        // the user has a rating.
        waitFor("the posted rating", () -> list.getAdapter().getCount() == 6 && change.getVisibility() == View.VISIBLE);
        // The user's own rating is the first item in the list.
        assertEquals(4, ((RatingObject) list.getAdapter().getItem(0)).getRating());

        change.performClick();
        input = ShadowAlertDialog.getLatestAlertDialog();
        // Change reopens the input with the user's earlier title already filled in.
        assertEquals("Cosy", ((EditText) input.findViewById(R.id.comment_title)).getText().toString());
        ((RatingBar) input.findViewById(R.id.item_rating)).setRating(2);
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After changing to two stars, the first item shows the new value once the server replies.
        waitFor("the changed rating", () -> ((RatingObject) list.getAdapter().getItem(0)).getRating() == 2);

        change.performClick();
        // The neutral button asks to delete, and the positive button of the next dialog confirms;
        // idling then runs the posted work.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Back to five ratings, and the change link hides because the user no longer has a rating.
        waitFor("the rating removed", () -> list.getAdapter().getCount() == 5 && change.getVisibility() == View.GONE);
    }

    @Test
    public void aRecreatedActivityKeepsItsMenuAndReloadsItsSettings() throws Exception {
        // recreate() replaces the activity with a new instance, so the field is assigned again and
        // later lookups go to the new one.
        controller.recreate();
        activity = controller.get();
        shown(DynamicFragmentRoot.class);
        // the menu behind its offset again
        View behind = (View) activity.findViewById(R.id.menu_frame).getParent();
        // After recreation, the sliding menu's container must again have a right margin of
        // slidingmenu_offset.
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.slidingmenu_offset),
                ((ViewGroup.MarginLayoutParams) behind.getLayoutParams()).rightMargin);
        activity.switchNewFragment(17, null, null, null, null);
        CityGuideTest.startToSplash(activity);
    }

    @Test
    public void aRecreatedActivityShowsTheDailyMenuAndItsCommentsAgain() throws Exception {
        final FragmentDailyMenu menu = open(11, "406", "Monday lunch", FragmentDailyMenu.class);
        waitFor("the daily menu", () -> "Monday lunch".equals(text(menu, R.id.daily_menu_title)));
        controller.recreate();
        activity = controller.get();
        final FragmentDailyMenu again = shown(FragmentDailyMenu.class);
        waitFor("the daily menu again", () -> "Monday lunch".equals(text(again, R.id.daily_menu_title)));
        final ViewGroup comments = (ViewGroup) again.getView().findViewById(R.id.daily_menu_frame_latest_comments);
        // After recreation the comments box fills exactly once: one child view and one child
        // fragment, with no duplicate from the restored state.
        waitFor("its comments", () -> comments.getChildCount() > 0);
        assertEquals(1, comments.getChildCount());
        assertEquals(1, again.getChildFragmentManager().getFragments().size());
    }

    @Test
    public void aRecreatedActivityShowsTheMapAgain() throws Exception {
        final FragmentEvent event = open(8, "117", "Open-air cinema", FragmentEvent.class);
        waitFor("the location", () -> "South Park, Sofia".equals(text(event, R.id.location_name)));
        event.getView().findViewById(R.id.location_wrapper).performClick();
        map();
        controller.recreate();
        activity = controller.get();
        // The recreated map page places the same pin again and keeps the event's name as its
        // title.
        assertEquals(42.6862, map().getMarkers().get(0).getPosition().latitude, 1e-9);
        assertEquals("Open-air cinema", title());
    }

    @Test
    public void aRecreatedActivityShowsThePlacesInfosAgain() throws Exception {
        final FragmentPlace place = open(9, "213", "Bistro Vitosha", FragmentPlace.class);
        waitFor("the place", () -> "+35921234567".equals(text(place, R.id.info_phone_text)));
        place.getView().findViewById(R.id.info_info_text).performClick();
        shown(FragmentPlaceInfos.class);
        controller.recreate();
        activity = controller.get();
        // The infos page comes back with both attribute rows.
        assertEquals(2, ((ViewGroup) shown(FragmentPlaceInfos.class).getView().findViewById(R.id.info_attributes_list)).getChildCount());
    }

    @Test
    public void theRatingInputOpensBeforeTheProfileAndComesBackWhenThePostFails() throws Exception {
        final FragmentPlace place = open(9, "213", "Bistro Vitosha", FragmentPlace.class);
        waitFor("view all", () -> place.getView().findViewById(R.id.latest_comments_header_view_all).getVisibility() == View.VISIBLE);
        place.getView().findViewById(R.id.latest_comments_header_view_all).performClick();
        final FragmentUserComments comments = shown(FragmentUserComments.class);
        Session.openActiveSessionWithAccessToken(activity, AccessToken.createFromExistingAccessToken("fb-commenter", null, null, AccessTokenSource.TEST_USER, null), null);
        waitFor("the server's user", () -> !AppController.getInstance().getCurrentUser().getUserAuthToken().isEmpty());
        // no /me answer yet
        comments.getView().findViewById(R.id.leave_feedback_wrapper).performClick();
        final AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) input.findViewById(R.id.comment_title)).setText("Cosy");
        ((RatingBar) input.findViewById(R.id.item_rating)).setRating(4);
        // With the server stopped, posting the rating fails.
        server.stop();
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog closes on submit and reopens once the post fails, still holding the title
        // that was typed.
        assertTrue(!input.isShowing());
        waitFor("the input again", () -> input.isShowing());
        assertEquals("Cosy", ((EditText) input.findViewById(R.id.comment_title)).getText().toString());
        // Restarted so that @After has a running server to stop.
        server = new EventyaServer();
        server.start();
    }

    @Test
    public void aDirectionsReplyWithoutARouteShowsTheMap() throws Exception {
        final FragmentEvent event = open(8, "117", "Open-air cinema", FragmentEvent.class);
        waitFor("the location", () -> "South Park, Sofia".equals(text(event, R.id.location_name)));
        LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // A fix at the default coordinates is enough, because the reply has no route anyway.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, new Location(LocationManager.GPS_PROVIDER));
        // the directions service finds no route
        server.stop();
        // A bare HttpServer takes over the address of the stopped server and answers every path
        // with ZERO_RESULTS and an empty routes array.
        HttpServer directions = HttpServer.create(new InetSocketAddress("127.0.0.1", 8091), 0);
        directions.createContext("/", exchange -> {
            byte[] body = "{\"status\":\"ZERO_RESULTS\",\"routes\":[]}".getBytes();
            // The declared length is the body's byte count; the whole body is written and the
            // exchange closed.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        directions.start();
        try {
            event.getView().findViewById(R.id.location_wrapper).performClick();
            final View loading = shown(FragmentMap.class).getView().findViewById(R.id.fullscreen_loading);
            // The loading overlay hides even though there is no route, and the map is left with no
            // polyline.
            waitFor("the map without a route", () -> loading.getVisibility() == View.GONE);
            assertTrue(map().getPolylines().isEmpty());
        } finally {
            directions.stop(0);
            server = new EventyaServer();
            server.start();
        }
    }

    @Test
    public void thePlacesButtonsShareTheWrapperAgainAfterBack() throws Exception {
        final FragmentPlace place = open(9, "213", "Bistro Vitosha", FragmentPlace.class);
        waitFor("the place", () -> "Bistro Vitosha".equals(text(place, R.id.item_name)));
        // The weight sum is recorded before leaving the page, so the one seen after Back can be
        // compared with a delta of 0.
        float sum = ((LinearLayout) place.getView().findViewById(R.id.buttons_wrapper)).getWeightSum();
        place.getView().findViewById(R.id.button_menu).performClick();
        shown(FragmentPlaceMenuPriceList.class);
        activity.onBackPressed();
        final FragmentPlace again = shown(FragmentPlace.class);
        waitFor("the place again", () -> "Bistro Vitosha".equals(text(again, R.id.item_name)));
        assertEquals(sum, ((LinearLayout) again.getView().findViewById(R.id.buttons_wrapper)).getWeightSum(), 0);
    }

    @Test
    public void theOffersTapsAreSentAsEvents() throws Exception {
        // Hits are read from the tracker for the app's tracking id; counting from the size now
        // leaves out hits sent while the app started.
        List<Map<String, String>> hits = GoogleAnalytics.getInstance(activity).getTracker(activity.getString(
                AppController.getInstance().getEventyaResources().getGaTrackingId())).getHits();
        int before = hits.size();
        final FragmentOffer offer = open(10, "308", "Lunch for two -20%", FragmentOffer.class);
        waitFor("view all", () -> offer.getView().findViewById(R.id.latest_comments_header_view_all).getVisibility() == View.VISIBLE);
        offer.getView().findViewById(R.id.latest_comments_header_view_all).performClick();
        shown(FragmentUserComments.class);
        activity.onBackPressed();
        shown(FragmentOffer.class).getView().findViewById(R.id.item_place_wrapper).performClick();
        shown(FragmentPlace.class);
        // Only hits whose action is one of the two taps are kept, and both must have the hit type
        // "event".
        assertEquals(Arrays.asList("event", "event"), hits.subList(before, hits.size()).stream()
                .filter(hit -> String.valueOf(hit.get("&ea")).matches("Show all comments|Go offer owner place"))
                .map(hit -> hit.get("&t")).collect(Collectors.toList()));
    }

    @Test
    public void aRefreshedDailyMenuShowsItsSectionsOnce() throws Exception {
        final FragmentDailyMenu menu = open(11, "406", "Monday lunch", FragmentDailyMenu.class);
        final ViewGroup details = (ViewGroup) menu.getView().findViewById(R.id.menu_item_details);
        waitFor("the sections", () -> details.getChildCount() == 5);
        // reloaded as after a rating posted from its comments box
        final JSONObject first = menu.getVolleyResultJSON();
        // callUrl reloads the same menu; the JSON object from before is kept so the reload can be
        // told apart by identity.
        menu.callUrl();
        waitFor("the reload", () -> menu.getVolleyResultJSON() != first);
        // The sections are rebuilt rather than added again, so there are still five children.
        assertEquals(5, details.getChildCount());
    }

    @Test
    public void aRecreatedActivityShowsThePlaceAndItsTabsAgain() throws Exception {
        final FragmentPlace place = open(9, "213", "Bistro Vitosha", FragmentPlace.class);
        // String.format uses the default locale, so the expected 4.2 has the same decimal
        // separator as the page's text.
        waitFor("the place's rating", () -> String.format("%.1f", 4.2f).equals(text(place, R.id.item_rating_value)));
        controller.recreate();
        activity = controller.get();
        final FragmentPlace again = shown(FragmentPlace.class);
        waitFor("the place's rating again", () -> String.format("%.1f", 4.2f).equals(text(again, R.id.item_rating_value)));
        again.getView().findViewById(R.id.rating_wrapper).performClick();
        // The restored rating tab still asks a logged-out user to connect.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.fb_login) != null);
    }
}
