/*
 * Holds a topic's id, praise count and favourite count as plain fields, each read and written
 * through unvalidated accessors.
 */
package com.lanvatia.oral.xuedou.data;

/**
 * 话题简页信息类
 */
public class SimpleTopicInfo {
	// 话题ID
	private int mTopicId;
	// 话题的赞数
	private int mPraise;
	// 话题的收藏数
	private int mFavourite;
	public int getTopicId() {
		return mTopicId;
	}
	public void setTopicId(int mTopicId) {
		this.mTopicId = mTopicId;
	}
	public int getPraise() {
		return mPraise;
	}
	public void setPraise(int mPraise) {
		this.mPraise = mPraise;
	}
	public int getFavourite() {
		return mFavourite;
	}
	public void setFavourite(int mFavourite) {
		this.mFavourite = mFavourite;
	}
}
