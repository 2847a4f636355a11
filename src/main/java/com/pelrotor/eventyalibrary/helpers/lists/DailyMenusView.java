/*
 * Fills a daily menu row. Each part is written only when the layout contains its view: view and
 * share counts, title, price, one label per section, and the place's name, rating and logo. This
 * lets one builder serve layouts with different parts. Every call builds a fresh holder, looks its
 * views up again and sets it as the tag at the end, so the tag is written but never read here.
 * Counts of zero or less hide their label, and a menu without a place gets its place views
 * emptied.
 */
package com.pelrotor.eventyalibrary.helpers.lists;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.pelrotor.eventyalibrary.R;
import com.pelrotor.eventyalibrary.activities.AppController;
import com.pelrotor.eventyalibrary.activities.EventyaMainActivity;
import com.pelrotor.eventyalibrary.objects.ItemDailyMenu;
import com.pelrotor.eventyalibrary.objects.ViewDefinitionDailyMenus;

public class DailyMenusView implements AdapterCallableView {

	@Override
	public View call(View convertView, Object objectItem,
			final int layoutId, Context context, String section) {
		
		// Inflates only without a convertView; the lookups and the binding run on every call.
		if(convertView == null){
		    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    convertView = inflater.inflate(layoutId, null);
		}
		    
		    // The holder is new on every call and only gets the views this layout actually has;
		    // the rest stay unset.
		    ViewDefinitionDailyMenus holder = new ViewDefinitionDailyMenus();
		    
		    ItemDailyMenu item = (ItemDailyMenu) objectItem;
		    
		    if(convertView.findViewById(R.id.item_views) != null){
		    	holder.setViewCount((TextView) convertView.findViewById(R.id.item_views));
		    	// Visibility is set both ways, so a recycled row never keeps the number of the
		    	// menu it showed before.
		    	if(item.getViewCount() > 0){
		    		holder.getViewCount().setText(""+item.getViewCount());
		    		holder.getViewCount().setVisibility(View.VISIBLE);
		    	}
		    	else holder.getViewCount().setVisibility(View.GONE);
		    }
		    
		    if(convertView.findViewById(R.id.item_shares) != null){
		    	holder.setShareCount((TextView) convertView.findViewById(R.id.item_shares));
		    	// The same rule as the view count: 0 or less hides the label, anything above shows
		    	// the number.
		    	if(item.getFacebookSharesCount() > 0){
		    		holder.getShareCount().setText(""+item.getFacebookSharesCount());
		    		holder.getShareCount().setVisibility(View.VISIBLE);
		    	}
		    	else holder.getShareCount().setVisibility(View.GONE);
		    }
		    
		    if(convertView.findViewById(R.id.item_title) != null){
		    	holder.setTitle((TextView) convertView.findViewById(R.id.item_title));
		    	holder.getTitle().setText(item.getName());
		    	holder.getTitle().setTypeface(EventyaMainActivity.typefaceRoboto);
		    }
		    
		    if(convertView.findViewById(R.id.item_price) != null){
		    	holder.setPrice((TextView) convertView.findViewById(R.id.item_price));
		    	// Price and currency are joined with one space, so a price of 12 and a currency of
		    	// EUR show as 12 EUR.
		    	holder.getPrice().setText(item.getPrice()+" "+item.getCurrency());
		    	holder.getPrice().setTypeface(EventyaMainActivity.typefaceRoboto);
		    }
		    
		    if(convertView.findViewById(R.id.item_details_layout) != null){
		    	holder.setDetailsWrapper((LinearLayout) convertView.findViewById(R.id.item_details_layout));
		    	// Earlier section labels are removed first, since a recycled row still holds those
		    	// of the menu it showed before.
		    	holder.getDetailsWrapper().removeAllViews();
		    	
		    	// Only the first string of each section is shown, as one centred, 16sp label per
		    	// section, cut with an ellipsis at the end, in array order.
		    	String[][] sections = item.getSections();
		    	TextView nameText = null;
		    	for(int i=0; i < sections.length; i++){
		    		
		    		
		    		RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		    		
		    		nameText = new TextView(context);
		    		nameText.setGravity(Gravity.CENTER);
		    		// The margins are in pixels: 5 on the left and right, none above or below.
		    		lparams.setMargins(5, 0, 5, 0);
		    		
		    		nameText.setText(sections[i][0]);
		    		nameText.setTypeface(EventyaMainActivity.typefaceRoboto);
					nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
					nameText.setEllipsize(TextUtils.TruncateAt.END);
					
					holder.getDetailsWrapper().addView(nameText, lparams);
		    	}
		    }
		    
		    // Without a place, the place name, rating and logo views are emptied, so a recycled row
		    // shows none of the previous menu's place.
		    if(item.getPlace() != null){
		    	if(convertView.findViewById(R.id.item_place_name) != null){
		    		// Name, rating and logo are each filled only if the layout has the view.
		    		holder.setPlaceName((TextView) convertView.findViewById(R.id.item_place_name));
		    		holder.getPlaceName().setText(item.getPlace().getName());
		    		holder.getPlaceName().setTypeface(EventyaMainActivity.typefaceRoboto);
		    	}
		    	
		    	if(convertView.findViewById(R.id.item_place_rating) != null){
		    		holder.setPlaceRating((RatingBar) convertView.findViewById(R.id.item_place_rating));
					// The rating is shown only when more than five ratings exist, else it is 0.
					// getRatings() must not be null here.
					if(item.getPlace().getRatings().getCount() > 5)
						holder.getPlaceRating().setRating(item.getPlace().getRatings().getAverage());
					else holder.getPlaceRating().setRating(0);
		    	}
		    	
		    	if(convertView.findViewById(R.id.item_place_logo) != null){
		    		holder.setPlaceLogo((NetworkImageView) convertView.findViewById(R.id.item_place_logo));
					// The logo goes through the shared Volley image loader from AppController,
					// which fetches and caches the image for the URL.
					AppController.getInstance().getImageLoader();
					holder.getPlaceLogo().setImageUrl(item.getPlace().getLogoUrl(),
							AppController.getInstance().getImageLoader());
		    	}
		    }
		    else {
		    	if(convertView.findViewById(R.id.item_place_name) != null){
		    		holder.setPlaceName((TextView) convertView.findViewById(R.id.item_place_name));
		    		// An empty string clears the place name left by the previous menu.
		    		holder.getPlaceName().setText("");
		    	}
		    	if(convertView.findViewById(R.id.item_place_rating) != null){
		    		holder.setPlaceRating((RatingBar) convertView.findViewById(R.id.item_place_rating));
		    		holder.getPlaceRating().setRating(0);
		    	}
		    	if(convertView.findViewById(R.id.item_place_logo) != null){
		    		holder.setPlaceLogo((NetworkImageView) convertView.findViewById(R.id.item_place_logo));
		    		// A null URL means no logo is loaded for this menu, so the view does not go on
		    		// showing the previous place's image.
		    		holder.getPlaceLogo().setImageUrl(null, AppController.getInstance().getImageLoader());
		    	}
		    }
		    
		    // The fresh holder replaces whatever holder this view carried before.
		    convertView.setTag(holder);
		
		return convertView;
	}

}
