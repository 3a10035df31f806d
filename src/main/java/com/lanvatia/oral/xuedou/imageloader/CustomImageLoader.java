/*
 * DisplayImage first records the url each view asked for last. It then tries loadLocalImage, which
 * checks the memory map and then a file named by the url's hash. On a miss it shows the
 * placeholder and starts one new thread per call, which writes the download to that file and posts
 * the bitmap back through the Handler. The bitmap is shown only if the view still wants that url.
 * setDefaultImgId and setBackground affect later calls, and both the placeholder and the result go
 * to the background or the image accordingly.
 */
package com.lanvatia.oral.xuedou.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.widget.ImageView;

import com.lanvatia.oral.xuedou.helper.HttpUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads images by url: memory cache, then the file cache in the app's cache folder, then the
 * network on a worker thread (the image is set on the UI thread).
 */
public class CustomImageLoader {
	/**
	 * Synchronized because download threads put into it while the UI thread reads from it.
	 */
	private Map<String, Bitmap> mMemoryCache = Collections
			.synchronizedMap(new HashMap<String, Bitmap>());
	// 每个 View 最后请求的 url，避免复用的行显示旧的下载结果
	private Map<ImageView, String> mViews = new WeakHashMap<ImageView, String>();
	private File mCacheDir;
	private int mDefaultImgId;
	private boolean mBackground;
	/**
	 * Binds to the looper of the thread that constructs the loader, and results are shown there,
	 * so the loader must be built on the UI thread.
	 */
	private Handler mHandler = new Handler();

	public CustomImageLoader(Context context) {
		mCacheDir = context.getCacheDir();
	}

	public void setDefaultImgId(int resId) {
		mDefaultImgId = resId;
	}

	/**
	 * true: draw the image as the view's background instead of its image.
	 */
	public void setBackground(boolean background) {
		mBackground = background;
	}

	public void DisplayImage(final String url, final ImageView view) {
		// Recorded before the cache lookup, so even a cache hit replaces an older pending url for
		// this view.
		mViews.put(view, url);
		if (loadLocalImage(url, view)) {
			return;
		}
		// 0 means no placeholder, and the view keeps whatever it showed before.
		if (mDefaultImgId != 0) {
			if (mBackground) {
				view.setBackgroundResource(mDefaultImgId);
			} else {
				view.setImageResource(mDefaultImgId);
			}
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = download(url);
				if (bitmap != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// If a view asked for A and then B, and A finishes last, mViews holds
							// B and A is not shown, though A stays in the memory cache.
							if (url.equals(mViews.get(view))) {
								show(bitmap, view);
							}
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Shows the image from the caches only; false when it is not cached.
	 */
	public boolean loadLocalImage(String url, ImageView view) {
		Bitmap bitmap = mMemoryCache.get(url);
		if (bitmap == null) {
			File file = cacheFile(url);
			if (file.exists()) {
				bitmap = BitmapFactory.decodeFile(file.getPath());
			}
			if (bitmap != null) {
				mMemoryCache.put(url, bitmap);
			}
		}
		if (bitmap != null) {
			show(bitmap, view);
		}
		return bitmap != null;
	}

	private File cacheFile(String url) {
		return new File(mCacheDir, String.valueOf(url.hashCode()));
	}

	private void show(Bitmap bitmap, ImageView view) {
		if (mBackground) {
			view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), bitmap));
		} else {
			view.setImageBitmap(bitmap);
		}
	}

	// 下载到文件缓存并解码；失败时返回 null
	private Bitmap download(String url) {
		File file = cacheFile(url);
		try {
			// On any failure the partial file is removed, so the file cache never offers half an
			// image.
			InputStream in = new URL(HttpUtil.localUrl(url)).openStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
		} catch (Exception e) {
			file.delete();
			return null;
		}
		// Decoded from the saved file; data that is not an image gives null and no memory entry,
		// while the file stays.
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
		if (bitmap != null) {
			mMemoryCache.put(url, bitmap);
		}
		return bitmap;
	}
}
