package com.wellenix;

import static com.wellenix.ShopAppTest.saleEventsList;
import static com.wellenix.ShopAppTest.startFromSplash;
import static com.wellenix.ShopAppTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import com.actionbarsherlock.view.Menu;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.LoginActivity;
import com.facebook.Session;

import com.wellenix.fragments.FragmentLogin;
import com.wellenix.helpers.User;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.concurrent.Callable;

import shopserver.ShopServer;

/** The shop app's account jobs, from its start, against the shop server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShopAccountTest {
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

    private static View page(MainActivity main, Class<?> fragment) {
        return main.getSupportFragmentManager().findFragmentByTag(fragment.getName()).getView();
    }

    static boolean menuItemShows(MainActivity main, int id) {
        return ReflectionHelpers.<Menu>getField(main, "actionBarMenu").findItem(id).isVisible();
    }

    /** Opens the login page from the action bar and fills in its fields. */
    private static View loginPage(MainActivity main, String email, String password) {
        shadowOf(main).clickMenuItem(R.id.button_right_login);
        shadowOf(Looper.getMainLooper()).idle();
        View login = page(main, FragmentLogin.class);
        ((EditText) login.findViewById(R.id.login_email)).setText(email);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        return login;
    }

    private static void waitForLogin(final User user) throws Exception {
        waitFor("the login", new Callable<Boolean>() {
            public Boolean call() {
                return user.getUserIsLoggedIn();
            }
        });
    }

    private static AlertDialog waitForDialog() throws Exception {
        return waitFor("a dialog", new Callable<AlertDialog>() {
            public AlertDialog call() {
                return ShadowAlertDialog.getLatestAlertDialog();
            }
        });
    }

    @Test
    public void logInWithEmailChecksTheFieldsShowsTheServersErrorAndStoresTheUser() throws Exception {
        final MainActivity main = startFromSplash();
        saleEventsList(main);
        User user = AppController.getInstance().getUser_2();
        assertTrue(menuItemShows(main, R.id.button_right_login));

        // a bad e-mail and a too-short password shake their fields and send nothing
        View login = loginPage(main, "maria.example", "abc");
        login.findViewById(R.id.button_enter_account).performClick();
        assertNotNull(login.findViewById(R.id.login_email).getAnimation());
        assertNotNull(login.findViewById(R.id.login_password).getAnimation());
        assertTrue(!AppController.getInstance().getRestHelpers().getFinalUrl().contains("user_auth_email"));

        ((EditText) login.findViewById(R.id.login_email)).setText("maria@wellenix.example");
        ((EditText) login.findViewById(R.id.login_password)).setText("wrong-password");
        login.findViewById(R.id.button_enter_account).performClick();
        assertEquals("Грешен имейл или парола.", shadowOf(waitForDialog()).getMessage().toString());
        assertTrue(!user.getUserIsLoggedIn());

        ((EditText) login.findViewById(R.id.login_password)).setText("maria123");
        login.findViewById(R.id.button_enter_account).performClick();
        waitForLogin(user);

        // a new token for the same user, whose profile is stored
        assertSame(server.getUsers().get("maria-7f3a9c"), server.getUsers().get(user.getUserAuthToken()));
        assertEquals("Мария Петрова", user.getUserName());
        assertEquals("1988-04-12", user.getUserBirthday());
        assertTrue(user.getUserHasPassword());
        assertNull(main.getSupportFragmentManager().findFragmentByTag(FragmentLogin.class.getName()));
        assertEquals(2, main.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(menuItemShows(main, R.id.right_menu));
        assertTrue(!menuItemShows(main, R.id.button_right_login));
        waitFor("the cart bar", new Callable<Boolean>() {
            public Boolean call() {
                return main.findViewById(R.id.cart_indicator_placeholder).getVisibility() == View.VISIBLE;
            }
        });
        assertTrue(((TextView) main.findViewById(R.id.cart_indicator)).getText().toString().endsWith(" (3)"));
    }
    @Test
    public void registerRefusesATakenEmailThenLogsTheNewUserIn() throws Exception {
        MainActivity main = startFromSplash();
        saleEventsList(main);
        User user = AppController.getInstance().getUser_2();
        View login = loginPage(main, "maria@wellenix.example", "petar123");
        login.findViewById(R.id.button_register).performClick();
        assertEquals(View.VISIBLE, login.findViewById(R.id.button_register_new_user).getVisibility());
        ((EditText) login.findViewById(R.id.login_nume_prenume)).setText("Петър Илиев");
        login.findViewById(R.id.button_register_new_user).performClick();
        assertEquals("Този имейл вече е регистриран.", shadowOf(waitForDialog()).getMessage().toString());

        ((EditText) login.findViewById(R.id.login_email)).setText("petar@wellenix.example");
        login.findViewById(R.id.button_register_new_user).performClick();
        waitForLogin(user);
        assertEquals("Петър Илиев", user.getUserName());
        assertEquals("petar@wellenix.example", server.getUsers().get(user.getUserAuthToken()).getString("email"));
        assertTrue(menuItemShows(main, R.id.right_menu));
    }

    @Test
    public void facebookLoginExchangesTheSessionsTokenForAUserThatTheServerKeeps() throws Exception {
        MainActivity main = startFromSplash();
        saleEventsList(main);
        User user = AppController.getInstance().getUser_2();
        loginPage(main, "", "");
        assertNotNull(main.getPackageManager().resolveActivity(new Intent(main, LoginActivity.class), 0));
        try {
            // Facebook's servers are not asked: the session FragmentLogin set up opens with a made-up token
            Session.getActiveSession().open(AccessToken.createFromExistingAccessToken("fb-made-up-token", null, null,
                    AccessTokenSource.CLIENT_TOKEN, Arrays.asList("email", "user_birthday")), null);
            waitForLogin(user);
        } finally {
            // the SDK caches the token, and FragmentLogin would open the session with it again
            Session.getActiveSession().closeAndClearTokenInformation();
            Session.setActiveSession(null);
        }
        JSONObject fbUser = server.getUsers().get(user.getUserAuthToken());
        assertEquals("fb-made-up-token", fbUser.getString("facebook_token"));
        assertTrue(!user.getUserHasPassword());
        assertTrue(menuItemShows(main, R.id.right_menu));
    }
}
