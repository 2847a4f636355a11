/*
 * Feeds a sticky-headers grid from one flat item list, handing every cell and every section header
 * to callbacks. callableSeparatorId maps an item to the header id that the grid library uses to
 * place header rows. callableSeparator builds the header view, and callableView builds each cell.
 */
package com.pelrotor.eventyalibrary.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelrotor.eventyalibrary.helpers.lists.AdapterCallable;
import com.pelrotor.eventyalibrary.helpers.lists.AdapterCallableView;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.ArrayList;

/**
 * 
 * @class EventyaGridSeparatorsAdapter
 * Adapter used for grid with separators in stickyGridHeaders view
 * 
 */
public class EventyaGridSeparatorsAdapter  extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

	protected static final String TAG = EventyaGridSeparatorsAdapter.class.getSimpleName();
	private Context mContext;
	private ArrayList<Object> mItems;
	private int mHeaderResId;
	private int mItemResId;
	/**
	 * Returns the section id for an item; items that belong to one section must give the same
	 * value.
	 */
	private final AdapterCallable callableSeparatorId;
	private final AdapterCallableView callableSeparator;
	private final AdapterCallableView callableView;
	
	public EventyaGridSeparatorsAdapter(Context context, ArrayList<Object> items, int headerResId,
			int itemResId, AdapterCallableView callableView, AdapterCallableView callableSeparator, AdapterCallable callableSeapratorId) {

		mContext = context;
		mItems = items;
		mHeaderResId = headerResId;
		mItemResId = itemResId;
		this.callableView = callableView;
		this.callableSeparator = callableSeparator;
		this.callableSeparatorId = callableSeapratorId;
	}
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}
	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public long getHeaderId(int position) {

		return callableSeparatorId.call(this.getItem(position));
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {

		// The header callback gets the item at this position and the header layout, and it returns
		// the view to show, either reused or newly built.
		convertView = callableSeparator.call(convertView,this.getItem(position),mHeaderResId,mContext,null);

		return convertView;
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes if items before it are added or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Cells use the item layout and pass null as the callback's last argument, as the header
		// call does.
		convertView = callableView.call(convertView,this.getItem(position),mItemResId,mContext,null);
		return convertView;
	}
}
