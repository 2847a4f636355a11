/*
 * Drives the app from its launcher splash screen into MainActivity against a local ShopServer on
 * port 8089, and checks what the user meets first. That covers the sale events with their
 * remaining time, the device registration, the splash that stays when there is no network or no
 * server, back and home navigation with the exit prompt, and logout from the right menu. One
 * server serves every test in the class: it is started once before them and stopped once after
 * them. Each test cancels the app's queued Volley requests when it ends. The other test classes
 * reuse the static helpers waitFor, startFromSplash, saleEventsList and cancelPendingRequests.
 */
package com.wellenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Session;
import com.wellenix.fragments.FragmentRoot;
import com.wellenix.fragments.MenuRightFragment;
import com.wellenix.helpers.DeviceUtils;
import com.wellenix.helpers.User;

import org.json.JSONObject;

import java.util.TimeZone;
import java.util.concurrent.Callable;

import shopserver.ShopServer;

/** The shop app's start, from the launcher activity, against the shop server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShopAppTest {
    /**
     * Static because it is started once for the whole class; the no-network test stops it and then
     * starts a new instance, so later tests still find a running server.
     */
    private static ShopServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ShopServer(8089);
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void cancelTheAppsRequests() {
        cancelPendingRequests();
    }

    /**
     * The app's Volley queue outlives its test: an answer still on its way would be delivered into the next test,
     * whose new AppController has no resources yet, so what this test's app still awaits is cancelled.
     */
    static void cancelPendingRequests() {
        AppController.getInstance().getRequestQueue().cancelAll(request -> true);
    }

    /** Runs the main looper until the condition holds, or fails after about 20 s. */
    static <T> T waitFor(String what, Callable<T> condition) throws Exception {
        // 400 rounds of about 50 ms give the roughly 20 s limit. Each round idles the main looper
        // first, so that answers and posted work have reached the app before the condition is
        // read.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.call();
            // A null or Boolean.FALSE result means "not yet". Any other result, such as a found
            // view or TRUE, ends the wait and is handed back to the caller.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Splashscreen, as the launcher starts it, up to the MainActivity it starts. */
    static MainActivity startFromSplash() throws Exception {
        // setup() takes the splash through create, start and resume, which begins its own loading.
        final Splashscreen splash = Robolectric.buildActivity(Splashscreen.class).setup().get();
        waitFor("the splash to start MainActivity and finish", new Callable<Boolean>() {
            public Boolean call() {
                return splash.isFinishing();
            }
        });
        // Robolectric records the intent the splash started; building MainActivity from that same
        // intent keeps whatever extras the splash put into it.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    static ListView saleEventsList(final MainActivity main) throws Exception {
        return waitFor("the sale events", new Callable<ListView>() {
            public ListView call() {
                // The root page is found by a tag equal to its class name. Requiring at least one
                // adapter row makes the wait last until events have arrived, not just until the
                // list view exists.
                View root = main.getSupportFragmentManager().findFragmentByTag(FragmentRoot.class.getName()).getView();
                ListView list = (ListView) root.findViewById(R.id.listView);
                return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0 ? list : null;
            }
        });
    }

    @Test
    public void splashLeadsToTheSaleEventsWithTheirRemainingTime() throws Exception {
        MainActivity main = startFromSplash();
        ListView list = saleEventsList(main);

        // the seed's events end in 3000, 1590, 330 and 45.5 minutes; the fifth has ended
        JSONObject general = AppController.getInstance().getAppResources().getJSONObject("general");
        // Only the largest whole unit is shown, rounded down. 3000 min is 50 h, so " 2 " days.
        // 1590 min is 26.5 h, so " 1 " with the singular day label. 330 min is 5.5 h, so " 5 "
        // hours. 45.5 min gives " 45 " mins. Labels are read from the app's resources, so the
        // check follows their wording.
        String[] remaining = {" 2 " + general.getJSONObject("days").getString("label"),
                " 1 " + general.getJSONObject("day").getString("label"),
                " 5 " + general.getJSONObject("hours").getString("label"),
                " 45 " + general.getJSONObject("mins").getString("label")};
        assertEquals(remaining.length, list.getAdapter().getCount());
        for (int i = 0; i < remaining.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Row i is compared with the server's sale event at index i + 1, so the server's first
            // event is not among the rows.
            assertEquals(server.getSaleEvents().get(i + 1).getString("title"),
                    ((TextView) row.findViewById(R.id.itemName)).getText().toString());
            assertEquals(remaining[i], ((TextView) row.findViewById(R.id.itemTimeRemaining)).getText().toString());
        }
    }

    @Test
    public void theStartRegistersTheDeviceWithTheServer() throws Exception {
        final MainActivity main = startFromSplash();
        final User user = AppController.getInstance().getCurrentUser();
        // Registration answers asynchronously, so the test waits until the user holds a non-empty
        // device MD5 and then checks it against one computed from the same activity.
        waitFor("the device registration", new Callable<Boolean>() {
            public Boolean call() {
                return !user.getMd5UserDeviceDetails().isEmpty();
            }
        });
        assertEquals(DeviceUtils.generateMD5BasedOnUserDeviceCredentials(main), user.getMd5UserDeviceDetails());
        // Takes whichever device the server's map yields first and expects its token to be the
        // user's GCM id.
        JSONObject device = server.getDevices().values().iterator().next();
        assertEquals(user.getGcmDeviceId(), device.getString("token"));
    }

    @Test
    public void withoutANetworkOrAnAnswerTheSplashShowsItsTextAndStays() throws Exception {
        // The connected NetworkInfo is kept so it can be restored for the second case. A null
        // active network is how the app is shown "no connection".
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        assertSplashStays();

        // Second case: the network is back, but the server is down, so the splash's request gets
        // no answer.
        shadowOf(cm).setActiveNetworkInfo(connected);
        server.stop();
        try {
            assertSplashStays();
        } finally {
            // Restarted in finally so that even a failed assertion leaves a running server behind
            // for the remaining tests that share the static field.
            server = new ShopServer(8089);
            server.start();
        }
    }

    private static void assertSplashStays() throws Exception {
        Splashscreen splash = Robolectric.buildActivity(Splashscreen.class).setup().get();
        // A real 3.5 s sleep followed by an idle gives the splash's start-up work time to run, so
        // that a splash that would move on has done so before the checks.
        Thread.sleep(3500);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, splash.findViewById(R.id.splashscreen_no_internet_text).getVisibility());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(!splash.isFinishing());
    }

    @Test
    public void backAndHomeReturnToTheRootWhichAsksBeforeLeaving() throws Exception {
        MainActivity main = startFromSplash();
        ListView list = saleEventsList(main);
        // Tapping the first event pushes its page: the back stack goes from the root's 2 entries
        // to 3, and the current fragment name becomes the event's title.
        View row = list.getAdapter().getView(0, null, list);
        list.performItemClick(row, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, main.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(((TextView) row.findViewById(R.id.itemName)).getText().toString(), main.getCurrentFragmentName());

        // Home pops the event page back to 2 entries. The event is then opened again to check that
        // the back key does the same.
        shadowOf(main).clickMenuItem(android.R.id.home);
        assertEquals(2, main.getSupportFragmentManager().getBackStackEntryCount());
        list.performItemClick(row, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, main.getSupportFragmentManager().getBackStackEntryCount());
        main.onBackPressed();
        assertEquals(2, main.getSupportFragmentManager().getBackStackEntryCount());
        // Leaving an event page asks nothing; only back on the root brings up the exit prompt.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        main.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(AppController.getInstance().getAppResources().getJSONObject("application_exit")
                .getJSONObject("layer_options").getString("title"), shadowOf(dialog).getTitle().toString());
        // Confirming the prompt's positive button finishes MainActivity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void theRightMenuOpensWithItsRowsOnlyWhenLoggedIn() throws Exception {
        // The user is marked logged in before the app starts, so the start treats the session as
        // logged in and fetches that user's cart.
        User user = AppController.getInstance().getCurrentUser();
        user.setUserAuthToken("maria-7f3a9c");
        user.setUserEmail("maria@wellenix.example");
        user.setUserIsLoggedIn(true);
        final MainActivity main = startFromSplash();
        ListView events = saleEventsList(main);
        final JSONObject texts = AppController.getInstance().getAppResources();
        // the logged-in user's cart count shows in the cart bar
        waitFor("the cart count", new Callable<Boolean>() {
            public Boolean call() {
                return main.findViewById(R.id.cart_indicator_placeholder).getVisibility() == View.VISIBLE;
            }
        });
        // The bar text is the my_cart_bar label from the resources followed by the server's item
        // count in parentheses, 3 for this user.
        assertEquals(texts.getJSONObject("general").getJSONObject("my_cart_bar").getString("label") + " (3)",
                ((TextView) main.findViewById(R.id.cart_indicator)).getText().toString());

        // logged in with Facebook too, on a sale event's page
        Session session = new Session(main);
        // An open Facebook session is made active, so the logout below can be seen closing it and
        // emptying its token.
        Session.setActiveSession(session);
        session.open(AccessToken.createFromExistingAccessToken("fb-token", null, null, AccessTokenSource.CLIENT_TOKEN, null), null);
        // Opens the first event's page, so that the menu's exit is tried from a page above the
        // root.
        events.performItemClick(events.getAdapter().getView(0, null, events), 0, 0);
        shadowOf(main).clickMenuItem(R.id.right_menu);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSlidingMenu().isMenuShowing());
        View menu = main.getSupportFragmentManager().findFragmentByTag(MenuRightFragment.class.getName()).getView();
        assertEquals("maria@wellenix.example", ((TextView) menu.findViewById(R.id.userEmail)).getText().toString());
        ListView rows = (ListView) menu.findViewById(R.id.listView);
        String[] keys = main.getResources().getStringArray(R.array.menu_right_items);
        assertEquals(keys.length, rows.getAdapter().getCount());
        View exit = null;
        // Each row's label must be the sliding_menu entry for the key at the same place in
        // menu_right_items. Exit is clicked when the loop reaches it, and the rows after it are
        // still checked.
        for (int i = 0; i < keys.length; i++) {
            View item = rows.getAdapter().getView(i, null, rows);
            assertEquals(texts.getJSONObject("sliding_menu").getJSONObject(keys[i]).getString("label"),
                    ((TextView) item.findViewById(R.id.itemName)).getText().toString());
            if (keys[i].equals("exit")) {
                rows.performItemClick(item, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();

        // "exit" logs out: the session and user are cleared, the root and the login item show, the menu closes
        // and the MENU key can't open it again
        assertTrue(session.isClosed() && session.getAccessToken().isEmpty());
        assertTrue(!user.getUserIsLoggedIn());
        assertEquals("", user.getUserAuthToken() + user.getUserEmail());
        assertEquals(2, main.getSupportFragmentManager().getBackStackEntryCount());
        // The toolbar's login item shows again once the user is logged out.
        assertTrue(ShopAccountTest.menuItemShows(main, R.id.button_right_login));
        assertTrue(!main.getSlidingMenu().isMenuShowing());
        pressMenuKey(main);
        assertTrue(!main.getSlidingMenu().isMenuShowing());
    }

    private static void pressMenuKey(MainActivity main) {
        // Only the key-up is delivered, straight to onKeyUp. The idle afterwards lets any menu
        // opening happen before the caller checks.
        main.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theRemainingTimeIsTheSameInAZoneOtherThanUtc() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // Reruns the first test in a zone three hours ahead of UTC, where the remaining times must
        // come out the same. The JVM-wide default zone is restored in finally so it does not reach
        // other tests.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+03:00"));
        try {
            splashLeadsToTheSaleEventsWithTheirRemainingTime();
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
