package com.pelrotor.eventyalibrary.helpers;

import android.support.v4.app.FragmentManager;

import com.pelrotor.eventyalibrary.fragments.FragmentYouTube;

public class YouTubeHelpers {
    /**
     * Extracts from YouTube video URL the YouTube Video ID
     * @param url YouTube video URL
     * @return YouTube video ID
     */
    public static String getYouTubeIdFromVideoURL(String url) {
        // Otherwise this returns the trimmed text after the last '/', e.g. "a/b/abc123" gives
        // "abc123". A trailing '/' is dropped by split, and a query string stays attached.
        if (url == null) {
            return null;
        }

        String[] id = url.split("/");

        return id[id.length - 1].trim();
    }

    /**
     * Building youtube frame inside specific fragment tag
     * @param videoUrl - the youtube video url
     * */
    public static void handleVideo(
            String videoUrl,
            FragmentManager childFragmentManager,
            int videoContainerResId
    ){
        // videoUrl must not be null. Empty text and the literal "null" mean no video and leave the
        // container untouched.
        if (
                !videoUrl.isEmpty() &&
                        videoUrl.compareToIgnoreCase("null") != 0
        ){
            String[] videoIds = videoUrl.split("\\/");
            String videoId = videoIds[videoIds.length - 1];

            FragmentYouTube myFragment =  FragmentYouTube.newInstance(videoId);
            childFragmentManager.beginTransaction().replace(videoContainerResId, myFragment).commit();
        }
    }
}
