package com.pelrotor.eventyalibrary.helpers.images;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import com.pelrotor.eventyalibrary.activities.EventyaMainActivity;
import com.pelrotor.eventyalibrary.helpers.GoogleTrack;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.util.ArrayList;

/**
 * Universal Image Loader set-up and the display options shared by the screens.
 */
public class ImagesHelper {

	/**
	 * Avatars and profile pictures: cached in memory and on disc, drawn with round corners.
	 */
	public static DisplayImageOptions roundedImageOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.displayer(new RoundedBitmapDisplayer(1000))
			.build();

	/**
	 * Pictures in list and grid rows: cached in memory and on disc.
	 */
	public static DisplayImageOptions defaultGridItemOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.build();

	/**
	 * Initialises the image loader with a disc cache in the app's cache directory. Later calls
	 * keep the first configuration.
	 */
	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.denyCacheImageMultipleSizesInMemory()
				.discCache(new UnlimitedDiscCache(StorageUtils.getCacheDirectory(context), new Md5FileNameGenerator()))
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();

		ImageLoader.getInstance().init(config);
	}

	/**
	 * With pictures in the gallery, shows the pictures icon on the cover and makes a tap on the
	 * cover open the gallery pager over them.
	 */
	public static void handleImagesGallery(final FragmentActivity activity, final String screenName, final ArrayList<String> gallery,
			ImageView cover, ImageView picturesCountIcon, final int gaTrackingId) {
		if (gallery.size() > 0) {
			picturesCountIcon.setVisibility(View.VISIBLE);
			cover.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new GoogleTrack(activity, gaTrackingId).googleTrack(screenName, screenName, "Show photo gallery", null);
					((EventyaMainActivity) activity).switchContent(new FragmentGalleryViewpager(gallery));
				}
			});
		}
	}
}
