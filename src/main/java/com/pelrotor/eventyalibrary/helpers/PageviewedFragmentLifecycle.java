package com.pelrotor.eventyalibrary.helpers;

/**
 * Callbacks for fragments shown in a pager when they are resumed or paused.
 */
public interface PageviewedFragmentLifecycle {
    public void onPageviewResumeFragment();
    public void onPageviewPauseFragment();
}
