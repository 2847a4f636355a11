package com.pelrotor.eventyalibrary.fragments;

import android.os.Bundle;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.pelrotor.eventyalibrary.R;

/**
 * The YouTube player of an event page: it cues the video with the given id.
 */
public class FragmentYouTube extends YouTubePlayerSupportFragment implements YouTubePlayer.OnInitializedListener {

	private static final String VIDEO_ID = "video_id";

	public static FragmentYouTube newInstance(String videoId) {
		FragmentYouTube fragment = new FragmentYouTube();
		Bundle arguments = new Bundle();
		arguments.putString(VIDEO_ID, videoId);
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initialize(getString(R.string.youtube_developer_key), this);
	}

	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
		if (!wasRestored) {
			player.cueVideo(getArguments().getString(VIDEO_ID));
		}
	}

	@Override
	public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
	}
}
