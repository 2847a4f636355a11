/*
 * Checks small library rules the city guide depends on: how UrlBuilder composes request URLs and
 * the auth header, how a stored settings timestamp lets a repeated start keep the cached menu, how
 * EventyaJsonDownloader behaves on a failed or offline call, how GPSHelpers reads fixes, how
 * RESTHelpers picks a secure base, and a few view and fragment behaviours. Tests that need the
 * network start an EventyaServer and stop it in a finally block, so a failing assertion never
 * leaves it running. Other tests run with no server at all, so their calls fail on purpose. Within
 * a test, URLs, settings and menu state all pass through the one current user held by
 * AppController.getInstance().
 */
package com.pelrotor.eventyalibrary.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.pelrotor.eventyalibrary.R;
import com.pelrotor.eventyalibrary.activities.AppController;
import com.pelrotor.eventyalibrary.common_objects.RobotoTextView;
import com.pelrotor.eventyalibrary.common_objects.RobotoTypeface;
import com.pelrotor.eventyalibrary.fragments.FragmentFacebook;
import com.pelrotor.eventyalibrary.helpers.AppSettingsHelper;
import com.pelrotor.eventyalibrary.helpers.FacebookHelpers;
import com.pelrotor.eventyalibrary.helpers.GPSHelpers;
import com.pelrotor.eventyalibrary.helpers.User;
import com.pelrotor.eventyalibrary.helpers.http_utils.EventyaJsonDownloader;
import com.pelrotor.eventyalibrary.helpers.http_utils.RESTHelpers;
import com.pelrotor.eventyalibrary.helpers.http_utils.UrlBuilder;
import com.pelrotor.eventyalibrary.helpers.http_utils.UrlKeeper;
import com.pelrotor.eventyalibrary.helpers.images.FragmentGalleryViewpager;
import com.pelrotor.eventyalibrary.helpers.images.ImagesHelper;
import com.pelrotor.eventyalibrary.menus.DynamicMenuLeftFragment;

import org.apache.http.NameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import eventyaserver.EventyaServer;

