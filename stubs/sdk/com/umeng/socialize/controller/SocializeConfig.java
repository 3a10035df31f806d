// Stand-in for the social SDK's service settings.
package com.umeng.socialize.controller;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {
	/** No sign-in goes through another app here, so there is no handler for any request. */
	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}

	/** The stand-in shows no toasts anyway. */
	public void closeToast() {
	}
}
