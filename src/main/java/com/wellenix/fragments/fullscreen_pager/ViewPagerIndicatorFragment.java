/*
 * Shows one full-screen, zoomable image page. onCreateView inflates the page layout and starts an
 * asynchronous load of the URL passed in the "imagesUrlS" argument. It also binds a
 * PhotoViewAttacher to the image view. When the load completes, the listener hides the progress
 * cover and calls update on the attacher so zoom fits the new bitmap. The attacher is shared by
 * onCreateView, that listener and onDestroy, which cleans it up. mContent is only saved and
 * restored across instance state.
 */
package com.wellenix.fragments.fullscreen_pager;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.SherlockFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.wellenix.R;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ViewPagerIndicatorFragment extends SherlockFragment
{
	private RelativeLayout grid_cover_progress;
	private ImageView image_container;
	
	
	private String KEY_CONTENT = "TestFragment:Content";
	private String mContent = "???";
	private PhotoViewAttacher mAttacher;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The fragment is not retained across configuration changes, so it is recreated with its
		// activity and rebuilds its view and attacher.
		setRetainInstance(false);
		
		super.onCreate(savedInstanceState);
		
		if((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT))
		{
			mContent = savedInstanceState.getString(KEY_CONTENT);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		
		// Inflated with a null parent, so the page's root layout params are not resolved against
		// the pager container.
		View pageView = inflater.inflate(R.layout.fragment_fullscreen_picture_page, null);
		
		grid_cover_progress = (RelativeLayout) pageView.findViewById(R.id.grid_cover_progress);
		image_container = (ImageView) pageView.findViewById(R.id.image_container);
		
		// With no URL argument nothing is loaded, and the progress cover stays visible.
		if(getArguments() != null && getArguments().getString("imagesUrlS") != null)
		{
			setEventPicture(image_container, getArguments().getString("imagesUrlS"));
		}
		
		// Cleanup first
	    if (mAttacher != null) {
	        mAttacher.cleanup();
	    }
	 
	    // Attach zoom support to the image view
	    mAttacher = new PhotoViewAttacher(image_container);
		
		return pageView;
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		if (mAttacher != null)
		{
			mAttacher.cleanup();
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, mContent);
	}
	
	/*
	 * SET THE PICTURE TO THE IMAGEVIEW
	 */
	private void setEventPicture(ImageView eventImageView, String eventCoverUrl)
	{
		ImageLoader imageLoader = ImageLoader.getInstance();
		
		// RGB_565 stores 2 bytes per pixel instead of 4, and memory caching is off, which limits
		// memory for full-screen images; disk caching still avoids downloading again.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		            .resetViewBeforeLoading(true)
		            .delayBeforeLoading(1)
		            .cacheInMemory(false)
		            .cacheOnDisc(true)
		            .bitmapConfig(Bitmap.Config.RGB_565)
		            .handler(new Handler())
		            .imageScaleType(ImageScaleType.EXACTLY)		            
		            .build();
		// If the shared ImageLoader has not been initialised, no load is started and the page
		// keeps its progress cover.
		if(imageLoader != null && imageLoader.isInited())
		{
			imageLoader.displayImage(eventCoverUrl, eventImageView, options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					grid_cover_progress.setVisibility(View.GONE);				
					mAttacher.update();
				}
			});
		}
	}
}
