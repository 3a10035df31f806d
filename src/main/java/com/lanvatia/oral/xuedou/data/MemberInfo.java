/*
 * Holds one member's name, icon as a URL or a resource id, score, current rank, top record,
 * competition id and timestamp, each behind a getter and setter that store and return values
 * unchanged.
 */
package com.lanvatia.oral.xuedou.data;

public class MemberInfo
{
	private String name;
	private String iconUrl;
	private int iconId;
	private int mScores;
	private int mCurrentRank;
	private int mTopRecord;
	/**
	 * Stays 1 unless setmCompetitionId is called.
	 */
	private int mCompetitionId = 1;
	private long mTimeStamp;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getIconUrl()
	{
		return iconUrl;
	}

	public void setIconUrl(String iconUrl)
	{
		this.iconUrl = iconUrl;
	}

	public void setIconId(int id)
	{
		this.iconId = id;
	}

	public int getIconId()
	{
		return iconId;
	}

	public int getScores()
	{
		return mScores;
	}

	public void setScores(int mScores)
	{
		this.mScores = mScores;
	}

	public int getCurrentRank()
	{
		return mCurrentRank;
	}

	public void setCurrentRank(int mCurrentRank)
	{
		this.mCurrentRank = mCurrentRank;
	}

	public int getTopRecord()
	{
		return mTopRecord;
	}

	public void setTopRecord(int mTopRecord)
	{
		this.mTopRecord = mTopRecord;
	}

	/**
	 * Leaves out iconId, competition id and timestamp.
	 */
	@Override
	public String toString()
	{
		return "Member info:name = " + name + ",iconUrl =" + iconUrl
				+ ",mScores = " + mScores + ",mCurrentRank = " + mCurrentRank
				+ ",mTopRecord = " + mTopRecord;
	}

	/**
	 * The accessor names keep the field's m prefix, unlike the other getters here.
	 */
	public int getmCompetitionId()
	{
		return mCompetitionId;
	}

	public void setmCompetitionId(int mCompetitionId)
	{
		this.mCompetitionId = mCompetitionId;
	}

	/**
	 * @return the mTimeStamp
	 */
	public long getTimeStamp()
	{
		return mTimeStamp;
	}

	/**
	 * @param mTimeStamp
	 *            the mTimeStamp to set
	 */
	public void setTimeStamp(long mTimeStamp)
	{
		this.mTimeStamp = mTimeStamp;
	}
}
