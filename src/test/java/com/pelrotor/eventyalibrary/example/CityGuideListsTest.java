/*
 * Opens the city guide's lists from the example's root page and left menu against a freshly
 * started EventyaServer. It checks paging on scroll, the calendar, category, tab, attribute and
 * sort filters, the favourites, and the no-item and no-internet views. Helpers tap a root box or a
 * menu row, then poll until the shown fragment is the expected list with a non-empty namesArray,
 * which is read by reflection. The last tests build row views directly through the row binders and
 * filter adapters. They bind a row to one item, then reuse the same view for a second item, to
 * check that nothing from the first item stays visible.
 */
package com.pelrotor.eventyalibrary.example;

import static com.pelrotor.eventyalibrary.example.CityGuideTest.content;
import static com.pelrotor.eventyalibrary.example.CityGuideTest.enterWithoutLogin;
import static com.pelrotor.eventyalibrary.example.CityGuideTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrotor.eventyalibrary.R;
import com.pelrotor.eventyalibrary.activities.AppController;
import com.pelrotor.eventyalibrary.adapters.GridItemAdapterFiltersDownload;
import com.pelrotor.eventyalibrary.adapters.GridItemAdapterFiltersLocal;
import com.pelrotor.eventyalibrary.adapters.MenuLeftDynamicMenuAdapter;
import com.pelrotor.eventyalibrary.child_fragments.FragmentFiltersTopPlaces;
import com.pelrotor.eventyalibrary.fragments.DynamicFragmentRoot;
import com.pelrotor.eventyalibrary.fragments.EventyaListFragment;
import com.pelrotor.eventyalibrary.fragments.EventyaListFragmentDailyMenus;
import com.pelrotor.eventyalibrary.fragments.EventyaListFragmentEvents;
import com.pelrotor.eventyalibrary.fragments.EventyaListFragmentOffers;
import com.pelrotor.eventyalibrary.fragments.EventyaListFragmentPlaces;
import com.pelrotor.eventyalibrary.helpers.DateTimeHelpers;
import com.pelrotor.eventyalibrary.helpers.lists.AdapterCallableView;
import com.pelrotor.eventyalibrary.helpers.lists.DailyMenusView;
import com.pelrotor.eventyalibrary.helpers.lists.EventsView;
import com.pelrotor.eventyalibrary.helpers.lists.OffersView;
import com.pelrotor.eventyalibrary.helpers.lists.PlacesSmallView;
import com.pelrotor.eventyalibrary.helpers.lists.PlacesView;
import com.pelrotor.eventyalibrary.menus.DynamicMenuLeftFragment;
import com.pelrotor.eventyalibrary.objects.FilterKeywordsFieldsDefinition;
import com.pelrotor.eventyalibrary.objects.ItemDailyMenu;
import com.pelrotor.eventyalibrary.objects.ItemEvent;
import com.pelrotor.eventyalibrary.objects.ItemOffer;
import com.pelrotor.eventyalibrary.objects.ItemPlace;
import com.pelrotor.eventyalibrary.objects.LeftMenuItem;
import com.roomorama.caldroid.CaldroidFragment;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import eventyaserver.EventyaServer;

