/*
 * Shows a map with a pin at a destination and, when the device position and the network allow, a
 * route fetched from a directions web service and drawn as a polyline. The destination travels
 * through the argument Bundle from the constructor to onCreate. onCreateView shows the loading
 * overlay, reads the device position and adds the child CustomMapFragment. Its onMapReady callback
 * places the pin, then either redraws the cached googleResponse or checks the connection and sends
 * a Volley request whose reply draws the route. The loading, no-internet and map layouts are
 * toggled from every branch of that path.
 */
package com.pelrotor.eventyalibrary.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.pelrotor.eventyalibrary.R;
import com.pelrotor.eventyalibrary.activities.AppController;
import com.pelrotor.eventyalibrary.activities.EventyaMainActivity;
import com.pelrotor.eventyalibrary.helpers.GPSHelpers;
import com.pelrotor.eventyalibrary.helpers.GoogleMapsHelpers;

import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the child map fragment's ready callback, so marker and route drawing wait until a
 * GoogleMap exists.
 */
public class FragmentMap extends SherlockFragment implements CustomMapFragment.OnMapReadyListener {

	private CustomMapFragment mMapFragment;
	private GoogleMap mMap;
	private String SCREEN_NAME = FragmentMap.class.getName();
	private RelativeLayout noInternet;
	private RelativeLayout nowLoading;
	private RelativeLayout mapWrapper;

	/**
	 * Set in onCreateView from the list GPSHelpers returns, index 0 as latitude and index 1 as
	 * longitude; when it returns null they keep their current values.
	 */
	private double myLong, mylat;
	/**
	 * Holds the last reply whose status was OK, so a later onMapReady redraws from it instead of
	 * sending another request.
	 */
	private JSONObject googleResponse = null;
	/**
	 * Sent as the mode parameter of the directions request; onCreateView sets it to "driving".
	 */
	private String movingMode = null;
	
	// destination location
	private double destLat, destLong;
	private int destPinResId;
	private String name;

	/**
	 * Used by the framework when it re-creates the fragment; onCreate reads the values back from
	 * the arguments.
	 */
	public FragmentMap() {
	}

	/**
	 * Values go both into fields and into the argument Bundle, because onCreate overwrites the
	 * fields from the Bundle, which is what survives re-creation through the empty constructor.
	 */
	public FragmentMap(String name, int destPinResId, double destLat, double destLong) {
		this.name = name;
		this.destPinResId = destPinResId;
		this.destLat = destLat;
		this.destLong = destLong;
		Bundle arguments = new Bundle();
		arguments.putString("name", name);
		arguments.putInt("destPinResId", destPinResId);
		arguments.putDouble("destLat", destLat);
		arguments.putDouble("destLong", destLong);
		setArguments(arguments);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() is dereferenced without a check, so an instance built with the empty
		// constructor needs arguments set before onCreate.
		name = getArguments().getString("name");
		destPinResId = getArguments().getInt("destPinResId");
		destLat = getArguments().getDouble("destLat");
		destLong = getArguments().getDouble("destLong");
		setHasOptionsMenu(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The activity is cast to EventyaMainActivity, so this fragment must be hosted there; the
		// null check skips the calls while detached.
		if (getActivity() != null) {
			((EventyaMainActivity) getActivity()).setTitle(name, true);
			((EventyaMainActivity) getActivity()).showMapIfOldAndroid();
		}
	}

	@Override
	public void onStop() {
		// Undoes the showMapIfOldAndroid call made in onResume, before the superclass stops the
		// fragment.
		if (getActivity() != null) {
			((EventyaMainActivity) getActivity()).hideMapIfOldAndroid();
		}
		super.onStop();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflating with a null parent means the root layout parameters are not resolved against
		// the container.
		View pageView = inflater.inflate(R.layout.fragment_map, null);

		noInternet = (RelativeLayout)pageView.findViewById(R.id.no_internet);
		mapWrapper = (RelativeLayout) pageView.findViewById(R.id.map_wrapper);
		nowLoading = (RelativeLayout)pageView.findViewById(R.id.fullscreen_loading);
		// The loading overlay stays up until drawRouteOnMap, the no-position branch of callGoogle,
		// a reply without a route or showNoInternet hides it.
		nowLoading.setVisibility(View.VISIBLE);

		GPSHelpers gpsHelpers = new GPSHelpers(getActivity());
		// getMyLocation is called again for each read, so the two values come from separate calls.
		if (gpsHelpers.getMyLocation() != null) {
			mylat = gpsHelpers.getMyLocation().get(0);
			myLong = gpsHelpers.getMyLocation().get(1);
		}

		movingMode = "driving";

		setUpMapIfNeeded();
		return pageView;
	}

	/**
	 * Adds the child map fragment only when none is held; the later calls from onMapReady and
	 * drawRouteOnMap do nothing once it exists.
	 */
	private void setUpMapIfNeeded() {
		if(mMapFragment == null) {
			mMapFragment = CustomMapFragment.newInstance();
			getChildFragmentManager().beginTransaction()
							.replace(R.id.map_wrapper, mMapFragment)
							.commit();
		}
	}

	@Override
	public void onMapReady() {
		setUpMapIfNeeded();
		// If the child has no map yet, nothing is drawn and the loading overlay stays visible.
		if(mMapFragment.getMap() != null) {
			mMap = mMapFragment.getMap();
			mMap.setMyLocationEnabled(true);
			LatLng locationOfEvent = new LatLng(destLat, destLong);

			//Marker for the location
			mMap.addMarker(new MarkerOptions().position(locationOfEvent).title(name).icon(BitmapDescriptorFactory.fromResource(destPinResId)));
			
			// Zoom 17 centres on the pin; a drawn route later replaces this view with one fitted
			// to the route bounds.
			mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(locationOfEvent, 17));
			//check if we already have response
			if (googleResponse == null) {
				checkConnectionAndCallGoogle();
			} else { 
				drawRouteOnMap(googleResponse);
			}
		}
	}

