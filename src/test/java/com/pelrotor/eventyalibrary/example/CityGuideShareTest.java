/*
 * Drives the Facebook share control of the event and place pages through ExampleActivity against a
 * running EventyaServer. Without a session, a tap asks to log in; with one, the tap opens the SDK
 * feed dialog. shareControl switches the content fragment and polls until the item's name is
 * filled, and feedDialogLink reads the link back out of that dialog. stop() clears any session and
 * the server after each test, so the next test starts logged out.
 */
package com.pelrotor.eventyalibrary.example;

import static com.pelrotor.eventyalibrary.example.CityGuideTest.content;
import static com.pelrotor.eventyalibrary.example.CityGuideTest.enterWithoutLogin;
import static com.pelrotor.eventyalibrary.example.CityGuideTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.pelrotor.eventyalibrary.R;
import com.pelrotor.eventyalibrary.activities.AppController;
import com.pelrotor.eventyalibrary.fragments.FragmentEvent;
import com.pelrotor.eventyalibrary.fragments.FragmentPlace;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import eventyaserver.EventyaServer;

/** The share controls of the event and place pages, through the example app against the city-guide server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppController.class)
public class CityGuideShareTest {
    /** The seed's event and place that are shared (type 8 event, type 9 place). */
    private static final String EVENT_ID = "116", PLACE_ID = "213";
    /**
     * One server per test instance; the test starts it and stop() stops it.
     */
    private final EventyaServer server = new EventyaServer();
    private ExampleActivity activity;

    @After
    public void stop() {
        // Clearing the session keeps a token opened here from leaving later tests already logged
        // in.
        if (Session.getActiveSession() != null) {
            Session.getActiveSession().closeAndClearTokenInformation();
        }
        server.stop();
    }

    /** Opens the page and returns its share control once the item has shown. */
    private View shareControl(int type, String id, Class<?> page) throws Exception {
        activity.switchNewFragment(type, null, id, null, null);
        // Requiring a non-empty name makes the wait last until the item's data has arrived, not
        // just until the view exists.
        return waitFor("the item", () -> page.isInstance(content(activity)) && content(activity).getView() != null
                && ((TextView) content(activity).getView().findViewById(R.id.item_name)).length() > 0
                ? content(activity).getView().findViewById(R.id.action_share_fb) : null);
    }

    /** Without the Facebook app the SDK's feed dialog is shown; the link it was built with. */
    private static String feedDialogLink() {
        WebDialog feed = (WebDialog) ShadowDialog.getLatestDialog();
        // The dialog keeps its URL in a private field, read here by reflection. Its link parameter
        // is the address the share was built with.
        return Uri.parse((String) ReflectionHelpers.getField(feed, "url")).getQueryParameter("link");
    }

    @Test
    public void shareAsksToConnectThenStartsTheFacebookFeedDialogWithTheItemsLink() throws Exception {
        server.start();
        activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        enterWithoutLogin(activity);
        View share = shareControl(8, EVENT_ID, FragmentEvent.class);
        share.performClick();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.fb_login));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // A test-user token opens an active session directly, without the login dialog. Idling
        // lets the session change reach the app before the next tap.
        Session.openActiveSessionWithAccessToken(activity, AccessToken.createFromExistingAccessToken("fb", null, null, AccessTokenSource.TEST_USER, null), null);
        shadowOf(Looper.getMainLooper()).idle();
        share.performClick();
        // An event's link is the server URL, then /pages/events/, then the id.
        assertEquals(server.getServerUrl() + "/pages/events/" + EVENT_ID, feedDialogLink());

        // The place page reuses the open session, so one tap goes straight to the feed dialog.
        shareControl(9, PLACE_ID, FragmentPlace.class).performClick();
        assertEquals(server.getServerUrl() + "/pages/places/" + PLACE_ID, feedDialogLink());
    }
}
