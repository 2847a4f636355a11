/*
 * Drives the example app against a freshly started EventyaServer to check the favourite controls
 * on the event, place and offer pages. Each test starts the server, builds the activity and enters
 * without logging in. It closes any Facebook session and stops the server afterwards. control()
 * opens a page and waits for its item, and badge() reads a favourites count from the left menu.
 * The test first shows that a tap with no session asks to connect, then opens a session and checks
 * the colours and badges as items are followed and unfollowed.
 */
package com.pelrotor.eventyalibrary.example;

import static com.pelrotor.eventyalibrary.example.CityGuideTest.content;
import static com.pelrotor.eventyalibrary.example.CityGuideTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Session;
import com.pelrotor.eventyalibrary.R;
import com.pelrotor.eventyalibrary.activities.AppController;
import com.pelrotor.eventyalibrary.fragments.EventyaListFragmentPlaces;
import com.pelrotor.eventyalibrary.fragments.FragmentEvent;
import com.pelrotor.eventyalibrary.fragments.FragmentOffer;
import com.pelrotor.eventyalibrary.fragments.FragmentPlace;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import eventyaserver.EventyaServer;

/** The favourite controls of the event, place and offer pages, through the example app against the city-guide server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppController.class)
public class CityGuideFavouritesTest {
    /**
     * A new server per test; it is started before the activity is built so that the app's first
     * requests get answers.
     */
    private EventyaServer server;
    private ExampleActivity activity;

    @Before
    public void start() throws Exception {
        // Start order matters: the server must be listening before setup() runs the activity, and
        // entering the app needs the activity.
        server = new EventyaServer();
        server.start();
        activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        CityGuideTest.enterWithoutLogin(activity);
    }

    @After
    public void stop() {
        // The active Session is static, so a session opened by one test would carry into the next;
        // the check is needed because tests that never open one leave it null.
        if (Session.getActiveSession() != null) {
            Session.getActiveSession().closeAndClearTokenInformation();
        }
        server.stop();
    }

    /** Opens the page and returns its favourite control once the item has loaded. */
    private TextView control(int type, String id, Class<? extends Fragment> page, int controlId) throws Exception {
        // The null arguments are the item filter and object; the page is identified only by type
        // and id.
        activity.switchNewFragment(type, null, id, null, "Favourite");
        // The lambda returns null until the page is the expected class, its view exists and the
        // item name has text, so the control is only handed back after the item's data has been
        // bound.
        return waitFor("the page", () -> page.isInstance(content(activity)) && content(activity).getView() != null
                && !((TextView) content(activity).getView().findViewById(R.id.item_name)).getText().toString().isEmpty()
                ? (TextView) content(activity).getView().findViewById(controlId) : null);
    }

    /** The left menu's favourites badge of child `child` (events, places, offers), or null when hidden. */
    private String badge(int child) {
        // The menu lives in its own fragment in menu_frame, apart from the content page.
        ExpandableListView menu = (ExpandableListView) activity.getSupportFragmentManager().findFragmentById(R.id.menu_frame).getView().findViewById(R.id.menu_left_list);
        // Builds a new child row of group 8 from the adapter with no convertView, so the badge
        // reflects the adapter's current data even when the group is collapsed.
        TextView badge = (TextView) menu.getExpandableListAdapter().getChildView(8, child, false, null, menu).findViewById(R.id.badge);
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : null;
    }

    @Test
    public void favouriteControlsAskToConnectThenFollowAndUnfollowWithTheMenuBadge() throws Exception {
        // With no session, tapping follow on place 213 opens a dialog holding the fb_login button
        // instead of following.
        control(9, "213", FragmentPlace.class, R.id.action_follow_unfollow_place).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.fb_login) != null);
        // Dismissed so the later pages are not covered by the dialog.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // The token "fb-follower" marked as a TEST_USER token opens a session without a login
        // screen.
        Session.openActiveSessionWithAccessToken(activity, AccessToken.createFromExistingAccessToken("fb-follower", null, null, AccessTokenSource.TEST_USER, null), null);
        // Waits for the current user to hold a non-empty auth token; without one, the next taps
        // would ask to connect again.
        waitFor("the server's user", () -> !AppController.getInstance().getCurrentUser().getUserAuthToken().isEmpty());
        // The colour resource is resolved to an int so it can be compared with
        // getCurrentTextColor().
        final int followed = activity.getResources().getColor(AppController.getInstance().getEventyaResources().getDefaultHighlightColor());
        // Types 8, 9 and 10 open the event, place and offer pages, as the page classes passed to
        // control() confirm.
        TextView event = control(8, "101", FragmentEvent.class, R.id.action_add_remove_favorites);
        event.performClick();
        // Children 0, 1 and 2 of the favourites group are events, places and offers, so each
        // follow raises only its own badge to "1".
        waitFor("the events badge", () -> "1".equals(badge(0)));
        assertEquals(followed, event.getCurrentTextColor());
        control(9, "213", FragmentPlace.class, R.id.action_follow_unfollow_place).performClick();
        waitFor("the places badge", () -> "1".equals(badge(1)));
        control(10, "308", FragmentOffer.class, R.id.action_add_remove_favorites).performClick();
        waitFor("the offers badge", () -> "1".equals(badge(2)));

        // the followed place is in the favourites and shows as followed; a tap unfollows it
        ExpandableListView menu = (ExpandableListView) activity.getSupportFragmentManager().findFragmentById(R.id.menu_frame).getView().findViewById(R.id.menu_left_list);
        // Child rows of group 8 only exist once the group is expanded, so it is expanded before
        // the click.
        menu.expandGroup(8);
        // Child 1 is the favourite places.
        CityGuideTest.clickRow(menu, ExpandableListView.getPackedPositionForChild(8, 1));
        // The only followed place, 213, is listed as "Bistro Vitosha"; namesArray is read by
        // reflection.
        waitFor("the favourite places", () -> content(activity) instanceof EventyaListFragmentPlaces
                && Arrays.asList("Bistro Vitosha").equals(ReflectionHelpers.getField(content(activity), "namesArray")));
        // Reopening the place must show it already followed, in the highlight colour.
        TextView place = control(9, "213", FragmentPlace.class, R.id.action_follow_unfollow_place);
        assertEquals(followed, place.getCurrentTextColor());
        place.performClick();
        // Both conditions are waited on together, because the badge and the colour may update at
        // different moments after the unfollow.
        waitFor("the places badge gone", () -> badge(1) == null && place.getCurrentTextColor() != followed);
    }
}
