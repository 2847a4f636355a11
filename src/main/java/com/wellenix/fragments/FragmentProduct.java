/*
 * Shows the details of one product and lets the user add it to the cart. onCreateView binds the
 * views and takes the product id from saved state or from the arguments. Each onResume sends a
 * JSON request for that id, and updateView writes the response into the bound views. updateView
 * also fills the quantity spinner from the stock, makes a tap on the main image open a fullscreen
 * gallery, and rebuilds one label/value row per product property. The add-to-basket button either
 * places the order through MainActivity and reloads the product, or opens the login screen, and
 * onDestroy cancels any requests still pending under TAG.
 */
package com.wellenix.fragments;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.wellenix.AppController;
import com.wellenix.MainActivity;
import com.wellenix.R;
import com.wellenix.helpers.Utils_Local;

import java.util.HashMap;

import org.json.JSONObject;

public class FragmentProduct extends SherlockFragment {

    /**
     * Tag under which getProduct queues its request, so onDestroy can cancel it with one call; it
     * holds the full class name.
     */
    private String TAG            = FragmentProduct.class.getName();

    /**
     * Id read from the last response in updateView and sent to the cart by itemPlaceOrder; it is
     * separate from itemId, which only builds the request URL, and stays null until a response
     * arrives.
     */
    private String productId;
    private TextView itemName;
    private TextView itemPrice;
    private TextView itemOldPrice;
    private TextView itemInfo1;
    private TextView itemInfo2;
    private TextView itemInfo3;
    private TextView itemDescription;
    private TextView itemInstructions;
    private NetworkImageView itemImage;

    private LinearLayout itemDetailsWrapper;
    private LinearLayout item_product_description_wrapper;
    private LinearLayout item_product_instructions_wrapper;
    private RelativeLayout add_to_basket_wrapper;

    private TextView item_info_hint;
    private TextView item_product_details_hint;
    private TextView item_product_description_text;
    private TextView item_product_instructions_text;

    private Spinner item_choose_qty;
    private Button item_add_to_basket;

