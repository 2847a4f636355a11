/*
 * Feeds an expandable list in which each group is one entry of the collection, and that group's
 * children are the JSON strings in the entry's product list. getGroupView shows group[0] as the
 * title and loads the image URL in group[1]. getChildView parses each child string and fills in
 * the name, the description and an optional photo, then builds the price rows. If an item has a
 * non-empty "advance_prices" array, its prices go as columns into the multiple holder; otherwise
 * one price and weight go into the single holder, and the other holder is hidden. Group and child
 * ids are their positions, and children are not selectable.
 */
package com.pelrotor.eventyalibrary.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.pelrotor.eventyalibrary.R;
import com.pelrotor.eventyalibrary.common_objects.ItemsExtraMenuObject;
import com.pelrotor.eventyalibrary.helpers.images.ImagesHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PlacesMenuListAdapter extends BaseExpandableListAdapter
{

	private Activity						context;
	/**
	 * Layout resource ids inflated for child and group rows; they must contain the R.id views
	 * looked up in getChildView and getGroupView.
	 */
	private int							layoutChild, layoutGroup;
	/**
	 * Each entry is one group: getMenuCategory gives its name and image URL, and
	 * getMenuCategoryProductsList gives its children as JSON strings.
	 */
	private ArrayList<ItemsExtraMenuObject>	groupAndChildListCollection;

	public PlacesMenuListAdapter(Activity context, ArrayList<ItemsExtraMenuObject> _groupAndChildListCollection, int layoutChild, int layoutGroup)
	{
		this.context = context;
		this.layoutChild = layoutChild;
		this.layoutGroup = layoutGroup;
		groupAndChildListCollection = _groupAndChildListCollection;
	}

	@Override
	public String getChild(int groupPosition, int childPosition)
	{
		// Returns the raw JSON text; getChildView parses it on every bind.
		return groupAndChildListCollection.get(groupPosition).getMenuCategoryProductsList().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		// Child ids are positions, so the same ids repeat in every group.
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		return groupAndChildListCollection.get(groupPosition).getMenuCategoryProductsList().size();
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
		LayoutInflater inflater = context.getLayoutInflater();

		if (convertView == null)
		{
			// Inflated without a parent. A recycled view still holds the previous item's content,
			// which the steps below reset.
			convertView = inflater.inflate(layoutChild, null);
		}

		TextView childName = (TextView) convertView.findViewById(R.id.child_name);
		TextView childDetails = (TextView) convertView.findViewById(R.id.child_details);
		ImageView childPicture = (ImageView) convertView.findViewById(R.id.child_picture);
		LinearLayout childPriceWeightHolderSingle = (LinearLayout) convertView.findViewById(R.id.child_price_weight_holder_single);
		LinearLayout childPriceWeightHolderMultiple = (LinearLayout) convertView.findViewById(R.id.child_price_weight_holder_multiple);

		JSONObject menuItem = null;

		try
		{
			// Invalid JSON is only printed; menuItem stays null and the view is returned without
			// being rebound.
			menuItem = new JSONObject(getChild(groupPosition, childPosition));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		if (menuItem != null)
		{
			// Both holders are emptied first because a recycled row still holds the price views
			// added for its earlier item; without this they would pile up.
			childPriceWeightHolderSingle.removeAllViews();
			childPriceWeightHolderMultiple.removeAllViews();

			childName.setText(menuItem.optString("name"));
			childDetails.setText(menuItem.optString("description"));

			// The photo is shown only when the URL is non-empty, is not the text "null" in any
			// case, and does not contain "_default.png". Otherwise the image view is GONE so it
			// takes no space.
			if (menuItem.optString("photo_url") != null && !menuItem.optString("photo_url").isEmpty() && menuItem.optString("photo_url").compareToIgnoreCase("null") != 0 && !isDefaultImage(menuItem.optString("photo_url")))
			{
				childPicture.setVisibility(View.VISIBLE);
				ImageLoader imageLoader = ImageLoader.getInstance();
				DisplayImageOptions options = ImagesHelper.defaultGridItemOptions;
				imageLoader.displayImage(menuItem.optString("photo_url"), childPicture, options);
			}
			else
			{
				childPicture.setVisibility(View.GONE);
			}

			// The "advance_prices" array picks the layout: a non-empty array uses the multi-column
			// holder, and anything else falls back to the flat price and weight fields.
			if (menuItem.optJSONArray("advance_prices") != null && menuItem.optJSONArray("advance_prices").length() != 0)
			{
				LinearLayout parentLayoutWrapper = new LinearLayout(context);
				parentLayoutWrapper.setOrientation(LinearLayout.HORIZONTAL);
				//arrange dynamically the placements of prices and weights
				for (int i = 0; i < menuItem.optJSONArray("advance_prices").length(); i++)
				{
					LinearLayout parentLayout = new LinearLayout(context);
					// Each array element keeps its data under an "advance_price" key; an element
					// whose object lacks it adds no column.
					JSONObject advance_price = menuItem.optJSONArray("advance_prices").optJSONObject(i).optJSONObject("advance_price");

					if (advance_price != null)
					{
						parentLayout.setOrientation(LinearLayout.VERTICAL);
						parentLayout.setPadding(5, 5, 5, 5);
						parentLayout.setGravity(Gravity.CENTER);

						// Each column stacks three text views: price with currency, weight with
						// unit, and the price's name. A value that is empty or "null" leaves its
						// view blank, but the view is still added.
						TextView tv1 = new TextView(context);
						if (advance_price.optString("price") != null && advance_price.optString("price").compareToIgnoreCase("null") != 0 && !advance_price.optString("price").isEmpty())
						{
							SpannableString text = new SpannableString(advance_price.optString("price") + " " + advance_price.optString("currency_name"));
							// Only the price is red: the span ends at the price's length, before
							// the space and the currency. For example, price "12" gives the text
							// "12 " plus the currency, with characters 0 to 2 coloured.
							text.setSpan(new ForegroundColorSpan(Color.RED), 0, advance_price.optString("price").length(), 0);
							tv1.setTypeface(Typeface.DEFAULT_BOLD);
							tv1.setText(text, TextView.BufferType.SPANNABLE);
						}

						TextView tv2 = new TextView(context);
						if (advance_price.optString("weight") != null && advance_price.optString("weight").compareToIgnoreCase("null") != 0 && !advance_price.optString("weight").isEmpty())
						{
							tv2.setText(advance_price.optString("weight") + " " + advance_price.optString("weight_type"));
							tv2.setTextColor(context.getResources().getColor(R.color.gray));
						}

						TextView tv3 = new TextView(context);
						if (advance_price.optString("name") != null && advance_price.optString("name").compareToIgnoreCase("null") != 0 && !advance_price.optString("name").isEmpty())
						{
							tv3.setText(advance_price.optString("name"));
							tv3.setTextColor(context.getResources().getColor(R.color.gray));
						}

						parentLayout.addView(tv1, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
						parentLayout.addView(tv2, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
						parentLayout.addView(tv3, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

						LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						// setMargins takes pixels: 5 on the left and right and 15 on the top and
						// bottom of each column.
						lp.setMargins(5, 15, 5, 15);

						parentLayoutWrapper.addView(parentLayout, lp);
					}

				}

				childPriceWeightHolderMultiple.addView(parentLayoutWrapper, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				// Hiding the single holder keeps a recycled row from showing both layouts at once.
				childPriceWeightHolderSingle.setVisibility(View.GONE);
				childPriceWeightHolderMultiple.setVisibility(View.VISIBLE);
			}
			else
			{
				// Fallback path using the item's own "price", "currency_name", "weight" and
				// "weight_type" fields, with the same empty and "null" checks as the columns.
				TextView tv1 = new TextView(context);
				TextView tv2 = new TextView(context);
				if (menuItem.optString("price") != null && menuItem.optString("price").compareToIgnoreCase("null") != 0 && !menuItem.optString("price").isEmpty())
				{
					SpannableString text = new SpannableString(menuItem.optString("price") + " " + menuItem.optString("currency_name"));
					text.setSpan(new ForegroundColorSpan(Color.RED), 0, menuItem.optString("price").length(), 0);
					tv1.setTypeface(Typeface.DEFAULT_BOLD);
					tv1.setText(text, TextView.BufferType.SPANNABLE);
				}
				if (menuItem.optString("weight") != null && menuItem.optString("weight").compareToIgnoreCase("null") != 0 && !menuItem.optString("weight").isEmpty())
				{
					tv2.setText(menuItem.optString("weight") + " " + menuItem.optString("weight_type"));
					tv2.setTextColor(context.getResources().getColor(R.color.gray));
				}

				childPriceWeightHolderSingle.addView(tv1, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
				LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				// The weight view gets a 5-pixel margin on every side to set it apart from the
				// price.
				lp.setMargins(5, 5, 5, 5);
				childPriceWeightHolderSingle.addView(tv2, lp);
				childPriceWeightHolderSingle.setVisibility(View.VISIBLE);
				childPriceWeightHolderMultiple.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	/**
	 * Matches the substring anywhere in the URL, not only at its end.
	 */
	private boolean isDefaultImage(String optString)
	{
		return optString.contains("_default.png");
	}

	@Override
	public String[] getGroup(int groupPosition)
	{
		// getGroupView reads the returned array as [name, image URL], so it needs at least two
		// elements.
		return groupAndChildListCollection.get(groupPosition).getMenuCategory();
	}

	@Override
	public int getGroupCount()
	{
		return groupAndChildListCollection.size();
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{

		LayoutInflater inflater = context.getLayoutInflater();

		if (convertView == null)
		{
			convertView = inflater.inflate(layoutGroup, null);
		}

		String[] group = getGroup(groupPosition);

		TextView groupName = (TextView) convertView.findViewById(R.id.group_name);
		ImageView groupPicture = (ImageView) convertView.findViewById(R.id.group_picture);

		groupName.setText(group[0]);

		ImageLoader imageLoader = ImageLoader.getInstance();
		DisplayImageOptions options = ImagesHelper.defaultGridItemOptions;
		// group[1] goes straight to the ImageLoader without the checks applied to child photos.
		imageLoader.displayImage(group[1], groupPicture, options);

		return convertView;
	}

	@Override
	public boolean hasStableIds()
	{
		// Returns true, so the list treats the position-based ids above as stable.
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		// Returning false keeps child rows from being selected.
		return false;
	}

}
