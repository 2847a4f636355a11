/*
 * Shows the shopping basket. It fetches the cart as JSON and rebuilds a list of product, voucher,
 * shipping and total rows from it. The user can change quantities, remove products, apply or
 * remove a voucher and pick a payment method before moving on to delivery. Each change is a GET
 * request whose JSON reply has the same cart shape, and a reply that is accepted is passed to
 * updateView, so the screen is redrawn from the server's latest cart. Requests are built by
 * storing a relative URL on the REST helper from AppController, queued under this fragment's tag,
 * and cancelled when the fragment is destroyed. Two flags tie the UI to those replies:
 * validVoucherCode tells Continue whether the typed code is already applied, and
 * setByReceivedOrderDetails keeps a server-driven payment selection from being sent back.
 */
package com.wellenix.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.wellenix.AppController;
import com.wellenix.MainActivity;
import com.wellenix.R;
import com.wellenix.helpers.Utils_Local;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Must be hosted by MainActivity, since several methods cast getActivity() to it and every label
 * uses its shared typeface MainActivity.tf.
 */
public class FragmentMyBasket extends SherlockFragment {

	private LinearLayout products_container;
	private TextView delivery_info;
	private Spinner paymenyt_methods;
	private TextView delivery_example;
	private EditText my_basket_cod_voucher;
	private Button button_go_further;
	private TextView basket_is_empty;
	private TextView order_details_title;
	private Animation shake;
	/**
	 * Payment methods from the last reply that had any; entry i matches spinner position i + 1. It
	 * stays null until such a reply arrives, and while it is null the spinner listener does
	 * nothing.
	 */
	private JSONArray jsonArrayPaymentMethods = null;
	/**
	 * True only while the voucher field holds the code the server last reported as applied;
	 * goFurther_Cart uses it to choose between moving on and submitting the code.
	 */
	private Boolean validVoucherCode = false;
	/**
	 * Set just before a selection made from a cart reply and cleared by the spinner listener, so
	 * that selection is not posted back as a new payment choice.
	 */
	private Boolean setByReceivedOrderDetails = false;
	/**
	 * Payment type last reported by the server, used only to reselect the spinner.
	 */
	private String payment_type = null;
	/**
	 * Tag given to every request queued here, so onDestroy can cancel them together.
	 */
	private String TAG = FragmentMyBasket.class.getName();

	public FragmentMyBasket() {}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View pageView = inflater.inflate(R.layout.fragment_my_basket, null);

		// Google Analytics tracking
		Tracker tracker = GoogleAnalytics.getInstance(getActivity()).getTracker(
				getResources().getString(R.string.ga_trackingId));
		HashMap<String, String> hitParameters = new HashMap<String, String>();
		// The &cd key carries the screen name in Google Analytics parameter maps, so this hit is
		// recorded as a view of the shopping cart screen.
		hitParameters.put("&cd", "Android: Shopping Cart");
		tracker.send(MapBuilder.createAppView().setAll(hitParameters).build());

