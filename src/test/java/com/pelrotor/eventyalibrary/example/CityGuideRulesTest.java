package com.pelrotor.eventyalibrary.example;

import static org.junit.Assert.assertEquals;

import android.widget.ExpandableListView;

import com.pelrotor.eventyalibrary.R;
import com.pelrotor.eventyalibrary.activities.AppController;
import com.pelrotor.eventyalibrary.helpers.User;
import com.pelrotor.eventyalibrary.helpers.http_utils.UrlBuilder;
import com.pelrotor.eventyalibrary.menus.DynamicMenuLeftFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import eventyaserver.EventyaServer;

/** The rules the city guide's calls and settings rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppController.class)
public class CityGuideRulesTest {

    @Test
    public void urlsCarryTheLanguageAndTheIdsThatAreSet() {
        UrlBuilder urls = AppController.getInstance().getUrlBuilder();
        User user = AppController.getInstance().getUser_2();
        String base = "http://127.0.0.1:8091/demo/sofia/";
        String lang = "lang=" + user.getUserLanguage();

        assertEquals(base + "events.json?" + lang, urls.getUrlForBody("events.json"));
        assertEquals("Token token=\"local-app-secret\"", urls.getHeaderAuth());

        user.setUserAuthToken("t1");
        assertEquals(base + "events.json?page=2&" + lang + "&user_token=t1", urls.getUrlForBody("events.json?page=2"));
    }

    @Test
    public void aSecondStartWithNothingChangedKeepsTheStoredMenu() throws Exception {
        EventyaServer server = new EventyaServer();
        server.start();
        try {
            CityGuideTest.startToSplash(Robolectric.buildActivity(ExampleActivity.class).setup().get());
            String storedMenu = AppController.getInstance().getUser_2().getLeftMenuResources().toString();
            String timestamp = AppController.getInstance().getUser_2().getAppSettingsCallTimestamp();
            Thread.sleep(1100);

            // the stored timestamp makes the server answer with no channel settings
            final ExampleActivity again = Robolectric.buildActivity(ExampleActivity.class).setup().get();
            CityGuideTest.startToSplash(again);
            assertEquals(timestamp, AppController.getInstance().getUser_2().getAppSettingsCallTimestamp());
            assertEquals(storedMenu, AppController.getInstance().getUser_2().getLeftMenuResources().toString());
            final DynamicMenuLeftFragment menu = (DynamicMenuLeftFragment) again.getSupportFragmentManager()
                    .findFragmentById(R.id.menu_frame);
            ExpandableListView list = CityGuideTest.waitFor("the menu", () -> {
                ExpandableListView l = (ExpandableListView) menu.getView().findViewById(R.id.menu_left_list);
                return l.getExpandableListAdapter() != null ? l : null;
            });
            assertEquals(CityGuideTest.seed("app_menu").getJSONArray("parent_items").length(),
                    list.getExpandableListAdapter().getGroupCount());
        } finally {
            server.stop();
        }
    }
}
