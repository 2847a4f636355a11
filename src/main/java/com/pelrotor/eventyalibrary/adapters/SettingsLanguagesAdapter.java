/*
 * Lists LanguageItem entries as text rows. The selected entry is coloured with the app's highlight
 * colour and the others are black. A flag drawable named "flag_icon_" plus the locale is put on
 * the left when such a resource exists. Each row's tag is set to its LanguageItem, so the item can
 * be read back from the row.
 */
package com.pelrotor.eventyalibrary.adapters;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelrotor.eventyalibrary.R;
import com.pelrotor.eventyalibrary.activities.AppController;
import com.pelrotor.eventyalibrary.helpers.ResourcesHelpers;
import com.pelrotor.eventyalibrary.objects.LanguageItem;

import java.util.ArrayList;

public class SettingsLanguagesAdapter extends BaseAdapter
{

	private Activity					context;
	private ArrayList<LanguageItem>	languages_array_names;
	private LayoutInflater	inflater;
	private int				item_view;

	public SettingsLanguagesAdapter(Activity _context, int item_view, ArrayList<LanguageItem> _languages_array_names)
	{
		context = _context;
		// The inflater is taken once from the activity and reused for every row.
		inflater = context.getLayoutInflater();
		this.item_view = item_view;
		languages_array_names = _languages_array_names;
	}

	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View vi = convertView;
		if (convertView == null)
			vi = inflater.inflate(item_view, null);
		TextView name = (TextView) vi.findViewById(R.id.text);
		if(getItem(position).getIsSelected())
			name.setTextColor(context.getResources().getColor(AppController.getInstance().getEventyaResources().getDefaultHighlightColor()));
		else
			name.setTextColor(context.getResources().getColor(android.R.color.black));
		
		name.setText(getItem(position).getLanguageName());
		// For example, locale "de" looks up the resource "flag_icon_de".
		Drawable flagImage  = getDrawable("flag_icon_" + getItem(position).getLocale());
		if (flagImage != null) 
		{
			name.setCompoundDrawablesWithIntrinsicBounds(flagImage, null, null, null);
		}
		vi.setTag(getItem(position));
		return vi;
	}
	public int getCount()
	{
		return languages_array_names.size();
	}
	public LanguageItem getItem(int position)
	{
		return languages_array_names.get(position);
	}
	public long getItemId(int position)
	{
		// Ids are offset by one, so the first row's id is 1 rather than 0.
		return (long) position + 1;
	}
	
	public Drawable getDrawable(String imageName)
	{
		Drawable drawableToReturn = null;
		
		int imgId = ResourcesHelpers.getImageIdFromString(imageName, context);
		// An id of 0 means no matching resource, and null is returned.
		if (imgId != 0)
			drawableToReturn = context.getResources().getDrawable(imgId);

		return drawableToReturn;
	}
}
