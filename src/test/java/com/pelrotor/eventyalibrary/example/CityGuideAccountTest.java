/*
 * Robolectric tests that drive the example app's activity against an EventyaServer started fresh
 * for each test and stopped after it. Each UI test builds ExampleActivity, or Probe, which records
 * the detail page requested. It gets past the splash either by a Facebook login made from a
 * hand-made token or by entering without login, then polls with CityGuideTest.waitFor until the
 * screen or the server's state changes. The REST and shared-preferences tests skip the UI: they
 * call the helpers directly and read the server's answers as JSON or the stored values back.
 */
package com.pelrotor.eventyalibrary.example;

import static com.pelrotor.eventyalibrary.example.CityGuideTest.content;
import static com.pelrotor.eventyalibrary.example.CityGuideTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Session;
import com.pelrotor.eventyalibrary.R;
import com.pelrotor.eventyalibrary.activities.AppController;
import com.pelrotor.eventyalibrary.fragments.DynamicFragmentRoot;
import com.pelrotor.eventyalibrary.fragments.FragmentEvent;
import com.pelrotor.eventyalibrary.fragments.FragmentSettings;
import com.pelrotor.eventyalibrary.fragments.FragmentWebview;
import com.pelrotor.eventyalibrary.helpers.SharedPreferencesClientManager;
import com.pelrotor.eventyalibrary.helpers.User;
import com.pelrotor.eventyalibrary.helpers.http_utils.RESTHelpers;
import com.pelrotor.eventyalibrary.menus.DynamicMenuLeftFragment;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import eventyaserver.EventyaServer;

