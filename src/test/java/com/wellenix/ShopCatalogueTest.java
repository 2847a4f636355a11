/*
 * Runs the app from its splash screen under Robolectric against a local ShopServer, and checks the
 * catalogue screens against the server's seed data read through getProducts, getShop and getUsers.
 * A fresh server is started before each test and stopped after it, with the app's pending requests
 * cancelled first. The helpers chain together: tapRow and openProduct click a row, then poll until
 * the fragment they look up by its class name shows content. waitOnClock moves the main looper's
 * clock on each round, so delayed responses and image loads get delivered. Some tests change the
 * seed mid-test, such as removing a product or lowering stock, to drive error and empty-list
 * paths.
 */
package com.wellenix;

import static com.wellenix.ShopAppTest.saleEventsList;
import static com.wellenix.ShopAppTest.startFromSplash;
import static com.wellenix.ShopAppTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;
import com.wellenix.fragments.FragmentFullscreenViewpager;
import com.wellenix.fragments.FragmentLogin;
import com.wellenix.fragments.FragmentProductList;
import com.wellenix.fragments.FragmentViewPager;
import com.wellenix.helpers.User;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import shopserver.ShopServer;

/** The catalogue, from the app's start against the shop server: products, product page, add to cart, gallery. */
@RunWith(RobolectricTestRunner.class)
public class ShopCatalogueTest {
    /**
     * Replaced in every test, so seed changes one test makes (removing product 401, lowering 102's
     * stock) never reach the next.
     */
    private ShopServer server;

    @Before
    public void startServer() throws Exception {
        server = new ShopServer(8089);
        server.start();
    }

    @After
    public void stopServer() {
        // Requests are cancelled before the server stops, so requests still queued from this test
        // are not left running against a stopped server or into the next test.
        ShopAppTest.cancelPendingRequests();
        server.stop();
    }

    /** Taps the row of the list and waits for the page's list to get its adapter. */
    static ListView tapRow(final MainActivity main, ListView list, int position, final Class<?> page) throws Exception {
        // Builds a row view from the adapter with no convertView and passes the position as both
        // position and id; this runs the list's item click listener as a tap would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // The page's simple name only labels the wait, while the fragment is looked up by its
        // fully qualified class name as its tag.
        return waitFor(page.getSimpleName(), new Callable<ListView>() {
            public ListView call() {
                View view = main.getSupportFragmentManager().findFragmentByTag(page.getName()).getView();
                ListView list = (ListView) view.findViewById(R.id.listView);
                // A list that has no adapter yet gives null, which marks the page as not loaded
                // yet.
                return list.getAdapter() != null ? list : null;
            }
        });
    }

    /**
     * As ShopAppTest.waitFor, with the main looper's clock moving on 100 ms a round, so that delayed work (Volley's
     * batched image answers, frames) runs.
     */
    static <T> T waitOnClock(String what, final Callable<T> condition) throws Exception {
        return waitFor(what, new Callable<T>() {
            public T call() throws Exception {
                // The clock moves on before the condition is checked, so work due within these 100
                // ms has already run when the condition looks at the views.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return condition.call();
            }
        });
    }

    /** The width of the picture an image view shows, 0 while it shows none. */
    static int pictureWidth(ImageView image) {
        // Placeholders such as colour drawables, or a bitmap drawable without a bitmap, count as
        // 0, so a wait on a width above 0 ends only once a real picture arrives.
        return image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() != null
                ? ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() : 0;
    }