	/**
	 * Draws the route from a Google Directions response on the map
	 * @param routeObject
	 */
	private void drawRouteOnMap(JSONObject routeObject) {

		// Only the first route of the reply is read.
		JSONArray routes = routeObject.optJSONArray("routes");
		if (routes.length() > 0) {
			JSONObject object = routes.optJSONObject(0);

			JSONObject boundsObject = object.optJSONObject("bounds");

			JSONObject overviewPolyline = object.optJSONObject("overview_polyline");
			String polyLine = overviewPolyline.optString("points");

			// compareToIgnoreCase with "" returns 0 only for an empty string, so a route is drawn
			// only when the bounds object exists and the encoded points are non-empty.
			if (null != boundsObject && polyLine.compareToIgnoreCase("") != 0) {

				LatLngBounds bounds = new LatLngBounds(new LatLng(
								boundsObject.optJSONObject("southwest").optDouble("lat"),
								boundsObject.optJSONObject("southwest").optDouble("lng")),
								new LatLng(boundsObject.optJSONObject("northeast").optDouble("lat"), 
								boundsObject.optJSONObject("northeast").optDouble("lng")));

				// GoogleMapsHelpers decodes the encoded polyline string into the list of points
				// that the line is drawn through.
				List<LatLng> decodedPoly = GoogleMapsHelpers.decodePoly(polyLine);

				setUpMapIfNeeded();

				PolylineOptions lineOptions = new PolylineOptions();

				lineOptions.addAll(decodedPoly);
				lineOptions.width(2);
				lineOptions.color(mapWrapper.getResources().getColor(R.color.black));

				mMap.addPolyline(lineOptions);

				if (null != bounds) {
					// Fits the camera to the route box with 100 pixels of padding on each side.
					mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
				}
			}
		}
		// The map is shown and the loading overlay hidden whether or not a route was drawn.
		mapWrapper.setVisibility(View.VISIBLE);
		nowLoading.setVisibility(View.GONE);
	}
	
	/**
	 * Also used as the retry action of the no-internet overlay.
	 */
	private void checkConnectionAndCallGoogle() {
		if (AppController.getInstance().isNetworkConnected()) {
			noInternet.setVisibility(View.GONE);
			nowLoading.setVisibility(View.VISIBLE);
			callGoogle();
		} else {
			showNoInternet();
		}
	}

	
	private void showNoInternet() {
		noInternet.setVisibility(View.VISIBLE);
		nowLoading.setVisibility(View.GONE);

		// Tapping the overlay repeats the connectivity check and, if connected, the request.
		noInternet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkConnectionAndCallGoogle();				
			}
		});
	}

	/**
	 * Call google api server to get route
	 */
	private void callGoogle() {
		if (mylat != -1 && myLong != -1) {
			// Built by string concatenation; for example, origin 41.3,2.1, language "en" and
			// currentTimeMillis 1234567890123 give origin=41.3,2.1, language=en and
			// departure_time=1234567890, which is seconds rather than milliseconds.
			String urlToCall = getString(R.string.directions_url) + "?origin="
							+ mylat + "," + myLong
							+ "&destination=" 
							+ destLat + ","	+ destLong
							+ "&sensor=true&language=" 
							+	Locale.getDefault().getLanguage()
							+ "&departure_time=" 
							+ System.currentTimeMillis() / 1000 
							+ "&mode=" 
							+ movingMode;

			callJsObjRequest(urlToCall);
		} else {
			mapWrapper.setVisibility(View.VISIBLE);
			nowLoading.setVisibility(View.GONE);
			Toast.makeText(getActivity(), 
							"We could not get your position.\n Check GPS settings.", 
							Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Requests the directions and draws the route when the status is OK
	 * @param callUrl
	 */
	private void callJsObjRequest(final String callUrl) {
		// GET with a null body; Volley parses the reply as a JSONObject and runs the listener or
		// the error listener.
		JsonObjectRequest jsObjRequest = new JsonObjectRequest
						(Request.Method.GET, callUrl, null, new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								// A reply whose status is not OK is neither cached nor drawn; the
								// map shows without a route. A null reply or a Volley error shows
								// the no-internet overlay.
								if (response != null) {
									if (response.optString("status").compareToIgnoreCase("OK") == 0) {
										googleResponse = response;
										drawRouteOnMap(response);
									} else {
										mapWrapper.setVisibility(View.VISIBLE);
										nowLoading.setVisibility(View.GONE);
									}
								} else {
									showNoInternet();
								}
							}
						}, 
						new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								showNoInternet();
							}
						});

		// The request is tagged with this class's name when it is queued.
		AppController.getInstance().addToRequestQueue(jsObjRequest, SCREEN_NAME);
	}
}