/** The city guide's lists, their filters and paging, and the favourites, opened from the example's start. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppController.class)
public class CityGuideListsTest {
    private EventyaServer server;
    /**
     * Built as the Recording subclass so tests can see which daily menu a tap opened.
     */
    private Recording activity;

    /** The example, noting the daily menu that a tap opens (type 11, a detail page, which the example maps with the other pages). */
    public static class Recording extends ExampleActivity {
        /**
         * Null until a type-11 fragment is requested; after that it holds the last requested item
         * id.
         */
        String dailyMenuOpened;

        @Override
        protected Fragment newEventyaFragment(int type, String itemFilter, String itemId, Object object, String name) {
            // The page is built exactly as in the example, so recording does not change what is
            // shown.
            Fragment fragment = super.newEventyaFragment(type, itemFilter, itemId, object, name);
            if (type == 11) {
                dailyMenuOpened = itemId;
            }
            // Falls back to an empty Fragment when the example returns none, so the caller always
            // gets a fragment to show.
            return fragment != null ? fragment : new Fragment();
        }
    }

    /**
     * Unlike the favourites test, this does not enter the app here, because each test decides how
     * it reaches its list.
     */
    @Before
    public void start() throws Exception {
        server = new EventyaServer();
        server.start();
        // Setup runs after the server starts, so the activity's first requests are answered.
        activity = Robolectric.buildActivity(Recording.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Taps a root page box (the row, or the half of it with the given id) and waits for the list it opens to hold items. */
    private <T extends EventyaListFragment> T openFromRoot(int row, int half, Class<T> type) throws Exception {
        // enterWithoutLogin returns the root page whose boxes are tapped.
        tapRootBox(enterWithoutLogin(activity), row, half);
        return loaded(type);
    }

    private static void tapRootBox(DynamicFragmentRoot root, int row, int half) {
        // The row index picks a child of box_wrapper; a half of 0 taps the whole row, and
        // otherwise the view with that id inside the row is tapped, for example box_wrapper_left.
        View box = ((ViewGroup) root.getView().findViewById(R.id.box_wrapper)).getChildAt(row);
        (half == 0 ? box : box.findViewById(half)).performClick();
    }

    private <T extends EventyaListFragment> T loaded(final Class<T> type) throws Exception {
        // Only a non-empty namesArray counts as loaded, so this can't wait for an empty list; the
        // no-user test polls the no-item view instead.
        return waitFor("the list", () -> type.isInstance(content(activity)) && names(content(activity)) != null
                && !names(content(activity)).isEmpty() ? type.cast(content(activity)) : null);
    }

    /** Taps child `child` of left-menu group `group` and waits for the list it opens. */
    private <T extends EventyaListFragment> T openFromMenu(int group, int child, Class<T> type) throws Exception {
        // tapMenu enters the app only when needed, so several openFromMenu calls in a row go
        // straight from list to list.
        tapMenu(group, child);
        return loaded(type);
    }

    private void tapMenu(int group, int child) throws Exception {
        // When a list is already showing, the menu is reached directly; entering again would leave
        // that list.
        if (!(content(activity) instanceof EventyaListFragment)) {
            enterWithoutLogin(activity);
        }
        final DynamicMenuLeftFragment menu = (DynamicMenuLeftFragment) activity.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
        // The adapter is set after the menu fragment's view exists, so the list is polled until it
        // has one.
        ExpandableListView list = waitFor("the menu", () -> {
            ExpandableListView l = (ExpandableListView) menu.getView().findViewById(R.id.menu_left_list);
            return l.getExpandableListAdapter() != null ? l : null;
        });
        // A child row can only be clicked once its group is expanded.
        list.expandGroup(group);
        CityGuideTest.clickRow(list, ExpandableListView.getPackedPositionForChild(group, child));
    }

    /** Picks row `position` of the filter dialog once it shows. */
    private static void pick(int position) throws Exception {
        // The dialog shows after a posted step, so both the dialog and its popup_list are polled
        // for.
        ListView popup = waitFor("the filter dialog", () -> ShadowAlertDialog.getLatestAlertDialog() == null ? null
                : (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.popup_list));
        // The row view is built from the adapter, and the position is passed as the id too, which
        // performItemClick hands to the listener.
        popup.performItemClick(popup.getAdapter().getView(position, null, popup), position, position);
        // Runs the work the click posted to the main looper, so the filter request has started
        // before the caller waits on the list.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> names(Object list) {
        // The return type is inferred from the caller, so the private field is returned as a
        // List<String> without an explicit cast.
        return ReflectionHelpers.getField(list, "namesArray");
    }

    private static AbsListView listView(EventyaListFragment list) {
        AbsListView view = (AbsListView) list.getView().findViewById(R.id.eventya_list_view);
        // A list that has never been measured or laid out has no child rows, so first-visible
        // positions and scroll paging don't work; the fixed 480×300 size gives every test the same
        // number of visible rows.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        // Called again after setSelection so the list lays out at its new position and reports the
        // scroll.
        view.layout(0, 0, 480, 300);
        return view;
    }

    @Test
    public void eventsLoadTheNextPageOnScrollAndThePanelShowsTheFirstVisibleStart() throws Exception {
        // Row 0 with half 0 taps the whole first root box.
        EventyaListFragmentEvents events = openFromRoot(0, 0, EventyaListFragmentEvents.class);
        assertEquals(Arrays.asList("Winter Ballet", "Modern Art Week", "Jazz Night"), names(events).subList(0, 3));
        // The first page holds 10 events.
        assertEquals(10, names(events).size());

        // scrolling down row by row reaches the row that asks for page 2
        ListView list = (ListView) listView(events);
        // Scrolls one row at a time and stops once the list grows past 10 or row 9 is reached,
        // whichever comes first.
        for (int row = 1; row < 10 && names(events).size() == 10; row++) {
            list.setSelection(row);
            listView(events);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The second page adds 7 events, for 17 in all.
        waitFor("the second page", () -> names(events).size() == 17);
        // Index 14 falls in the second page, so this checks that page's order.
        assertEquals("Chamber Music", names(events).get(14));

        ItemEvent first = (ItemEvent) list.getAdapter().getItem(list.getFirstVisiblePosition());
        // scrollBarPanel is a private field of the list view.
        TextView panel = ReflectionHelpers.getField(list, "scrollBarPanel");
        // The panel shows "Starts: " followed by the formatted start time of the first visible
        // event.
        assertEquals("Starts: " + new DateTimeHelpers(first.getStartAt()).getFormattedDateTime(), panel.getText().toString());
    }

    @Test
    public void theCalendarLimitsEventsToOneDayAndTheCategoryDialogToOneType() throws Exception {
        EventyaListFragmentEvents events = openFromRoot(0, 0, EventyaListFragmentEvents.class);
        shadowOf(activity).clickMenuItem(R.id.action_show_calendar);
        // The calendar is added under the tag "TAG" after the menu item is clicked, so it is
        // polled for.
        CaldroidFragment calendar = waitFor("the calendar", () -> (CaldroidFragment) activity.getSupportFragmentManager().findFragmentByTag("TAG"));
        // GregorianCalendar months start at 0, so month 2 is March; the view argument is passed as
        // null.
        calendar.getCaldroidListener().onSelectDate(new GregorianCalendar(2030, 2, 2).getTime(), null);
        waitFor("the events of 2 March", () -> Arrays.asList("Modern Art Week", "Rock in the Park", "Hamlet").equals(names(events)));
        // an event shows on each of its upcoming dates, and starts at the earliest
        calendar.getCaldroidListener().onSelectDate(new GregorianCalendar(2030, 5, 5).getTime(), null);
        waitFor("the events of 5 June", () -> Arrays.asList("Jazz on Vitosha").equals(names(events)));
        // The event listed on 5 June starts on 3 June, so the row carries the event's earliest
        // upcoming start, not the chosen day.
        assertEquals("2030-06-03T19:00:00Z", ((ItemEvent) listView(events).getAdapter().getItem(0)).getStartAt());

        shadowOf(activity).clickMenuItem(R.id.action_show_category);
        // Row 1 of the category dialog selects the concerts, and the action bar title becomes
        // "Concerts".
        pick(1);
        waitFor("the concerts", () -> Arrays.asList("Jazz Night", "Rock in the Park", "Piano Recital", "Folk Concert", "Opera Gala", "Chamber Music", "Jazz on Vitosha").equals(names(events)));
        assertEquals("Concerts", activity.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void restaurantsShowTheFeaturedPagerAndTheirFiveTabsFilterTheList() throws Exception {
        LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is enabled and a location is simulated before the list opens, so the
        // places can be ordered by distance from it.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(42.6977);
        here.setLongitude(23.3242);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);

        EventyaListFragmentPlaces places = openFromRoot(1, R.id.box_wrapper_left, EventyaListFragmentPlaces.class);
        // closest first; the featured places in the header pager, large rows for places with counts
        assertEquals(Arrays.asList("Shtastliveca", "Happy Bar & Grill", "Trattoria Roma", "Sushi Zen"), names(places));
        ListView list = (ListView) listView(places);
        // A count of 5 is the 4 places plus the header row.
        waitFor("the featured header", () -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        View header = list.getAdapter().getView(0, null, list);
        // Position 0 is the header, whose pager holds 2 featured places.
        assertEquals(2, ((ViewPager) header.findViewById(R.id.pager)).getAdapter().getCount());
        // Row 1 uses view type 1 and row 2 uses view type 0, so the adapter gives the first place
        // a different row type from the second.
        assertEquals(1, list.getAdapter().getItemViewType(1));
        assertEquals(0, list.getAdapter().getItemViewType(2));

        tab(places, R.id.places_grid_filter_menu_2, "Happy Bar & Grill", "Trattoria Roma", "Sushi Zen");
        tab(places, R.id.places_grid_filter_menu_4, "Happy Bar & Grill", "Trattoria Roma", "Shtastliveca");
        tab(places, R.id.places_grid_filter_menu_5, "Happy Bar & Grill", "Sushi Zen");
        // Tab 1 brings back the full list in its first order.
        tab(places, R.id.places_grid_filter_menu_1, "Shtastliveca", "Happy Bar & Grill", "Trattoria Roma", "Sushi Zen");
        // Tab 3 opens a dialog instead of filtering right away; row 1 leaves only "Trattoria Roma"
        // and sets the title "Italian".
        places.getView().findViewById(R.id.places_grid_filter_menu_3).performClick();
        pick(1);
        waitFor("the Italian restaurants", () -> Arrays.asList("Trattoria Roma").equals(names(places)));
        assertEquals("Italian", activity.getSupportActionBar().getTitle().toString());
    }

    private static void tab(EventyaListFragmentPlaces places, int tab, String... expected) throws Exception {
        places.getView().findViewById(tab).performClick();
        // expected is captured by the lambda, and the wait ends only when the list matches
        // exactly, order included.
        waitFor("the tab's places", () -> Arrays.asList(expected).equals(names(places)));
    }

    @Test
    public void theSportsAttributeDialogFiltersBySportType() throws Exception {
        // Child 4 of menu group 3 opens the sports places.
        EventyaListFragmentPlaces sports = openFromMenu(3, 4, EventyaListFragmentPlaces.class);
        // Tab 3 opens the attribute dialog; row 0 leaves only "City Tennis Club".
        sports.getView().findViewById(R.id.places_grid_filter_menu_3).performClick();
        pick(0);
        waitFor("the tennis places", () -> Arrays.asList("City Tennis Club").equals(names(sports)));
    }

    @Test
    public void accommodationHasASortDialogByType() throws Exception {
        // Child 2 of menu group 3 opens the places to stay.
        EventyaListFragmentPlaces hotels = openFromMenu(3, 2, EventyaListFragmentPlaces.class);
        assertEquals(Arrays.asList("Grand Hotel Sofia"), names(hotels));
        shadowOf(activity).clickMenuItem(R.id.action_sort);
        // Row 2 of the sort dialog leaves only the hostel, and row 0 brings both places back; the
        // dialog is opened again through action_sort before each pick.
        pick(2);
        waitFor("the hostels", () -> Arrays.asList("Hostel Mostel").equals(names(hotels)));
        shadowOf(activity).clickMenuItem(R.id.action_sort);
        pick(0);
        waitFor("every place to stay", () -> Arrays.asList("Grand Hotel Sofia", "Hostel Mostel").equals(names(hotels)));
    }

    @Test
    public void offersShowInTheGridAndLoadTheNextPageOnScroll() throws Exception {
        // The right half of root row 1 opens the offers.
        EventyaListFragmentOffers offers = openFromRoot(1, R.id.box_wrapper_right, EventyaListFragmentOffers.class);
        AbsListView grid = listView(offers);
        // The grid adapter counts only the 10 offers of the first page.
        assertEquals(10, grid.getAdapter().getCount());
        // the two-column grid asks for the second page once its last rows come within 5 of the end
        grid.setSelection(9);
        listView(offers);
        // The second page adds 2 offers, for 12 in all.
        waitFor("the second page", () -> names(offers).size() == 12);
    }

    @Test
    public void dailyMenusAreGroupedByDateAndATapOpensTheMenu() throws Exception {
        // The left half of root row 2 opens the daily menus.
        EventyaListFragmentDailyMenus menus = openFromRoot(2, R.id.box_wrapper_left, EventyaListFragmentDailyMenus.class);
        // namesArray keeps one entry per menu, so "Menu of the day" appears twice, once under each
        // of two dates.
        assertEquals(Arrays.asList("Menu of the day", "Pasta day", "Business lunch", "Menu of the day", "Pizza lunch", "Monday lunch"), names(menus));
        StickyGridHeadersGridView grid = (StickyGridHeadersGridView) listView(menus);
        // gridSeparatorsAdapter is a private field that supplies both the date headers and the
        // menu cells.
        StickyGridHeadersSimpleAdapter dates = ReflectionHelpers.getField(menus, "gridSeparatorsAdapter");
        // Header views 2 and 3 carry the labels "Friday, 01 March" and "Saturday, 02 March".
        assertEquals("Friday, 01 March", ((TextView) dates.getHeaderView(2, null, grid).findViewById(R.id.separator_text)).getText().toString());
        assertEquals("Saturday, 02 March", ((TextView) dates.getHeaderView(3, null, grid).findViewById(R.id.separator_text)).getText().toString());
        // the first row of the grid is the first date's header, so the first menu is the third cell
        grid.performItemClick(grid.getChildAt(2), 2, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("401", activity.dailyMenuOpened);
        // a recycled cell shows its own menu
        View recycled = dates.getView(1, dates.getView(0, null, grid), grid);
        assertEquals("Pasta day", ((TextView) recycled.findViewById(R.id.item_title)).getText().toString());
        // The used cell must hold exactly 2 children in item_details_layout after being bound to
        // the second menu.
        assertEquals(2, ((ViewGroup) recycled.findViewById(R.id.item_details_layout)).getChildCount());
    }

    @Test
    public void theFavouritesListTheItemsThatTheUserFollows() throws Exception {
        // Setting the token directly, with no Facebook session, is enough for the favourites
        // requests to return this user's items.
        AppController.getInstance().getCurrentUser().setUserAuthToken("maria-token");
        // Each following openFromMenu finds a list already shown, so it goes straight to the menu
        // for the next favourites child.
        assertEquals(Arrays.asList("Jazz Night", "Piano Recital"), names(openFromMenu(8, 0, EventyaListFragmentEvents.class)));
        assertEquals(Arrays.asList("Happy Bar & Grill", "Grand Hotel Sofia"), names(openFromMenu(8, 1, EventyaListFragmentPlaces.class)));
        assertEquals(Arrays.asList("Spa weekend"), names(openFromMenu(8, 2, EventyaListFragmentOffers.class)));
        assertEquals(Arrays.asList("Pasta day", "Menu of the day"), names(openFromMenu(8, 3, EventyaListFragmentDailyMenus.class)));
    }

    @Test
    public void withoutAUserTheFavouritesShowTheNoItemView() throws Exception {
        // tapMenu is used instead of openFromMenu because loaded() waits for a non-empty list,
        // which never comes here.
        tapMenu(8, 0);
        // noItemFound is a private view of the list fragment; the wait ends once it is visible.
        waitFor("the no-item view", () -> content(activity) instanceof EventyaListFragmentEvents
                && ((View) ReflectionHelpers.getField(content(activity), "noItemFound")).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aServerErrorShowsTheNoInternetViewAndATapRetries() throws Exception {
        // The root page is loaded before the server stops, so only the offers request fails.
        DynamicFragmentRoot root = enterWithoutLogin(activity);
        server.stop();
        tapRootBox(root, 1, R.id.box_wrapper_right);
        View noInternet = waitFor("the no-internet view", () -> {
            // The noInternet view is read only once the offers list is the content, because other
            // fragments lack the field.
            View v = content(activity) instanceof EventyaListFragmentOffers ? (View) ReflectionHelpers.getField(content(activity), "noInternet") : null;
            return v != null && v.getVisibility() == View.VISIBLE ? v : null;
        });
        // A new server is started and stored in the field, so @After stops this one and not the
        // stopped one.
        server = new EventyaServer();
        server.start();
        // Tapping the noInternet view repeats the request, and the list then loads its first 10
        // offers.
        noInternet.performClick();
        assertEquals(10, names(loaded(EventyaListFragmentOffers.class)).size());
    }

    @Test
    public void sportsTabsOfAListShownUnderAnotherTagDoNothing() throws Exception {
        enterWithoutLogin(activity);
        // an app may show the list under its own tag, where the tabs don't find it
        final Fragment sports = activity.newEventyaFragment(2, "sports", null, null, "Sports");
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, sports, "sports").commit();
        // names() reads the fragment's namesArray; the list is ready when it holds 2 places.
        waitFor("the sports places", () -> names(sports) != null && names(sports).size() == 2);
        sports.getView().findViewById(R.id.places_grid_filter_menu_2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the tab click and an idle main looper, the list still holds the same 2 places.
        assertEquals(2, names(sports).size());
    }

    @Test
    public void filterTabsMadeByTheFrameworkFilterTheirList() throws Exception {
        EventyaListFragmentPlaces sports = openFromMenu(3, 4, EventyaListFragmentPlaces.class);
        // as on a re-creation: the no-argument constructor and the arguments the tabs were given
        Fragment tabs = Fragment.instantiate(activity, FragmentFiltersTopPlaces.class.getName(), new FragmentFiltersTopPlaces(sports.keeper, 2,
                R.color.tab_selected_txt_color, R.color.tab_txt_color, R.color.tabs_background_color).getArguments());
        sports.getChildFragmentManager().beginTransaction().replace(R.id.simple_frame_layout, tabs).commit();
        // The commit is run at once so the tabs' view exists before its button is looked up.
        sports.getChildFragmentManager().executePendingTransactions();
        tabs.getView().findViewById(R.id.places_grid_filter_menu_3).performClick();
        // Row 0 again leaves only "City Tennis Club", which shows the re-created tabs still reach
        // their list.
        pick(0);
        waitFor("the tennis places", () -> Arrays.asList("City Tennis Club").equals(names(sports)));
    }

    @Test
    public void recycledPlaceRowsShowTheirOwnRatingDistanceAndCounters() throws Exception {
        // The rated place has a rating, a menu product count and a distance; the plain place has
        // only a rating with a count of 1.
        ItemPlace rated = new ItemPlace(new JSONObject("{\"name\": \"A\", \"ratings\": {\"average\": \"4.5\", \"count\": 6},"
                + " \"menu_product_count\": 2, \"distance_in_km_from_user_location\": \"1.5\"}"));
        ItemPlace plain = new ItemPlace(new JSONObject("{\"name\": \"B\", \"ratings\": {\"average\": \"2.0\", \"count\": 1}}"));
        for (int layout : new int[]{R.layout.layout_place_row_large, R.layout.layout_place_row_small}) {
            // Each layout is paired with its own binder: PlacesView for large rows and
            // PlacesSmallView for small rows.
            AdapterCallableView rows = layout == R.layout.layout_place_row_large ? new PlacesView() : new PlacesSmallView();
            // The row is first built for the plain place and then reused for the rated one, so the
            // distance must show even on a reused row.
            View row = rows.call(rows.call(null, plain, layout, activity, "restaurant"), rated, layout, activity, "restaurant");
            assertEquals(View.VISIBLE, row.findViewById(R.id.place_distance_to).getVisibility());
            // Binding the plain place again into the same row must hide the rating and, on large
            // rows, the counters left from the rated place.
            rows.call(row, plain, layout, activity, "restaurant");
            assertEquals(View.GONE, row.findViewById(R.id.place_rating).getVisibility());
            if (layout == R.layout.layout_place_row_large) {
                assertEquals(View.GONE, row.findViewById(R.id.place_list_item_counters_wrapper).getVisibility());
            }
        }
    }

    @Test
    public void aRecycledOfferRowShowsItsPlace() throws Exception {
        OffersView rows = new OffersView();
        // The row is first built for an offer with no place, then reused for one with a place.
        View row = rows.call(null, new ItemOffer(new JSONObject("{\"name\": \"Without a place\"}")), R.layout.layout_offer_row, activity, null);
        rows.call(row, new ItemOffer(new JSONObject("{\"name\": \"Lunch\", \"place\": {\"name\": \"Bistro\"}}")), R.layout.layout_offer_row, activity, null);
        // The location wrapper must become visible again when the second offer has a place.
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_location_wrapper).getVisibility());
    }

    @Test
    public void aRecycledEventRowWithoutHostOrLocationShowsNoOtherPlace() throws Exception {
        EventsView rows = new EventsView();
        // Both events share these start and end times, so only the location differs between the
        // two binds.
        String dates = "\"start_at\": \"2030-03-01T19:00:00Z\", \"end_at\": \"2030-03-01T22:00:00Z\"";
        View row = rows.call(null, new ItemEvent(new JSONObject("{\"name\": \"Jazz\", " + dates + ", \"location\": {\"lat\": 42.69, \"long\": 23.32, \"address\": \"Rakovski St\"}}")),
                R.layout.layout_event_row, activity, null);
        rows.call(row, new ItemEvent(new JSONObject("{\"name\": \"Online talk\", " + dates + "}")), R.layout.layout_event_row, activity, null);
        // The second event has no host and no location, so the place text from the first event
        // must be cleared.
        assertEquals("", ((TextView) row.findViewById(R.id.event_place)).getText().toString());
    }

    @Test
    public void aRecycledDailyMenuRowWithoutAPlaceShowsNoOtherPlace() throws Exception {
        DailyMenusView rows = new DailyMenusView();
        // The first menu has a profile with a name and a logo URL; the second menu has neither.
        View row = rows.call(null, new ItemDailyMenu(new JSONObject("{\"name\": \"Lunch\", \"profile\": {\"name\": \"Bistro\", \"logo_url\": \"http://127.0.0.1:8091/logo.png\"}}")),
                R.layout.layout_daily_menu_row, activity, null);
        rows.call(row, new ItemDailyMenu(new JSONObject("{\"name\": \"Soup\"}")), R.layout.layout_daily_menu_row, activity, null);
        assertEquals("", ((TextView) row.findViewById(R.id.item_place_name)).getText().toString());
        // mUrl is a private field of the logo view, which must hold no URL after the rebind.
        assertEquals(null, ReflectionHelpers.getField(row.findViewById(R.id.item_place_logo), "mUrl"));
    }

    @Test
    public void filterDialogRowsWithoutAnImageShowTheirOwnEntry() throws Exception {
        // The second entry has no image, which is the case being checked.
        ArrayList<FilterKeywordsFieldsDefinition> entries = new ArrayList<FilterKeywordsFieldsDefinition>(Arrays.asList(
                new FilterKeywordsFieldsDefinition("Tennis", "filters/filter_all.png", "tennis"), new FilterKeywordsFieldsDefinition("Golf", null, "golf")));
        ListView popup = new ListView(activity);
        ArrayAdapter<?> local = new GridItemAdapterFiltersLocal(activity, R.layout.dialog_filters_list_item_local, entries);
        ArrayAdapter<?> downloaded = new GridItemAdapterFiltersDownload(activity, R.layout.dialog_filters_list_item_downloaded, entries);
        for (ArrayAdapter<?> adapter : Arrays.asList(local, downloaded)) {
            // Row 0 has an image; reusing its view for row 1 must still show "Golf" in both the
            // local and the downloaded adapter.
            View row = adapter.getView(1, adapter.getView(0, null, popup), popup);
            assertEquals("Golf", ((TextView) row.findViewById(R.id.name)).getText().toString());
        }
    }

    @Test
    public void aDeselectedMenuGroupWithoutALeftPictureTakesTheNormalColour() throws Exception {
        enterWithoutLogin(activity);
        DynamicMenuLeftFragment menu = (DynamicMenuLeftFragment) activity.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
        ExpandableListView list = (ExpandableListView) menu.getView().findViewById(R.id.menu_left_list);
        MenuLeftDynamicMenuAdapter groups = waitFor("the menu", () -> (MenuLeftDynamicMenuAdapter) list.getExpandableListAdapter());
        // Group 1 is made to have no left picture before its row is built.
        LeftMenuItem events = groups.getGroup(1);
        events.setPictureLeft(null);
        events.setIsGroupSelected(true);
        // The row is built once while selected and then rebound as deselected, so the colour must
        // change on a reused view.
        View row = groups.getGroupView(1, false, null, list);
        events.setIsGroupSelected(false);
        groups.getGroupView(1, false, row, list);
        // The expected colour is the resource from getTextColorNomal, resolved to an int.
        assertEquals(activity.getResources().getColor(AppController.getInstance().getEventyaResources().getTextColorNomal()),
                ((TextView) row.findViewById(R.id.text)).getCurrentTextColor());
    }
}
