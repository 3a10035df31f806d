/*
 * Stand-in for the social SDK's share and sign-in service. No network: sharing writes the text to
 * the log and succeeds; signing in makes up the account of the chosen platform.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class UMSocialService {
	private SocializeConfig mConfig = new SocializeConfig();
	private Map<SHARE_MEDIA, String> mContents = new HashMap<SHARE_MEDIA, String>();
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public SocializeConfig getConfig() {
		return mConfig;
	}

	/** The text that directShare posts on that platform. */
	public void setShareContent(SHARE_MEDIA platform, String content) {
		mContents.put(platform, content);
	}

	/** Posts the platform's text (here: to the log) and reports 200. */
	public void directShare(Activity activity, SHARE_MEDIA platform,
			SocializeListeners.SnsPostListener listener) {
		// This stub calls both listener methods before it returns, with no network; the SDK's
		// share runs in the background and reports later.
		listener.onStart();
		Log.i("UMSocialService", platform + ": " + mContents.get(platform));
		listener.onComplete(platform, 200, new SocializeEntity());
	}

	/** Sign-in, step 1: access is granted at once. */
	public void authorize(Activity activity, SHARE_MEDIA platform,
			SocializeListeners.AuthListener listener) {
		listener.onGranted(platform);
	}

	/** Sign-in, step 2: the account comes 300 ms later on the main thread, as a network answer would. */
	public void getAccount(final SHARE_MEDIA platform, final SocializeListeners.AccountListener listener) {
		final String p = platform.name().toLowerCase(Locale.US);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				listener.onAccount(platform, p + "1001", "token-" + p + "1001", p + "_user",
						"https://img.example/img/avatar_" + p + ".png");
			}
		}, 300);
	}
}