		// One shake animation is reused to flag whichever input blocks progress: the payment
		// spinner or the voucher field.
		shake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake_view);

		products_container = (LinearLayout) pageView.findViewById(R.id.products_container);
		delivery_info = (TextView) pageView.findViewById(R.id.delivery_info);
		delivery_info.setTypeface(MainActivity.tf);
		delivery_example = (TextView) pageView.findViewById(R.id.delivery_example);
		delivery_example.setTypeface(MainActivity.tf);
		basket_is_empty = (TextView) pageView.findViewById(R.id.basket_is_empty);
		basket_is_empty.setTypeface(MainActivity.tf);
		order_details_title = (TextView) pageView.findViewById(R.id.order_details_title);
		paymenyt_methods = (Spinner) pageView.findViewById(R.id.paymenyt_methods);
		my_basket_cod_voucher = (EditText) pageView.findViewById(R.id.my_basket_cod_voucher);
		my_basket_cod_voucher.setTypeface(MainActivity.tf);
		button_go_further = (Button) pageView.findViewById(R.id.button_go_further);

		button_go_further.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goFurther_Cart();
			}
		});

		// Pressing Done on the keyboard submits the typed code at once; other actions return false
		// so the default handling still runs.
		my_basket_cod_voucher.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					addVoucherToOrder(my_basket_cod_voucher.getText().toString());
					return true;
				}
				return false;
			}
		});

		// An edit takes the accepted mark off the field, so Continue submits the changed code. A
		// code set from a cart response is marked again right after it is set.
		my_basket_cod_voucher.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void afterTextChanged(Editable s) {
				validVoucherCode = false;
			}
		});

		paymenyt_methods.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, final int arg2, long arg3) {
				// Position 0 is the prompt, so position - 1 is -1 and optJSONObject returns null,
				// which sends nothing. For a real method, a user's choice posts its type, while a
				// choice made by setPaymentMethodSpinnerType only clears the flag. Example: with
				// methods [card, cash], picking position 2 sends the type of cash.
				if (jsonArrayPaymentMethods != null
						&& jsonArrayPaymentMethods.optJSONObject(paymenyt_methods.getSelectedItemPosition() - 1) != null) {
					if (!setByReceivedOrderDetails) {
						String paymentMethodKey = jsonArrayPaymentMethods.optJSONObject(
								paymenyt_methods.getSelectedItemPosition() - 1).optString("type");
						try {
							setOrderPaymentType(paymentMethodKey);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
					setByReceivedOrderDetails = false;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});


		// Button text, hint and headings come from the app's resource JSON under cart, not from
		// string resources.
		button_go_further.setText(AppController.getInstance().getAppResources().optJSONObject("cart")
				.optJSONObject("continue_btn").optString("label"));
		my_basket_cod_voucher.setHint(AppController.getInstance().getAppResources().optJSONObject("cart")
				.optJSONObject("voucher_input").optString("placeholder"));
		order_details_title.setText(AppController.getInstance().getAppResources().optJSONObject("cart")
				.optJSONObject("order_details").optString("label"));
		basket_is_empty.setText(AppController.getInstance().getAppResources().optJSONObject("cart")
				.optJSONObject("the_basket_is_empty").optString("label"));

		return pageView;
	}

	/**
	 * If the voucher field is empty or holds the applied code, Continue requires a payment method
	 * and then opens FragmentDelivery. Otherwise it submits the typed code instead, and the user
	 * presses again once the code is accepted.
	 */
	protected void goFurther_Cart() {
		Boolean hasErrors = false;
		if (my_basket_cod_voucher.getText().toString().isEmpty() || validVoucherCode) {
			// Position 0 is the prompt and counts as no method chosen, so the spinner shakes and
			// navigation is skipped.
			if (paymenyt_methods.getSelectedItemPosition() == 0) {
				paymenyt_methods.startAnimation(shake);
				hasErrors = true;
			}
			if (!hasErrors) {
				Bundle bundle = new Bundle();
				// FragmentDelivery receives its title through the itemName argument.
				bundle.putString("itemName", AppController.getInstance().getAppResources().optJSONObject("delivery")
						.optJSONObject("layer_options").optString("title"));
				MainActivity act = (MainActivity) getActivity();

				Fragment fragment = new FragmentDelivery();
				fragment.setArguments(bundle);
				act.switchContent(fragment);
			}
		} else {
			addVoucherToOrder(my_basket_cod_voucher.getText().toString());
		}
	}

	@Override
	public void onResume() {
		// The cart is fetched on every resume, so returning from another screen shows the server's
		// current basket.
		getProductsInBasket();
		((MainActivity) getActivity()).hideBasketButton();
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Cancels queued requests under TAG so their callbacks do not redraw views of a destroyed
		// fragment.
		AppController.getInstance().cancelPendingRequests(TAG);
		super.onDestroy();
	}

	@SuppressWarnings("unchecked")
	private void getProductsInBasket() {
		// setFinalUrl stores the relative path on the helper and getFinalUrl reads the full URL
		// back, so the two calls must stay paired with nothing else changing the helper in
		// between. Every request method here repeats this pattern.
		AppController.getInstance().getRestHelpers().setFinalUrl("cart");
		JsonObjectRequest req = new JsonObjectRequest(AppController.getInstance().getRestHelpers().getFinalUrl(), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						AppController.getInstance().getCustomLoadingIndicator().stop();
						// The reply can arrive after the fragment has left its activity;
						// updateView needs the activity for its inflater, so the redraw is skipped
						// then.
						if (getActivity() != null) {
							updateView(response);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						AppController.getInstance().getCustomLoadingIndicator().stop();
						Utils_Local.showErrorMessage(error.getMessage(), getActivity(), false);
						VolleyLog.e("Error: ", error.getMessage());
					}
				});

		// The indicator starts before queuing and is stopped in both callbacks, so it ends on
		// success and on failure alike.
		AppController.getInstance().getCustomLoadingIndicator().start(getActivity());

		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(req, TAG);
	}

	/**
	 * Redraws the whole cart from one reply: an optional empty-cart message, one row plus divider
	 * per product, an optional voucher row, shipping and total rows, then the payment spinner.
	 * Example: two products with a voucher add 2×2 + 2 + 2 + 2 = 10 children to
	 * products_container. A reply without products only shows the empty-basket label.
	 */
	protected void updateView(final JSONObject jsResponse) {

		// optString gives the text "null" for a JSON null and "" for a missing key, so both are
		// ruled out before a message is shown; if both keys hold text, only the first is shown.
		if (jsResponse.optString("empty_cart_message").compareToIgnoreCase("null") != 0
				&& jsResponse.optString("empty_cart_message") != null
				&& !jsResponse.optString("empty_cart_message").isEmpty()) {
			Utils_Local.showErrorMessage(jsResponse.optString("empty_cart_message"), getActivity(), true);
		} else if (jsResponse.optString("cart_is_empty_msg").compareToIgnoreCase("null") != 0
				&& jsResponse.optString("cart_is_empty_msg") != null
				&& !jsResponse.optString("cart_is_empty_msg").isEmpty()) {
			Utils_Local.showErrorMessage(jsResponse.optString("cart_is_empty_msg"), getActivity(), true);
		}

		// Old rows are removed because each reply rebuilds the list from scratch. The voucher flag
		// is reset too and is set again only if this reply carries an applied code.
		products_container.removeAllViews();
		validVoucherCode = false;
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Both summary rows share one two-column layout; the wrapper is passed only for layout
		// params, and the rows are attached later in display order.
		View _cart_total_price = inflater.inflate(R.layout.utils_cart_price,
				(ViewGroup) getView().findViewById(R.id.wrapper), false);
		View _cart_transportation_price = inflater.inflate(R.layout.utils_cart_price,
				(ViewGroup) getView().findViewById(R.id.wrapper), false);

		if (jsResponse.optJSONArray("products") != null && jsResponse.optJSONArray("products").length() > 0) {
			for (int i = 0; i < jsResponse.optJSONArray("products").length(); i++) {
				View _cart_item = inflater.inflate(R.layout.utils_cart_item,
						(ViewGroup) getView().findViewById(R.id.wrapper), false);
				View _dotted_line = inflater.inflate(R.layout.utils_dotted_line,
						(ViewGroup) getView().findViewById(R.id.wrapper), false);

				// Declared final so the delete listener below captures this product's id.
				final JSONObject curentCartItem = jsResponse.optJSONArray("products").optJSONObject(i);

				TextView item_name = (TextView) _cart_item.findViewById(R.id.item_name);
				item_name.setTypeface(MainActivity.tf);
				item_name.setText(curentCartItem.optString("name"));

				Spinner item_qty = (Spinner) _cart_item.findViewById(R.id.item_qty);
				// The quantity spinner is built from the stock the server reports and starts at
				// the line's current quantity.
				setQuantitySpinner(item_qty, curentCartItem.optInt("quantity"),
						curentCartItem.optInt("quantity_available"), curentCartItem.optString("id"));

				TextView item_price = (TextView) _cart_item.findViewById(R.id.item_price);
				item_price.setTypeface(MainActivity.tf);
				// subtotal is the line total as sent by the server, followed by the cart currency.
				item_price.setText(curentCartItem.optString("subtotal") + " " + jsResponse.optString("currency"));

				ImageView delete_cart_item = (ImageView) _cart_item.findViewById(R.id.delete_cart_item);

				products_container.addView(_cart_item);
				products_container.addView(_dotted_line);

				delete_cart_item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Asks for confirmation first; the product is removed only if the user
						// agrees.
						deleteCartItem(curentCartItem.optString("id"));
					}
				});
			}

			// The voucher row appears only when a voucher amount is set and the vouchers list is
			// not empty; only the first voucher is shown and used.
			if (!jsResponse.optString("voucher_amount").isEmpty()
					&& jsResponse.optString("voucher_amount").compareToIgnoreCase("null") != 0
					&& jsResponse.optJSONArray("vouchers").length() > 0) {
				View _cart_item = inflater.inflate(R.layout.utils_cart_item,
						(ViewGroup) getView().findViewById(R.id.wrapper), false);
				View _dotted_line = inflater.inflate(R.layout.utils_dotted_line,
						(ViewGroup) getView().findViewById(R.id.wrapper), false);

				TextView item_name = (TextView) _cart_item.findViewById(R.id.item_name);
				item_name.setTypeface(MainActivity.tf);
				item_name.setText(AppController.getInstance().getAppResources().optJSONObject("cart")
						.optJSONObject("voucher_hint").optString("label"));

				TextView item_price = (TextView) _cart_item.findViewById(R.id.item_price);
				item_price.setTypeface(MainActivity.tf);
				item_price.setText(jsResponse.optString("voucher_amount") + " "
						+ jsResponse.optString("currency"));

				ImageView delete_cart_item = (ImageView) _cart_item.findViewById(R.id.delete_cart_item);

				products_container.addView(_cart_item);
				products_container.addView(_dotted_line);

				// The field shows the first voucher's code, which is marked as applied below
				// unless it is empty or a JSON null.
				my_basket_cod_voucher.setText(jsResponse.optJSONArray("vouchers").optJSONObject(0).optString("code"));
				if (!jsResponse.optJSONArray("vouchers").optJSONObject(0).optString("code").isEmpty()
						&& jsResponse.optJSONArray("vouchers").optJSONObject(0).optString("code")
								.compareToIgnoreCase("null") != 0) {
					validVoucherCode = true;
				}

				delete_cart_item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Removal uses the voucher id, not its code; the reply redraws the list
						// without the voucher row.
						removeVoucherFromOrder(jsResponse.optJSONArray("vouchers").optJSONObject(0).optString("id"));
					}
				});
			}

			// total_shipping and total_order are shown as sent, each with the cart currency; no
			// amounts are computed on the client.
			TextView cart_transportation_price_text = (TextView) _cart_transportation_price
					.findViewById(R.id.item_left_value);
			cart_transportation_price_text.setTypeface(MainActivity.tf);
			cart_transportation_price_text.setText(AppController.getInstance().getAppResources()
					.optJSONObject("cart").optJSONObject("transport").optString("label"));

			TextView cart_transportation_price_value = (TextView) _cart_transportation_price
					.findViewById(R.id.item_right_value);
			cart_transportation_price_value.setTypeface(MainActivity.tf);
			cart_transportation_price_value.setText(jsResponse.optString("total_shipping") + " "
					+ jsResponse.optString("currency"));

			products_container.addView(_cart_transportation_price);
			products_container.addView(inflater.inflate(R.layout.utils_dotted_line,
					(ViewGroup) getView().findViewById(R.id.wrapper), false));

			TextView cart_total_price_text = (TextView) _cart_total_price.findViewById(R.id.item_left_value);
			cart_total_price_text.setTypeface(MainActivity.tf);
			cart_total_price_text.setText(AppController.getInstance().getAppResources().optJSONObject("cart")
					.optJSONObject("total").optString("label"));

			TextView cart_total_price_value = (TextView) _cart_total_price.findViewById(R.id.item_right_value);
			cart_total_price_value.setTypeface(MainActivity.tf);
			cart_total_price_value.setText(jsResponse.optString("total_order") + " " + jsResponse.optString("currency"));

			products_container.addView(_cart_total_price);
			products_container.addView(inflater.inflate(R.layout.utils_dotted_line,
					(ViewGroup) getView().findViewById(R.id.wrapper), false));

			delivery_example.setText(jsResponse.optString("delivery_example"));
			delivery_info.setText(jsResponse.optString("delivery_info"));

			// Setting a new adapter moves the spinner back to the prompt, so the payment type
			// below must be applied after it. An earlier non-empty list is kept if this reply has
			// none.
			if (jsResponse.optJSONArray("payment_methods") != null
					&& jsResponse.optJSONArray("payment_methods").length() > 0) {
				jsonArrayPaymentMethods = jsResponse.optJSONArray("payment_methods");
				setPaymentMethodSpinner(jsonArrayPaymentMethods);
			}

			// A payment type from the server reselects its method. The flag set there stops that
			// selection from being posted back, which would otherwise cause another redraw and
			// another selection.
			if (!jsResponse.optString("payment_type").isEmpty()
					&& jsResponse.optString("payment_type").compareToIgnoreCase("null") != 0
					&& jsonArrayPaymentMethods != null) {
				payment_type = jsResponse.optString("payment_type");
				setPaymentMethodSpinnerType(jsonArrayPaymentMethods, payment_type);
			}
		} else {
			// Without products only the empty label is shown; the container was already cleared
			// above.
			basket_is_empty.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Fills the spinner with 1 to qty_available, selects qty, and posts a change only when the
	 * user picks a different number. Example: qty_available 4 and qty 2 give entries "1" to "4"
	 * with position 1 selected.
	 */
	private void setQuantitySpinner(Spinner item_qty, final int qty, final int qty_available, final String productId) {
		Log.e("quantity spinner", "qty = " + qty_available);

		if (qty_available > 0) {
			final String[] spinnerItems = new String[qty_available];

			for (int i = 0; i < qty_available; i++) {
				spinnerItems[i] = String.valueOf(i + 1);
				Log.e("quantity item " + (i + 1), String.valueOf(i + 1));
			}

			if (spinnerItems != null) {
				@SuppressWarnings({ "unchecked", "rawtypes" })
				ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter(
						getActivity(), android.R.layout.simple_spinner_item, spinnerItems);
				spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); // The drop
																											// down view
				item_qty.setAdapter(spinnerArrayAdapter);
			}
		}

		// Positions start at 0 while quantities start at 1, hence qty - 1.
		item_qty.setSelection(qty - 1);

		item_qty.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				// The first callback after setSelection reports the current quantity, so this
				// comparison keeps it from sending an update. qty is fixed from the reply that
				// built this listener.
				if (qty != position + 1) {
					updateProductQty(productId, position + 1);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {

			}

		});
	}

	/**
	 * Posts the new quantity for one cart line. The reply redraws the screen, which builds a fresh
	 * spinner and listener holding the new quantity.
	 */
	protected void updateProductQty(String productId, int qty) {
		String URL = "cart_update_product_quantity?cart_product_id=" + productId + "&quantity=" + qty;

		AppController.getInstance().getRestHelpers().setFinalUrl(URL);
		JsonObjectRequest req = new JsonObjectRequest(AppController.getInstance().getRestHelpers().getFinalUrl(), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						AppController.getInstance().getCustomLoadingIndicator().stop();
						updateView(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						AppController.getInstance().getCustomLoadingIndicator().stop();
						Utils_Local.showErrorMessage(error.getMessage(), getActivity(), false);
						VolleyLog.e("Error: ", error.getMessage());
					}
				});

		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(req, TAG);
	}

	/**
	 * Selects the position whose method type matches payment_type, ignoring case and surrounding
	 * spaces. Example: types [card, cash] with payment_type " Cash" select position 2. If no type
	 * matches, both the selection and the flag stay as they were.
	 */
	private void setPaymentMethodSpinnerType(JSONArray jsonArrayPaymentMethods, String payment_type) {
		// Spinner position 0 is the prompt, so method i sits at position i + 1
		for (int i = 0; i < jsonArrayPaymentMethods.length(); i++) {
			if (jsonArrayPaymentMethods.optJSONObject(i).optString("type").trim()
					.compareToIgnoreCase(payment_type.trim()) == 0) {
				// The flag is set before setSelection so the listener's callback sees it and does
				// not post this type back.
				setByReceivedOrderDetails = true;
				paymenyt_methods.setSelection(i + 1);
			}
		}
	}

	/**
	 * Shows a confirmation whose message and buttons come from the resource JSON. Both buttons
	 * share one listener, and only BUTTON_POSITIVE triggers removal.
	 */
	protected void deleteCartItem(final String _itemId) {
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						removeProductFromBasketCall(_itemId);
						break;
				}
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(
				AppController.getInstance().getAppResources().optJSONObject("cart")
						.optJSONObject("cart_remove_product_confirmation").optJSONObject("layer_options")
						.optString("title"))
				.setPositiveButton(
						AppController.getInstance().getAppResources().optJSONObject("cart")
								.optJSONObject("cart_remove_product_confirmation").optJSONObject("save_btn")
								.optString("label"),
						dialogClickListener)
				.setNegativeButton(
						AppController.getInstance().getAppResources().optJSONObject("cart")
								.optJSONObject("cart_remove_product_confirmation").optJSONObject("cancel_btn")
								.optString("label"),
						dialogClickListener).show();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void setPaymentMethodSpinner(JSONArray _JSONArray) {
		String[] spinnerArray = new String[_JSONArray.length() + 1];
		spinnerArray[0] = AppController.getInstance().getAppResources().optJSONObject("cart")
				.optJSONObject("payment_methods_input").optString("label");

		for (int i = 0; i < _JSONArray.length(); i++) {
			spinnerArray[i + 1] = _JSONArray.optJSONObject(i).optString("label");
		}

		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter(getActivity(),
				android.R.layout.simple_spinner_dropdown_item, spinnerArray);
		paymenyt_methods.setAdapter(spinnerArrayAdapter);
	}

	/**
	 * Removes one cart line by its cart product id and redraws from the reply.
	 */
	private void removeProductFromBasketCall(String product_id) {
		String URL = "cart_remove_product?cart_product_id=" + product_id;

		AppController.getInstance().getRestHelpers().setFinalUrl(URL);
		JsonObjectRequest req = new JsonObjectRequest(AppController.getInstance().getRestHelpers().getFinalUrl(), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						AppController.getInstance().getCustomLoadingIndicator().stop();
						updateView(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						AppController.getInstance().getCustomLoadingIndicator().stop();
						Utils_Local.showErrorMessage(error.getMessage(), getActivity(), false);
						VolleyLog.e("Error: ", error.getMessage());
					}
				});

		AppController.getInstance().getCustomLoadingIndicator().start(getActivity());
		
		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(req, TAG);
	}

	/**
	 * The code is URL-encoded as UTF-8 so spaces and symbols survive the query string; the raw
	 * code is used only if that encoding is unavailable.
	 */
	private void addVoucherToOrder(String voucher) {
		String URL;
		try {
			URL = "cart_add_voucher?code=" + URLEncoder.encode(voucher, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			URL = "cart_add_voucher?code=" + voucher;
		}

		AppController.getInstance().getRestHelpers().setFinalUrl(URL);

		JsonObjectRequest req = new JsonObjectRequest(AppController.getInstance().getRestHelpers().getFinalUrl(), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						AppController.getInstance().getCustomLoadingIndicator().stop();

						if (response != null) {
							// A reply counts as accepted only if it lists at least one voucher and
							// its error is empty or a JSON null. Otherwise the field shakes, the
							// server's error text is shown, and the cart view is left as it was.
							if (response.optJSONArray("vouchers") != null && response.optJSONArray("vouchers").length() > 0
									&& (response.optString("error").compareToIgnoreCase("null") == 0 || response.optString("error").isEmpty())) {
								updateView(response);
							} else {
								my_basket_cod_voucher.startAnimation(shake);
								Utils_Local.showErrorMessage(response.optString("error"), getActivity(), false);
							}

						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						AppController.getInstance().getCustomLoadingIndicator().stop();
						Utils_Local.showErrorMessage(error.getMessage(), getActivity(), false);
						VolleyLog.e("Error: ", error.getMessage());
					}
				});

		AppController.getInstance().getCustomLoadingIndicator().start(getActivity());

		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(req, TAG);
	}

	private void removeVoucherFromOrder(String voucherId) {
		// Removes the applied voucher by its id; the reply redraws the cart without the voucher
		// row.
		String URL = "cart_remove_voucher?voucher_id=" + voucherId;

		AppController.getInstance().getRestHelpers().setFinalUrl(URL);

		JsonObjectRequest req = new JsonObjectRequest(AppController.getInstance().getRestHelpers().getFinalUrl(), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						AppController.getInstance().getCustomLoadingIndicator().stop();
						if (response != null) {
							updateView(response);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						AppController.getInstance().getCustomLoadingIndicator().stop();
						Utils_Local.showErrorMessage(error.getMessage(), getActivity(), false);
						VolleyLog.e("Error: ", error.getMessage());
					}
				});

		AppController.getInstance().getCustomLoadingIndicator().start(getActivity());

		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(req, TAG);
	}
	
	/**
	 * Posts the chosen type, URL-encoded, and redraws from the reply. That redraw reselects the
	 * type with the flag set, so it does not lead back into this method. An encoding failure is
	 * thrown to the caller, which only prints it.
	 */
	private void setOrderPaymentType(String paymentType) throws UnsupportedEncodingException {
		String URL = "cart_set_payment_type?type=" + URLEncoder.encode(paymentType, "UTF-8");

		AppController.getInstance().getRestHelpers().setFinalUrl(URL);

		JsonObjectRequest req = new JsonObjectRequest(AppController.getInstance().getRestHelpers().getFinalUrl(), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						AppController.getInstance().getCustomLoadingIndicator().stop();
						if (response != null) {
							updateView(response);
						}
						Log.v("Response:%n %s", response.toString());
						Log.v("Response:%n %s", response.toString());
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						AppController.getInstance().getCustomLoadingIndicator().stop();
						Utils_Local.showErrorMessage(error.getMessage(), getActivity(), false);
						VolleyLog.e("Error: ", error.getMessage());
					}
				});

		AppController.getInstance().getCustomLoadingIndicator().start(getActivity());
		
		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(req, TAG);
	}
}
