/*
 * Configures the process-wide Universal Image Loader singleton for avatar pictures. Only the first
 * initImageLoader call configures it, with memory and disk caching, a round displayer, an
 * unlimited disk cache under the app cache folder, and a downloader that routes each url through
 * HttpUtil.localUrl. Later calls, whatever cacheName they pass, get the loader as it was first
 * configured.
 */
package com.lanvatia.oral.xuedou.imageloader;

import android.content.Context;

import com.lanvatia.oral.xuedou.helper.HttpUtil;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Sets up Universal Image Loader for round avatars.
 */
public class CircleImageViewLoaderUtil {

	/**
	 * Returns the shared ImageLoader, initialised once with a disk cache in the cache folder under
	 * cacheName and round display; the loader passed in is replaced.
	 */
	public static ImageLoader initImageLoader(Context context, ImageLoader loader,
			String cacheName) {
		loader = ImageLoader.getInstance();
		if (!loader.isInited()) {
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory(true).cacheOnDisk(true)
					// 圆角半径远大于头像尺寸，即画成圆形
					.displayer(new RoundedBitmapDisplayer(1000)).build();
			// UnlimitedDiskCache has no size limit, so files under cacheName stay until the folder
			// is cleared.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
					.diskCache(new UnlimitedDiskCache(new File(context.getCacheDir(), cacheName)))
					.defaultDisplayImageOptions(options)
					.imageDownloader(new BaseImageDownloader(context) {
						@Override
						protected InputStream getStreamFromNetwork(String imageUri, Object extra)
								throws IOException {
							// Only the network fetch sees the rewritten url; the caches are keyed
							// by the url the caller gave, so a later display of that same url
							// finds the stored copy.
							return super.getStreamFromNetwork(HttpUtil.localUrl(imageUri), extra);
						}
					}).build();
			loader.init(config);
		}
		return loader;
	}
}
