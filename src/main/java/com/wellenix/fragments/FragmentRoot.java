/*
 * Shows the list of sale events. Each onResume starts the loading indicator and requests
 * "sale_events", and SaleEvents_ArrayBuilder parses the response into a new list adapter. Tapping
 * an event opens FragmentProductList with the tapped position, the ids of all events, and the
 * tapped event's id and name. Requests are tagged with the class name and cancelled in onDestroy.
 */
package com.wellenix.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.wellenix.AppController;
import com.wellenix.MainActivity;
import com.wellenix.R;
import com.wellenix.models.adapters.Adapter_SaleEvents;
import com.wellenix.models.array_builders.SaleEvents_ArrayBuilder;

import org.json.JSONArray;

public class FragmentRoot extends SherlockFragment {

    private String TAG                                      = FragmentRoot.class.getName();
    private ListView listView                               = null;
    private ListAdapter adapter                             = null;
    /**
     * Kept as a field so the click handler can get the ids of all events from the builder of the
     * latest response.
     */
    private SaleEvents_ArrayBuilder saleEventsArray         = null;
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    
    @Override
    public void onResume() {
        // Requests on every resume so the list refreshes whenever the screen returns; listView is
        // bound in onCreateView, which runs before onResume.
        getUrlObject();
        super.onResume();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View pageView = inflater.inflate(R.layout.fragment_root, null);

        listView = (ListView) pageView.findViewById(R.id.listView);

        return pageView;
    }

    
    @Override
    public void onDestroy() {
        AppController.getInstance().cancelPendingRequests(TAG);
        super.onDestroy();
    }
    
    private void getUrlObject() {
        String URL = "sale_events";
        
        // Set the final URL for the Request
        AppController.getInstance().getRestHelpers().setFinalUrl(URL);
        
        // Start the Custom ProgressBar
        AppController.getInstance().getCustomLoadingIndicator().start(getActivity());

        // Unlike the product list, this request starts the loading indicator before it is queued,
        // and each listener stops it.
        JsonArrayRequest req = new JsonArrayRequest(AppController.getInstance().getRestHelpers().getFinalUrl(),
            new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    AppController.getInstance().getCustomLoadingIndicator().stop();
                    // A null response leaves the list as it was; a failure is only logged.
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

    
    public void updateView(JSONArray httpResult){

        saleEventsArray = new SaleEvents_ArrayBuilder(httpResult);

        adapter = new Adapter_SaleEvents(getActivity(), R.layout.item_sale_event, saleEventsArray.getAllEventsParsed());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (getActivity() != null) {                        
                        Bundle bundle = new Bundle();
                        // The position is the tapped row's index into allItemsIds, e.g. the third
                        // row gives 2. currentItemId names the event whose products
                        // FragmentProductList will load.
                        bundle.putInt("currentPosition", position);
                        bundle.putStringArrayList("allItemsIds", saleEventsArray.getAllEventsIds());
                        bundle.putString("itemName", view.findViewById(R.id.itemName).getTag(R.id.categoryName).toString());
                        bundle.putString("currentItemId", view.findViewById(R.id.itemName).getTag(R.id.categoryId).toString());

                        MainActivity act = ((MainActivity)getActivity());
                        
                        Fragment fragment = new FragmentProductList();
                        fragment.setArguments(bundle);
                    
                        act.switchContent(fragment);
                    }
                }
            }
        );
    }
}