    @Test
    public void aSaleEventListsItsProductsWithPricesAndPictures() throws Exception {
        MainActivity main = startFromSplash();
        final ListView events = saleEventsList(main);
        // the root list's rows show their event's picture
        waitOnClock("the sale event's picture", new Callable<Boolean>() {
            public Boolean call() {
                return events.getChildCount() > 0 && pictureWidth((ImageView) events.getChildAt(0).findViewById(R.id.itemImage)) > 0;
            }
        });
        // Event row 0 is the one whose products are 101, 102 and 103.
        ListView products = tapRow(main, events, 0, FragmentProductList.class);

        String currency = server.getShop().getString("currency");
        // The expected product ids, in the order the rows must show them.
        int[] ids = {101, 102, 103};
        // The list must have exactly these rows and no more.
        assertEquals(ids.length, products.getAdapter().getCount());
        for (int i = 0; i < ids.length; i++) {
            View row = products.getAdapter().getView(i, null, products);
            assertEquals(server.getProducts().get(ids[i]).getString("name"), ((TextView) row.findViewById(R.id.itemName)).getText().toString());
            // The price is shown as the integer, a space, then the shop's currency, so a price of
            // 129 reads "129 " followed by the currency.
            assertEquals(server.getProducts().get(ids[i]).getInt("price") + " " + currency, ((TextView) row.findViewById(R.id.itemPrice)).getText().toString());
            TextView oldPrice = (TextView) row.findViewById(R.id.itemOldPrice);
            assertEquals(server.getProducts().get(ids[i]).getInt("original_price") + " " + currency, oldPrice.getText().toString());
            // The old price must also be struck through, not just shown.
            assertTrue((oldPrice.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        }
        // the picture: image_url's 480 px one, then image_hr_url's 960 px one
        final View row = products.getAdapter().getView(0, null, products);
        waitOnClock("the high-resolution picture", new Callable<Boolean>() {
            public Boolean call() {
                return pictureWidth((ImageView) row.findViewById(R.id.itemImage)) == 960;
            }
        });
        // The loading indicator is hidden once the final picture is in.
        assertEquals(View.GONE, row.findViewById(R.id.itemImageLoading).getVisibility());

        // an event without products shows an empty list
        server.getProducts().remove(401);
        // Product 401 has been removed from the seed just above, so the event at row 3 has nothing
        // to list. Going back pops the product list, so saleEventsList finds the root list again.
        main.onBackPressed();
        assertEquals(0, tapRow(main, saleEventsList(main), 3, FragmentProductList.class).getAdapter().getCount());
    }

    /** Taps the product row and waits for the product page in the pager to show its name. */
    static View openProduct(MainActivity main, ListView products, int position) throws Exception {
        products.performItemClick(products.getAdapter().getView(position, null, products), position, position);
        final View pager = main.getSupportFragmentManager().findFragmentByTag(FragmentViewPager.class.getName()).getView();
        return waitOnClock("the product page", new Callable<View>() {
            public View call() {
                TextView name = (TextView) pager.findViewById(R.id.itemName);
                return name != null && name.getText().length() > 0 ? pager : null;
            }
        });
    }

    static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void aProductPageShowsItsDetailsAndAProductWithNothingLeftIsReserved() throws Exception {
        MainActivity main = startFromSplash();
        ListView products = tapRow(main, saleEventsList(main), 0, FragmentProductList.class);
        // Product row 0 is product 101, the seed read below.
        View page = openProduct(main, products, 0);

        JSONObject seed = server.getProducts().get(101);
        JSONObject labels = AppController.getInstance().getAppResources().getJSONObject("product_details");
        String currency = server.getShop().getString("currency");
        assertEquals(seed.getString("name"), text(page, R.id.itemName));
        assertEquals("129 " + currency, text(page, R.id.itemPrice));
        assertEquals("259 " + currency, text(page, R.id.itemOldPrice));
        assertTrue((((TextView) page.findViewById(R.id.itemOldPrice)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        // Each info line is the label from the app's resources, a space, and then the product's
        // value.
        assertEquals(labels.getJSONObject("delivery_period").getString("label") + " 3-5 работни дни", text(page, R.id.itemInfo1));
        assertEquals(labels.getJSONObject("payment_methods").getString("label") + " Наложен платеж, Банков превод, Кредитна карта",
                text(page, R.id.itemInfo2));
        // The expected end time is the server's start time plus 3000 minutes (3000 × 60000 =
        // 180,000,000 ms, or 50 hours), written in UTC.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        String end = utc.format(new Date(server.getStartTime() + 3000 * 60000L));
        assertEquals(labels.getJSONObject("offer_expire").getString("label") + " " + end, text(page, R.id.itemInfo3));
        assertEquals("Топло яке с пух и водоустойчива материя.", text(page, R.id.itemDescription));
        assertEquals("Пере се на 30°C, без центрофуга.", text(page, R.id.itemInstructions));
        // Each property row is a group whose first child holds the name and whose second holds the
        // values. The third of the three rows is the sizes.
        ViewGroup properties = (ViewGroup) page.findViewById(R.id.itemDetailsWrapper);
        assertEquals(3, properties.getChildCount());
        ViewGroup property = (ViewGroup) properties.getChildAt(2);
        assertEquals("Размери", ((TextView) property.getChildAt(0)).getText().toString());
        assertEquals("M, L, XL", ((TextView) property.getChildAt(1)).getText().toString());
        // 5 in stock, 1 of them in a user's cart
        Spinner quantity = (Spinner) page.findViewById(R.id.item_choose_qty);
        // 5 in stock less the 1 in a cart leaves 4 choices, 1 to 4, so item 3 reads "4".
        assertEquals(4, quantity.getAdapter().getCount());
        assertEquals("4", quantity.getAdapter().getItem(3));
        assertEquals(View.VISIBLE, page.findViewById(R.id.item_product_instructions_wrapper).getVisibility());

        // nothing left, and no description nor instructions
        main.onBackPressed();
        // Product row 2 is product 103, which has nothing left and no description or instructions.
        page = openProduct(main, products, 2);
        Button add = (Button) page.findViewById(R.id.item_add_to_basket);
        assertEquals(labels.getJSONObject("reserved").getString("label"), add.getText().toString());
        assertTrue(!add.isEnabled() && !page.findViewById(R.id.item_choose_qty).isEnabled());
        // A reserved product's button is greyed out with a plain colour background.
        assertEquals(main.getResources().getColor(R.color.gray), ((ColorDrawable) add.getBackground()).getColor());
        assertEquals(View.GONE, page.findViewById(R.id.item_product_description_wrapper).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.item_product_instructions_wrapper).getVisibility());
    }

    @Test
    public void addingToTheCartFillsTheCartBarOrShowsTheServersErrorWhenTheStockIsShort() throws Exception {
        // The token and login flag are set before the app starts, so it runs as the user the
        // server knows by this token.
        User user = AppController.getInstance().getCurrentUser();
        user.setUserAuthToken("ivan-2c9d44");
        user.setUserIsLoggedIn(true);
        final MainActivity main = startFromSplash();
        // Product row 1 is product 102, which offers 3 quantities.
        final View page = openProduct(main, tapRow(main, saleEventsList(main), 0, FragmentProductList.class), 1);
        final Spinner quantity = (Spinner) page.findViewById(R.id.item_choose_qty);
        assertEquals(3, quantity.getAdapter().getCount());

        // two of the three are sold meanwhile: asking for three shows the server's answer, and the page is fetched again
        server.getProducts().get(102).put("quantity_available", 1);
        // The adapter is kept so the wait below can tell when the page has been rebuilt from a
        // second fetch: a new adapter object means the product was fetched again.
        final SpinnerAdapter shown = quantity.getAdapter();
        // Selection 2 is a quantity of 3, more than the 1 now in the seed.
        quantity.setSelection(2);
        page.findViewById(R.id.item_add_to_basket).performClick();
        AlertDialog dialog = waitOnClock("the error", new Callable<AlertDialog>() {
            public AlertDialog call() {
                // Null until a dialog has been shown.
                return ShadowAlertDialog.getLatestAlertDialog();
            }
        });
        // The dialog shows the server's message as the server sent it.
        assertEquals("Няма достатъчна наличност: остават 1 бр.", shadowOf(dialog).getMessage().toString());
        dialog.dismiss();
        waitOnClock("the product fetched again", new Callable<Boolean>() {
            public Boolean call() {
                // Compared by identity, because any rebuilt adapter counts as a new fetch.
                return quantity.getAdapter() != shown;
            }
        });
        // After the new fetch, the single unit left is the only choice.
        assertEquals(1, quantity.getAdapter().getCount());

        // the one left goes to the cart: the bar drops in with the count, and the page shows the product reserved
        quantity.setSelection(0);
        // Selection 0 is the quantity 1 that the server still has.
        page.findViewById(R.id.item_add_to_basket).performClick();
        // The bar's text is the resource label followed by the item count in brackets, so one item
        // reads "label (1)".
        final String bar = AppController.getInstance().getAppResources().getJSONObject("general").getJSONObject("my_cart_bar").getString("label");
        final TextView cartIndicator = (TextView) main.findViewById(R.id.cart_indicator);
        waitOnClock("the cart bar", new Callable<Boolean>() {
            public Boolean call() {
                return cartIndicator.getText().toString().equals(bar + " (1)");
            }
        });
        assertEquals(View.VISIBLE, main.findViewById(R.id.cart_indicator_placeholder).getVisibility());
        List<Animation> animations = shadowOf(cartIndicator).getAnimations();
        // The bar's most recent animation must use a bounce interpolator.
        assertTrue(animations.get(animations.size() - 1).getInterpolator() instanceof BounceInterpolator);
        // The server's own record of the user's cart confirms that the add reached the server, not
        // just the screen.
        JSONObject item = server.getUsers().get("ivan-2c9d44").getJSONObject("cart").getJSONArray("items").getJSONObject(0);
        assertEquals(102, item.getInt("product_id"));
        assertEquals(1, item.getInt("quantity"));
    }

    @Test
    public void addingToTheCartWhileLoggedOutOpensTheLogin() throws Exception {
        MainActivity main = startFromSplash();
        View page = openProduct(main, tapRow(main, saleEventsList(main), 0, FragmentProductList.class), 0);
        page.findViewById(R.id.item_add_to_basket).performClick();
        // Running the looper's ready tasks, without moving the clock on, is enough for the login
        // fragment's transaction to commit.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag(FragmentLogin.class.getName()));
        // The title the activity shows must be the login layer's title from the app's resources.
        assertEquals(AppController.getInstance().getAppResources().getJSONObject("login_register").getJSONObject("login")
                .getJSONObject("layer_options").getString("title"), main.getCurrentFragmentName());
    }

    @Test
    public void theProductPictureOpensTheZoomableGalleryWhoseIndicatorFollowsTheSwipes() throws Exception {
        final MainActivity main = startFromSplash();
        View page = openProduct(main, tapRow(main, saleEventsList(main), 0, FragmentProductList.class), 0);
        final ImageView productPicture = (ImageView) page.findViewById(R.id.itemImage);
        // The picture has to be loaded before it is tapped.
        waitOnClock("the product's picture", new Callable<Boolean>() {
            public Boolean call() {
                return pictureWidth(productPicture) > 0;
            }
        });
        productPicture.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View gallery = main.getSupportFragmentManager().findFragmentByTag(FragmentFullscreenViewpager.class.getName()).getView();
        final ViewPager pager = (ViewPager) gallery.findViewById(R.id.pager);
        // the high-resolution picture and the seed's two others
        assertEquals(3, pager.getAdapter().getCount());

        final CirclePageIndicator indicator = (CirclePageIndicator) gallery.findViewById(R.id.indicator);
        // Page 0 is checked as the gallery opens, then each later round swipes once to the next
        // picture.
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                swipeLeft(pager);
            }
            final int picture = i;
            waitOnClock("the indicator on picture " + i, new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    // the pager settles on the page as the window is drawn
                    View window = main.getWindow().getDecorView();
                    // The bitmap is as large as the window, so the window must already have a
                    // size, because creating a bitmap with a width or height of 0 throws.
                    window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
                    // Both must agree: the pager must have settled on the page, and the indicator
                    // must have followed it.
                    return pager.getCurrentItem() == picture && currentPage(indicator) == picture;
                }
            });
            // The adapter's items must be fragments, since each picture's page is reached through
            // the fragment that instantiateItem returns.
            final View picturePage = ((Fragment) pager.getAdapter().instantiateItem(pager, i)).getView();
            waitOnClock("picture " + i, new Callable<Boolean>() {
                public Boolean call() {
                    // The progress cover hides once that page's picture has loaded.
                    return picturePage.findViewById(R.id.grid_cover_progress).getVisibility() == View.GONE;
                }
            });
            ImageView image = (ImageView) picturePage.findViewById(R.id.image_container);
            assertTrue(pictureWidth(image) > 0);
        }
    }

    /** A finger's quick move from right to left across the pager. */
    private static void swipeLeft(ViewPager pager) {
        // The finger goes down at 90% of the width, moves left 15% every 10 ms for five steps to
        // 15%, and lifts at 60 ms. This covers three quarters of the pager quickly enough to count
        // as a fling to the next page.
        long start = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f;
        pager.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, pager.getWidth() * 0.9f, y, 0));
        for (int step = 1; step <= 5; step++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(start, start + step * 10, MotionEvent.ACTION_MOVE,
                    pager.getWidth() * (0.9f - step * 0.15f), y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(start, start + 60, MotionEvent.ACTION_UP, pager.getWidth() * 0.15f, y, 0));
    }

    /**
     * CirclePageIndicator exposes no getter for its page, so its private field is read by
     * reflection. If the library renamed that field, this would throw NoSuchFieldException.
     */
    private static int currentPage(CirclePageIndicator indicator) throws Exception {
        Field field = CirclePageIndicator.class.getDeclaredField("mCurrentPage");
        field.setAccessible(true);
        return field.getInt(indicator);
    }
}
