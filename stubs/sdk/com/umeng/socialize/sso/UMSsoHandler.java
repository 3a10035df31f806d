// Stand-in for the social SDK's single-sign-on handler. The stand-in signs in without other apps,
// so no handler is ever handed out (SocializeConfig.getSsoHandler returns null).
package com.umeng.socialize.sso;

import android.content.Intent;

public class UMSsoHandler {
	/**
	 * This is empty in this stub, while the SDK's handler completes sign-in from the other app's
	 * result.
	 */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
