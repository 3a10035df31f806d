/*
 * Plain bean of string fields only, stored as given; every field is null until set.
 */
package com.lanvatia.oral.xuedou.data;

/**
 * The signed-in account, as stored in the "currentUserInfo" preferences.
 */
public class UserInfo
{
	private String type;
	private String nickName;
	private String logoUrl;
	private String accessToken;
	private String openId;
	/**
	 * Sent as the user_id query value by the favourite and square screens.
	 */
	private String userId;

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public String getNickName()
	{
		return nickName;
	}

	public void setNickName(String nickName)
	{
		this.nickName = nickName;
	}

	public String getLogoUrl()
	{
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl)
	{
		this.logoUrl = logoUrl;
	}

	public String getAccessToken()
	{
		return accessToken;
	}

	public void setAccessToken(String accessToken)
	{
		this.accessToken = accessToken;
	}

	public String getOpenId()
	{
		return openId;
	}

	public void setOpenId(String openId)
	{
		this.openId = openId;
	}

	public String getUserId()
	{
		return userId;
	}

	public void setUserId(String userId)
	{
		this.userId = userId;
	}
}
