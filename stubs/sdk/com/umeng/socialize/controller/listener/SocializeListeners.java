// Stand-in for the social SDK's listener types (share and sign-in).
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

public class SocializeListeners {
	public interface SnsPostListener {
		void onStart();

		/** code 200: shared. */
		void onComplete(SHARE_MEDIA platform, int code, SocializeEntity entity);
	}

	/** Sign-in, step 1: the user granted access on the platform. */
	public interface AuthListener {
		/**
		 * There is one callback only; the SDK's auth listener also reports errors and cancelling.
		 */
		void onGranted(SHARE_MEDIA platform);
	}

	/** Sign-in, step 2: the account on the platform. */
	public interface AccountListener {
		void onAccount(SHARE_MEDIA platform, String uid, String accessToken, String name, String logoUrl);
	}
}