/** Login, settings, search and the helpers that apps call, run through the example app against the city-guide server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppController.class)
public class CityGuideAccountTest {
    /**
     * A new server for each test, so accounts, tokens and subscriptions made in one test do not
     * reach the next.
     */
    private EventyaServer server;

    @Before
    public void startServer() throws Exception {
        server = new EventyaServer();
        server.start();
    }

    @After
    public void stopServer() {
        // @After runs even when the test failed, so the server is always stopped before the next
        // test starts one.
        server.stop();
    }

    /** The example app, noting the detail page that it is asked for. */
    public static class Probe extends ExampleActivity {
        /**
         * Overwritten on every newEventyaFragment call, so it holds the latest request and the
         * waits compare it with the page they expect.
         */
        int type;
        String itemId;

        @Override
        protected Fragment newEventyaFragment(int type, String itemFilter, String itemId, Object object, String name) {
            this.type = type;
            this.itemId = itemId;
            // The app's own fragment is still created, so the page really opens.
            Fragment fragment = super.newEventyaFragment(type, itemFilter, itemId, object, name);
            // When the example app gives no fragment for a type, an empty Fragment stands in, so
            // the switch still happens and the recorded type and id can be checked.
            return fragment != null ? fragment : new Fragment();
        }
    }

    /** "Login with Facebook" on the splash, with the session opened through the SDK's own call on a made-up token. */
    static DynamicFragmentRoot loginFromSplash(final ExampleActivity activity, String facebookToken) throws Exception {
        // The click starts the app's login flow; the session opened next completes it.
        CityGuideTest.startToSplash(activity).getView().findViewById(R.id.fb_login_button).performClick();
        // The token has no expiry, no last refresh time and no permissions, and no status callback
        // is passed.
        Session.openActiveSessionWithAccessToken(activity, AccessToken.createFromExistingAccessToken(facebookToken,
                null, null, AccessTokenSource.CLIENT_TOKEN, null), null);
        // The lambda yields null until the content frame holds the root page, then yields that
        // page, which becomes the return value.
        return waitFor("the root page", () -> content(activity) instanceof DynamicFragmentRoot
                ? (DynamicFragmentRoot) content(activity) : null);
    }

    @Test
    public void facebookLoginGetsTheServersUserAndLogoutForgetsIt() throws Exception {
        // setup() takes the activity through create, start and resume, as a real launch would.
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        loginFromSplash(activity, "made-up-facebook-token");

        final User user = AppController.getInstance().getCurrentUser();
        // A non-empty auth token shows that the server's login answer was stored in the User.
        assertFalse(user.getUserAuthToken().isEmpty());

        // Closing the Facebook session is what logs the user out; the token clears later, hence
        // the wait.
        Session.getActiveSession().closeAndClearTokenInformation();
        waitFor("the logout", () -> user.getUserAuthToken().isEmpty());
    }

    @Test
    public void settingsKeepTheUsersChoicesOnTheServerAndOpenTheirPages() throws Exception {
        final ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        loginFromSplash(activity, "settings-user");
        // Read after login so the server's stored settings for this user can be looked up by it.
        final String token = AppController.getInstance().getCurrentUser().getUserAuthToken();

        // the left menu's settings row
        ExpandableListView menu = (ExpandableListView) activity.getSupportFragmentManager()
                .findFragmentById(R.id.menu_frame).getView().findViewById(R.id.menu_left_list);
        // getPackedPositionForGroup(0) packs group 0 with no child, the form an ExpandableListView
        // uses for a group header's position.
        CityGuideTest.clickRow(menu, ExpandableListView.getPackedPositionForGroup(0));
        final FragmentSettings settings = waitFor("the settings", () -> content(activity) instanceof FragmentSettings
                ? (FragmentSettings) content(activity) : null);
        // The rows that need a login appear only after the settings page has checked the user, so
        // the test waits for them before clicking one.
        waitFor("the logged-in rows", () -> settings.getView().findViewById(R.id.hidden_menu_items).getVisibility() == View.VISIBLE);

        // One click turns e-mail notifications off, and the server keeps the value as the string
        // "false".
        settings.getView().findViewById(R.id.settings_notifications_email_button).performClick();
        waitFor("the e-mail setting", () -> "false".equals(server.getAccounts().settings(token).get("email_notifications")));

        settings.getView().findViewById(R.id.settings_language_wrapper).performClick();
        // The language dialog is the latest AlertDialog, and its list sits under
        // dialog_layout_root.
        ListView languages = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_layout_root);
        List<String> locales = Arrays.asList(activity.getResources().getStringArray(R.array.app_languages_array));
        // There is one row per entry of app_languages_array, so adding a language adds a row.
        assertEquals(locales.size(), languages.getAdapter().getCount());
        // The position of "de" in the array, used as its row in the dialog.
        int de = locales.indexOf("de");
        View row = languages.getAdapter().getView(de, null, languages);
        // Index 0 of getCompoundDrawables is the left drawable, so each row must show an image at
        // the left of its text.
        assertTrue(((TextView) row.findViewById(R.id.text)).getCompoundDrawables()[0] != null);
        // Choosing German must reach three places: the server's settings, the default Locale and
        // the url builder.
        languages.performItemClick(row, de, de);
        waitFor("the language setting", () -> "de".equals(server.getAccounts().settings(token).get("lang")));
        assertEquals("de", Locale.getDefault().getLanguage());
        // Request urls built after the choice carry the language as lang=de.
        assertTrue(AppController.getInstance().getUrlBuilder().getUrlForBody("events.json").contains("lang=de"));

        // The versionName from the package is the value the settings page must show.
        String version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        waitFor("the version", () -> version.equals(((TextView) settings.getView()
                .findViewById(R.id.settings_text_version_value)).getText().toString()));
        settings.getView().findViewById(R.id.settings_send_feedback_wrapper).performClick();
        // The feedback click starts a chooser; its EXTRA_INTENT holds the wrapped intent, which
        // must be a send.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        settings.getView().findViewById(R.id.settings_terms_of_service_wrapper).performClick();
        FragmentWebview terms = waitFor("the terms", () -> content(activity) instanceof FragmentWebview
                ? (FragmentWebview) content(activity) : null);
        // The terms page must load exactly the url in the url_terms_of_service string.
        assertEquals(activity.getString(R.string.url_terms_of_service),
                shadowOf((WebView) terms.getView().findViewById(R.id.webView)).getLastLoadedUrl());
        // Back returns to the settings, whose view may not exist at once, so the wait below checks
        // both.
        activity.onBackPressed();

        // logout through FragmentFacebook's button, confirmed in its dialog
        waitFor("the settings again", () -> content(activity) == settings && settings.getView() != null);
        settings.getView().findViewById(R.id.fb_user_wrapper).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The login row coming back shows the view noticed the logout, and the next line checks
        // that the User's token was cleared too.
        waitFor("the login row", () -> settings.getView().findViewById(R.id.fb_login_wrapper).getVisibility() == View.VISIBLE);
        assertTrue(AppController.getInstance().getCurrentUser().getUserAuthToken().isEmpty());
    }

    @Test
    public void searchShowsItsSectionsOpensATappedResultAndClears() throws Exception {
        // Probe records the type and id, so the pages opened from results can be checked.
        final Probe activity = Robolectric.buildActivity(Probe.class).setup().get();
        // Search works without a login.
        CityGuideTest.enterWithoutLogin(activity);
        final View menu = activity.getSupportFragmentManager().findFragmentById(R.id.menu_frame).getView();
        EditText input = (EditText) menu.findViewById(R.id.search_input);
        final ListView results = (ListView) menu.findViewById(R.id.menu_left_search_results);

        // Typing starts the search, and its results come in later, hence the wait.
        input.setText("wine");
        waitFor("the results", () -> results.getVisibility() == View.VISIBLE);
        // event, offer and price list sections, each under its header
        assertEquals(6, results.getAdapter().getCount());
        // The six rows run header, event, header, offer, header, price list, so row 2 is the
        // offers header, row 1 the event and row 3 the offer.
        View header = results.getAdapter().getView(2, null, results);
        assertEquals(activity.getString(R.string.offer), ((TextView) header.findViewById(R.id.category_title)).getText().toString());
        View event = results.getAdapter().getView(1, null, results);
        assertEquals("Wine Tasting", ((TextView) event.findViewById(R.id.search_result_name)).getText().toString());
        results.performItemClick(event, 1, 1);
        // The wait ends only when the recorded type and id and the opened page's shown name all
        // match, so a wrong page or one still loading keeps it waiting.
        waitFor("the event page", () -> activity.type == 8 && "108".equals(activity.itemId) && content(activity) instanceof FragmentEvent
                && ((TextView) content(activity).getView().findViewById(R.id.item_name)).getText().toString().equals("Wine Tasting"));
        // an offer result names its place
        results.performItemClick(results.getAdapter().getView(3, null, results), 3, 3);
        waitFor("the offer's place", () -> activity.type == 9 && "213".equals(activity.itemId));

        // A query with no matches hides the list and shows the no-result text instead.
        input.setText("nothing like this");
        waitFor("the no-result text", () -> menu.findViewById(R.id.no_search_result).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, results.getVisibility());

        // Clearing acts at once: the input empties and the menu list returns, with no wait needed.
        menu.findViewById(R.id.clear_search_input).performClick();
        assertEquals("", input.getText().toString());
        assertEquals(View.GONE, menu.findViewById(R.id.no_search_result).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.menu_left_list).getVisibility());
    }

    @Test
    public void restHelpersCallTheServerWithTheAppsTokenHeader() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The Bundle carries the four settings RESTHelpers is built from: base url, app id, realm
        // key and app secret, taken from the app's string resources.
        Bundle settings = new Bundle();
        settings.putString("REST_BASE_URL", app.getString(R.string.base_url_development));
        settings.putString("REST_APP_ID", app.getString(R.string.app_id));
        settings.putString("REST_REALM_KEY", app.getString(R.string.realm_key));
        settings.putString("REST_APP_SECRET", app.getString(R.string.app_secret));
        RESTHelpers rest = new RESTHelpers(app, settings);
        // Empty body for the put calls below.
        List<NameValuePair> none = Collections.emptyList();

        List<NameValuePair> login = Collections.<NameValuePair>singletonList(new BasicNameValuePair("access_token", "fb-1"));
        // Logging in twice with the same Facebook token must give the same user token.
        String token = new JSONObject(rest.postHttp("users/facebook_login.json", login)).getString("user_token");
        assertEquals(token, new JSONObject(rest.postHttp("users/facebook_login.json", login)).getString("user_token"));

        // following counts once per user; unfollowing what is not followed changes nothing
        String subscription = "subscriptions/7.json?type=event&user_token=" + token;
        // The first follow answers with code 201.
        assertEquals(201, new JSONObject(rest.putHttp(subscription, none)).getInt("code"));
        assertEquals(1, new JSONObject(rest.putHttp(subscription, none)).getInt("count"));
        assertEquals(201, new JSONObject(rest.deleteHttp(subscription)).getInt("code"));
        assertEquals(404, new JSONObject(rest.deleteHttp(subscription)).getInt("code"));
        // Without user_token in the url the server refuses, and the refusal carries 401 in a
        // "status" field, not in "code".
        assertEquals(401, new JSONObject(rest.putHttp("subscriptions/7.json?type=event", none)).getInt("status"));

        // %7C is the url-encoded "|", so types asks for events and offers. The query is in upper
        // case, so the match must ignore case, as "wine" found "Wine Tasting" in the search test.
        JSONObject found = new JSONObject(rest.getHttp("searches.json?types=events%7Coffers&q=WINE"));
        assertEquals(1, found.getJSONArray("events").length());
        assertEquals(1, found.getJSONArray("offers").length());
        // There is no "place" key, since places were not among the requested types.
        assertFalse(found.has("place"));

        // The same settings with only the secret changed: the call is refused with status 401.
        settings.putString("REST_APP_SECRET", "wrong");
        assertEquals(401, new JSONObject(new RESTHelpers(app, settings).getHttp("searches.json?q=jazz")).getInt("status"));
    }

    @Test
    public void sharedPreferencesClientManagerKeepsItsValuesForTheNextInstance() {
        Context app = RuntimeEnvironment.getApplication();
        // Each value is written through one instance and read through another, so only what
        // reached the preferences file counts.
        new SharedPreferencesClientManager(app).setSelectedMenuItem(2, 3);
        new SharedPreferencesClientManager(app).setUserDetails("ana@example.org", "7", "Ana", null, null, null);

        SharedPreferencesClientManager again = new SharedPreferencesClientManager(app);
        assertEquals(3, again.getChildPosition());
        assertEquals("Ana", again.getUserFirstName());
        // The last name, never given, reads back as an empty string rather than null.
        assertEquals("", again.getUserLastName());
        again.clearSelectedMenuItem();
        // 2 was stored as the group earlier, so 0 shows the clear reached the file.
        assertEquals(0, new SharedPreferencesClientManager(app).getGroupPosition());
    }

    @Test
    public void theLanguageListOpensWithNoStoredLanguageAndAChoiceOutlivesLeavingTheSettings() throws Exception {
        final ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        CityGuideTest.enterWithoutLogin(activity);
        // Opens the page by its type number, skipping the menu; the wait below confirms it is the
        // settings.
        activity.switchNewFragment(18, null, null, null, null);
        final FragmentSettings settings = waitFor("the settings", () -> content(activity) instanceof FragmentSettings
                && content(activity).getView() != null ? (FragmentSettings) content(activity) : null);
        // Removing userLanguage from the app's preferences file sets up the case where no language
        // has been stored yet.
        activity.getSharedPreferences(activity.getString(R.string.app_name) + "UserSharedPreferencesFile", Context.MODE_PRIVATE)
                .edit().remove("userLanguage").commit();
        settings.getView().findViewById(R.id.settings_language_wrapper).performClick();
        ListView languages = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_layout_root);
        int de = Arrays.asList(activity.getResources().getStringArray(R.array.app_languages_array)).indexOf("de");
        View row = languages.getAdapter().getView(de, null, languages);
        // Running the main looper's pending tasks first lets the dialog finish showing before the
        // click.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        languages.performItemClick(row, de, de);
        // the dialog's cancel, then back at the root page before the settings' answer comes
        shadowOf(android.os.Looper.getMainLooper()).runOneTask();
        // Leaves the settings before the server's answer to the language change has arrived.
        activity.onBackPressed();
        // An array so the lambda can count its calls. The && skips the increment until the
        // settings timestamp is set, so 61 polls must pass after that, giving a late answer time
        // to arrive before the check.
        final int[] rounds = {0};
        waitFor("the settings' answer", () -> AppController.getInstance().getCurrentUser().getAppSettingsCallTimestamp() != null && ++rounds[0] > 60);
        // The choice survived leaving the settings: the user's language is still "de".
        assertEquals("de", AppController.getInstance().getCurrentUser().getUserLanguage());
    }
}
