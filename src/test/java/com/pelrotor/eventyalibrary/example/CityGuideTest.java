/*
 * Runs ExampleActivity through the splash, the root page boxes, the left menu, the no-internet
 * retry, the back-to-exit dialog and the intro pager. Each test gets a fresh EventyaServer from
 * startServer and loses it in stopServer. The static helpers are shared with the other city-guide
 * tests: waitFor polls a condition while advancing the main looper, startToSplash and
 * enterWithoutLogin build on it to reach the first screens, and seed reads the JSON the server
 * serves, so checks compare against the same data. Each screen appears only after the previous
 * screen's download, so steps must run in order.
 */
package com.pelrotor.eventyalibrary.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrotor.eventyalibrary.R;
import com.pelrotor.eventyalibrary.activities.AppController;
import com.pelrotor.eventyalibrary.fragments.DynamicFragmentRoot;
import com.pelrotor.eventyalibrary.fragments.EventyaListFragmentEvents;
import com.pelrotor.eventyalibrary.fragments.SplashscreenFragment;
import com.pelrotor.eventyalibrary.menus.DynamicMenuLeftFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

import eventyaserver.EventyaServer;

/** The city guide's first screens, run through the example app against the city-guide server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppController.class)
public class CityGuideTest {
    /**
     * The field is not final because the no-internet test stops this server and assigns a new one,
     * which stopServer then stops.
     */
    private EventyaServer server;

    @Before
    public void startServer() throws Exception {
        server = new EventyaServer();
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Each round advances the main looper by 50 ms of clock time, asks the condition, then sleeps
     * 50 ms of real time so background threads can progress. After 400 rounds, about 20 s of
     * sleep, it fails and names what it waited for. A null or Boolean.FALSE result means not yet;
     * any other value, TRUE included, is returned. So one condition can both wait and hand back
     * the object it found.
     */
    static <T> T waitFor(String what, Callable<T> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            T value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /**
     * The page fragment now in the content frame, or null before one is added.
     */
    static Fragment content(ExampleActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The example app's start, up to the splash that follows the settings download. */
    static SplashscreenFragment startToSplash(final ExampleActivity activity) throws Exception {
        return waitFor("the splash", () -> content(activity) instanceof SplashscreenFragment
                ? (SplashscreenFragment) content(activity) : null);
    }

    static DynamicFragmentRoot enterWithoutLogin(final ExampleActivity activity) throws Exception {
        startToSplash(activity).getView().findViewById(R.id.simple_login_button).performClick();
        return waitFor("the root page", () -> content(activity) instanceof DynamicFragmentRoot
                ? (DynamicFragmentRoot) content(activity) : null);
    }

    /**
     * Reads the whole resource as one string: the \A delimiter matches only at the start of input,
     * so next() returns everything. A missing seed gives a null stream, and the Scanner
     * constructor throws.
     */
    static JSONObject seed(String name) throws Exception {
        InputStream in = CityGuideTest.class.getResourceAsStream("/eventya-server/" + name + ".json");
        return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
    }

    @Test
    public void startLoadsTheSettingsThenSlidesTheIntroPages() throws Exception {
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        SplashscreenFragment splash = startToSplash(activity);
        final ViewPager pager = (ViewPager) splash.getView().findViewById(R.id.pager);
        // Three intro pages; the first page's title is read through the pager's first child.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(activity.getString(R.string.intro_title_1),
                ((TextView) pager.getChildAt(0).findViewById(R.id.splash_page_title)).getText().toString());

        // The pager advances by itself, so reaching page 1 shows the automatic sliding has
        // started.
        waitFor("the second intro page", () -> pager.getCurrentItem() == 1);
        // the menu and the root page came with the settings
        assertNotNull(AppController.getInstance().getCurrentUser().getLeftMenuResources());
        assertNotNull(AppController.getInstance().getCurrentUser().getRootPageResources());
    }

    @Test
    public void enterWithoutLoginShowsTheRootPageBoxes() throws Exception {
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        DynamicFragmentRoot root = enterWithoutLogin(activity);

        // The first item fills a row alone and the rest pair up left and right, so the seed's
        // items make three rows. The checks cover the wide row and the first pair.
        JSONArray items = seed("app_homepage").getJSONArray("items");
        LinearLayout boxes = (LinearLayout) root.getView().findViewById(R.id.box_wrapper);
        assertEquals(3, boxes.getChildCount());
        assertEquals(items.getJSONObject(0).getString("title"),
                ((TextView) boxes.getChildAt(0).findViewById(R.id.box_text)).getText().toString());
        assertEquals(items.getJSONObject(1).getString("title"),
                ((TextView) boxes.getChildAt(1).findViewById(R.id.box_text_left)).getText().toString());
        assertEquals(items.getJSONObject(2).getString("title"),
                ((TextView) boxes.getChildAt(1).findViewById(R.id.box_text_right)).getText().toString());
    }

    @Test
    public void theLeftMenuExpandsItsGroupsAndOpensAChildsContentType() throws Exception {
        final ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        enterWithoutLogin(activity);
        final DynamicMenuLeftFragment menu = (DynamicMenuLeftFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.menu_frame);
        ExpandableListView list = waitFor("the menu", () -> {
            ExpandableListView l = (ExpandableListView) menu.getView().findViewById(R.id.menu_left_list);
            return l.getExpandableListAdapter() != null ? l : null;
        });
        JSONArray groups = seed("app_menu").getJSONArray("parent_items");
        assertEquals(groups.length(), list.getExpandableListAdapter().getGroupCount());

        // the row under a group toggles the group above it
        clickRow(list, ExpandableListView.getPackedPositionForGroup(2));
        assertTrue(list.isGroupExpanded(1));
        clickRow(list, ExpandableListView.getPackedPositionForGroup(2));
        assertTrue(!list.isGroupExpanded(1));
        clickRow(list, ExpandableListView.getPackedPositionForGroup(2));

        JSONObject concerts = groups.getJSONObject(1).getJSONArray("child_items").getJSONObject(0);
        // Child 0 of group 1 is the entry read from the seed above. Clicking it must swap in an
        // events list and set the action bar title to that child's label.
        clickRow(list, ExpandableListView.getPackedPositionForChild(1, 0));
        EventyaListFragmentEvents events = waitFor("the events list", () -> content(activity) instanceof EventyaListFragmentEvents
                ? (EventyaListFragmentEvents) content(activity) : null);
        assertEquals(concerts.getString("label"), activity.getSupportActionBar().getTitle().toString());
    }

    /**
     * Rows exist only after layout, so the list is measured and laid out at a fixed 400 × 2000
     * before each click. The packed position becomes a flat index, and subtracting the first
     * visible position finds its child view. Idling then runs whatever the click posted.
     */
    static void clickRow(ExpandableListView list, long packedPosition) {
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 2000);
        int flat = list.getFlatListPosition(packedPosition);
        list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, list.getItemIdAtPosition(flat));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void withoutTheServerTheNoInternetViewShowsAndATapRetries() throws Exception {
        // With the server stopped before the activity starts, the settings download fails and the
        // no-internet view must appear.
        server.stop();
        final ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        View noInternet = waitFor("the no-internet view", () -> {
            View v = activity.findViewById(R.id.no_internet);
            return v != null && v.getVisibility() == View.VISIBLE ? v : null;
        });

        // The fresh server is assigned to the field so that stopServer stops this one.
        server = new EventyaServer();
        server.start();
        // A tap retries the download, and reaching the splash shows the retry went through.
        noInternet.performClick();
        startToSplash(activity);
    }

    @Test
    public void backAtTheRootAsksBeforeLeaving() throws Exception {
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        enterWithoutLogin(activity);
        // No dialog exists before the back press, so the dialog checked below is the one the press
        // opened.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.exit_app_title), shadowOf(dialog).getTitle().toString());
        // Confirming finishes the activity once the looper runs the click's work.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anOddNumberOfSmallBoxesShowsTheLastOne() throws Exception {
        final ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        final DynamicFragmentRoot root = enterWithoutLogin(activity);
        JSONObject page = seed("app_homepage");
        // Removing index 4 leaves four items: one wide row, one pair, and item 3 alone in the left
        // slot of the third row. So the row count stays three, and an odd leftover is still shown.
        page.getJSONArray("items").remove(4);
        // The changed page is stored on the user and the root is redrawn from it, the same path
        // downloaded settings take.
        AppController.getInstance().getCurrentUser().setRootPageResources(page);
        root.refreshContentView();
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout boxes = (LinearLayout) root.getView().findViewById(R.id.box_wrapper);
        assertEquals(3, boxes.getChildCount());
        assertEquals(page.getJSONArray("items").getJSONObject(3).getString("title"),
                ((TextView) boxes.getChildAt(2).findViewById(R.id.box_text_left)).getText().toString());
    }

    @Test
    public void theIntroPagesStopInTheBackgroundAndSlideAtTheirPaceAfter() throws Exception {
        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        final ViewPager pager = (ViewPager) startToSplash(controller.get()).getView().findViewById(R.id.pager);
        int page = pager.getCurrentItem();
        // While paused, 8 s of looper time passes and the page must not move. After resume, 4 s
        // advances exactly one page, wrapping over the three pages, so page 2 goes to 0.
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(8000));
        assertEquals(page, pager.getCurrentItem());
        controller.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertEquals((page + 1) % 3, pager.getCurrentItem());
    }
}
