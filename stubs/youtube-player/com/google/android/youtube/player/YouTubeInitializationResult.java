/*
 * Stand-in for com.google.android.youtube.player.YouTubeInitializationResult (YouTube Android Player
 * API), which no public package registry serves. Written from this project's calls only: the stand-in
 * player never fails, so no result is ever handed out.
 */
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    /**
     * The library's enum has many more values, among them SUCCESS.
     */
    SERVICE_MISSING
}
