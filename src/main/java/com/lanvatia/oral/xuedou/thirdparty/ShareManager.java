/*
 * Sets the share text for one platform on the single social service that ThirdPartyUtil holds, so
 * later posts through that service carry it.
 */
package com.lanvatia.oral.xuedou.thirdparty;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class ShareManager {
	/** Sets the text shared on that platform. */
	public static void share(Activity activity, SHARE_MEDIA media, String content) {
		ThirdPartyUtil.createSocialService().setShareContent(media, content);
	}
}