/** The rules the city guide's calls and settings rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppController.class)
public class CityGuideRulesTest {

    @Test
    public void urlsCarryTheLanguageAndTheIdsThatAreSet() {
        // The builder and the user come from the same AppController, so setting a token on the
        // user below changes what the builder produces without rebuilding it.
        UrlBuilder urls = AppController.getInstance().getUrlBuilder();
        User user = AppController.getInstance().getCurrentUser();
        String base = "http://127.0.0.1:8091/demo/sofia/";
        // The language is read from the user rather than written out, so the checks hold for
        // whatever language the user starts with.
        String lang = "lang=" + user.getUserLanguage();

        // With no token set, only the language is added: events.json becomes events.json?lang=…
        // and nothing else.
        assertEquals(base + "events.json?" + lang, urls.getUrlForBody("events.json"));
        assertEquals("Token token=\"local-app-secret\"", urls.getHeaderAuth());

        // Once a token exists, the builder keeps the path's own query, adds lang after it with &,
        // and puts user_token last. For example, page=2 with token t1 gives
        // events.json?page=2&lang=…&user_token=t1.
        user.setUserAuthToken("t1");
        assertEquals(base + "events.json?page=2&" + lang + "&user_token=t1", urls.getUrlForBody("events.json?page=2"));
    }

    @Test
    public void aSecondStartWithNothingChangedKeepsTheStoredMenu() throws Exception {
        EventyaServer server = new EventyaServer();
        server.start();
        try {
            // The first start downloads the settings and stores the menu and the call timestamp on
            // the user. Both are captured here so they can be compared after the second start.
            CityGuideTest.startToSplash(Robolectric.buildActivity(ExampleActivity.class).setup().get());
            String storedMenu = AppController.getInstance().getCurrentUser().getLeftMenuResources().toString();
            String timestamp = AppController.getInstance().getCurrentUser().getAppSettingsCallTimestamp();
            // Waiting over a second before the second start lets the timestamp check below tell a
            // newly written value from the stored one.
            Thread.sleep(1100);

            // the stored timestamp makes the server answer with no channel settings
            final ExampleActivity again = Robolectric.buildActivity(ExampleActivity.class).setup().get();
            CityGuideTest.startToSplash(again);
            // Both the timestamp and the menu text are unchanged, so an answer without channel
            // settings must neither clear nor replace what the user already stored.
            assertEquals(timestamp, AppController.getInstance().getCurrentUser().getAppSettingsCallTimestamp());
            assertEquals(storedMenu, AppController.getInstance().getCurrentUser().getLeftMenuResources().toString());
            final DynamicMenuLeftFragment menu = (DynamicMenuLeftFragment) again.getSupportFragmentManager()
                    .findFragmentById(R.id.menu_frame);
            // The adapter is set after a later main-thread step, so the poll returns the list only
            // once it has one; returning null keeps waitFor polling.
            ExpandableListView list = CityGuideTest.waitFor("the menu", () -> {
                ExpandableListView l = (ExpandableListView) menu.getView().findViewById(R.id.menu_left_list);
                return l.getExpandableListAdapter() != null ? l : null;
            });
            // The group count equals the seed's parent_items, which shows the menu was built from
            // the kept resources and not left empty.
            assertEquals(CityGuideTest.seed("app_menu").getJSONArray("parent_items").length(),
                    list.getExpandableListAdapter().getGroupCount());
        } finally {
            server.stop();
        }
    }

    @Test
    public void aFailedOrOfflineCallClosesItsLoadingDialogAndANoItemViewNeedsNoLayouts() throws Exception {
        // A plain Activity with no server running, so every call made below fails or takes the
        // offline path.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the anonymous listener set a flag that the test thread then
        // reads.
        final boolean[] failed = {false};
        // Passing a loading-circle view makes the downloader show a loading dialog during
        // makeCall. The URL points at the usual server, but nothing is listening there.
        EventyaJsonDownloader downloader = new EventyaJsonDownloader.Builder(activity, "Rules")
                .setHasLoadingCircle(new View(activity))
                .setUrl(AppController.getInstance().getUrlBuilder().getUrlForBody("events.json")).build();
        downloader.setResponseListener(new EventyaJsonDownloader.ResponseListener() {
            public void onNoItemFound(JSONObject response) {}
            public void onError() { failed[0] = true; }
            public void onSuccess(JSONObject response) {}
        });
        // no server: the request fails
        downloader.makeCall(0);
        // The dialog is already open when makeCall returns, before any response has come back.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        CityGuideTest.waitFor("the error", () -> failed[0]);
        // The test waits for onError first, so this check runs after the failure path, which must
        // have closed the same dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // With no active network, the next call goes offline. Right after makeCall returns, no
        // loading dialog may be left open, and the check does not wait.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        downloader.makeCall(0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A downloader built with only a no-item view, and no loading circle or URL, must still be
        // able to show it, switching it from GONE to VISIBLE.
        View noItem = new View(activity);
        noItem.setVisibility(View.GONE);
        new EventyaJsonDownloader.Builder(activity, "Rules").setNoItemFound(noItem).build().showNoItemFound();
        assertEquals(View.VISIBLE, noItem.getVisibility());
    }

    @Test
    public void eachLocationReadGivesTheCurrentFixAndLeavesNoListener() {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled in the shadow before GPSHelpers is created, so the helper has a provider
        // to read from.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        GPSHelpers gps = new GPSHelpers(app);
        // Two latitudes are used in turn, and each read must return the fix set just before it:
        // 42.7, then 42.6. A helper that kept its first fix would fail the second round. Index 0
        // of the result is the latitude.
        for (double latitude : new double[] {42.7, 42.6}) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(latitude);
            fix.setLongitude(23.3);
            shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
            assertEquals(latitude, gps.getMyLocation().get(0), 1e-9);
        }
        // Both reads must leave no location-update request registered with the manager.
        assertTrue(shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void aSecurePostKeepsAnHttpsBaseAndItsPath() {
        // The overridden connectGetHTTP records the URL instead of connecting and returns null, so
        // only the URL choice is tested.
        final List<String> called = new ArrayList<String>();
        Bundle settings = new Bundle();
        settings.putString("REST_APP_ID", "demo");
        settings.putString("REST_REALM_KEY", "sofia");
        // The same bundle is reused for both rounds; only REST_BASE_URL changes, from plain http
        // to https.
        for (String base : new String[] {"http://guide.example", "https://guide.example"}) {
            settings.putString("REST_BASE_URL", base);
            new RESTHelpers(RuntimeEnvironment.getApplication(), settings) {
                @Override
                public String connectGetHTTP(String url, String httpProtocol, List<NameValuePair> postParameters) {
                    called.add(url);
                    return null;
                }
            }.postSecureHttpS("users/http_login.json", Collections.<NameValuePair>emptyList());
        }
        // Both rounds must record this one URL. An http base is switched to https, an https base
        // is kept, and the app id, realm key and path follow in that order.
        String secure = "https://guide.example/demo/sofia/users/http_login.json";
        assertEquals(Arrays.asList(secure, secure), called);
    }

    @Test
    public void aCopiedUrlKeeperKeepsItsAttributeFilter() {
        // The scope attributes are set after construction, so the copy constructor must carry them
        // over for the whole URL of the copy to match the original's, filter included.
        UrlKeeper places = new UrlKeeper(RuntimeEnvironment.getApplication(), 2, "restaurant", null);
        places.setScopeAttributes("cuisine", "italian");
        assertEquals(places.getWholeUrl(), new UrlKeeper(places).getWholeUrl());
    }

    @Test
    public void aFailedSettingDownloadKeepsTheTimestampForTheNextCall() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Draining the main looper first finishes the activity's own start work before the
        // settings call begins.
        shadowOf(Looper.getMainLooper()).idle();
        final boolean[] failed = {false};
        AppSettingsHelper settings = new AppSettingsHelper();
        settings.setResponseListener(new AppSettingsHelper.ResponseListener() {
            public void onLoadedSettings() {}
            public void onNoInternet() { failed[0] = true; }
        });
        EventyaServer server = new EventyaServer();
        server.start();
        try {
            // The loop waits while the looper stays idle, up to 500 × 20 ms = 10 s, so the server
            // is stopped only once the handling of the general list has been queued.
            settings.downloadAppSettings(activity);
            // the general list has arrived and waits for the main thread; the settings it lists then find no server
            for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
                Thread.sleep(20);
            }
        } finally {
            server.stop();
        }
        // waitFor runs the main looper, which lets the queued per-setting downloads run against
        // the stopped server and reach onNoInternet.
        CityGuideTest.waitFor("the failed setting", () -> failed[0]);
        // The timestamp stays null: a failed setting download must not record a call time, so the
        // next call asks for everything again.
        assertNull(AppController.getInstance().getCurrentUser().getAppSettingsCallTimestamp());
    }

    @Test
    public void theFacebookLoginGoesIntoTheCallersHolder() {
        SherlockFragmentActivity activity = Robolectric.buildActivity(SherlockFragmentActivity.class).setup().get();
        FrameLayout holder = new FrameLayout(activity);
        // The holder gets the id that is passed to connectWithFacebookDialog, so the fragment must
        // land in this caller's container.
        holder.setId(R.id.content_frame);
        activity.setContentView(holder);
        FacebookHelpers.connectWithFacebookDialog(activity, "Rules", R.id.content_frame, "Connect", "To share", R.string.ga_trackingId);
        // Idling lets the fragment transaction commit before the manager is queried.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof FragmentFacebook);
    }

    @Test
    public void aRobotoTextViewTakesTheFontOfItsStyleWhenMade() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The attribute set asks for textStyle bold.
        RobotoTextView text = new RobotoTextView(activity,
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.textStyle, "bold").build());
        // assertSame needs the very object RobotoTypeface returns for the bold condensed font
        // path. So the view picks the font when it is created, and RobotoTypeface hands back the
        // same instance for the same path.
        assertSame(RobotoTypeface.getTypeFace(activity, "fonts/RobotoCondensed-Bold.ttf"), text.getTypeface());
    }

    @Test
    public void theGalleryComesBackWithItsPicturesAfterARecreate() {
        ActivityController<SherlockFragmentActivity> controller = Robolectric.buildActivity(SherlockFragmentActivity.class).setup();
        // The image loader is set up before the gallery fragment is added, so the pager's views
        // can load pictures.
        ImagesHelper.initImageLoader(controller.get());
        ArrayList<String> pictures = new ArrayList<String>(Arrays.asList("http://127.0.0.1:8091/images/a.png", "http://127.0.0.1:8091/images/b.png"));
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new FragmentGalleryViewpager(pictures)).commit();
        shadowOf(Looper.getMainLooper()).idle();
        // recreate destroys the activity and builds it again. The fragment the manager restores
        // must still hold both pictures, so the adapter counts 2.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        View again = controller.get().getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
        assertEquals(2, ((ViewPager) again.findViewById(R.id.pager)).getAdapter().getCount());
    }
}
