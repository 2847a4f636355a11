/*
 * Feeds an ExpandableListView that draws the left navigation menu from an ordered map: its keys
 * are the top-level groups and its values are each group's child items. The constructor reads
 * layout ids and text colours from the resource set held by AppController. It also copies the map
 * keys, in insertion order, into a list so groups can be reached by position. getGroupType sorts
 * each group by its type string into one of five row kinds, and getGroupView inflates and fills
 * the matching layout. getChildView fills child rows, including subscription-count badges for the
 * current user. Selection and expansion state live on the LeftMenuItem objects; the adapter only
 * reads them.
 */
package com.pelrotor.eventyalibrary.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.pelrotor.eventyalibrary.R;
import com.pelrotor.eventyalibrary.activities.AppController;
import com.pelrotor.eventyalibrary.helpers.images.ImagesHelper;
import com.pelrotor.eventyalibrary.objects.LeftMenuItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class MenuLeftDynamicMenuAdapter extends BaseExpandableListAdapter {
    private Activity context;
    /**
     * Maps each group item to its children; a group whose list is null counts as having no
     * children.
     */
    private LinkedHashMap<LeftMenuItem, ArrayList<LeftMenuItem>> menuCollection;
    /**
     * Positional index of the map's keys, filled once in the constructor; keys added to the map
     * afterwards are not seen as groups.
     */
    private ArrayList<LeftMenuItem> parentsArrayList;
    private LayoutInflater inflater;
    private int layoutChild;
    private int layoutGroupItem;
    private int layoutSettings;
    private int layoutSeparator;
    private int layoutBlankSpace;
    private int layoutExpandCollapseItem;

    private int textColorNormal;
    private int textColorSelected;

    /**
     * Row-kind codes returned by getGroupType; they must stay in 0..4 because getGroupTypeCount
     * reports 5 kinds and the list uses the code to pick a recycling pool.
     */
    private final int TYPE_SETTINGS              = 0;
    private final int TYPE_SEPARATOR             = 1;
    private final int TYPE_ITEM                  = 2;
    private final int TYPE_BLANK_SPACE           = 3;
    private final int TYPE_EXPAND_COLLAPSE       = 4;

    private final String TAG = MenuLeftDynamicMenuAdapter.class.getName();

    public MenuLeftDynamicMenuAdapter(Activity context, LinkedHashMap<LeftMenuItem, ArrayList<LeftMenuItem>> _menuCollection) {
        this.context = context;
        this.menuCollection = _menuCollection;
        inflater = context.getLayoutInflater();
        parentsArrayList = new ArrayList<LeftMenuItem>();

        // Layout ids and colour resource ids come from the shared resource set held by
        // AppController rather than from R; the colours are resource ids, resolved later with
        // getColor.
        layoutChild                 = AppController.getInstance().getEventyaResources().getLayoutMenuChild();
        layoutSettings              = AppController.getInstance().getEventyaResources().getLayoutMenuSettings();
        layoutSeparator             = AppController.getInstance().getEventyaResources().getLayoutMenuSeparator();
        layoutBlankSpace            = AppController.getInstance().getEventyaResources().getLayoutMenuBlankSpace();
        layoutExpandCollapseItem    = AppController.getInstance().getEventyaResources().getLayoutMenuExpandCollapseItem();
        layoutGroupItem             = AppController.getInstance().getEventyaResources().getLayoutMenuGroupItem();

        textColorNormal             = AppController.getInstance().getEventyaResources().getTextColorNomal();
        textColorSelected           = AppController.getInstance().getEventyaResources().getTextColorSelected();

        // Iterating a LinkedHashMap keySet follows insertion order, so group positions match the
        // order in which the caller built the map.
        for (LeftMenuItem menuParent : menuCollection.keySet()){
            parentsArrayList.add(menuParent);
        }
    }

    /* CHILD */
    @Override
    public LeftMenuItem getChild(int groupPosition, int childPosition) {
        // Looks up the group key by position, then the child by index in that group's list; unlike
        // getGroup, this lookup is not range-checked.
        return menuCollection.get(parentsArrayList.get(groupPosition)).get(
                childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is simply the child's index within its group, so the same id recurs across
        // groups.
        return childPosition;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition){
        return true;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row is reused when given; all child rows share one layout.
            convertView = inflater.inflate(layoutChild, null);
        }

        final LeftMenuItem childItem = getChild(groupPosition, childPosition);
        // The item, its name and its params are stored as view tags keyed by resource ids, so they
        // can later be read back from the view.
        convertView.setTag(R.id.menu_child_item, childItem);

        final TextView itemName         = (TextView) convertView.findViewById(R.id.text);
        final TextView badge            = (TextView) convertView.findViewById(R.id.badge);
        final NetworkImageView itemImage          = (NetworkImageView) convertView.findViewById(R.id.image);
        final NetworkImageView itemRightImage     = (NetworkImageView) convertView.findViewById(R.id.right_image);

        itemName.setText(childItem.getName());
        itemName.setTag(R.id.menu_left_children_title, childItem.getName());
        itemName.setTag(R.id.menu_left_children_params, childItem.getParams());

        // A zero top padding leaves the row's current padding untouched; any other value replaces
        // all four paddings, with left, right and bottom set to 0.
        if(childItem.getPaddingTop() != 0) {
            convertView.setPadding(0, childItem.getPaddingTop(), 0, 0);
        }

        AppController.getInstance().getImageLoader();

        // Non-selectable children get neither pictures nor a colour change. Selectable ones use
        // the selected pictures and colour when their child-selected flag is set, and the normal
        // ones otherwise; a null URL skips that picture.
        if(childItem.getIsSelectable()) {
            if (childItem.getIsChildSelected()) {
                if(childItem.getPictureLeftSelected() != null) {
                    itemImage.setImageUrl(childItem.getPictureLeftSelected(), AppController.getInstance().getImageLoader());
                }
                if(childItem.getPictureRightSelected() != null) {
                    itemRightImage.setImageUrl(childItem.getPictureRightSelected(), AppController.getInstance().getImageLoader());
                }
                itemName.setTextColor(context.getResources().getColor(textColorSelected));
            }
            else {
                if (childItem.getPictureLeft() != null) {
                    itemImage.setImageUrl(childItem.getPictureLeft(), AppController.getInstance().getImageLoader());
                }
                if (childItem.getPictureRight() != null) {
                    itemRightImage.setImageUrl(childItem.getPictureRight(), AppController.getInstance().getImageLoader());
                }
                itemName.setTextColor(context.getResources().getColor(textColorNormal));
            }
        }

        // The badge shows the current user's subscription count for the matching favorites type
        // only when that count is above zero. For example, a child of type "favorites_places" with
        // 3 place subscriptions shows "3"; with 0, the badge is hidden, as for any other type.
        if(childItem.getType().compareTo("favorites_events") == 0 && AppController.getInstance().getCurrentUser().getEventSubscriptions() > 0){
            badge.setVisibility(TextView.VISIBLE);
            badge.setText("" + AppController.getInstance().getCurrentUser().getEventSubscriptions());
        }
        else if(childItem.getType().compareTo("favorites_places") == 0 && AppController.getInstance().getCurrentUser().getPlaceSubscriptions() > 0){
            badge.setVisibility(TextView.VISIBLE);
            badge.setText("" + AppController.getInstance().getCurrentUser().getPlaceSubscriptions());
        }
        else if(childItem.getType().compareTo("favorites_offers") == 0 && AppController.getInstance().getCurrentUser().getOffersSubscriptions() > 0){
            badge.setVisibility(TextView.VISIBLE);
            badge.setText("" + AppController.getInstance().getCurrentUser().getOffersSubscriptions());
        }
        else{
            badge.setVisibility(TextView.GONE);
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group with no list in the map reports 0 children instead of failing.
        return (menuCollection.get(parentsArrayList.get(groupPosition)) != null) ? menuCollection.get(parentsArrayList.get(groupPosition)).size() : 0;
    }

    /* GROUP */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {

        // A fresh view is inflated from the layout for the group's row kind; a recycled one
        // already matches that kind because the list recycles group views per getGroupType.
        if (convertView == null) {
            if(getGroupType(groupPosition) == TYPE_SETTINGS){
                convertView = inflater.inflate(layoutSettings, null);
            }
            else if(getGroupType(groupPosition) == TYPE_SEPARATOR){
                convertView = inflater.inflate(layoutSeparator, null);
            }
            else if(getGroupType(groupPosition) == TYPE_BLANK_SPACE){
                convertView = inflater.inflate(layoutBlankSpace, null);
            }
            else if(getGroupType(groupPosition) == TYPE_EXPAND_COLLAPSE){
                convertView = inflater.inflate(layoutExpandCollapseItem, null);
            }
            else {
                convertView = inflater.inflate(layoutGroupItem, null);
            }
        }

        LeftMenuItem groupItem = getGroup(groupPosition);
        // getGroup returns null outside the valid range, so for position 0 the previous item is
        // null.
        LeftMenuItem previousGroupItem = getGroup(groupPosition - 1);

        // Both the item and the item before it are kept on the view as keyed tags for later
        // reading.
        convertView.setTag(R.id.menu_group_item, groupItem);
        convertView.setTag(R.id.previous_group_item, previousGroupItem);

        TextView itemName = null;
        NetworkImageView itemImage = null;
        NetworkImageView itemRightImage = null;

        // Separators only get text. Item, settings and toggle rows also get left and right image
        // views. Blank-space rows get nothing, leaving all three references null.
        if(getGroupType(groupPosition) == TYPE_SEPARATOR){
            itemName      = (TextView)convertView.findViewById(R.id.text);

            itemName.setText(groupItem.getName());
        }
        else if(getGroupType(groupPosition) == TYPE_ITEM || getGroupType(groupPosition) == TYPE_SETTINGS || getGroupType(groupPosition) == TYPE_EXPAND_COLLAPSE){
            itemName        = (TextView)convertView.findViewById(R.id.text);
            itemImage       = (NetworkImageView)convertView.findViewById(R.id.image);
            itemRightImage  = (NetworkImageView)convertView.findViewById(R.id.right_image);

            itemName.setText(groupItem.getName());
        }

        // Selection colouring works as in child rows but reads the group-selected flag. Each view
        // is null-checked because separators have no images and blank rows have no text.
        if(groupItem.getIsSelectable()) {
            if(groupItem.getIsGroupSelected()) {
                if(itemImage != null && groupItem.getPictureLeftSelected() != null) {
                    itemImage.setImageUrl(groupItem.getPictureLeftSelected(), AppController.getInstance().getImageLoader());
                }
                if(itemRightImage != null && groupItem.getPictureRightSelected() != null) {
                    itemRightImage.setImageUrl(groupItem.getPictureRightSelected(), AppController.getInstance().getImageLoader());
                }
                if(itemName != null) {
                    itemName.setTextColor(context.getResources().getColor(textColorSelected));
                }
            }
            else{
                // In the unselected state the pictures are set only when a left picture exists; the
                // text always takes the normal colour.
                if(groupItem.getPictureLeft() != null) {
                    if(itemImage != null && groupItem.getPictureLeft() != null) {
                        itemImage.setImageUrl(groupItem.getPictureLeft(), AppController.getInstance().getImageLoader());
                    }
                    if(itemRightImage != null && groupItem.getPictureRight() != null) {
                        itemRightImage.setImageUrl(groupItem.getPictureRight(), AppController.getInstance().getImageLoader());
                    }
                    if(itemName != null) {
                        itemName.setTextColor(context.getResources().getColor(textColorNormal));
                    }
                } else if(itemName != null) {
                    itemName.setTextColor(context.getResources().getColor(textColorNormal));
                }
            }

        }

        // A toggle row mirrors the expansion of the group just above it. When that group's
        // expanded flag is true, it shows the selected pictures and getNameSelected; when false,
        // the normal pictures and name; a null flag leaves the row as set above. For example, a
        // toggle at position 5 after an expanded group at 4 shows its selected name. Its text
        // colour is always normal, overriding any selected colour applied earlier.
        if(previousGroupItem != null && previousGroupItem.getIsExpanded() != null) {
            if (getGroupType(groupPosition) == TYPE_EXPAND_COLLAPSE) {
                if (previousGroupItem.getIsExpanded()) {
                    if (itemImage != null && groupItem.getPictureLeftSelected() != null) {
                        itemImage.setImageUrl(groupItem.getPictureLeftSelected(), AppController.getInstance().getImageLoader());
                    }
                    if (itemRightImage != null && groupItem.getPictureRightSelected() != null) {
                        itemRightImage.setImageUrl(groupItem.getPictureRightSelected(), AppController.getInstance().getImageLoader());
                    }
                    itemName.setText(groupItem.getNameSelected());
                } else {
                    if (itemImage != null && groupItem.getPictureLeft() != null) {
                        itemImage.setImageUrl(groupItem.getPictureLeft(), AppController.getInstance().getImageLoader());
                    }
                    if (itemRightImage != null && groupItem.getPictureRight() != null) {
                        itemRightImage.setImageUrl(groupItem.getPictureRight(), AppController.getInstance().getImageLoader());
                    }
                    itemName.setText(groupItem.getName());
                }
                itemName.setTextColor(context.getResources().getColor(textColorNormal));
            }
        }

        // Settings rows always use the selected text colour and show the Facebook name when one
        // exists. They load a rounded picture through Universal Image Loader instead of Volley,
        // preferring the Facebook picture and falling back to the left picture.
        if(getGroupType(groupPosition) == TYPE_SETTINGS){
            itemName.setTextColor(context.getResources().getColor(textColorSelected));

            if(groupItem.getFacebookName()!= null) {
                itemName.setText(groupItem.getFacebookName());
            }

            if(groupItem.getFacebookPicture() == null) {
                if (groupItem.getPictureLeft() != null) {
                    ImageLoader.getInstance().displayImage(groupItem.getPictureLeft(), itemImage, ImagesHelper.roundedImageOptions);
                }
            }
            else{
                ImageLoader.getInstance().displayImage(groupItem.getFacebookPicture(), itemImage, ImagesHelper.roundedImageOptions);
            }

        }

        return convertView;
    }

    public boolean hasStableIds() {
        // Group and child ids are plain positions (see getGroupId and getChildId).
        return true;
    }

    @Override
    public LeftMenuItem getGroup(int groupPosition) {
        // Range-checked: any position below 0, or at or past the group count, yields null instead
        // of throwing.
        return (groupPosition < parentsArrayList.size() && groupPosition > -1)? parentsArrayList.get(groupPosition) : null;
    }

    @Override
    public int getGroupCount() {
        return parentsArrayList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public int getGroupTypeCount() {
        // Must equal the number of distinct codes getGroupType can return.
        return 5;
    }

    //0 - settings
    //1 - separator
    //3 - blank space
    //4 - expand/collapse toggle
    //any other - item
    @Override
    public int getGroupType(int groupPosition) {
        // Matching is case-insensitive, and a null or unknown type falls through to an ordinary
        // item row; for example, type "Separator" gives 1.
        LeftMenuItem groupItem = getGroup(groupPosition);

        if(groupItem.getType() != null && groupItem.getType().compareToIgnoreCase("settings") == 0){
            return TYPE_SETTINGS;
        }
        else if(groupItem.getType() != null && groupItem.getType().compareToIgnoreCase("separator") == 0){
            return TYPE_SEPARATOR;
        }
        else if(groupItem.getType() != null && groupItem.getType().compareToIgnoreCase("blank_space") == 0){
            return TYPE_BLANK_SPACE;
        }
        else if(groupItem.getType() != null && groupItem.getType().compareToIgnoreCase("toggle_more_less") == 0){
            return TYPE_EXPAND_COLLAPSE;
        }
        else{
            return TYPE_ITEM;
        }
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        // Only defers to the base class; the expansion shown by toggle rows comes from the items'
        // own flags, not from this callback.
        super.onGroupExpanded(groupPosition);
    }

}