    /**
     * Product id used to build the request URL; set in onCreateView from saved state or the
     * "itemId" argument, and written back in onSaveInstanceState.
     */
    private String itemId;
    /**
     * Carried across recreation through the instance state bundle under the key "httpResult".
     */
    private String httpResult;
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreateView reads these keys before the arguments, so a recreated fragment keeps
        // requesting the same product.
        outState.putString("itemId", this.getItemId());
        outState.putString("httpResult", this.getHttpResult());
    }
    
    
    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, not only on first creation, so price and stock are current
        // whenever the screen returns; the views used by updateView are bound in onCreateView,
        // which runs before onResume.
        getProduct();
    }
    
    @Override
    public void onDestroy() {
        // Cancels requests still queued or in flight under TAG, so their listeners are not called
        // after the fragment is destroyed.
        AppController.getInstance().cancelPendingRequests(TAG);
        super.onDestroy();
    }
    
    private void getProduct() {

        // Relative path with the id as a query parameter, e.g. itemId "42" gives
        // "product?product_id=42".
        String URL      = "product?product_id=" + this.getItemId();
        
        // Set the final URL for the Request
        AppController.getInstance().getRestHelpers().setFinalUrl(URL);

        // A null request body makes this JsonObjectRequest a GET; the URL is the one just stored
        // in the shared REST helper.
        JsonObjectRequest req = new JsonObjectRequest(AppController.getInstance().getRestHelpers().getFinalUrl(), null,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Both listeners stop the loading indicator first, so it stops whether the
                    // request succeeds or fails.
                    AppController.getInstance().getCustomLoadingIndicator().stop();
                    updateView(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {                    
                    AppController.getInstance().getCustomLoadingIndicator().stop();
                	// On failure the user sees the Volley error message, and the same message is
                	// then logged; no view is changed.
                	Utils_Local.showErrorMessage(error.getMessage(), getActivity(), false);
                    VolleyLog.e("Error: ", error.getMessage());
                }
            });

        // Queued under TAG so the cancel call in onDestroy reaches it.
        AppController.getInstance().addToRequestQueue(req, TAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with no parent, so the layout is not attached to the container here; the
        // fragment manager attaches the returned view.
        View pageView = inflater.inflate(R.layout.fragment_product, null);
    
        // Get tracker.
        Tracker ga_tracker = GoogleAnalytics.getInstance(getActivity()).getTracker(getResources().getString(R.string.ga_trackingId));
        
        // Send a screen view.
        HashMap<String, String> hitParameters = new HashMap<String, String>();
        // "&cd" is the Analytics screen-name field, so the hit is counted as a view of the product
        // details screen.
        hitParameters.put("&cd", "Android: Product Details");
        
        ga_tracker.send(MapBuilder
            .createAppView()
            .setAll(hitParameters)
            .build());
    
        itemImage               = ((NetworkImageView)pageView.findViewById(R.id.itemImage));
        itemName                = ((TextView) pageView.findViewById(R.id.itemName)); 
        // Each product text view is given the shared MainActivity.tf typeface; the hint and
        // section label views bound below keep the layout's typeface.
        itemName.setTypeface(MainActivity.tf);   
        itemPrice               = ((TextView) pageView.findViewById(R.id.itemPrice));
        itemPrice.setTypeface(MainActivity.tf);
        itemOldPrice            = ((TextView) pageView.findViewById(R.id.itemOldPrice));
        itemOldPrice.setTypeface(MainActivity.tf);
        itemInfo1               = ((TextView) pageView.findViewById(R.id.itemInfo1));
        itemInfo1.setTypeface(MainActivity.tf);
        itemInfo2               = ((TextView) pageView.findViewById(R.id.itemInfo2));
        itemInfo2.setTypeface(MainActivity.tf);
        itemInfo3               = ((TextView) pageView.findViewById(R.id.itemInfo3));
        itemInfo3.setTypeface(MainActivity.tf);
        itemDescription         = ((TextView) pageView.findViewById(R.id.itemDescription));  
        itemDescription.setTypeface(MainActivity.tf);     
        itemInstructions        = ((TextView) pageView.findViewById(R.id.itemInstructions));
        itemInstructions.setTypeface(MainActivity.tf);

        item_info_hint                      = ((TextView) pageView.findViewById(R.id.item_info_hint));
        item_product_details_hint           = ((TextView) pageView.findViewById(R.id.item_product_details_hint));
        item_product_description_text       = ((TextView) pageView.findViewById(R.id.item_product_description_text));
        item_product_instructions_text      = ((TextView) pageView.findViewById(R.id.item_product_instructions_text));

        itemDetailsWrapper                  = ((LinearLayout)pageView.findViewById(R.id.itemDetailsWrapper));
        item_product_description_wrapper    = ((LinearLayout)pageView.findViewById(R.id.item_product_description_wrapper));
        item_product_instructions_wrapper   = ((LinearLayout)pageView.findViewById(R.id.item_product_instructions_wrapper));
        add_to_basket_wrapper               = ((RelativeLayout)pageView.findViewById(R.id.add_to_basket_wrapper));

        item_choose_qty                     = ((Spinner)pageView.findViewById(R.id.item_choose_qty));
        item_add_to_basket                  = ((Button)pageView.findViewById(R.id.item_add_to_basket));

        // Set the labels from the app resources
        item_add_to_basket.setText(AppController.getInstance().getAppResources().optJSONObject("product_details").optJSONObject("add_to_cart").optString("label"));
        // Every label comes from the "product_details" object in the app resources JSON, and each
        // entry must exist, because optJSONObject returns null for a missing key and the chained
        // optString call on that null would throw.
        item_info_hint.setText(AppController.getInstance().getAppResources().optJSONObject("product_details").optJSONObject("info").optString("label"));
        item_product_details_hint.setText(AppController.getInstance().getAppResources().optJSONObject("product_details").optJSONObject("details").optString("label"));
        item_product_description_text.setText(AppController.getInstance().getAppResources().optJSONObject("product_details").optJSONObject("description").optString("label"));
        item_product_instructions_text.setText(AppController.getInstance().getAppResources().optJSONObject("product_details").optJSONObject("instructions").optString("label"));
    
        // Saved state takes priority over the arguments, but only when it holds a non-null itemId;
        // otherwise the "itemId" argument is used, so the arguments bundle must be set when no id
        // was saved.
        if ((savedInstanceState != null) && (savedInstanceState.getString("itemId") != null)){
            this.setItemId(savedInstanceState.getString("itemId"));
            this.setHttpResult(savedInstanceState.getString("httpResult"));
        } else if (this.getArguments().getString("itemId") != null){
            this.setItemId(this.getArguments().getString("itemId"));
        }
        
        // The button behaviour is set up once per view creation and does not depend on any
        // response.
        this.setBuyProductButtonsAndLogic();
        
        return pageView;
    }

    /**
     * A logged-in user places the order at once; anyone else is sent to FragmentLogin, whose
     * "itemName" argument is the login layer title from the app resources. The login check runs at
     * click time, so a user who logs in later is not sent to the login screen again.
     */
    private void setBuyProductButtonsAndLogic() {
        item_add_to_basket.setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View v) {
                    if (AppController.getInstance().getCurrentUser().getUserIsLoggedIn()){
                        itemPlaceOrder();
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("itemName",  AppController.getInstance().getAppResources().optJSONObject("login_register").optJSONObject("login").optJSONObject("layer_options").optString("title"));
                        MainActivity act = ((MainActivity)getActivity());
                        
                        Fragment fragment = new FragmentLogin();
                        fragment.setArguments(bundle);
                        
                        // The host activity is cast to MainActivity, so this fragment may only be
                        // hosted by it.
                        act.switchContent(fragment);
                    }                   
                }
            }
        );
    }

    /**
     * Adds the spinner's selected quantity, e.g. "3", of productId to the cart for the
     * "sale_event_id" argument, then requests the product again so the stock and the spinner show
     * the result of the order. Nothing happens when MainActivity has no current instance.
     */
    protected void itemPlaceOrder() {
        if (MainActivity.getInstance() != null){
            MainActivity.getInstance().addToCart(productId, this.getArguments().getString("sale_event_id"), item_choose_qty.getSelectedItem().toString());
            getProduct();
        }
    }

    /**
     * Writes one product response into the bound views. Values are read with optString, so an
     * absent key gives empty text instead of an error. The name, description, instructions, info
     * values and property cells are parsed as HTML before display, and a null response leaves
     * every view as it was.
     */
    public void updateView(JSONObject itemJsonObject){
        if (itemJsonObject != null){
            
            productId = itemJsonObject.optString("id");
            
            itemName.setText(Html.fromHtml(itemJsonObject.optString("name")));
            // Price and currency are joined with a space, e.g. price "19.99" and currency "EUR"
            // give "19.99 EUR"; the old price is built the same way.
            itemPrice.setText(itemJsonObject.optString("price") + " " + itemJsonObject.optString("currency"));
            itemOldPrice.setText(itemJsonObject.optString("original_price") + " " + itemJsonObject.optString("currency"));
            // ORs the strike-through flag into the existing paint flags, so the other flags are
            // kept and the old price is struck out whatever its value.
            itemOldPrice.setPaintFlags(itemOldPrice.getPaintFlags()|Paint.STRIKE_THRU_TEXT_FLAG);
            
            // A JSON null reads back from optString as the text "null", so that text in any letter
            // case counts as no description and the whole section is hidden. A missing key gives
            // empty text and leaves the section visible.
            if ((itemJsonObject.optString("description") != null) && (itemJsonObject.optString("description").compareToIgnoreCase("null") != 0)){
                itemDescription.setText(Html.fromHtml(itemJsonObject.optString("description")));
            } else {
                item_product_description_wrapper.setVisibility(View.GONE);
            }
            
            // Same rule as the description: a JSON null hides the instructions section.
            if ((itemJsonObject.optString("instructions") != null) && (itemJsonObject.optString("instructions").compareToIgnoreCase("null") != 0)){
                itemInstructions.setText(Html.fromHtml(itemJsonObject.optString("instructions")));
            } else {
            	item_product_instructions_wrapper.setVisibility(View.GONE);
            }
            
            // Each info line is filled only when its field is non-empty, with a label from
            // product_details before it, e.g. label "Delivery:" and value "3 days" give "Delivery:
            // 3 days"; an empty field leaves the line's existing text.
            if (!itemJsonObject.optString("delivery_period").isEmpty()) {
                itemInfo1.setText(AppController.getInstance().getAppResources().optJSONObject("product_details").optJSONObject("delivery_period").optString("label") + " " +Html.fromHtml(itemJsonObject.optString("delivery_period")));
            }
            
            if (!itemJsonObject.optString("payment_methods").isEmpty()) {
                itemInfo2.setText(AppController.getInstance().getAppResources().optJSONObject("product_details").optJSONObject("payment_methods").optString("label") + " " + Html.fromHtml(itemJsonObject.optString("payment_methods")));
            }
            
            if (!itemJsonObject.optString("offer_expire_on").isEmpty()) {
                itemInfo3.setText(AppController.getInstance().getAppResources().optJSONObject("product_details").optJSONObject("offer_expire").optString("label") + " " + Html.fromHtml(itemJsonObject.optString("offer_expire_on")));
            }

            AppController.getInstance().getImageLoader(); // get the mImageLoader preconfigured
            // NetworkImageView fetches image_url through the shared loader and displays it when
            // the image arrives.
            itemImage.setImageUrl(itemJsonObject.optString("image_url"), AppController.getInstance().getmImageLoader());
            
            
            // Fill the quantity spinner with 1..quantity_available
            if (itemJsonObject.optInt("quantity_available") > 0){
                // One entry per available unit, numbered from 1: quantity_available 3 gives
                // {"1","2","3"}, so the selected text is itself the quantity to order. A missing
                // or non-numeric value reads as 0 and takes the sold-out branch.
                String [] spinnerItems = new String[itemJsonObject.optInt("quantity_available")];
                for (int i = 0; i < itemJsonObject.optInt("quantity_available"); i++){
                    spinnerItems[i] = String.valueOf(i + 1);
                }
                
                if( spinnerItems != null ) {
                    // A new adapter is built on each response, replacing the previous list of
                    // quantities.
                    final ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, spinnerItems);
                    spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    item_choose_qty.setAdapter(spinnerArrayAdapter);
                }
            } else {
                // With no stock, the spinner and the button are disabled, and the button shows the
                // "reserved" label on a gray background.
                item_choose_qty.setEnabled(false);
                item_add_to_basket.setEnabled(false);
                item_add_to_basket.setText(AppController.getInstance().getAppResources().optJSONObject("product_details").optJSONObject("reserved").optString("label"));
                item_add_to_basket.setBackgroundColor(getResources().getColor(R.color.gray));
            }
            
            
            // The gallery is wired up only when "images" has at least one entry; the URLs are
            // copied into a final array so the click handler can pass them on.
            if ((itemJsonObject.optJSONArray("images") != null) && (itemJsonObject.optJSONArray("images").length() > 0)){
                final String[] imagesUrlS = new String[itemJsonObject.optJSONArray("images").length()];
                for (int i = 0; i < itemJsonObject.optJSONArray("images").length(); i++){
                    imagesUrlS[i] = itemJsonObject.optJSONArray("images").optString(i);
                }
                
                itemImage.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putStringArray("imagesUrlS", imagesUrlS);
                            // The gallery title is this fragment's own "itemName" argument, not
                            // the name from the response.
                            bundle.putString("itemName", getArguments().getString("itemName"));
                            MainActivity act = ((MainActivity)getActivity());
                            
                            Fragment fragment = new FragmentFullscreenViewpager();
                            fragment.setArguments(bundle);
                            
                            act.switchContent(fragment);
                        }
                    }
                );
            }
            
            
            // Old property rows are removed first, because updateView runs on every resume and
            // after each order and would otherwise add the rows again.
            itemDetailsWrapper.removeAllViews();
            
            if ((itemJsonObject.optJSONArray("properties") != null) && (itemJsonObject.optJSONArray("properties").length() > 0)){
                
                for (int i = 0; i < itemJsonObject.optJSONArray("properties").length(); i++){
                    // Each property entry must be a JSON object; the cast fails for any other kind
                    // of value.
                    JSONObject itemProperty = (JSONObject)itemJsonObject.optJSONArray("properties").opt(i);
                    if (itemProperty != null){
                        TextView tv1 = new TextView(getActivity());
                        tv1.setTypeface(MainActivity.tf);
                        tv1.setGravity(Gravity.LEFT);
                        tv1.setTextSize(20);
                    
                        TextView tv2 = new TextView(getActivity());
                        tv2.setTypeface(MainActivity.tf);
                        tv2.setGravity(Gravity.LEFT);
                        tv2.setTextSize(20);
            
                        final LinearLayout ll = new LinearLayout(getActivity());
                        ll.setOrientation(LinearLayout.HORIZONTAL);
                        ll.removeAllViews();
                    
                        tv1.setText(Html.fromHtml(itemProperty.optString("label")));
                        tv2.setText(Html.fromHtml(itemProperty.optString("value")));
                    
                        // Zero width with weights 0.7 and 0.3 gives the label 70% of the row and
                        // the value 30%.
                        ll.addView(tv1, new TableLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.7f));
                        ll.addView(tv2, new TableLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.3f));
                        ll.setPadding(5, 10, 5, 10);
                    
                        // Each row fills the wrapper's width and is as tall as its text.
                        itemDetailsWrapper.addView(ll, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    }
                }
            }
            
            
        }
    }

    
    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getHttpResult() {
        return httpResult;
    }

    public void setHttpResult(String httpResult) {
        this.httpResult = httpResult;
    }
    
}
