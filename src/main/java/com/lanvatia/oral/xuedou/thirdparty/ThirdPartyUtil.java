/*
 * Holds one social service instance, created on first request and returned to every later caller.
 */
package com.lanvatia.oral.xuedou.thirdparty;

import com.umeng.socialize.controller.UMSocialService;

public class ThirdPartyUtil {
	private static UMSocialService mService;

	/** One service for the whole app, so what ShareManager sets is what directShare posts. */
	public static UMSocialService createSocialService() {
		if (mService == null) {
			mService = new UMSocialService();
		}
		return mService;
	}
}
