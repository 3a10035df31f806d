/*
 * Routes the back button and three platform buttons through one click listener. Each platform
 * button calls login, which asks UMSocialService to authorize that platform. On grant it requests
 * the account and closes the screen. The account callback then overwrites the stored account and
 * broadcasts it, using only the application context.
 */
package com.lanvatia.oral.xuedou;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.lanvatia.oral.xuedou.helper.NoTitleActivity;
import com.lanvatia.oral.xuedou.thirdparty.ThirdPartyUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.Locale;

/**
 * Sign-in through a social platform. The screen closes as soon as the platform grants access;
 * the account arrives later, is stored in "currentUserInfo" and announced by the
 * com.lanvatia.zhuci.USERLOGIN broadcast.
 */
public class ThirdPartLoginActivity extends NoTitleActivity {
	/**
	 * Created when the activity is constructed; every authorization and account call goes through
	 * this one service.
	 */
	private UMSocialService mController = ThirdPartyUtil.createSocialService();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.third_part_login);
		findViewById(R.id.mBackBtn).setOnClickListener(mOnClickListener);
		findViewById(R.id.mQQLoginBtn).setOnClickListener(mOnClickListener);
		findViewById(R.id.mWeixinLoginBtn).setOnClickListener(mOnClickListener);
		findViewById(R.id.mSinaLoginBtn).setOnClickListener(mOnClickListener);
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.mBackBtn:
				finish();
				break;
			case R.id.mQQLoginBtn:
				login(SHARE_MEDIA.QQ);
				break;
			case R.id.mWeixinLoginBtn:
				login(SHARE_MEDIA.WEIXIN);
				break;
			case R.id.mSinaLoginBtn:
				login(SHARE_MEDIA.SINA);
				break;
			}
		}
	};

	private void login(SHARE_MEDIA media) {
		// This screen is gone by the time the account arrives, so the account is handled
		// with the application context.
		final Context app = getApplicationContext();
		mController.authorize(this, media, new SocializeListeners.AuthListener() {
			@Override
			public void onGranted(SHARE_MEDIA platform) {
				mController.getAccount(platform, new SocializeListeners.AccountListener() {
					@Override
					public void onAccount(SHARE_MEDIA platform, String uid, String accessToken,
							String name, String logoUrl) {
						// The platform enum name, lower-cased, becomes the account type. Locale.US
						// keeps the result independent of the device language.
						String type = platform.name().toLowerCase(Locale.US);
						// 与 OralMatchActivity.saveCurrentUserInfo 相同的键
						SharedPreferences.Editor edit = app.getSharedPreferences("currentUserInfo",
								Context.MODE_PRIVATE).edit();
						// clear() drops every key of the previous account, so no value from an
						// earlier sign-in survives.
						edit.clear();
						edit.putString("accountType", type);
						edit.putString("accountName", name);
						edit.putString("accountLogo", logoUrl);
						edit.putString("access_token", accessToken);
						edit.putString("uid", uid);
						// userId joins type and uid, so the same uid on two platforms gives two
						// ids, e.g. type "t" and uid "42" give "t42".
						edit.putString("userId", type + uid);
						// commit() writes synchronously, so the preferences hold the new account
						// before the broadcast is sent.
						edit.commit();

						// The broadcast carries the account fields but not userId; receivers that
						// need it must read the preferences.
						Intent it = new Intent("com.lanvatia.zhuci.USERLOGIN");
						it.putExtra("accountType", type);
						it.putExtra("accountName", name);
						it.putExtra("accountLogo", logoUrl);
						it.putExtra("uid", uid);
						it.putExtra("access_token", accessToken);
						app.sendBroadcast(it);
					}
				});
				finish();
			}
		});
	}
}
