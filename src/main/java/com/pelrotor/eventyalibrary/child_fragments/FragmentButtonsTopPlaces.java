package com.pelrotor.eventyalibrary.child_fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.pelrotor.eventyalibrary.R;
import com.pelrotor.eventyalibrary.fragments.FragmentPlace;

public class FragmentButtonsTopPlaces extends Fragment{

	private TextView ratingValue;
	private RatingBar ratingBar;
	
	private FragmentPlace placeFragment;
	
	public FragmentButtonsTopPlaces (FragmentPlace _placeFragment){
		this.placeFragment = _placeFragment;
	}
	
	/**
	 * Used by the framework when it re-creates the fragment: onCreate finds the place page again.
	 */
	public FragmentButtonsTopPlaces (){
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These tabs are a child of the place page they hand their views to.
		if (placeFragment == null) {
			placeFragment = (FragmentPlace) getParentFragment();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The follow button and rating wrapper are handed to the place fragment, which wires up
        // their actions and may set the rating value at once.
        View thisView = inflater.inflate(R.layout.fragment_place_tabs, null);
        
        TextView follow = (TextView) thisView.findViewById(R.id.action_follow_unfollow_place);
        View ratingWrapper = thisView.findViewById(R.id.rating_wrapper);
        
        ratingValue = (TextView)thisView.findViewById(R.id.item_rating_value);
		// Shows zero until setRatingValue is called.
		ratingValue.setText("0.0");
		
		ratingBar = (RatingBar)thisView.findViewById(R.id.place_rating);
		
        placeFragment.setActionFollowUnfollowPlace(follow);
        placeFragment.setPlaceRatingButton(ratingWrapper);
        
		return thisView;
	}
	
	/**
	 * Must be called only after onCreateView, since both views are assigned there.
	 */
	public void setRatingValue(float value){
		ratingBar.setRating(value);
		// One decimal in the default locale, e.g. 3.75 shows as "3.8", or "3,8" where the comma is
		// the separator.
		ratingValue.setText( String.format( "%.1f", value));
	}
}
