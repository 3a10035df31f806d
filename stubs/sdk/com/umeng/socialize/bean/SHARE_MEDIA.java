// Stand-in for the social SDK's platforms: share targets and sign-in platforms.
package com.umeng.socialize.bean;

/**
 * The SDK's enum has many more platforms than these five.
 */
public enum SHARE_MEDIA {
	SINA, WEIXIN_CIRCLE, QZONE, QQ, WEIXIN
}
