/*
 * Subclass of CustomImageLoader that adds nothing, so user icons load through the same caches and
 * download path.
 */
package com.lanvatia.oral.xuedou.imageloader;

import android.content.Context;

/**
 * Loader for user icons; a CustomImageLoader.
 */
public class UserIconImageLoader extends CustomImageLoader {

	public UserIconImageLoader(Context context) {
		super(context);
	}
}
