/*
 * Shows the settings splash layout while the app settings download, then moves the activity on to
 * the next screen. onCreateView binds the no-internet panel and the content image, then starts the
 * download. The download first registers a listener on the shared AppSettingsHelper and then
 * queues the request. A no-internet answer swaps in the panel, and a tap on it restarts the
 * download. A finished load calls changeFragment at once if the activity is active; otherwise two
 * flags defer the switch until onResume.
 */
package com.pelrotor.eventyalibrary.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.SherlockFragment;
import com.facebook.Session;
import com.pelrotor.eventyalibrary.R;
import com.pelrotor.eventyalibrary.activities.AppController;
import com.pelrotor.eventyalibrary.activities.EventyaMainActivity;
import com.pelrotor.eventyalibrary.helpers.AppSettingsHelper;
import com.pelrotor.eventyalibrary.helpers.ContentTypeHelpers;

public class LoadSettingsFragment extends SherlockFragment {

    private RelativeLayout noInternet;
    private ImageView content;
    /**
     * Set only when settings finish while the activity is missing or not active; together with
     * loadedSettings it tells onResume to switch screens instead of just hiding the title bar.
     */
    private Boolean activityStopped = false;
    private Boolean loadedSettings = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View thisView = inflater.inflate(AppController.getInstance().getEventyaResources().getLayoutSettingsSplashscreen(), null);

        noInternet = (RelativeLayout) thisView.findViewById(R.id.no_internet);
        content = (ImageView) thisView.findViewById(R.id.content);

        // Each time this view is created, a fresh download starts.
        startDownload();

        return thisView;
    }

    /**
     * setResponseListener replaces any listener set before, so only this fragment hears the
     * outcome of the download queued at the end of this method.
     */
    private void startDownload() {
        // Download all of the settings here
        AppController
                .getInstance()
                .getAppSettingsHelper()
                .setResponseListener(new AppSettingsHelper.ResponseListener() {

                    @Override
                    public void onNoInternet() {
                        noInternet.setVisibility(View.VISIBLE);
                        content.setVisibility(View.GONE);

                        // The click listener is set again on each no-internet answer; a tap hides
                        // the panel and runs the whole download again, which also re-registers the
                        // result listener.
                        noInternet.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                noInternet.setVisibility(View.GONE);
                                content.setVisibility(View.VISIBLE);

                                startDownload();

                            }
                        });
                    }

                    @Override
                    public void onLoadedSettings() {

                        EventyaMainActivity ma = (EventyaMainActivity) getActivity();
                        loadedSettings = true;
                        noInternet.setVisibility(View.GONE);
                        content.setVisibility(View.VISIBLE);

                        // getActivity is null once the fragment is detached; in that case, or when
                        // the activity is not active, the switch waits for onResume.
                        if (ma != null && ma.isActive() == true) {

                            // If the fragment is visible

                            changeFragment(ma);

                        } else {
                            // Else load it once it is visible
                            activityStopped = true;
                        }
                    }

                });

        AppController.getInstance().getAppSettingsHelper().downloadAppSettings(getActivity());

    }

    private void changeFragment(EventyaMainActivity ma) {

        Session session = Session.getActiveSession();

        // An open Facebook session, or a user who has already passed the splash screen, goes
        // straight to the root content; anyone else gets the splash screen.
        if ((session != null && session.isOpened()) || (ma.hasPassedSplashscreen())) {
            ma.switchNewFragment(ContentTypeHelpers.ROOT, null, null, null, null);
        } else {
            ma.switchNewFragment(ContentTypeHelpers.SPLASHSCREEN, null, null, null, null);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        EventyaMainActivity ma = ((EventyaMainActivity) getActivity());

        // Both flags must be true; a resume before the settings arrive only hides the title bar,
        // and the switch then happens from onLoadedSettings.
        if (activityStopped == true && loadedSettings == true) {
            // Settings finished loading while the activity was not active

            changeFragment(ma);

        } else {
            ma.hideTitleBar();
        }

    }

}
