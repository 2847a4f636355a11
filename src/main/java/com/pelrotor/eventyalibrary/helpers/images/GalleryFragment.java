package com.pelrotor.eventyalibrary.helpers.images;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockFragment;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.pelrotor.eventyalibrary.R;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * One page of the photo gallery: the picture at the given url, full screen and zoomable, with a
 * progress cover until it has loaded.
 */
public class GalleryFragment extends SherlockFragment {

	private static final String IMAGE_URL = "image_url";

	private PhotoViewAttacher attacher;

	public GalleryFragment() {
	}

	public GalleryFragment(String imageUrl) {
		Bundle arguments = new Bundle();
		arguments.putString(IMAGE_URL, imageUrl);
		setArguments(arguments);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View pageView = inflater.inflate(R.layout.fragment_fullscreen_picture_page, null);
		final View progress = pageView.findViewById(R.id.grid_cover_progress);
		ImageView image = (ImageView) pageView.findViewById(R.id.image_container);

		attacher = new PhotoViewAttacher(image);
		ImageLoader.getInstance().displayImage(getArguments().getString(IMAGE_URL), image, ImagesHelper.defaultGridItemOptions,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						progress.setVisibility(View.GONE);
						attacher.update();
					}
				});
		return pageView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		attacher.cleanup();
	}
}
