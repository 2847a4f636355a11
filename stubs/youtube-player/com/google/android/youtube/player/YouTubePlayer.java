/*
 * Stand-in for com.google.android.youtube.player.YouTubePlayer (YouTube Android Player API), which no
 * public package registry serves. Written from this project's calls only.
 */
package com.google.android.youtube.player;

/**
 * The library's interface has many more methods, such as loadVideo and play.
 */
public interface YouTubePlayer {

    /** Loads the video's thumbnail without playing it. */
    void cueVideo(String videoId);

    /** What a player is initialized through. */
    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }
}
