/*
 * Builds the right-hand sliding menu. Each key in the menu_right_items string array becomes a
 * MenuItem row whose label comes from the sliding_menu section of the app's JSON resources. An
 * item click opens the matching screen through MainActivity or logs the user out. Clicks are
 * matched on the key stored as a tag on each row's itemName view, so the adapter and this fragment
 * must agree on those tags. The header shows the signed-in user's email, filled in by
 * setRightMenuTopEmail.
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

import com.facebook.Session;
import com.wellenix.AppController;
import com.wellenix.MainActivity;
import com.wellenix.R;
import com.wellenix.models.adapters.Adapter_MenuRightItems;
import com.wellenix.models.objects.MenuItem;

import java.util.ArrayList;

public class MenuRightFragment extends Fragment {

	private ListView listView;
	private TextView userEmail;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View pageView = inflater.inflate(R.layout.menu_right_fragment, null);

		listView = (ListView) pageView.findViewById(R.id.listView);
		
		userEmail = (TextView) pageView.findViewById(R.id.userEmail);
		userEmail.setTypeface(MainActivity.tf);

		ArrayList<MenuItem> menuItemsArray = new ArrayList<MenuItem>();
		String[] menu_right_items = getActivity().getResources().getStringArray(R.array.menu_right_items);
		// Array order sets menu order. Keys are matched exactly and case-sensitively, and a key
		// with no branch below still gets a row, just with no value set.
		for (int i = 0; i < menu_right_items.length; i++) {
			MenuItem menuItem = new MenuItem();
			menuItem.setItemKey(menu_right_items[i]);

			if (menuItem.getItemKey().compareTo("daily_campaigns") == 0) {
				// Each label is read from sliding_menu, then the object named by the key, then its
				// label field; a missing label field reads as an empty string.
				menuItem.setItemValue(AppController.getInstance().getAppResources().optJSONObject("sliding_menu").optJSONObject("daily_campaigns").optString("label"));
			} else if (menuItem.getItemKey().compareTo("my_account") == 0) {
				menuItem.setItemValue(AppController.getInstance().getAppResources().optJSONObject("sliding_menu").optJSONObject("my_account").optString("label"));
			} else if (menuItem.getItemKey().compareTo("my_orders") == 0) {
				menuItem.setItemValue(AppController.getInstance().getAppResources().optJSONObject("sliding_menu").optJSONObject("my_orders").optString("label"));
			} 
			else if (menuItem.getItemKey().compareTo("credits") == 0) {
				menuItem.setItemValue(AppController.getInstance().getAppResources().optJSONObject("sliding_menu").optJSONObject("credits").optString("label"));
			} 
			else if (menuItem.getItemKey().compareTo("contact") == 0) {
				menuItem.setItemValue(AppController.getInstance().getAppResources().optJSONObject("sliding_menu").optJSONObject("contact").optString("label"));
			} else if (menuItem.getItemKey().compareTo("exit") == 0) {
				menuItem.setItemValue(AppController.getInstance().getAppResources().optJSONObject("sliding_menu").optJSONObject("exit").optString("label"));
			}

			menuItemsArray.add(menuItem);
		}

		Adapter_MenuRightItems simpleListItemAdapter = new Adapter_MenuRightItems(getActivity(), R.layout.item_menu_right, menuItemsArray);
		listView.setAdapter(simpleListItemAdapter);

		listView.setOnItemClickListener(new ListView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
				// The key comes from the row's tag and is trimmed and compared ignoring case,
				// unlike the exact match used when the rows were built.
				if (v.findViewById(R.id.itemName).getTag(R.id.listItemKey).toString().trim().compareToIgnoreCase("exit") == 0) {
					// Log out from Facebook and the app
					Session session = Session.getActiveSession();
					if (session != null)
						session.closeAndClearTokenInformation();
					
					if (getActivity() instanceof MainActivity) {
						AppController.getInstance().getCurrentUser().userLogout();
						((MainActivity) getActivity()).showLoginActionButton();
						((MainActivity) getActivity()).toggle();
						((MainActivity) getActivity()).goToRootFragment_ClearBackStack();
						((MainActivity) getActivity()).goBackSetup();
						((MainActivity) getActivity()).hideBasketButton();
					}
					
				} else if (v.findViewById(R.id.itemName).getTag(R.id.listItemKey).toString().trim().compareToIgnoreCase("my_account") == 0) {
					if (getActivity() != null) {

						Bundle args = new Bundle();
						// The my account and credits titles come from the row's own name tag,
						// while contact and my orders take their title from the layer_options of
						// their resource section.
						args.putString("itemName", v.findViewById(R.id.itemName).getTag(R.id.listItemName).toString());
						MainActivity act = (MainActivity) getActivity();
						Fragment frag = new FragmentMyAccount();
						frag.setArguments(args);
						act.switchContent(frag);
					}
				} else if (v.findViewById(R.id.itemName).getTag(R.id.listItemKey).toString().trim().compareToIgnoreCase("daily_campaigns") == 0) {
					if (getActivity() != null && getActivity() instanceof MainActivity) {
						((MainActivity) getActivity()).goToRootFragment_ClearBackStack();
						((MainActivity) getActivity()).closeMenuUpdateTitleBar(AppController.getInstance().getAppResources().optJSONObject("sliding_menu").optJSONObject("daily_campaigns").optString("label"));
					}
				} else if (v.findViewById(R.id.itemName).getTag(R.id.listItemKey).toString().trim().compareToIgnoreCase("contact") == 0) {
					if (getActivity() != null) {

						Bundle args = new Bundle();
						args.putString("itemName", AppController.getInstance().getAppResources().optJSONObject("contact").optJSONObject("layer_options").optString("title"));
						MainActivity act = (MainActivity) getActivity();
						Fragment frag = new FragmentContact();
						frag.setArguments(args);
						act.switchContent(frag);
					}
				} else if (v.findViewById(R.id.itemName).getTag(R.id.listItemKey).toString().trim().compareToIgnoreCase("my_orders") == 0) {
					if (getActivity() != null) {

						Bundle args = new Bundle();
						args.putString("itemName", AppController.getInstance().getAppResources().optJSONObject("user_orders_history").optJSONObject("layer_options").optString("title"));
						MainActivity act = (MainActivity) getActivity();
						Fragment frag = new FragmentMyOrders();
						frag.setArguments(args);
						act.switchContent(frag);
					}
				} else if (v.findViewById(R.id.itemName).getTag(R.id.listItemKey).toString().trim().compareToIgnoreCase("credits") == 0) {
					if (getActivity() != null) {

						Bundle args = new Bundle();
						args.putString("itemName", v.findViewById(R.id.itemName).getTag(R.id.listItemName).toString());
						MainActivity act = (MainActivity) getActivity();
						Fragment frag = new FragmentMyCredits();
						frag.setArguments(args);
						act.switchContent(frag);
					}
				}
			}
		});
		
		// Runs after userEmail is assigned above; calling setRightMenuTopEmail before the view
		// exists would find userEmail null.
		setRightMenuTopEmail();

		return pageView;
	}
	
	public void setRightMenuTopEmail () {
		// When nobody is logged in the text is not touched, so an email shown earlier stays until
		// it is overwritten.
		if (AppController.getInstance().getCurrentUser().getUserIsLoggedIn()) {
			userEmail.setText(AppController.getInstance().getCurrentUser().getUserEmail());
		}
	}
}
