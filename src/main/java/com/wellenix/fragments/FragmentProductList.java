/*
 * Lists the products of one sale event. onCreateView binds the list and requests the products of
 * the event named by the "currentItemId" argument. SaleEventsProducts_ArrayBuilder parses the
 * response into a new adapter for the list. Tapping a row opens FragmentViewPager for that one
 * product and passes the sale event id along; requests are tagged with the class name and
 * cancelled in onDestroy.
 */
package com.wellenix.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.wellenix.AppController;
import com.wellenix.MainActivity;
import com.wellenix.R;
import com.wellenix.models.adapters.Adapter_SaleEventsProducts;
import com.wellenix.models.array_builders.SaleEventsProducts_ArrayBuilder;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class FragmentProductList extends SherlockFragment {

    private String TAG                                      = FragmentProductList.class.getName();
    private ListView listView                               = null;
    /**
     * Static, so the latest adapter can be reached without a fragment instance; every response
     * replaces it.
     */
    public static Adapter_SaleEventsProducts adapter        = null;

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View pageView = inflater.inflate(R.layout.fragment_product_list, null);

        // Get tracker.
        Tracker ga_tracker = GoogleAnalytics.getInstance(getActivity()).getTracker(getResources().getString(R.string.ga_trackingId));
        
        // Send a screen view.
        HashMap<String, String> hitParameters = new HashMap<String, String>();
        hitParameters.put("&cd", "Android: Products List");
        
        ga_tracker.send(MapBuilder
            .createAppView()
            .setAll(hitParameters)
            .build());

        listView = (ListView) pageView.findViewById(R.id.listView);
        // The request goes out once per view creation; unlike FragmentProduct and FragmentRoot, it
        // is not repeated on resume.
        getUrlObject();

        return pageView;
    }
    
    
    @Override
    public void onDestroy() {
        AppController.getInstance().cancelPendingRequests(TAG);
        super.onDestroy();
    }
    
    private void getUrlObject() {
        // The sale event id comes in as "currentItemId", e.g. "7" gives
        // "sale_event_products?sale_event_id=7".
        String URL = "sale_event_products?sale_event_id=" + this.getArguments().getString("currentItemId");
        
        // Set the final URL for the Request
        AppController.getInstance().getRestHelpers().setFinalUrl(URL);

        JsonArrayRequest req = new JsonArrayRequest(AppController.getInstance().getRestHelpers().getFinalUrl(),
            new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    AppController.getInstance().getCustomLoadingIndicator().stop();
                    // A null response leaves the list as it was; a failure is only logged, with no
                    // message to the user.
                    if (response != null){
                        updateView(response);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    AppController.getInstance().getCustomLoadingIndicator().stop();
                    VolleyLog.e("Error: ", error.getMessage());
                }
            });

        AppController.getInstance().addToRequestQueue(req, TAG);
    }
    

    /**
     * Builds a new adapter from the parsed products and replaces the list contents. The click
     * handler reads each product's id and name from tags on the row's itemName view, so the
     * adapter must set the categoryId and categoryName tags there.
     */
    public void updateView(JSONArray httpResult){

        SaleEventsProducts_ArrayBuilder  saleEventsArray = new SaleEventsProducts_ArrayBuilder(httpResult);
        
        adapter = new Adapter_SaleEventsProducts(getActivity(), R.layout.item_sale_event_product, saleEventsArray.getAllEventsParsed());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A row can still be tapped after the fragment is detached; with no activity
                    // there is nothing to switch, so the tap is ignored.
                    if (getActivity() != null) {
                        ArrayList<String> singleItemArray = new ArrayList<String>();
                        // The pager gets a one-entry id list and position 0, so it holds only the
                        // tapped product.
                        singleItemArray.add(view.findViewById(R.id.itemName).getTag(R.id.categoryId).toString());
                        
                        Bundle bundle = new Bundle();
                        bundle.putInt("currentPosition", 0);
                        bundle.putStringArrayList("allItemsIds", singleItemArray);
                        bundle.putString("itemName", view.findViewById(R.id.itemName).getTag(R.id.categoryName).toString());
                        bundle.putString("currentItemId", view.findViewById(R.id.itemName).getTag(R.id.categoryId).toString());
                        // Passed on as "sale_event_id", the key FragmentProduct reads when it adds
                        // to the cart.
                        bundle.putString("sale_event_id", getArguments().getString("currentItemId"));

                        MainActivity act = ((MainActivity)getActivity());
                        
                        Fragment fragment = new FragmentViewPager();
                        fragment.setArguments(bundle);
                        
                        act.switchContent(fragment);
                        
                    }
                }
            }
        );
    }
    
}
