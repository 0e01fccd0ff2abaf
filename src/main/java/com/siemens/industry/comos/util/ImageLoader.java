package com.siemens.industry.comos.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.widget.ImageView;

import com.siemens.industry.comos.connect.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from the web into ImageViews off the UI thread. The placeholder shows while an
 * image loads and stays when it cannot be loaded. Every screen makes its own loader, so the cache,
 * the threads and the view-to-URL map are shared by all of them.
 */
public class ImageLoader {

	/**
	 * Bitmaps by URL, bounded by an eighth of the heap.
	 */
	private static final LruCache<String, Bitmap> sMemoryCache = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};
	private static final ExecutorService sExecutor = Executors.newFixedThreadPool(3);
	/**
	 * The URL each view was last asked to show. A recycled list row gets a new URL, and a result
	 * that arrives for its old URL is dropped.
	 */
	private static final Map<ImageView, String> sViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	private int mPlaceholder;

	/**
	 * @param placeholder drawable shown while loading and for a bad URL; null means placeholder_small
	 */
	public ImageLoader(Context context, Integer placeholder) {
		mPlaceholder = placeholder != null ? placeholder : R.drawable.placeholder_small;
	}

	public void DisplayImage(String url, ImageView imageView) {
		sViews.put(imageView, url);
		Bitmap bitmap = url != null ? sMemoryCache.get(url) : null;
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageResource(mPlaceholder);
			if (url != null) {
				sExecutor.execute(new ImageTask(url, imageView));
			}
		}
	}

	private boolean isWanted(String url, ImageView imageView) {
		return url.equals(sViews.get(imageView));
	}

	/**
	 * Returns null for a URL that cannot be fetched or decoded.
	 */
	private static Bitmap downloadBitmap(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			InputStream is = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(is);
			} finally {
				is.close();
			}
		} catch (Exception e) {
			if (Comos.DEBUG) Log.d(Comos.LOG, "ImageLoader: " + url + " " + e);
		} catch (OutOfMemoryError e) {
			sMemoryCache.evictAll();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return null;
	}

	private class ImageTask implements Runnable {
		private String mUrl;
		private ImageView mImageView;

		ImageTask(String url, ImageView imageView) {
			mUrl = url;
			mImageView = imageView;
		}

		@Override
		public void run() {
			// The row may have been reused before this task started.
			if (!isWanted(mUrl, mImageView)) {
				return;
			}
			final Bitmap bitmap = downloadBitmap(mUrl);
			if (bitmap == null) {
				return;
			}
			sMemoryCache.put(mUrl, bitmap);
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (isWanted(mUrl, mImageView)) {
						mImageView.setImageBitmap(bitmap);
					}
				}
			});
		}
	}
}
