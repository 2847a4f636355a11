/*
 * Walks the logged-in shopping path against a ShopServer started fresh for each test on port 8089.
 * It covers the basket with its quantities, vouchers and payment method; the delivery and invoice
 * forms; checkout by cash, bank transfer or card; and the My orders, My credits and Contact pages
 * reached from the right menu. Tests check what a page shows through texts, which flattens its
 * visible TextViews into one list, and what the server kept through its users' JSON. Every server
 * answer arrives asynchronously, so most helpers wait on the main looper through
 * ShopAppTest.waitFor. Some tests put their own handlers in front of an endpoint through answer
 * and reply.
 */
package com.wellenix;

import static com.wellenix.ShopAppTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import com.wellenix.fragments.FragmentContact;
import com.wellenix.fragments.FragmentDelivery;
import com.wellenix.fragments.FragmentInvoice;
import com.wellenix.fragments.FragmentMyBasket;
import com.wellenix.fragments.FragmentMyCredits;
import com.wellenix.fragments.FragmentMyOrders;
import com.wellenix.fragments.FragmentMyOrders_DeliveryDetails;
import com.wellenix.fragments.FragmentOrderSentSuccessfully;
import com.wellenix.fragments.FragmentProductList;
import com.wellenix.fragments.FragmentWebview;
import com.wellenix.fragments.MenuRightFragment;
import com.wellenix.helpers.User;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import shopserver.ShopServer;

/** The basket, checkout, orders, credits and contact, from the app's start against the shop server. */
@RunWith(RobolectricTestRunner.class)
public class ShopBasketTest {
    /**
     * One instance per test, so one test's orders, carts and voucher changes to the seed data
     * never reach the next test.
     */
    private ShopServer server;

    @Before
    public void startServer() throws Exception {
        // spinners report a selection when it changes, at layout, as on a device
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        server = new ShopServer(8089);
        server.start();
    }

    @After
    public void stopServer() {
        // Requests are cancelled before the server stops, so no answer still on its way is
        // delivered into the next test's app.
        ShopAppTest.cancelPendingRequests();
        System.clearProperty("robolectric.useRealSpinnerSelection");
        server.stop();
    }

    static MainActivity startLoggedIn(String token) throws Exception {
        // The token and login flag are set before the splash starts, so the app starts as that
        // user. Waiting for the sale events means the start's loading is done before the caller
        // goes on.
        User user = AppController.getInstance().getCurrentUser();
        user.setUserAuthToken(token);
        user.setUserIsLoggedIn(true);
        MainActivity main = ShopAppTest.startFromSplash();
        ShopAppTest.saleEventsList(main);
        return main;
    }

    /** The page of that class once it is on top and has its view. */
    static View page(final MainActivity main, final Class<? extends Fragment> type) throws Exception {
        return waitFor(type.getSimpleName(), new Callable<View>() {
            public View call() {
                // Pages are tagged with their class name. Requiring isResumed makes the wait skip
                // a page of that class that is not yet, or no longer, on top.
                Fragment page = main.getSupportFragmentManager().findFragmentByTag(type.getName());
                return page != null && page.isResumed() ? page.getView() : null;
            }
        });
    }

    /** Taps the cart bar and waits for the basket's rows. */
    static LinearLayout openBasket(final MainActivity main) throws Exception {
        // The bar only becomes visible once the server's cart answer has arrived, so tapping
        // earlier would do nothing.
        waitFor("the cart bar", new Callable<Boolean>() {
            public Boolean call() {
                return main.findViewById(R.id.cart_indicator_placeholder).getVisibility() == View.VISIBLE;
            }
        });
        main.findViewById(R.id.cart_indicator_placeholder).performClick();
        // The rows container is filled only after the basket's own cart request answers, so the
        // rows are waited for after the page itself.
        final LinearLayout rows = (LinearLayout) page(main, FragmentMyBasket.class).findViewById(R.id.products_container);
        waitFor("the basket's rows", new Callable<Boolean>() {
            public Boolean call() {
                return rows.getChildCount() > 0;
            }
        });
        return rows;
    }

