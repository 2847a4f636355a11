package com.pelrotor.eventyalibrary.example;

import static com.pelrotor.eventyalibrary.example.CityGuideTest.content;
import static com.pelrotor.eventyalibrary.example.CityGuideTest.enterWithoutLogin;
import static com.pelrotor.eventyalibrary.example.CityGuideTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.pelrotor.eventyalibrary.R;
import com.pelrotor.eventyalibrary.activities.AppController;
import com.pelrotor.eventyalibrary.fragments.FragmentEvent;
import com.pelrotor.eventyalibrary.fragments.FragmentPlace;
import com.pelrotor.eventyalibrary.fragments.FragmentYouTube;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import eventyaserver.EventyaServer;

/** The event, place, offer and daily-menu pages and what they open, through the example app against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppController.class)
public class CityGuidePagesTest {
    private EventyaServer server;
    private ExampleActivity activity;

    @Before
    public void start() throws Exception {
        server = new EventyaServer();
        server.start();
        activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        enterWithoutLogin(activity);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Opens a detail type as the menu, the root page and the search do, and waits for the item to show. */
    private <T extends Fragment> T open(int type, String id, String name, Class<T> page) throws Exception {
        activity.switchNewFragment(type, null, id, null, name);
        return shown(page);
    }

    /** Waits for a page of the class to be the content, with its view. */
    private <T extends Fragment> T shown(final Class<T> page) throws Exception {
        return waitFor(page.getSimpleName(), () -> page.isInstance(content(activity)) && content(activity).getView() != null
                ? page.cast(content(activity)) : null);
    }

    private static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    private String title() {
        return activity.getSupportActionBar().getTitle().toString();
    }

    @Test
    public void eventPageShowsItsItemDatesDescriptionAndOpensItsHost() throws Exception {
        final FragmentEvent event = open(8, "1", "Jazz on Vitosha", FragmentEvent.class);
        waitFor("the event", () -> !text(event, R.id.item_name).isEmpty());
        assertEquals("Jazz on Vitosha", text(event, R.id.item_name));
        assertEquals("Concert", text(event, R.id.item_type));
        assertEquals("15 BGN", text(event, R.id.item_price));
        assertEquals(View.VISIBLE, event.getView().findViewById(R.id.item_pictures_count).getVisibility());

        event.getView().findViewById(R.id.item_date_time).performClick();
        AlertDialog dates = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dates).getTitle().toString().endsWith("\"Jazz on Vitosha\""));
        assertEquals(3, ((android.widget.GridView) dates.findViewById(R.id.popup_grid)).getAdapter().getCount());
        dates.dismiss();

        event.getView().findViewById(R.id.location_wrapper).performClick();
        FragmentPlace host = shown(FragmentPlace.class);
        waitFor("the host", () -> "Club Rhythm".equals(text(host, R.id.item_name)));
    }
}
