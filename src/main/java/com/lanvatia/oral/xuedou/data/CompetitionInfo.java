/*
 * Serializable bean for everything a competition screen shows, with only getters and setters and
 * no checks. The ints default to 0, and the strings and the map stay null until set.
 */
package com.lanvatia.oral.xuedou.data;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * One competition. It travels as the "info" extra, so it is Serializable. contestantPropertyInfo
 * holds the registration items (key -> hint) in the server's order.
 */
public class CompetitionInfo implements Serializable
{
	/**
	 * Explicit value so the serialized form does not depend on a computed default.
	 */
	private static final long serialVersionUID = 1L;
	private int competitionId;
	private int limitedNum;
	private String title;
	private String detail;
	private String posterUrl;
	private String posterThumbnailUrl;
	private int joinedNum;
	/**
	 * Declared as LinkedHashMap rather than Map, so the field type itself guarantees both key
	 * order and serializability.
	 */
	private LinkedHashMap<String, String> contestantPropertyInfo;

	public int getCompetitionId()
	{
		return competitionId;
	}

	public void setCompetitionId(int competitionId)
	{
		this.competitionId = competitionId;
	}

	public int getLimitedNum()
	{
		return limitedNum;
	}

	public void setLimitedNum(int limitedNum)
	{
		this.limitedNum = limitedNum;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getDetail()
	{
		return detail;
	}

	public void setDetail(String detail)
	{
		this.detail = detail;
	}

	public String getPosterUrl()
	{
		return posterUrl;
	}

	public void setPosterUrl(String posterUrl)
	{
		this.posterUrl = posterUrl;
	}

	public String getPosterThumbnailUrl()
	{
		return posterThumbnailUrl;
	}

	public void setPosterThumbnailUrl(String posterThumbnailUrl)
	{
		this.posterThumbnailUrl = posterThumbnailUrl;
	}

	public int getJoinedNum()
	{
		return joinedNum;
	}

	public void setJoinedNum(int joinedNum)
	{
		this.joinedNum = joinedNum;
	}

	public LinkedHashMap<String, String> getContestantPropertyInfo()
	{
		return contestantPropertyInfo;
	}

	public void setContestantPropertyInfo(LinkedHashMap<String, String> contestantPropertyInfo)
	{
		this.contestantPropertyInfo = contestantPropertyInfo;
	}
}