    /** The texts a group shows, in order, outside spinners. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        // Only the view's own visibility is checked, not its parents'. EditText and Button views
        // count here because they are TextViews.
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        // AdapterViews such as Spinner and ListView are not entered, so a spinner's selected text
        // and a list's rows never appear. The walk is depth-first, in child order.
        for (int i = 0; view instanceof ViewGroup && !(view instanceof AdapterView) && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    static void waitForTexts(final View view, final String expected) throws Exception {
        try {
            waitFor(expected, new Callable<Boolean>() {
                public Boolean call() {
                    return texts(view).toString().equals(expected);
                }
            });
        } catch (AssertionError e) {
            // A timeout is turned into an assertEquals on the current texts, so a failure shows
            // both the expected and the actual list rather than only the wait's name.
            assertEquals(expected, texts(view).toString());
        }
    }

    static String text(String... path) throws Exception {
        JSONObject texts = AppController.getInstance().getAppResources();
        // Every key but the last names a nested object, and the last names a string. A missing key
        // throws JSONException, and an empty path throws because it has no last key.
        for (int i = 0; i < path.length - 1; i++) {
            texts = texts.getJSONObject(path[i]);
        }
        return texts.getString(path[path.length - 1]);
    }

    /** The latest dialog, once it shows that message. */
    static AlertDialog dialog(final String message) throws Exception {
        return waitFor(message, new Callable<AlertDialog>() {
            public AlertDialog call() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                // Only the most recently created dialog is looked at, so the wait lasts until a
                // new dialog with exactly that message has replaced any earlier one and is
                // showing.
                return dialog != null && dialog.isShowing() && shadowOf(dialog).getMessage().toString().equals(message) ? dialog : null;
            }
        });
    }

    static void waitForCart(final ShopServer server, final String token, final String field, final String value) throws Exception {
        waitFor(field + " " + value, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // optString gives an empty string for an absent field, so the wait simply goes on
                // until the server has stored the value. A token the server does not know makes
                // get return null, and the call throws.
                return server.getUsers().get(token).getJSONObject("cart").optString(field).equals(value);
            }
        });
    }

    static void openFromTheRightMenu(MainActivity main, String key) {
        ListView rows = (ListView) main.getSupportFragmentManager().findFragmentByTag(MenuRightFragment.class.getName())
                .getView().findViewById(R.id.listView);
        // The row index is the key's place in menu_right_items, which is the menu adapter's order;
        // the menu need not be open. A key missing from the array gives -1.
        int i = Arrays.asList(main.getResources().getStringArray(R.array.menu_right_items)).indexOf(key);
        rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ListView listOf(View page, final int count) throws Exception {
        final ListView list = (ListView) page.findViewById(R.id.listView);
        waitFor(count + " rows", new Callable<Boolean>() {
            public Boolean call() {
                // The count must match exactly, so the wait also covers later pages being appended
                // to the list.
                return list.getAdapter() != null && list.getAdapter().getCount() == count;
            }
        });
        return list;
    }

    static void click(View page, int id) {
        // The idle after the click lets the work it posts run before the caller checks anything.
        page.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String name(int productId) throws Exception {
        // Names come from the server's catalogue, so expected rows follow the seed data's product
        // names.
        return server.getProducts().get(productId).getString("name");
    }

    @Test
    public void theBasketShowsTheServersTotalsFollowsQuantitiesAndRemovesAfterConfirming() throws Exception {
        MainActivity main = startLoggedIn("maria-7f3a9c");
        LinearLayout rows = openBasket(main);
        String transport = text("cart", "transport", "label"), total = text("cart", "total", "label");
        // 129 + 2 x 59, free transport from 100
        waitForTexts(rows, "[" + name(101) + ", 129.00 лв., " + name(201) + ", 118.00 лв., " + transport + ", 0.00 лв., " + total + ", 247.00 лв.]");
        // The quantity spinner's position is the quantity minus one: position 1 is the second
        // product's 2 items, and its 10 entries offer 1 to 10.
        Spinner quantity = (Spinner) rows.getChildAt(2).findViewById(R.id.item_qty);
        assertEquals(1, quantity.getSelectedItemPosition());
        assertEquals(10, quantity.getAdapter().getCount());

        // Going down to 1 item gives 129 + 59 = 188, still at least 100, so transport stays at
        // 0.00.
        quantity.setSelection(0);
        waitForTexts(rows, "[" + name(101) + ", 129.00 лв., " + name(201) + ", 59.00 лв., " + transport + ", 0.00 лв., " + total + ", 188.00 лв.]");

        // The product is removed only after the confirmation dialog's positive button. What is
        // left, 59, is below 100, so 5.99 transport is added: 59 + 5.99 = 64.99.
        rows.getChildAt(0).findViewById(R.id.delete_cart_item).performClick();
        dialog(text("cart", "cart_remove_product_confirmation", "layer_options", "title")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForTexts(rows, "[" + name(201) + ", 59.00 лв., " + transport + ", 5.99 лв., " + total + ", 64.99 лв.]");
    }

    @Test
    public void anUnknownVoucherGivesTheServersErrorAGoodOneShowsItsRowAndLowersTheTotal() throws Exception {
        MainActivity main = startLoggedIn("elena-5b1e07");
        LinearLayout rows = openBasket(main);
        String voucher = text("cart", "voucher_hint", "label"), transport = text("cart", "transport", "label"), total = text("cart", "total", "label");
        // 25 + 5.99 transport, less the seed's voucher PROLET10 (10)
        waitForTexts(rows, "[" + name(401) + ", 25.00 лв., " + voucher + ", -10.00 лв., " + transport + ", 5.99 лв., " + total + ", 20.99 лв.]");
        // The field starts out holding the code of the voucher already on the cart.
        EditText code = (EditText) main.findViewById(R.id.my_basket_cod_voucher);
        assertEquals("PROLET10", code.getText().toString());

        // The keyboard's Done sends the code. The server's error text becomes the dialog's
        // message, and the cart keeps voucher_id 1.
        code.setText("NOPE");
        code.onEditorAction(EditorInfo.IME_ACTION_DONE);
        dialog("Невалиден код на ваучер.").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("1", server.getUsers().get("elena-5b1e07").getJSONObject("cart").getString("voucher_id"));

        // Here the voucher's row is the third child. Its delete takes effect without a
        // confirmation, giving 25 + 5.99 = 30.99.
        rows.getChildAt(2).findViewById(R.id.delete_cart_item).performClick();
        waitForTexts(rows, "[" + name(401) + ", 25.00 лв., " + transport + ", 5.99 лв., " + total + ", 30.99 лв.]");
        // with the voucher removed, Continue sends a newly typed code instead of going on
        code.setText("dobredoshli");
        main.findViewById(R.id.button_go_further).performClick();
        // The 15 off gives 25 + 5.99 - 15 = 15.99, and the field then shows the accepted code in
        // capitals.
        waitForTexts(rows, "[" + name(401) + ", 25.00 лв., " + voucher + ", -15.00 лв., " + transport + ", 5.99 лв., " + total + ", 15.99 лв.]");
        assertEquals("DOBREDOSHLI", code.getText().toString());
    }

    @Test
    public void anotherCodeTypedOverAnAcceptedVoucherIsSentOnContinue() throws Exception {
        MainActivity main = startLoggedIn("elena-5b1e07");
        LinearLayout rows = openBasket(main);
        String voucher = text("cart", "voucher_hint", "label"), transport = text("cart", "transport", "label"), total = text("cart", "total", "label");
        waitForTexts(rows, "[" + name(401) + ", 25.00 лв., " + voucher + ", -10.00 лв., " + transport + ", 5.99 лв., " + total + ", 20.99 лв.]");
        ((EditText) main.findViewById(R.id.my_basket_cod_voucher)).setText("dobredoshli");
        // The typed code differs from the applied one, so Continue sends it instead of moving on,
        // and the new voucher's 15 replaces the 10.
        main.findViewById(R.id.button_go_further).performClick();
        waitForTexts(rows, "[" + name(401) + ", 25.00 лв., " + voucher + ", -15.00 лв., " + transport + ", 5.99 лв., " + total + ", 15.99 лв.]");
    }

    @Test
    public void continueNeedsAPaymentMethodAndAnEmptiedCartGoesToTheRoot() throws Exception {
        final MainActivity main = startLoggedIn("elena-5b1e07");
        LinearLayout rows = openBasket(main);
        final Spinner methods = (Spinner) main.findViewById(R.id.paymenyt_methods);
        // Position 0 means no payment method has been chosen.
        assertEquals(0, methods.getSelectedItemPosition());
        main.findViewById(R.id.button_go_further).performClick();
        // Without a method, Continue only starts an animation on the spinner. The back stack
        // staying at 3 shows the basket was not left.
        assertNotNull(methods.getAnimation());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, main.getSupportFragmentManager().getBackStackEntryCount());

        // Position 3 is stored on the server as payment_type "credit card". Waiting for that makes
        // Continue run only after the method is saved.
        methods.setSelection(3);
        waitForCart(server, "elena-5b1e07", "payment_type", "credit card");
        main.findViewById(R.id.button_go_further).performClick();
        page(main, FragmentDelivery.class);
        // Back on the basket, the page loads again, and the spinner must come back to position 3
        // from the server's answer.
        main.onBackPressed();
        page(main, FragmentMyBasket.class);
        waitFor("the method from the server", new Callable<Boolean>() {
            public Boolean call() {
                return methods.getSelectedItemPosition() == 3;
            }
        });

        // Deleting the only item, once confirmed, empties the cart. The server's
        // empty_cart_message dialog follows, and its OK returns to the root's 2 back-stack
        // entries.
        rows.getChildAt(0).findViewById(R.id.delete_cart_item).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        dialog(server.getShop().getString("empty_cart_message")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, main.getSupportFragmentManager().getBackStackEntryCount());
    }

    /** The basket's Continue, then the delivery page once it shows the selected address. */
    static View delivery(MainActivity main) throws Exception {
        main.findViewById(R.id.button_go_further).performClick();
        // The page is ready once first_name is filled, which happens when the user's delivery
        // settings have arrived.
        final View delivery = page(main, FragmentDelivery.class);
        waitFor("the delivery settings", new Callable<Boolean>() {
            public Boolean call() {
                return ((TextView) delivery.findViewById(R.id.first_name)).getText().length() > 0;
            }
        });
        return delivery;
    }

    @Test
    public void deliveryFillsTheSavedAddressesLocksBucurestiAndChecksOutWithTheFields() throws Exception {
        MainActivity main = startLoggedIn("maria-7f3a9c");
        openBasket(main);
        View delivery = delivery(main);
        String labels = text("delivery", "invoice_check_input", "label") + ", " + text("delivery", "continue_btn", "label") + "]";
        // The form shows the selected saved address. The two labels that close the list are the
        // invoice checkbox and the Continue button.
        assertEquals("[Мария, Петрова, Str. Memorandumului 12, ap. 4, 400114, Cluj-Napoca, 0741234567, " + labels, texts(delivery).toString());
        Spinner addresses = (Spinner) delivery.findViewById(R.id.spinner_addresses);
        Spinner states = (Spinner) delivery.findViewById(R.id.spinner_states);
        // The address spinner holds the three saved addresses, and the state spinner starts at the
        // selected address's state.
        assertEquals(3, addresses.getAdapter().getCount());
        assertEquals("Cluj", states.getSelectedItem());
        assertEquals("Име", ((TextView) delivery.findViewById(R.id.first_name)).getHint().toString());

        // Choosing another saved address refills the fields and moves the state spinner to that
        // address's state.
        addresses.setSelection(1);
        waitForTexts(delivery, "[Мария, Петрова, Bd. Pipera 1, , 077190, Voluntari, 0217654321, " + labels);
        assertEquals("Ilfov", states.getSelectedItem());
        // State position 1 sets the city to Bucuresti and disables the city field.
        states.setSelection(1);
        waitForTexts(delivery, "[Мария, Петрова, Bd. Pipera 1, , 077190, Bucuresti, 0217654321, " + labels);
        assertTrue(!delivery.findViewById(R.id.city).isEnabled());

        ((TextView) delivery.findViewById(R.id.phone)).setText(" ");
        // A phone made only of a space counts as empty: Continue shows the required-field dialog
        // and sends nothing.
        click(delivery, R.id.button_go_further_from_delivery);
        dialog("Моля, попълнете полето „Телефон“.").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ((TextView) delivery.findViewById(R.id.phone)).setText("0722 000 111");
        click(delivery, R.id.button_go_further_from_delivery);

        // cash: the thank-you page, the order on the server with the fields, an empty cart
        View thanks = page(main, FragmentOrderSentSuccessfully.class);
        assertEquals("[Благодарим ви за поръчката!, Поръчка WX1004 е приета. Ще ви изпратим имейл, когато бъде изпратена., "
                + "Плащане с наложен платеж, Сума за плащане: 247.00 лв., Поръчка: WX1004, Платете сумата на куриера при доставката., "
                + text("thanks_page", "back_to_campaigns", "label") + "]", texts(thanks).toString());
        // The order keeps the address exactly as sent, with the state stored as B for the state
        // chosen above.
        JSONObject address = server.getUsers().get("maria-7f3a9c").getJSONArray("orders").getJSONObject(0).getJSONObject("delivery_address");
        assertEquals("Bd. Pipera 1|077190|B|Bucuresti|0722 000 111", address.getString("street_address_1") + "|" + address.getString("postal_code")
                + "|" + address.getString("state") + "|" + address.getString("city") + "|" + address.getString("phone"));
        // Checkout leaves the server's cart with no items.
        assertEquals(0, server.getUsers().get("maria-7f3a9c").getJSONObject("cart").getJSONArray("items").length());
        click(thanks, R.id.button_go_to_campaigns);
        assertEquals(2, main.getSupportFragmentManager().getBackStackEntryCount());
        // the order took its 2 of the 10 from the stock: the product page offers 8
        View product = ShopCatalogueTest.openProduct(main, ShopCatalogueTest.tapRow(main, ShopAppTest.saleEventsList(main), 1, FragmentProductList.class), 0);
        assertEquals(8, ((Spinner) product.findViewById(R.id.item_choose_qty)).getAdapter().getCount());
    }

    @Test
    public void theInvoiceFormComesFromTheSettingsAndItsFieldsGoWithTheCheckout() throws Exception {
        MainActivity main = startLoggedIn("elena-5b1e07");
        openBasket(main);
        ((Spinner) main.findViewById(R.id.paymenyt_methods)).setSelection(2);
        // Position 2 is stored as "bank transfer" before the delivery page is opened.
        waitForCart(server, "elena-5b1e07", "payment_type", "bank transfer");
        View delivery = delivery(main);
        ((CheckBox) delivery.findViewById(R.id.require_invoice)).setChecked(true);
        // With the invoice checkbox on, Continue goes to the invoice page instead of sending the
        // order.
        click(delivery, R.id.button_go_further_from_delivery);

        // the delivery step only checks the address; the invoice form is the seed's invoice data
        View invoice = page(main, FragmentInvoice.class);
        assertNull(server.getUsers().get("elena-5b1e07").optJSONArray("orders"));
        assertEquals("[Елена Дизайн СРЛ, RO12345678, J40/1234/2020, , , Calea Victoriei 45, , Bucuresti, "
                + text("delivery_invoice", "continue_btn", "title") + "]", texts(invoice).toString());
        // An empty company blocks Continue with a dialog. The edited name is what the order then
        // carries.
        TextView company = (TextView) invoice.findViewById(R.id.company);
        company.setText("");
        click(invoice, R.id.button_go_further_from_company);
        dialog("Моля, попълнете полето „Фирма“ за фактурата.").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        company.setText("Елена Дизайн ООД");
        click(invoice, R.id.button_go_further_from_company);

        List<String> thanks = texts(page(main, FragmentOrderSentSuccessfully.class));
        // The bank-transfer thank-you page shows the shop's account and the 20.99 total.
        assertTrue(thanks.toString(), thanks.containsAll(Arrays.asList("Веленикс ЕООД", "BG80UNCR70001512345678", "Сума за плащане: 20.99 лв.")));
        JSONObject order = server.getUsers().get("elena-5b1e07").getJSONArray("orders").getJSONObject(0);
        assertEquals("Елена Дизайн ООД|B|Calea Victoriei 45", order.getJSONObject("invoice").getString("company") + "|"
                + order.getJSONObject("invoice").getString("state") + "|" + order.getJSONObject("delivery_address").getString("street_address_1"));
        // Back from the thank-you page goes straight to the root, not to the invoice page.
        main.onBackPressed();
        assertEquals(2, main.getSupportFragmentManager().getBackStackEntryCount());
    }

    /** A WebView that keeps what it is asked to post. */
    @Implements(WebView.class)
    public static class PostRecordingWebView extends ShadowWebView {
        /**
         * Package-private, so runCardPage and the tests can read, and clear, what was posted.
         */
        String postedUrl;
        byte[] postedData;

        /**
         * Takes the place of the real post, so nothing is loaded. Only the last call's URL and
         * bytes are kept.
         */
        @Implementation
        protected void postUrl(String url, byte[] data) {
            postedUrl = url;
            postedData = data;
        }
    }

    /** Posts what the web view posted, as the WebView would, and runs the page's AndroidFunction calls. */
    static void runCardPage(WebView webView) throws Exception {
        // The cast holds only in a test configured with shadows = PostRecordingWebView.class.
        PostRecordingWebView shadow = (PostRecordingWebView) Shadow.extract(webView);
        // Sends the same bytes to the same URL over HTTP, as the web view would have.
        HttpURLConnection post = (HttpURLConnection) new URL(shadow.postedUrl).openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(shadow.postedData);
        // With "\\A" as the delimiter, next() returns the whole body as one token. An empty body
        // makes next() throw.
        Scanner page = new Scanner(post.getInputStream(), "UTF-8").useDelimiter("\\A");
        // Matches only calls with a single double-quoted argument that has no quote inside it.
        // Group 1 is the method name, group 2 the argument.
        Matcher call = Pattern.compile("AndroidFunction\\.(\\w+)\\(\"([^\"]*)\"\\)").matcher(page.next());
        Object bridge = shadow.getJavascriptInterface("AndroidFunction");
        while (call.find()) {
            // Each call is made by reflection on the object registered as the AndroidFunction
            // interface, in page order. The method must be public and take one String.
            bridge.getClass().getMethod(call.group(1), String.class).invoke(bridge, call.group(2));
        }
        // Runs the UI work the bridge methods posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    @Config(shadows = PostRecordingWebView.class)
    public void aCardPaymentPostsTheInputsToTheServersPageWhichLeadsToTheThankYouPage() throws Exception {
        MainActivity main = startLoggedIn("maria-7f3a9c");
        openBasket(main);
        ((Spinner) main.findViewById(R.id.paymenyt_methods)).setSelection(3);
        // Position 3 is credit card, saved on the server before delivery is opened.
        waitForCart(server, "maria-7f3a9c", "payment_type", "credit card");
        click(delivery(main), R.id.button_go_further_from_delivery);
        WebView webView = (WebView) page(main, FragmentWebview.class).findViewById(R.id.webView);
        // The form posted to the card page carries the order number and the amount, URL-encoded.
        assertEquals("order=WX1004&amount=247.00", new String(((PostRecordingWebView) Shadow.extract(webView)).postedData, "UTF-8"));

        // the page answers unpaid until payments are accepted
        runCardPage(webView);
        assertEquals("Плащането не е извършено.", ShadowToast.getTextOfLatestToast());
        // Once the server accepts card payments, the same page leads to the thank-you page, and
        // the order's status becomes paid.
        server.getCartAndOrders().setCardPaymentsAccepted(true);
        runCardPage(webView);
        List<String> thanks = texts(page(main, FragmentOrderSentSuccessfully.class));
        assertTrue(thanks.toString(), thanks.containsAll(Arrays.asList("Плащане с кредитна карта", "Поръчка: WX1004")));
        assertEquals("paid", server.getUsers().get("maria-7f3a9c").getJSONArray("orders").getJSONObject(0).getString("status"));

        shadowOf(main).clickMenuItem(android.R.id.home);
        assertEquals(2, main.getSupportFragmentManager().getBackStackEntryCount());
        openFromTheRightMenu(main, "my_orders");
        // Four orders now, with the new WX1004 first, showing its paid status.
        ListView orders = listOf(page(main, FragmentMyOrders.class), 4);
        View first = orders.getAdapter().getView(0, null, orders);
        assertEquals("WX1004 Платена", texts(first).get(0) + " " + texts(first).get(1));
    }

    @Test
    public void myOrdersArePagedColouredByStatusAndOpenTheirPaymentDetails() throws Exception {
        MainActivity main = startLoggedIn("maria-7f3a9c");
        openFromTheRightMenu(main, "my_orders");
        // two orders a page: the second page follows as the end of the list shows
        ListView list = listOf(page(main, FragmentMyOrders.class), 3);
        // Expected dot colours per row, newest order first.
        String[] colors = {"f39c12", "8e44ad", "7f8c8d"};
        for (int i = 0; i < colors.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals("WX100" + (3 - i), texts(row).get(0));
            Shader dot = ((ShapeDrawable) row.findViewById(R.id.coloured_dot).getBackground()).getPaint().getShader();
            // The dot's shader keeps its colours in mColorLongs. The first one is read by
            // reflection and converted to ARGB to compare with the hex colour.
            assertEquals(Color.parseColor("#" + colors[i]), Color.toArgb(((long[]) ReflectionHelpers.getField(dot, "mColorLongs"))[0]));
            // Only the first row shows the arrow, and only that row opens a details page.
            assertEquals(i == 0 ? View.VISIBLE : View.GONE, row.findViewById(R.id.arrow_right).getVisibility());
        }
        assertEquals("[WX1002, Изпратена, Комплект хавлиени кърпи; Спален комплект от памучен сатен; , Дата 2026-10-02 18:41, Сума 84.00 лв.]",
                texts(list.getAdapter().getView(1, null, list)).toString());

        // Tapping the second row leaves the back stack at 3. The first row opens its payment
        // details, with the payment method as the page name.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, main.getSupportFragmentManager().getBackStackEntryCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        View details = page(main, FragmentMyOrders_DeliveryDetails.class);
        assertEquals("Плащане по банков път", main.getCurrentFragmentName());
        assertEquals("[Веленикс ЕООД, Уникредит Булбанк, BG80UNCR70001512345678, Сума за плащане: 94.99 лв., Поръчка: WX1003, "
                + "Посочете номера на поръчката в основанието. Поръчката се изпраща след плащането.]", texts(details).toString());
    }

    @Test
    public void withoutOrdersMyOrdersShowsTheNoOrdersText() throws Exception {
        MainActivity main = startLoggedIn("ivan-2c9d44");
        openFromTheRightMenu(main, "my_orders");
        View orders = page(main, FragmentMyOrders.class);
        // With no orders, the page shows nothing but the no-orders label.
        waitForTexts(orders, "[" + text("user_orders_history", "no_orders", "label") + "]");
    }

    @Test
    public void myCreditsShowTheirRowsAndTotal() throws Exception {
        MainActivity main = startLoggedIn("maria-7f3a9c");
        openFromTheRightMenu(main, "credits");
        View credits = page(main, FragmentMyCredits.class);
        // Outside the list, the page shows only the total label and 25.00. Each row shows its use,
        // date and signed value.
        ListView list = listOf(credits, 3);
        assertEquals("[" + text("user_credits_history", "total_credits", "label") + ", 25.00 лв.]", texts(credits).toString());
        assertEquals("[Използвани в поръчка WX1002, Дата 2026-10-02, Стойност -10.00 лв.]", texts(list.getAdapter().getView(0, null, list)).toString());
    }

    @Test
    public void contactShowsTheShopsTextsAndMailsCallsOrOpensItsFacebookPage() throws Exception {
        MainActivity main = startLoggedIn("ivan-2c9d44");
        openFromTheRightMenu(main, "contact");
        View contact = page(main, FragmentContact.class);
        // Each label from the resources is followed by the shop's value.
        assertEquals("[" + text("contact", "facebook", "label") + ", www.facebook.com/wellenix, " + text("contact", "email", "label")
                + ", kontakt@wellenix.example, " + text("contact", "phone", "label") + ", +35921234567, " + text("contact", "customer_schedule", "label")
                + ", " + text("contact", "customer_schedule", "value") + "]", texts(contact).toString());

        // Email goes through a chooser titled from the resources. It wraps an ACTION_SEND carrying
        // the address, subject and body.
        click(contact, R.id.contact_button_email);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(text("contact", "send_email", "layer_options", "title"), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND + " kontakt@wellenix.example " + text("contact", "send_email", "subject", "label") + " "
                + text("contact", "send_email", "message", "label"), mail.getAction() + " " + mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]
                + " " + mail.getStringExtra(Intent.EXTRA_SUBJECT) + " " + mail.getStringExtra(Intent.EXTRA_TEXT));

        // Phone starts nothing until its confirmation dialog is accepted, and then starts
        // ACTION_CALL with a tel: URI.
        click(contact, R.id.contact_button_phone);
        assertNull(shadowOf(main).getNextStartedActivity());
        dialog(text("contact", "send_call", "layer_options", "title")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:+35921234567", call.getAction() + " " + call.getData());

        // Facebook opens the shop's page as an http URL in the app's own WebView.
        click(contact, R.id.contact_button_fb);
        WebView webView = (WebView) page(main, FragmentWebview.class).findViewById(R.id.webView);
        assertEquals("http://www.facebook.com/wellenix", shadowOf(webView).getLastLoadedUrl());
    }

    /** The server answers that call with the handler (which may pass the exchange on to the server's own handleApi). */
    private void answer(String endpoint, HttpHandler handler) {
        // Reads the ShopServer's private field named server by reflection and adds a context for
        // that exact API path. The JDK HttpServer hands a request to the context with the longest
        // matching path prefix.
        ReflectionHelpers.<HttpServer>getField(server, "server").createContext("/api/v1/" + endpoint, handler);
    }

    private static void reply(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // Status 200, with the exact byte count as the length. close then ends the exchange.
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    @Test
    @Config(shadows = PostRecordingWebView.class)
    public void theCardFormIsPostedURLEncodedAndOnlyOnceWhenThePageResumesAgain() throws Exception {
        MainActivity main = startLoggedIn("maria-7f3a9c");
        String description = "Поръчка WX1004 & доставка";
        Bundle args = new Bundle();
        // Arguments in the form FragmentWebview reads them: the card page's URL and the inputs to
        // post. The description holds an & and spaces so that the encoding can be checked.
        args.putString("creditCardPayment", new JSONObject().put("credit_card_details", new JSONObject().put("url", "http://127.0.0.1:8089/api/v1/credit_card_payment")
                .put("inputs", new JSONArray().put(new JSONObject().put("name", "description").put("value", description)))).toString());
        Fragment fragment = new FragmentWebview();
        fragment.setArguments(args);
        main.switchContent(fragment);
        PostRecordingWebView web = Shadow.extract(page(main, FragmentWebview.class).findViewById(R.id.webView));
        String posted = new String(web.postedData, "UTF-8");
        // The body has no raw & or space, so the value was URL-encoded, and decoding it gives the
        // description back.
        assertTrue(posted, posted.startsWith("description=") && posted.indexOf('&') < 0 && posted.indexOf(' ') < 0);
        assertEquals(description, URLDecoder.decode(posted.substring("description=".length()), "UTF-8"));

        // postedData is cleared before a pause and resume. It stays null, so resuming does not
        // post the form a second time.
        web.postedData = null;
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(main);
        page(main, FragmentWebview.class);
        assertNull(web.postedData);
    }

    @Test
    public void withNoAddressMarkedSelectedDeliveryShowsTheFirstOne() throws Exception {
        // An empty selected_address means no saved address is marked selected.
        server.getUsers().get("maria-7f3a9c").put("selected_address", "");
        MainActivity main = startLoggedIn("maria-7f3a9c");
        openBasket(main);
        View delivery = delivery(main);
        assertEquals(0, ((Spinner) delivery.findViewById(R.id.spinner_addresses)).getSelectedItemPosition());
        assertEquals("Str. Memorandumului 12", ((TextView) delivery.findViewById(R.id.street_address_1)).getText().toString());
    }

    @Test
    public void anotherStateAfterTheCapitalUnlocksAndEmptiesTheCityOnDeliveryAndInvoice() throws Exception {
        MainActivity main = startLoggedIn("elena-5b1e07");
        openBasket(main);
        ((Spinner) main.findViewById(R.id.paymenyt_methods)).setSelection(2);
        waitForCart(server, "elena-5b1e07", "payment_type", "bank transfer");
        View delivery = delivery(main);
        TextView city = (TextView) delivery.findViewById(R.id.city);
        // The delivery address is in the capital, so the city field starts locked.
        assertTrue(!city.isEnabled());
        ((Spinner) delivery.findViewById(R.id.spinner_states)).setSelection(2);
        // State position 2 enables the city field and empties it.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(city.isEnabled() && city.getText().length() == 0);
        city.setText("Cluj-Napoca");
        ((CheckBox) delivery.findViewById(R.id.require_invoice)).setChecked(true);
        click(delivery, R.id.button_go_further_from_delivery);

        // The invoice page also starts with the city locked and reacts to the state spinner in the
        // same way.
        View invoice = page(main, FragmentInvoice.class);
        city = (TextView) invoice.findViewById(R.id.city);
        assertTrue(!city.isEnabled());
        ((Spinner) invoice.findViewById(R.id.spinner_states)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(city.isEnabled() && city.getText().length() == 0);
    }

    @Test
    public void aReplyThatIsNotJsonGivesTheGeneralErrorOnCreditsAndOrders() throws Exception {
        // A 200 answer with an HTML body is not JSON. The app then shows the general error label
        // from its resources.
        HttpHandler errorPage = exchange -> reply(exchange, "<html><body>502 Bad Gateway</body></html>");
        answer("user_get_credits_history", errorPage);
        answer("user_get_orders_history", errorPage);
        MainActivity main = startLoggedIn("maria-7f3a9c");
        openFromTheRightMenu(main, "credits");
        dialog(text("general", "error", "label")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        openFromTheRightMenu(main, "my_orders");
        dialog(text("general", "error", "label")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void aLaterOrdersPageThatFailsIsAskedForAgainOnTheNextScroll() throws Exception {
        final AtomicBoolean failed = new AtomicBoolean();
        answer("user_get_orders_history", exchange -> {
            // Only the first request for page 2 fails, with a 503 and no body (-1). Every other
            // request, including the retry, goes to the server's own handleApi by reflection.
            if (exchange.getRequestURI().getQuery().contains("page=2") && !failed.getAndSet(true)) {
                exchange.sendResponseHeaders(503, -1);
                exchange.close();
            } else {
                ReflectionHelpers.callInstanceMethod(server, "handleApi", ClassParameter.from(HttpExchange.class, exchange));
            }
        });
        MainActivity main = startLoggedIn("maria-7f3a9c");
        openFromTheRightMenu(main, "my_orders");
        final ListView list = listOf(page(main, FragmentMyOrders.class), 2);
        // The wait ends once page 2 has failed and some dialog has been created.
        waitFor("the failed second page", new Callable<Boolean>() {
            public Boolean call() {
                return failed.get() && ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        // A new layout lets the list reach its end again. That asks for page 2 once more, and the
        // third row arrives.
        list.requestLayout();
        listOf(page(main, FragmentMyOrders.class), 3);
    }

    @Test
    public void aVoucherAnswerWithoutAnErrorKeyIsTakenAndARefusalWithoutVouchersShowsItsError() throws Exception {
        final JSONObject elena = server.getUsers().get("elena-5b1e07");
        answer("cart_add_voucher", exchange -> {
            // Any code but DOBREDOSHLI is refused with a body that holds only an error.
            if (!exchange.getRequestURI().getQuery().contains("code=DOBREDOSHLI")) {
                reply(exchange, "{\"error\":\"Невалиден код на ваучер.\"}");
                return;
            }
            try {
                // Acceptance sets the cart's voucher_id to 2 and replies with the server's
                // cartJson minus its error key. A JSONException is wrapped because handle may
                // throw only IOException.
                elena.getJSONObject("cart").put("voucher_id", "2");
            } catch (JSONException e) {
                throw new IOException(e);
            }
            JSONObject cart = ReflectionHelpers.callInstanceMethod(server, "cartJson", ClassParameter.from(JSONObject.class, elena));
            cart.remove("error");
            reply(exchange, cart.toString());
        });
        MainActivity main = startLoggedIn("elena-5b1e07");
        LinearLayout rows = openBasket(main);
        EditText code = (EditText) main.findViewById(R.id.my_basket_cod_voucher);
        code.setText("NOPE");
        code.onEditorAction(EditorInfo.IME_ACTION_DONE);
        dialog("Невалиден код на ваучер.").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        code.setText("DOBREDOSHLI");
        code.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The accepted voucher comes from an answer that has no error key at all. Its row shows
        // -15.00, and the total is 25 + 5.99 - 15 = 15.99.
        waitForTexts(rows, "[" + name(401) + ", 25.00 лв., " + text("cart", "voucher_hint", "label") + ", -15.00 лв., "
                + text("cart", "transport", "label") + ", 5.99 лв., " + text("cart", "total", "label") + ", 15.99 лв.]");
    }
}
