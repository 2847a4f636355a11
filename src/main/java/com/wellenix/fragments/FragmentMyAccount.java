/*
 * Shows the account hub: it reports a screen view, displays the current user's name and email, and
 * lists the entries whose keys come from the my_account_items string array. Each key gets its
 * display label from the user_account section of the resources JSON. The click listener reads the
 * key and label back from tags on the row's itemName view. The key picks the fragment to open
 * through MainActivity.switchContent, and the label is passed to it as the itemName argument.
 */
package com.wellenix.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.wellenix.AppController;
import com.wellenix.MainActivity;
import com.wellenix.R;
import com.wellenix.models.adapters.Adapter_MenuRightItems;
import com.wellenix.models.objects.MenuItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FragmentMyAccount extends SherlockFragment {
	
	private TextView userName;
	
	private ListView listView;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View pageView = inflater.inflate(R.layout.fragment_my_account, null);
		
		// get the tracker
		Tracker easyTracker = GoogleAnalytics.getInstance(getActivity()).getTracker(getResources().getString(R.string.ga_trackingId));
		
		// screen name
		Map<String,String> customDimesion = new HashMap<String,String>();
		customDimesion.put("&cd", "Android: My Account");
		
		// send app view
		easyTracker.send(MapBuilder.createAppView().setAll(customDimesion).build());
		
		userName = (TextView) pageView.findViewById(R.id.userName);
		listView = (ListView) pageView.findViewById(R.id.listView);
		
		// A user with name N and email E is shown as N (E).
		userName.setText(AppController.getInstance().getCurrentUser().getUserName() + " (" + AppController.getInstance().getCurrentUser().getUserEmail() + ")");
		userName.setTypeface(MainActivity.tf);

		ArrayList<MenuItem> menuItemsArray = new ArrayList<MenuItem>();
		
		String[] my_account_items = getActivity().getResources().getStringArray(R.array.my_account_items);
		
		// List order follows the order of the keys in the my_account_items array.
		for(int i=0; i< my_account_items.length; i++)
		{
			//create MenuItem object to be used inside our listview adapter
			MenuItem menuItem = new MenuItem();
			menuItem.setItemKey(my_account_items[i]);
			
			//getdisplayed name of key from appResources
			if(menuItem.getItemKey().compareToIgnoreCase("account_data") == 0)
				menuItem.setItemValue(AppController.getInstance().getAppResources().optJSONObject("user_account").optJSONObject("update_account").optString("label"));
			else if(menuItem.getItemKey().compareToIgnoreCase("notifications") == 0)
				menuItem.setItemValue(AppController.getInstance().getAppResources().optJSONObject("user_account").optJSONObject("notifications").optString("label"));
			else if(menuItem.getItemKey().compareToIgnoreCase("modify_password") == 0)
				menuItem.setItemValue(AppController.getInstance().getAppResources().optJSONObject("user_account").optJSONObject("change_password").optString("label"));
			
			menuItemsArray.add(menuItem);
		}
		
	    // The adapter receives the key and label for each row, which the click listener later
	    // reads back as tags.
	    Adapter_MenuRightItems simpleListItemAdapter = new Adapter_MenuRightItems(getActivity(),  R.layout.item_my_account, menuItemsArray);  
		listView.setAdapter(simpleListItemAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				//add fragments when item is clicked
				if(view.findViewById(R.id.itemName).getTag(R.id.listItemKey).toString().compareToIgnoreCase("account_data") == 0)
				{
					// Every branch checks that the fragment is still attached before casting the
					// host to MainActivity, which must be the host for switchContent.
					if(getActivity() != null) {
						Bundle bundle = new Bundle();
						// The target fragment receives the row's display label under itemName.
						bundle.putString("itemName", view.findViewById(R.id.itemName).getTag(R.id.listItemName).toString());
						
						MainActivity act = (MainActivity)getActivity();
						Fragment fragment = new FragmentAccountData();
						fragment.setArguments(bundle);
						act.switchContent(fragment);
					}
				}
				else if(view.findViewById(R.id.itemName).getTag(R.id.listItemKey).toString().compareToIgnoreCase("notifications") == 0)
				{
					if(getActivity() != null) {
						Bundle bundle = new Bundle();
						bundle.putString("itemName", view.findViewById(R.id.itemName).getTag(R.id.listItemName).toString());
						
						MainActivity act = (MainActivity)getActivity();
						Fragment fragment = new FragmentNotifications();
						fragment.setArguments(bundle);
						act.switchContent(fragment);
					}
				}
				else if(view.findViewById(R.id.itemName).getTag(R.id.listItemKey).toString().compareToIgnoreCase("modify_password") == 0)
				{
					if(getActivity() != null) {
						Bundle bundle = new Bundle();
						bundle.putString("itemName", view.findViewById(R.id.itemName).getTag(R.id.listItemName).toString());
						
						MainActivity act = (MainActivity)getActivity();
						Fragment fragment = new FragmentModifyPassword();
						fragment.setArguments(bundle);
						act.switchContent(fragment);
					}
				}
			}
		});
		
		return pageView;
	}
}
