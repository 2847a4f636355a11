/*
 * Stand-in for com.google.android.youtube.player.YouTubePlayerSupportFragment (YouTube Android Player
 * API), which no public package registry serves. Written from this project's calls only: no video is
 * played; the player keeps the video id it is cued with, and the fragment's view is a plain text
 * naming it.
 */
package com.google.android.youtube.player;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

    private YouTubePlayer.OnInitializedListener mListener;
    private String mVideoId;
    private TextView mView;

    /** The listener hears of the player once the fragment's view exists. */
    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        // In the library, a listener passed after the fragment's view exists is still initialized.
        // Here it is called only from onActivityCreated, so a listener passed later is never
        // called.
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = new TextView(getActivity());
        mView.setBackgroundColor(Color.BLACK);
        mView.setTextColor(Color.WHITE);
        mView.setGravity(Gravity.CENTER);
        mView.setMinHeight((int) (180 * getResources().getDisplayMetrics().density));
        mView.setText("Video stand-in");
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mListener != null) {
            mListener.onInitializationSuccess(this, new YouTubePlayer() {
                @Override
                public void cueVideo(String videoId) {
                    mVideoId = videoId;
                    mView.setText("Video stand-in: " + videoId);
                }
            }, savedInstanceState != null);
        }
    }

    /** The id of the video cued in the player, or null before one is. */
    public String getCuedVideoId() {
        return mVideoId;
    }
}
