/*
 * Configures the Universal Image Loader singleton once; the gallery can display images only after
 * this has run.
 */
package com.wellenix.helpers;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

/**
 * Set-up of the Universal Image Loader used by the full-screen gallery.
 */
public class ImagesHelper {

    /**
     * Initialises the ImageLoader singleton with a memory cache and a disc cache of up to 50 MB in
     * the app's cache directory. Later calls only log a warning and keep the first configuration.
     */
    public static void initImageLoader(Context context) {
        // The priority is NORM_PRIORITY - 2 = 5 - 2 = 3, below normal, so decoding yields to the
        // UI. Only one size of each uri is kept in memory. Cache files are named by the MD5 of the
        // uri. The disc cache holds 50 * 1024 * 1024 = 52428800 bytes. LIFO order loads the newest
        // requests first, so images that just came into view go ahead of older ones.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .discCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();

        // Must run before the gallery's first display call, because the ImageLoader singleton has
        // no configuration until init.
        ImageLoader.getInstance().init(config);
    }
}
