package com.wellenix;

import static com.wellenix.ShopAppTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.wellenix.fragments.FragmentMyBasket;
import com.wellenix.helpers.User;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import shopserver.ShopServer;

/** The basket, checkout, orders, credits and contact, from the app's start against the shop server. */
@RunWith(RobolectricTestRunner.class)
public class ShopBasketTest {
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
        System.clearProperty("robolectric.useRealSpinnerSelection");
        server.stop();
    }

    static MainActivity startLoggedIn(String token) throws Exception {
        User user = AppController.getInstance().getUser_2();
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
                Fragment page = main.getSupportFragmentManager().findFragmentByTag(type.getName());
                return page != null && page.isResumed() ? page.getView() : null;
            }
        });
    }

    /** Taps the cart bar and waits for the basket's rows. */
    static LinearLayout openBasket(final MainActivity main) throws Exception {
        waitFor("the cart bar", new Callable<Boolean>() {
            public Boolean call() {
                return main.findViewById(R.id.cart_indicator_placeholder).getVisibility() == View.VISIBLE;
            }
        });
        main.findViewById(R.id.cart_indicator_placeholder).performClick();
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
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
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
            assertEquals(expected, texts(view).toString());
        }
    }

    static String text(String... path) throws Exception {
        JSONObject texts = AppController.getInstance().getAppResources();
        for (int i = 0; i < path.length - 1; i++) {
            texts = texts.getJSONObject(path[i]);
        }
        return texts.getString(path[path.length - 1]);
    }

    static AlertDialog latestDialog(String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    private String name(int productId) throws Exception {
        return server.getProducts().get(productId).getString("name");
    }

    @Test
    public void theBasketShowsTheServersTotalsFollowsQuantitiesAndRemovesAfterConfirming() throws Exception {
        MainActivity main = startLoggedIn("maria-7f3a9c");
        LinearLayout rows = openBasket(main);
        String transport = text("cart", "transport", "label"), total = text("cart", "total", "label");
        // 129 + 2 x 59, free transport from 100
        waitForTexts(rows, "[" + name(101) + ", 129.00 лв., " + name(201) + ", 118.00 лв., " + transport + ", 0.00 лв., " + total + ", 247.00 лв.]");
        Spinner quantity = (Spinner) rows.getChildAt(2).findViewById(R.id.item_qty);
        assertEquals(1, quantity.getSelectedItemPosition());
        assertEquals(10, quantity.getAdapter().getCount());

        quantity.setSelection(0);
        waitForTexts(rows, "[" + name(101) + ", 129.00 лв., " + name(201) + ", 59.00 лв., " + transport + ", 0.00 лв., " + total + ", 188.00 лв.]");

        rows.getChildAt(0).findViewById(R.id.delete_cart_item).performClick();
        AlertDialog confirm = latestDialog(text("cart", "cart_remove_product_confirmation", "layer_options", "title"));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForTexts(rows, "[" + name(201) + ", 59.00 лв., " + transport + ", 5.99 лв., " + total + ", 64.99 лв.]");
    }

    @Test
    public void anUnknownVoucherGivesTheServersErrorAGoodOneShowsItsRowAndLowersTheTotal() throws Exception {
        MainActivity main = startLoggedIn("elena-5b1e07");
        LinearLayout rows = openBasket(main);
        String voucher = text("cart", "voucher_hint", "label"), transport = text("cart", "transport", "label"), total = text("cart", "total", "label");
        // 25 + 5.99 transport, less the seed's voucher PROLET10 (10)
        waitForTexts(rows, "[" + name(401) + ", 25.00 лв., " + voucher + ", -10.00 лв., " + transport + ", 5.99 лв., " + total + ", 20.99 лв.]");
        EditText code = (EditText) main.findViewById(R.id.my_basket_cod_voucher);
        assertEquals("PROLET10", code.getText().toString());

        code.setText("NOPE");
        code.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor("the voucher error", new Callable<AlertDialog>() {
            public AlertDialog call() {
                return ShadowAlertDialog.getLatestAlertDialog();
            }
        });
        latestDialog("Невалиден код на ваучер.").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("1", server.getUsers().get("elena-5b1e07").getJSONObject("cart").getString("voucher_id"));

        rows.getChildAt(2).findViewById(R.id.delete_cart_item).performClick();
        waitForTexts(rows, "[" + name(401) + ", 25.00 лв., " + transport + ", 5.99 лв., " + total + ", 30.99 лв.]");
        code.setText("dobredoshli");
        code.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitForTexts(rows, "[" + name(401) + ", 25.00 лв., " + voucher + ", -15.00 лв., " + transport + ", 5.99 лв., " + total + ", 15.99 лв.]");
        assertEquals("DOBREDOSHLI", code.getText().toString());
    }

    @Test
    public void continueNeedsAPaymentMethodAndAnEmptiedCartGoesToTheRoot() throws Exception {
        final MainActivity main = startLoggedIn("elena-5b1e07");
        LinearLayout rows = openBasket(main);
        final Spinner methods = (Spinner) main.findViewById(R.id.paymenyt_methods);
        assertEquals(0, methods.getSelectedItemPosition());
        main.findViewById(R.id.button_go_further).performClick();
        assertNotNull(methods.getAnimation());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, main.getSupportFragmentManager().getBackStackEntryCount());

        methods.setSelection(3);
        waitFor("the payment type on the server", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return "credit card".equals(server.getUsers().get("elena-5b1e07").getJSONObject("cart").optString("payment_type"));
            }
        });
        main.findViewById(R.id.button_go_further).performClick();
        page(main, com.wellenix.fragments.FragmentDelivery.class);
        main.onBackPressed();
        page(main, FragmentMyBasket.class);
        waitFor("the method from the server", new Callable<Boolean>() {
            public Boolean call() {
                return methods.getSelectedItemPosition() == 3;
            }
        });

        rows.getChildAt(0).findViewById(R.id.delete_cart_item).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the empty-cart message", new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().equals(server.getShop().optString("empty_cart_message"));
            }
        });
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, main.getSupportFragmentManager().getBackStackEntryCount());
    }
}
