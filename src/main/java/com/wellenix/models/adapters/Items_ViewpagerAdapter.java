/*
 * Supplies a ViewPager with one FragmentProduct page per item id. The pages are built up front in
 * the constructor from the "allItemsIds" string list in the given bundle. Each page receives a
 * copy of the whole bundle plus its own "itemId". getCount and getItem serve the pages straight
 * from that list.
 */
package com.wellenix.models.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.wellenix.fragments.FragmentProduct;

import java.util.ArrayList;

public class Items_ViewpagerAdapter extends FragmentStatePagerAdapter {
    
    private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
    
    public Items_ViewpagerAdapter(FragmentManager fm, Bundle eventListCurrentAndAllIdsBundle) {
        super(fm);
    
        // For ids ["7", "9"], two fragments are created, and the second gets itemId "9" alongside
        // all the original bundle entries. A null bundle or an empty list leaves the pager with
        // zero pages.
        if ((eventListCurrentAndAllIdsBundle != null) && (eventListCurrentAndAllIdsBundle.getStringArrayList("allItemsIds").size() > 0)) {
            for (int i = 0; i < eventListCurrentAndAllIdsBundle.getStringArrayList("allItemsIds").size(); i++) {
                FragmentProduct eventInstance = new FragmentProduct();
            
                Bundle args = new Bundle();
                args.putAll(eventListCurrentAndAllIdsBundle);
                args.putString("itemId", eventListCurrentAndAllIdsBundle.getStringArrayList("allItemsIds").get(i));
                eventInstance.setArguments(args);
            
                // Add the fragment to the main ArrayList
                mFragments.add(eventInstance);
            }
    
        }
    }
    
    /* (non-Javadoc)
     * @see android.support.v4.app.FragmentStatePagerAdapter#getCount()
     */
    @Override
    public int getCount() {
        return mFragments.size();
    }
    
    /**
     * Return the Fragment associated with a specified position.
     */
    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }
    
    @Override
    public int getItemPosition(Object object) {
        // Reporting POSITION_NONE for every page makes the pager discard and re-create all pages
        // whenever notifyDataSetChanged is called.
        return POSITION_NONE;
    }
    
}
