/*
 * Robolectric tests that drive MainActivity from the splash through e-mail login, registration,
 * Facebook login, profile and notification settings, a password change and an incoming push
 * message. They check what the screen shows and also the users and devices that ShopServer has
 * stored. Each test gets a new server on port 8089 before it runs; after it runs, pending requests
 * are cancelled and the server is stopped. The helpers open pages by clicking menu items and list
 * rows, then find each page's fragment by its class name, while ShopAppTest.waitFor polls the
 * asynchronous results.
 */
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
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import com.actionbarsherlock.view.Menu;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.LoginActivity;
import com.facebook.Session;

import com.wellenix.GCM.GcmIntentService;
import com.wellenix.fragments.FragmentAccountData;
import com.wellenix.fragments.FragmentLogin;
import com.wellenix.fragments.FragmentModifyPassword;
import com.wellenix.fragments.FragmentMyAccount;
import com.wellenix.fragments.FragmentNotifications;
import com.wellenix.fragments.MenuRightFragment;
import com.wellenix.helpers.DeviceUtils;
import com.wellenix.helpers.User;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import shopserver.ShopServer;

/** The shop app's account jobs, from its start, against the shop server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShopAccountTest {
    /**
     * Made again for every test, so server-side changes such as the birthday written in the last
     * test do not carry over to other tests.
     */
    private ShopServer server;

    @Before
    public void startServer() throws Exception {
        server = new ShopServer(8089);
        server.start();
    }

    @After
    public void stopServer() {
        // Requests are cancelled before the server stops, so none queued by this test is left for
        // the next test's server on the same port.
        ShopAppTest.cancelPendingRequests();
        server.stop();
    }

    private static View page(MainActivity main, Class<?> fragment) {
        // Fragments are looked up by their class name used as the tag; if that page is not
        // showing, findFragmentByTag returns null and this throws a NullPointerException.
        return main.getSupportFragmentManager().findFragmentByTag(fragment.getName()).getView();
    }

    static boolean menuItemShows(MainActivity main, int id) {
        // Reads MainActivity's private actionBarMenu field by reflection, so renaming that field
        // breaks every check of menu items.
        return ReflectionHelpers.<Menu>getField(main, "actionBarMenu").findItem(id).isVisible();
    }

    /** Opens the login page from the action bar and fills in its fields. */
    private static View loginPage(MainActivity main, String email, String password) {
        shadowOf(main).clickMenuItem(R.id.button_right_login);
        // Running the main looper's queue lets the fragment transaction started by the click
        // finish before the page is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        View login = page(main, FragmentLogin.class);
        ((EditText) login.findViewById(R.id.login_email)).setText(email);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        return login;
    }

    private static void waitForLogin(final User user) throws Exception {
        // Keeps polling until the given user reports being logged in; the caller passes the user
        // object that the app updates.
        waitFor("the login", new Callable<Boolean>() {
            public Boolean call() {
                return user.getUserIsLoggedIn();
            }
        });
    }

    private static AlertDialog waitForDialog() throws Exception {
        // getLatestAlertDialog returns the most recent alert dialog shown in this test, so an
        // earlier dialog would satisfy this wait as well.
        return waitFor("a dialog", new Callable<AlertDialog>() {
            public AlertDialog call() {
                return ShadowAlertDialog.getLatestAlertDialog();
            }
        });
    }

    /** Logs in by e-mail, then opens My account from the right menu and the page of one of its rows. */
    private static View accountPage(MainActivity main, String email, String password, String row, Class<?> page)
            throws Exception {
        // The login has to finish before the right menu is clicked, because the right_menu item
        // shows only once a user is logged in. Each clickRow then idles the looper so the next
        // page is attached before it is looked up.
        loginPage(main, email, password).findViewById(R.id.button_enter_account).performClick();
        waitForLogin(AppController.getInstance().getCurrentUser());
        shadowOf(main).clickMenuItem(R.id.right_menu);
        clickRow(page(main, MenuRightFragment.class), "my_account");
        clickRow(page(main, FragmentMyAccount.class), row);
        return page(main, page);
    }

    /**
     * Gathers the message of every alert dialog shown so far in this test, in the order shown, so
     * the count only grows. The password test waits for 2 and then 3. A null message becomes the
     * text "null".
     */
    private static List<String> alertMessages() {
        List<String> messages = new ArrayList<String>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog) {
                messages.add(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()));
            }
        }
        return messages;
    }

    /**
     * Builds each row with a null convertView and matches the listItemKey tag on its itemName
     * view. Every matching row is clicked. If no row matches, nothing is clicked and nothing fails
     * here; the later page lookup fails instead.
     */
    private static void clickRow(View page, String key) {
        ListView rows = (ListView) page.findViewById(R.id.listView);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View item = rows.getAdapter().getView(i, null, rows);
            if (key.equals(item.findViewById(R.id.itemName).getTag(R.id.listItemKey))) {
                rows.performItemClick(item, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void logInWithEmailChecksTheFieldsShowsTheServersErrorAndStoresTheUser() throws Exception {
        final MainActivity main = startFromSplash();
        saleEventsList(main);
        User user = AppController.getInstance().getCurrentUser();
        assertTrue(menuItemShows(main, R.id.button_right_login));

        // a bad e-mail and a too-short password shake their fields and send nothing
        View login = loginPage(main, "maria.example", "abc");
        login.findViewById(R.id.button_enter_account).performClick();
        assertNotNull(login.findViewById(R.id.login_email).getAnimation());
        assertNotNull(login.findViewById(R.id.login_password).getAnimation());
        // The last URL built must not name the e-mail auth call, which shows the bad fields
        // stopped the request from being sent.
        assertTrue(!AppController.getInstance().getRestHelpers().getFinalUrl().contains("user_auth_email"));

        ((EditText) login.findViewById(R.id.login_email)).setText("maria@wellenix.example");
        ((EditText) login.findViewById(R.id.login_password)).setText("wrong-password");
        login.findViewById(R.id.button_enter_account).performClick();
        // The server's refusal reaches the user as a dialog, and the user stays logged out.
        assertEquals("Грешен имейл или парола.", shadowOf(waitForDialog()).getMessage().toString());
        assertTrue(!user.getUserIsLoggedIn());

        ((EditText) login.findViewById(R.id.login_password)).setText("maria123");
        login.findViewById(R.id.button_enter_account).performClick();
        waitForLogin(user);

        // a new token for the same user, whose profile is stored
        assertSame(server.getUsers().get("maria-7f3a9c"), server.getUsers().get(user.getUserAuthToken()));
        assertEquals(server.getUsers().get("maria-7f3a9c").getString("email"), user.getUserEmail());
        assertEquals(server.getUsers().get("maria-7f3a9c").getString("name"), user.getUserName());
        assertTrue(user.getUserHasPassword());
        // After a successful login the login page is gone from the fragment manager, and two
        // entries remain on the back stack.
        assertNull(main.getSupportFragmentManager().findFragmentByTag(FragmentLogin.class.getName()));
        assertEquals(2, main.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(menuItemShows(main, R.id.right_menu));
        assertTrue(!menuItemShows(main, R.id.button_right_login));
        // The cart bar appears only after a further server answer, so the test waits for it to
        // become visible.
        waitFor("the cart bar", new Callable<Boolean>() {
            public Boolean call() {
                return main.findViewById(R.id.cart_indicator_placeholder).getVisibility() == View.VISIBLE;
            }
        });
        // The bar's text ends with the cart's item count in parentheses, 3 for this user.
        assertTrue(((TextView) main.findViewById(R.id.cart_indicator)).getText().toString().endsWith(" (3)"));
    }
    @Test
    public void registerRefusesATakenEmailThenLogsTheNewUserIn() throws Exception {
        MainActivity main = startFromSplash();
        saleEventsList(main);
        User user = AppController.getInstance().getCurrentUser();
        // The e-mail already belongs to a stored user, which is why the first complete
        // registration below is refused.
        View login = loginPage(main, "maria@wellenix.example", "petar123");
        login.findViewById(R.id.button_register).performClick();
        // Pressing register reveals the button that submits a new account.
        assertEquals(View.VISIBLE, login.findViewById(R.id.button_register_new_user).getVisibility());
        // a name under 4 characters shakes the name field, not the e-mail's
        ((EditText) login.findViewById(R.id.login_nume_prenume)).setText("Ana");
        login.findViewById(R.id.button_register_new_user).performClick();
        assertNotNull(login.findViewById(R.id.login_nume_prenume).getAnimation());
        assertNull(login.findViewById(R.id.login_email).getAnimation());
        ((EditText) login.findViewById(R.id.login_nume_prenume)).setText("Петър Илиев");
        login.findViewById(R.id.button_register_new_user).performClick();
        assertEquals("Този имейл вече е регистриран.", shadowOf(waitForDialog()).getMessage().toString());

        ((EditText) login.findViewById(R.id.login_email)).setText("petar@wellenix.example");
        login.findViewById(R.id.button_register_new_user).performClick();
        waitForLogin(user);
        assertEquals("Петър Илиев", user.getUserName());
        // The server's record under the new user's token holds the e-mail that was typed, which
        // shows registration also logged the user in.
        assertEquals("petar@wellenix.example", server.getUsers().get(user.getUserAuthToken()).getString("email"));
        assertTrue(menuItemShows(main, R.id.right_menu));
    }

    @Test
    public void facebookLoginExchangesTheSessionsTokenForAUserThatTheServerKeeps() throws Exception {
        MainActivity main = startFromSplash();
        saleEventsList(main);
        User user = AppController.getInstance().getCurrentUser();
        Session.setActiveSession(null); // not one that another test's logout closed
        loginPage(main, "", "");
        // LoginActivity must be declared in the manifest for the Facebook SDK to open it; this
        // check fails early if it is not.
        assertNotNull(main.getPackageManager().resolveActivity(new Intent(main, LoginActivity.class), 0));
        try {
            // Facebook's servers are not asked: the session FragmentLogin set up opens with a made-up token
            Session.getActiveSession().open(AccessToken.createFromExistingAccessToken("fb-made-up-token", null, null,
                    AccessTokenSource.CLIENT_TOKEN, Arrays.asList("email", "user_birthday")), null);
            waitForLogin(user);
        } finally {
            // the SDK caches the token, and FragmentLogin would open the session with it again
            Session.getActiveSession().closeAndClearTokenInformation();
        }
        // The server stored the session's token on the user it created. Such a user has no
        // password, so the password-change row does not apply to it.
        JSONObject fbUser = server.getUsers().get(user.getUserAuthToken());
        assertEquals("fb-made-up-token", fbUser.getString("facebook_token"));
        assertTrue(!user.getUserHasPassword());
        assertTrue(menuItemShows(main, R.id.right_menu));
    }
    @Test
    public void myAccountSavesTheProfileAndTheNewsletterAndRegistersTheDeviceAgainForPush() throws Exception {
        final MainActivity main = startFromSplash();
        saleEventsList(main);
        final User user = AppController.getInstance().getCurrentUser();
        // The seeded profile has gender "f", which the spinner shows at position 1.
        View data = accountPage(main, "maria@wellenix.example", "maria123", "account_data", FragmentAccountData.class);
        // typed as they are, "&" and "+" included
        ((EditText) data.findViewById(R.id.userName)).setText("Мария & Иванова");
        ((EditText) data.findViewById(R.id.userEmail)).setText("maria+shop@wellenix.example");
        Spinner gender = (Spinner) data.findViewById(R.id.userGender);
        assertEquals(1, gender.getSelectedItemPosition()); // the stored "f"
        // Position 0 is saved as "m", as the server's record below shows.
        gender.setSelection(0);
        ((DatePicker) data.findViewById(R.id.datePicker)).updateDate(1990, 0, 15);
        shadowOf(Looper.getMainLooper()).idle();
        data.findViewById(R.id.button_save_data).performClick();
        // The app updates the user's name only when the save answer arrives, so waiting on it
        // waits for the round trip.
        waitFor("the saved profile", new Callable<Boolean>() {
            public Boolean call() {
                return user.getUserName().equals("Мария & Иванова");
            }
        });
        final JSONObject maria = server.getUsers().get("maria-7f3a9c");
        // The four stored fields are joined into one string so a single assertion reports them all
        // at once.
        assertEquals("Мария & Иванова|maria+shop@wellenix.example|m|1990-01-15", maria.getString("name") + "|"
                + maria.getString("email") + "|" + maria.getString("gender") + "|" + maria.getString("birthday"));
        assertEquals("1990-01-15", user.getUserBirthday());
        assertEquals("Мария & Иванова", ((EditText) data.findViewById(R.id.userName)).getText().toString());
        assertEquals(0, gender.getSelectedItemPosition());

        // Back returns to the My account page, whose notifications row is clicked next.
        main.onBackPressed();
        clickRow(page(main, FragmentMyAccount.class), "notifications");
        View notifications = page(main, FragmentNotifications.class);
        // Each toggle is clicked once, switching the newsletter and push from on to off, which the
        // server stores as 0 and "0".
        notifications.findViewById(R.id.toggle_button_newsletter).performClick();
        notifications.findViewById(R.id.toggle_button_notifications).performClick();
        // the app keeps the device's hash when the server's answer reaches it, after the server has stored the device
        waitFor("the newsletter and push settings on the server, and the device's hash kept", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Reads the first device the server holds, so only one registered device is
                // expected.
                return maria.getInt("newsletter") == 0
                        && server.getDevices().values().iterator().next().getString("push_notification").equals("0")
                        && DeviceUtils.generateMD5BasedOnUserDeviceCredentials(main).equals(user.getMd5UserDeviceDetails());
            }
        });
        assertTrue(!user.getUserNewsletter());
    }

    @Test
    public void changingThePasswordShowsTheServersErrorsThenTheNewPasswordLogsIn() throws Exception {
        final MainActivity main = startFromSplash();
        saleEventsList(main);
        View page = accountPage(main, "elena@wellenix.example", "elena123", "modify_password", FragmentModifyPassword.class);
        EditText current = (EditText) page.findViewById(R.id.userCurrentPassword);
        EditText password = (EditText) page.findViewById(R.id.userNewPassword);
        EditText retype = (EditText) page.findViewById(R.id.userNewPasswordConfirmation);
        // A wrong current password and a confirmation that differs from the new one produce two
        // dialogs, in that order.
        current.setText("elena000");
        password.setText("elena456");
        retype.setText("elena457");
        page.findViewById(R.id.button_save_data).performClick();
        waitFor("two error dialogs", new Callable<Boolean>() {
            public Boolean call() {
                return alertMessages().size() == 2;
            }
        });
        assertEquals(Arrays.asList("Текущата парола е грешна.", "Паролите не съвпадат."), alertMessages());

        // With both corrected, the save adds a third dialog, the success popup.
        current.setText("elena123");
        retype.setText("elena456");
        page.findViewById(R.id.button_save_data).performClick();
        waitFor("the success popup", new Callable<Boolean>() {
            public Boolean call() {
                return alertMessages().size() == 3;
            }
        });
        // The popup's title comes from the app resources under user_account, change_password_view,
        // change_password_popup and layer_options.
        assertEquals(AppController.getInstance().getAppResources().getJSONObject("user_account")
                .getJSONObject("change_password_view").getJSONObject("change_password_popup")
                .getJSONObject("layer_options").getString("title"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // After success all three password fields are empty, so their joined text is "".
        assertEquals("", current.getText().toString() + password.getText() + retype.getText());

        // The exit row logs out, and logging in again with the new password shows the server
        // stored it.
        shadowOf(main).clickMenuItem(R.id.right_menu);
        clickRow(page(main, MenuRightFragment.class), "exit");
        loginPage(main, "elena@wellenix.example", "elena456").findViewById(R.id.button_enter_account).performClick();
        waitForLogin(AppController.getInstance().getCurrentUser());
    }
    @Test
    public void aPushMessageBecomesANotificationThatOpensTheSplash() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A broadcast with the push action and category of the kind GCM delivers. The "2" extra
        // carries " 15 " with spaces, which arrive trimmed as item_id "15".
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.bg.vivre")
                .putExtra("message", "Нова кампания: -50%").putExtra("2", " 15 "));
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver only asks for the service to start; Robolectric records the request without
        // running it, so the test takes that intent.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());

        // The service is built and started by hand with the recorded intent, using start id 1.
        Robolectric.buildService(GcmIntentService.class, started).create().startCommand(0, 1);
        final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = waitFor("the notification", new Callable<Notification>() {
            public Notification call() {
                return shadowOf(manager).getNotification(GcmIntentService.NOTIFICATION_ID);
            }
        });
        assertEquals("Нова кампания: -50%", shadowOf(notification).getContentText().toString());
        // Tapping the notification opens Splashscreen carrying the message's item id.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Splashscreen.class.getName(), tap.getComponent().getClassName());
        assertEquals("15", tap.getStringExtra("item_id"));
    }

    @Test
    public void aStoredBirthdayInAnotherFormatStillOpensTheProfile() throws Exception {
        // The stored birthday is changed to a day-first, dot-separated format before the app
        // starts, and the profile page must still open with the user's name filled in.
        server.getUsers().get("maria-7f3a9c").put("birthday", "12.04.1988");
        MainActivity main = startFromSplash();
        saleEventsList(main);
        View data = accountPage(main, "maria@wellenix.example", "maria123", "account_data", FragmentAccountData.class);
        assertEquals("Мария Петрова", ((EditText) data.findViewById(R.id.userName)).getText().toString());
    }
}
