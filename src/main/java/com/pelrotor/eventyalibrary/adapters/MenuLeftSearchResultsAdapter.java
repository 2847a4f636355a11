/*
 * Supplies rows to a list of search results in which entries of type "catHeader" act as category
 * headings and all others are result rows. getItemViewType picks the row kind for each position,
 * and getViewTypeCount reports two kinds, so a recycled view always matches the kind being drawn.
 * getView inflates the header or item layout passed to the constructor and caches its child views
 * in a holder stored as the view tag. It then fills that holder from the item at the same
 * position.
 */
package com.pelrotor.eventyalibrary.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.pelrotor.eventyalibrary.R;
import com.pelrotor.eventyalibrary.activities.AppController;
import com.pelrotor.eventyalibrary.helpers.ResourcesHelpers;
import com.pelrotor.eventyalibrary.objects.SearchResultsFieldsDefinition;

import java.util.ArrayList;

public class MenuLeftSearchResultsAdapter extends ArrayAdapter<SearchResultsFieldsDefinition> {

    private final int TYPE_HEADER = 0;
    private final int TYPE_ITEM   = 1;

    /**
     * The same list handed to the ArrayAdapter base; rows read from it directly by position.
     */
    public ArrayList<SearchResultsFieldsDefinition> gridMessagesDefinition;

    private FragmentActivity activity;
    private LayoutInflater layoutInflater;
    /**
     * Working values for the current getView call; every call overwrites them.
     */
    private View gridItem;
    private Integer listItem;
    private Integer listHeaderItem;
    private int listItemType = -1;

    public MenuLeftSearchResultsAdapter(FragmentActivity activity,
                                        Integer _listItem,
                                        Integer _listHeaderItem,
                                 ArrayList<SearchResultsFieldsDefinition> arrayWithServices) {

        super(activity, _listItem, arrayWithServices);
        gridMessagesDefinition = arrayWithServices;

        listItem      = _listItem;
        listHeaderItem = _listHeaderItem;
        this.activity  = activity;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        listItemType = getItemViewType(position);

        gridItem = convertView;

        ListItemDefinition holderItem = new ListItemDefinition();
        ListHeaderDefinition holderHeader = new ListHeaderDefinition();

        layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Only a new view gets a holder built and tagged; a recycled view keeps the holder made
        // when it was first inflated.
        if (gridItem == null) {
            gridItem = new View(activity);

            if(listItemType == TYPE_HEADER) {
                gridItem = layoutInflater.inflate(listHeaderItem, null);

                holderHeader.searchResultName = (TextView) gridItem.findViewById(R.id.category_title);

                gridItem.setTag(holderHeader);
            }
            else{
                gridItem = layoutInflater.inflate(listItem, null);

                holderItem.searchLeftImage = (NetworkImageView) gridItem.findViewById(R.id.search_left_image);
                holderItem.searchResultName = (TextView) gridItem.findViewById(R.id.search_result_name);
                holderItem.searchResultType = (TextView) gridItem.findViewById(R.id.search_result_type);

                gridItem.setTag(holderItem);
            }


        }

        SearchResultsFieldsDefinition currentItem = gridMessagesDefinition.get(position);

        if(listItemType == TYPE_HEADER) {
            // Header rows only show the category name.
            holderHeader = (ListHeaderDefinition) gridItem.getTag();

            holderHeader.searchResultName.setText(currentItem.getName());
        }
        else if(currentItem != null && holderHeader != null) {
            ListItemDefinition currentHolder = (ListItemDefinition) gridItem.getTag();

            currentHolder.searchResultName.setText(currentItem.getName());
            // The result's uid, name and type are stored as tags on the name view, so a click on
            // it can identify the result.
            currentHolder.searchResultName.setTag(R.id.clicked_result_id, currentItem.getUid());
            currentHolder.searchResultName.setTag(R.id.clicked_result_name, currentItem.getName());
            currentHolder.searchResultName.setTag(R.id.clicked_result_type, currentItem.getType());

            // The category key is turned into a display string through ResourcesHelpers, then its
            // first letter is upper-cased. For example, "concerts" becomes "Concerts", and an
            // empty string is left alone so charAt(0) is never reached.
            String category = ResourcesHelpers.getResourceNameByKey(getContext(), currentItem.getCategory());

            if (!category.isEmpty()) {
                category = Character.toUpperCase(category.charAt(0)) + category.substring(1);
            }

            currentHolder.searchResultType.setText(category);

            currentHolder.searchLeftImage.setImageUrl(currentItem.getImageUrl(), AppController.getInstance().getImageLoader());
        }

        return gridItem;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        SearchResultsFieldsDefinition currentItem = gridMessagesDefinition.get(position);

        // Calling equals on the literal keeps a null type from throwing; such an entry simply
        // counts as an item row.
        return ("catHeader".equals(currentItem.getType()))? TYPE_HEADER : TYPE_ITEM;
    }


    private class ListItemDefinition {

        public NetworkImageView searchLeftImage;
        public TextView searchResultName;
        public TextView searchResultType;

    }

    private class ListHeaderDefinition {
        public TextView searchResultName;
    }

}
