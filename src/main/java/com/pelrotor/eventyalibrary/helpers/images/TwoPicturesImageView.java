/*
 * Loads pictures from urls into an ImageView through a Volley ImageLoader and reports the outcome
 * of a first-picture load once to a listener. setImageUrl stores the url, loader and reporting
 * flag, then calls loadImageIfNecessary, which reuses, cancels or starts a request. The loader's
 * callbacks pass through showResponse, and takeReport lets each reporting load report at most
 * once. onLayout requests the picture again after a detach has dropped the container, while clear
 * or a new url cancel the previous request. ImageLoader.get must run on the main thread, so all of
 * these calls belong there.
 */
package com.pelrotor.eventyalibrary.helpers.images;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;

/**
 * An ImageView that loads its picture from a url through a Volley ImageLoader, in two steps: a
 * first (low-resolution) picture whose outcome is reported to a ResponseListener, then a second
 * (high-resolution) picture that replaces it once loaded. While the second one loads, or if it
 * fails, the first one stays on screen.
 */
public class TwoPicturesImageView extends ImageView {

	/**
	 * Outcome of a setImageUrl call made with reportToListener true. Exactly one method is called
	 * per such call, on the UI thread.
	 */
	public interface ResponseListener {
		/** The picture was downloaded and is shown. */
		void onSuccess();

		/** The picture could not be loaded, or the url is empty. */
		void onError();

		/** The picture was already shown, or was in the memory cache, and is shown. */
		void onAlreadyLoaded();
	}

	/**
	 * Kept across a detach so that the next layout can request it again; it is null after clear.
	 */
	private String mUrl;
	/**
	 * Set together with mUrl, so whenever mUrl is non-empty a loader is there for the onLayout
	 * reload.
	 */
	private ImageLoader mImageLoader;
	/** The request for mUrl, in flight or done. */
	private ImageContainer mImageContainer;
	/**
	 * Optional; with none set, takeReport still clears the flag, so an outcome is dropped and not
	 * kept for later.
	 */
	private ResponseListener mResponseListener;
	/** True from a reporting setImageUrl call until its outcome has been reported. */
	private boolean mReportToListener;

	public TwoPicturesImageView(Context context) {
		super(context);
	}

	public TwoPicturesImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TwoPicturesImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setResponseListener(ResponseListener listener) {
		this.mResponseListener = listener;
	}

	/**
	 * Loads the picture at url. With reportToListener true it is a first picture: another picture
	 * shown is dropped and the outcome goes to the ResponseListener. With false it is a second
	 * picture: the current one stays until it arrives and nothing is reported.
	 */
	public void setImageUrl(String url, ImageLoader imageLoader, boolean reportToListener) {
		mUrl = url;
		mImageLoader = imageLoader;
		// Set before loading, because on a memory-cache hit the report happens synchronously
		// inside loadImageIfNecessary.
		mReportToListener = reportToListener;
		// false because this call is outside a layout pass, so an immediate response is shown at
		// once and not posted.
		loadImageIfNecessary(false);
	}

	/**
	 * Cancels the current request and empties the view, so a recycled view shows nothing of its
	 * previous picture. The listener is kept.
	 */
	public void clear() {
		if (mImageContainer != null) {
			mImageContainer.cancelRequest();
			mImageContainer = null;
		}
		mUrl = null;
		// Without this, the next layout would meet the empty url with the flag still set and
		// report onError for a picture that was cleared on purpose.
		mReportToListener = false;
		setImageBitmap(null);
	}

	private void loadImageIfNecessary(final boolean isInLayoutPass) {
		if (TextUtils.isEmpty(mUrl)) {
			// The earlier request is dropped so its bitmap cannot arrive after the url was
			// emptied.
			if (mImageContainer != null) {
				mImageContainer.cancelRequest();
				mImageContainer = null;
			}
			// An empty first url leaves the view empty; an empty second one keeps the first picture.
			if (mReportToListener) {
				setImageBitmap(null);
				if (takeReport()) {
					mResponseListener.onError();
				}
			}
			return;
		}

		if (mImageContainer != null && mImageContainer.getRequestUrl() != null) {
			if (mImageContainer.getRequestUrl().equals(mUrl)) {
				// The same url is shown already or still loading; a load still going reports when it ends.
				if (mImageContainer.getBitmap() != null && takeReport()) {
					mResponseListener.onAlreadyLoaded();
				}
				return;
			}
			// A different url: the old request stops. For a first picture the old bitmap is
			// removed at once; for a second picture it stays until the new one arrives.
			mImageContainer.cancelRequest();
			if (mReportToListener) {
				setImageBitmap(null);
			}
		}

		// On a memory-cache hit, get() calls onResponse with isImmediate true before it returns.
		mImageContainer = mImageLoader.get(mUrl, new ImageListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// The view keeps what it shows: nothing for a first picture, the first one for a second.
				if (takeReport()) {
					mResponseListener.onError();
				}
			}

			@Override
			public void onResponse(final ImageContainer response, final boolean isImmediate) {
				// The view is not changed during a layout pass: the change is posted instead.
				if (isImmediate && isInLayoutPass) {
					post(new Runnable() {
						@Override
						public void run() {
							// isImmediate is passed on unchanged, so a posted cache hit still
							// reports onAlreadyLoaded and not onSuccess.
							showResponse(response, isImmediate);
						}
					});
					return;
				}
				showResponse(response, isImmediate);
			}
		});
	}

	/**
	 * An immediate response without a bitmap only means the download has started.
	 */
	private void showResponse(ImageContainer response, boolean isImmediate) {
		if (response.getBitmap() != null) {
			setImageBitmap(response.getBitmap());
			if (takeReport()) {
				// isImmediate true means the bitmap came from the memory cache inside get(), so it
				// counts as already loaded; otherwise it was downloaded.
				if (isImmediate) {
					mResponseListener.onAlreadyLoaded();
				} else {
					mResponseListener.onSuccess();
				}
			}
		}
	}

	/**
	 * True once per reporting setImageUrl call when a listener is set.
	 */
	private boolean takeReport() {
		// Example: after setImageUrl(url, loader, true) and a cache hit, showResponse gets true
		// and the flag drops to false, so any later callback gets false. A setImageUrl call with
		// false that comes before the first picture's outcome also clears the flag, so that
		// outcome is never reported.
		boolean report = mReportToListener && mResponseListener != null;
		mReportToListener = false;
		return report;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Reloads a picture whose request was cancelled when the view was detached.
		loadImageIfNecessary(true);
	}

	@Override
	protected void onDetachedFromWindow() {
		if (mImageContainer != null) {
			// The request is cancelled and the bitmap released; mUrl is kept for the next layout.
			mImageContainer.cancelRequest();
			setImageBitmap(null);
			mImageContainer = null;
		}
		super.onDetachedFromWindow();
	}
}
