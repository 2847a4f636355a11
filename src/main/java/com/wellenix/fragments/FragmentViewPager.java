/*
 * Hosts a pager of item pages: the arguments bundle is passed unchanged to Items_ViewpagerAdapter,
 * which builds the pages through the child fragment manager. A ViewPager created in code is then
 * placed into the layout's vp_content_frame. The adapter sits in a public static field that is
 * reassigned on every view creation, so it always refers to the adapter of the most recently
 * created view.
 */
package com.wellenix.fragments;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.actionbarsherlock.app.SherlockFragment;
import com.wellenix.R;
import com.wellenix.models.adapters.Items_ViewpagerAdapter;

public class FragmentViewPager extends SherlockFragment {

	private Bundle eventListCurrentAndAllIdsBundle = null;
	private static final int NUM_ITEMS = 2;
	public static Items_ViewpagerAdapter viewPagerAdapter;
	private ViewPager vp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View pageView = inflater.inflate(R.layout.fragment_view_pager, null);

		eventListCurrentAndAllIdsBundle = getArguments();

		vp = new ViewPager(getActivity());
		// A pager backed by a fragment manager needs a view id; hashing a fixed string gives every
		// instance the same id.
		vp.setId("VP".hashCode());
		vp.setOffscreenPageLimit(1);

		viewPagerAdapter = new Items_ViewpagerAdapter(getChildFragmentManager(), eventListCurrentAndAllIdsBundle);
		vp.setAdapter(viewPagerAdapter);
		if (viewPagerAdapter != null)
			viewPagerAdapter.notifyDataSetChanged();

		// Position 0 is already the pager's default, so only a nonzero value is applied; for
		// example, currentPosition 3 opens on the fourth page, and a missing key reads as 0.
		if (eventListCurrentAndAllIdsBundle != null && eventListCurrentAndAllIdsBundle.getInt("currentPosition", 0) != 0) {
			vp.setCurrentItem(eventListCurrentAndAllIdsBundle.getInt("currentPosition", 0));
		}
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrollStateChanged(int state) {
			}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			public void onPageSelected(int position) {
			}
		});

		// ADD ViewPager DRAWING FRAME to the VIEW
		FrameLayout contentFrame = null;
		// The pager is attached only when the inflated layout has the frame; otherwise the
		// returned view shows no pager.
		if (pageView != null)
			contentFrame = (FrameLayout) pageView.findViewById(R.id.vp_content_frame);
		if (contentFrame != null)
			contentFrame.addView(vp);

		return pageView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

}
