/*
 * Runs the landing screen: a pager of pictures that advances on a timer, a page indicator, and two
 * ways in. Enter without login goes straight to the root content. The Facebook button hands off to
 * an embedded FragmentFacebook and switches to root once login succeeds. Each button press and
 * each slide change sends a Google Analytics app-view hit. onCreateView must run before
 * onActivityCreated, because it finds the buttons and creates fragmentFacebook, which the click
 * listeners use. The slideshow is a self-reposting runnable started in onResume and removed in
 * onPause.
 */
package com.pelrotor.eventyalibrary.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.pelrotor.eventyalibrary.R;
import com.pelrotor.eventyalibrary.activities.AppController;
import com.pelrotor.eventyalibrary.activities.EventyaMainActivity;
import com.pelrotor.eventyalibrary.helpers.ContentTypeHelpers;
import com.pelrotor.eventyalibrary.splashscreen_helpers.SplashscreenPicturesAdapter;
import com.pelrotor.eventyalibrary.view_pagers.CustomVelocityScrollViewPager;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.util.HashMap;

public class SplashscreenFragment extends SherlockFragment {

    private SplashscreenPicturesAdapter     mAdapter;
    private CustomVelocityScrollViewPager   mPager;
    private PageIndicator                   mIndicator;

    private RelativeLayout                  simpleLoginButton;
    private RelativeLayout                  fbLoginButton;

    /**
     * Created in onCreateView and never cleared, so the Facebook button's null check passes once
     * the view exists.
     */
    private FragmentFacebook                fragmentFacebook;

    private Handler                 handler = new Handler();
    private Handler                 handlerShowLoadingScreen = new Handler();

    /**
     * Index of the picture the slideshow last moved to; it is kept across pauses, so a resumed
     * slideshow continues from that picture.
     */
    private int                     position = 0;
    /**
     * Milliseconds between slides, used both for the first post in onResume and for each repost.
     */
    private int                     slidingTime = 4000;
    private int                     showLoadingDefaultTime = 3000;
    private String                  TAG = SplashscreenFragment.class.getName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View thisView = inflater.inflate(AppController.getInstance().getEventyaResources().getLayoutActivitySplashscreen(), null);

        // The adapter takes the activity's support fragment manager, the same one that places the
        // Facebook fragment below.
        mAdapter = new SplashscreenPicturesAdapter(getActivity().getSupportFragmentManager());

        mPager = (CustomVelocityScrollViewPager) thisView.findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);

        mIndicator = (CirclePageIndicator) thisView.findViewById(R.id.indicator);
        mIndicator.setViewPager(mPager);

        simpleLoginButton = (RelativeLayout) thisView.findViewById(R.id.simple_login_button);
        fbLoginButton = (RelativeLayout) thisView.findViewById(R.id.fb_login_button);

        // Create fragment facebook in the fb holder
        fragmentFacebook = new FragmentFacebook();

        // The Facebook fragment is put into fb_holder under its class name as tag; commit only
        // schedules the transaction, so the fragment is attached later, before any button tap can
        // reach it.
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fb_holder, fragmentFacebook,
                                fragmentFacebook.getClass().getName())
                .commit();

        return thisView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        // Listeners are attached here rather than in onCreateView; super is called only at the end
        // of this method.
        simpleLoginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Sending Google Analytics
                Tracker t = GoogleAnalytics.getInstance(getActivity().getApplicationContext()).getTracker(getResources().getString(AppController.getInstance().getEventyaResources().getGaTrackingId()));

                // Measurement Protocol keys: &cd is the screen name, &ec the event category and
                // &ea the event action; setAll merges them into the app-view hit.
                HashMap<String, String> hitParameters = new HashMap<String, String>();
                hitParameters.put("&cd", "Landing page");
                hitParameters.put("&ec", "Landing page");
                hitParameters.put("&ea", "Enter without login");

                t.send(MapBuilder.createAppView().setAll(hitParameters).build());

                ((EventyaMainActivity) getActivity()).switchNewFragment(ContentTypeHelpers.ROOT, null, null, null, null);
            }
        });

        fbLoginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Simulate the click on the normal facebook login button

                if (fragmentFacebook != null) {

                    // The listener is replaced on every tap, so only the latest one receives the
                    // result.
                    fragmentFacebook.setResponseListener(new FragmentFacebook.ResponseListener() {

                                                             @Override
                                                             public void onLoggedIn() {

                                                                 // Login can finish after the fragment has left its
                                                                 // activity; without this check the cast and switch
                                                                 // would run on a null activity.
                                                                 if (getActivity() != null) {
                                                                     ((EventyaMainActivity) getActivity()).switchNewFragment(ContentTypeHelpers.ROOT, null, null, null, null);
                                                                 }
                                                             }

                                                             @Override
                                                             public void onLoggedOut() {
                                                             }
                                                         }
                            );

                    // The listener is set before the click is triggered, so the login result has a
                    // listener to reach.
                    fragmentFacebook.fbButtonPerformClick();

                    // Sending Google Analytics
                    Tracker t = GoogleAnalytics.getInstance(getActivity().getApplicationContext()).getTracker(getResources().getString(AppController.getInstance().getEventyaResources().getGaTrackingId()));

                    HashMap<String, String> hitParameters = new HashMap<String, String>();
                    hitParameters.put("&cd", "Landing page");
                    hitParameters.put("&ec", "Landing page");
                    // Same keys as the other button; only the action value tells the two entries
                    // apart.
                    hitParameters.put("&ea", "Login with facebook");

                    t.send(MapBuilder.createAppView().setAll(hitParameters).build());

                }

            }

        });

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((EventyaMainActivity) getActivity()).hideTitleBar();

        // Starts the slideshow; each run reposts itself, so this single post keeps it cycling
        // until onPause takes it off.
        handler.postDelayed(runnable, slidingTime);
    }

    @Override
    public void onPause() {
        // Removing the callback stops the slideshow loop; otherwise the runnable would keep
        // reposting itself while the fragment is paused.
        handler.removeCallbacks(runnable);
        super.onPause();
    }

    private Runnable runnable_show_loading_screen = new Runnable() {

        @Override
        public void run() {

            ((EventyaMainActivity) getActivity()).switchNewFragment(ContentTypeHelpers.ROOT, null, null, null, null);

        }
    };

    private Runnable runnable = new Runnable() {

        @Override
        public void run() {

            // The whole step, including the repost, sits inside this check, so once the fragment
            // is detached the loop ends on its own.
            if (isAdded() == true) {

                // Sending Google Analytics
                Tracker t = GoogleAnalytics.getInstance(getActivity()).getTracker(getResources().getString(AppController.getInstance().getEventyaResources().getGaTrackingId()));
                HashMap<String, String> hitParameters = new HashMap<String, String>();
                hitParameters.put("&cd", "Landing page");

                // A screen-view hit carrying only the screen name is sent on every slide change.
                t.send(MapBuilder.createAppView().setAll(hitParameters).build());

                // Advance to the next picture, wrapping around at the end

                if (position >= mPager.getAdapter().getCount() - 1) {
                    // With three pictures, position goes 0, 1, 2 and then back to 0; with a single
                    // picture it stays at 0.
                    position = 0;

                } else {
                    position = position + 1;
                }

                // The second argument asks the pager for a smooth, animated scroll.
                mPager.setCurrentItem(position, true);
                handler.postDelayed(runnable, slidingTime);
            }

        }

    };

}
