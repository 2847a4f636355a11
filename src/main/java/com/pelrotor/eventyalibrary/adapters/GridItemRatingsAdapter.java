/*
 * Shows the ratings of one place as rows with the star value, the user's name, an optional title
 * and comment, and a formatted creation time. Users with a social id also get a rounded avatar. A
 * new row has its child views looked up and stored in its default tag, and a recycled row reads
 * them back from that tag. After binding, the RatingObject is also stored under the
 * user_comments_adapter_id tag key.
 */
package com.pelrotor.eventyalibrary.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.pelrotor.eventyalibrary.R;
import com.pelrotor.eventyalibrary.helpers.DateTimeHelpers;
import com.pelrotor.eventyalibrary.helpers.images.ImagesHelper;
import com.pelrotor.eventyalibrary.objects.RatingObject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Adapter used for list of rating objects for one place
 */
public class GridItemRatingsAdapter extends ArrayAdapter<RatingObject>{

	private Integer layoutResourceId;
	private FragmentActivity activity;
	/**
	 * Public list of ratings that getView reads; it is the same list passed to ArrayAdapter.
	 */
	public ArrayList<RatingObject> gridMessagesDefinition;
	
	public GridItemRatingsAdapter(FragmentActivity activity,Integer resource, ArrayList<RatingObject> arrayWithServices) {
		super(activity, resource, arrayWithServices);
		
		this.gridMessagesDefinition = arrayWithServices;
		this.layoutResourceId = resource;
		this.activity = activity;
		
	}
	class GridItemAdapterRatings_ViewDefinition{
		public ImageView user_image;
		
		public TextView comment_user_name;
		public TextView comment_text;
		public RatingBar item_rating;
		public TextView comment_time_ago;
		public TextView comment_title;
		
	}
	
	@SuppressLint("DefaultLocale")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GridItemAdapterRatings_ViewDefinition holder = new GridItemAdapterRatings_ViewDefinition(); 

		View gridItem;
		if (convertView == null) {

			gridItem = new View(this.activity);
			LayoutInflater layoutInflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


			gridItem = layoutInflater.inflate(this.layoutResourceId, null);

			holder.user_image = (ImageView)gridItem.findViewById(R.id.user_image);
			holder.item_rating = (RatingBar)gridItem.findViewById(R.id.item_rating);
			
			holder.comment_time_ago = (TextView)gridItem.findViewById(R.id.comment_time_ago);
			holder.comment_user_name = (TextView)gridItem.findViewById(R.id.comment_user_name);
			holder.comment_title = (TextView) gridItem.findViewById(R.id.comment_title);
			holder.comment_text = (TextView)gridItem.findViewById(R.id.comment_text);
			

			gridItem.setTag(holder);

		} else {
			gridItem  = convertView;
			holder = (GridItemAdapterRatings_ViewDefinition) gridItem.getTag();
		}
		
		RatingObject currentItem = this.gridMessagesDefinition.get(position);
		// A null entry returns the row unbound, so a recycled row keeps whatever content it showed
		// before.
		if (currentItem == null || holder == null)
			return gridItem;
		
		holder.item_rating.setRating(currentItem.getRating());
		// The first and last names are joined with one space, so "first" and "last" give "first
		// last".
		holder.comment_user_name.setText(currentItem.getUserFirstName()+" "+ currentItem.getUserLastName());
		
		// The text "null" in any letter case, or an empty title, hides the view, and any other
		// text shows it. Title and comment are dereferenced here, so they must not be null.
		// Visibility is set in both branches so that a recycled row does not keep its previous
		// state.
		if (currentItem.getTitle().compareToIgnoreCase("null") == 0 || currentItem.getTitle().isEmpty()){
			holder.comment_title.setVisibility(View.GONE);
		}else{
			holder.comment_title.setText(currentItem.getTitle());
			holder.comment_title.setVisibility(View.VISIBLE);
		}
		if (currentItem.getComment().compareToIgnoreCase("null") == 0 || currentItem.getComment().isEmpty()){
			holder.comment_text.setVisibility(View.GONE);
		}else{
			holder.comment_text.setText(currentItem.getComment());
			holder.comment_text.setVisibility(View.VISIBLE);
		}
		
		// DateTimeHelpers turns the raw creation value into the text shown as the comment's time.
		DateTimeHelpers timeObject = new DateTimeHelpers(currentItem.getCreatedAt());
		holder.comment_time_ago.setText(timeObject.getFormattedDateTime());
		ImageLoader imageLoader = ImageLoader.getInstance();
		// Avatars are requested only for users with a social id; for other users, no image call is
		// made for this row.
		if (currentItem.getUserSocialId() != null)
			imageLoader.displayImage(currentItem.getUserAvatarUrl(), holder.user_image,ImagesHelper.roundedImageOptions);
		
		
		// A separate key is used because the default tag holds the view holder.
		gridItem.setTag(R.id.user_comments_adapter_id,currentItem);
		return gridItem;
	}
}
