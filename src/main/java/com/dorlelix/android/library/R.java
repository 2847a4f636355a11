package com.dorlelix.android.library;

public final class R
{
	public static final class styleable
	{
		public static final int[] ExtendedListView = {
			0x7f010012, 0x7f010013, 0x7f010014 };

		public static final int ExtendedListView_scrollBarPanel = 0;

		public static final int ExtendedListView_scrollBarPanelInAnimation = 1;

		public static final int ExtendedListView_scrollBarPanelOutAnimation = 2;
	}

	public static final class attr
	{
		public static final int scrollBarPanel = 0x7f010012;

		public static final int scrollBarPanelInAnimation = 0x7f010013;

		public static final int scrollBarPanelOutAnimation = 0x7f010014;
	}

	public static final class anim
	{
		public static final int in_animation = 0x7f040004;

		public static final int out_animation = 0x7f040005;
	}
}
