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
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.wellenix.fragments.FragmentRoot;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import shopserver.ShopServer;

/** The shop app's start, from the launcher activity, against the shop server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShopAppTest {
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

    /** Runs the main looper until the condition holds, or fails after about 20 s. */
    static <T> T waitFor(String what, Callable<T> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Splashscreen, as the launcher starts it, up to the MainActivity it starts. */
    static MainActivity startFromSplash() throws Exception {
        final Splashscreen splash = Robolectric.buildActivity(Splashscreen.class).setup().get();
        waitFor("the splash to start MainActivity and finish", new Callable<Boolean>() {
            public Boolean call() {
                return splash.isFinishing();
            }
        });
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    static ListView saleEventsList(final MainActivity main) throws Exception {
        return waitFor("the sale events", new Callable<ListView>() {
            public ListView call() {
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

        List<String> running = new ArrayList<String>();
        for (JSONObject event : server.getSaleEvents().values()) {
            if (event.getDouble("ends_in_minutes") > 0) {
                running.add(event.getString("title"));
            }
        }
        assertEquals(running.size(), list.getAdapter().getCount());
        for (int i = 0; i < running.size(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertTrue(running.contains(((TextView) row.findViewById(R.id.itemName)).getText().toString()));
            String remaining = ((TextView) row.findViewById(R.id.itemTimeRemaining)).getText().toString();
            assertTrue(remaining, remaining.matches(" \\d+ \\S+"));
        }
    }

    @Test
    public void withoutANetworkTheSplashShowsItsTextAndStays() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        Splashscreen splash = Robolectric.buildActivity(Splashscreen.class).setup().get();
        Thread.sleep(3500);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, splash.findViewById(R.id.splashscreen_no_internet_text).getVisibility());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(!splash.isFinishing());
    }

    @Test
    public void backAtTheRootAsksBeforeLeaving() throws Exception {
        MainActivity main = startFromSplash();
        saleEventsList(main);

        main.onBackPressed();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(AppController.getInstance().getAppResources().getJSONObject("application_exit")
                .getJSONObject("layer_options").getString("title"), shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }
}
