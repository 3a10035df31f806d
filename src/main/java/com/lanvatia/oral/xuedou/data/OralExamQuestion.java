/*
 * Plain bean that stores each page's type, worth and text as given, with no range check on type or
 * score.
 */
package com.lanvatia.oral.xuedou.data;

/**
 * One exam page: type 1 word, 2 sentence, 3 paragraph; the score it is worth; the text to read.
 */
public class OralExamQuestion
{
	private int type;
	private int scheduledScore;
	private String content;

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public int getScheduledScore()
	{
		return scheduledScore;
	}

	public void setScheduledScore(int scheduledScore)
	{
		this.scheduledScore = scheduledScore;
	}

	public String getContent()
	{
		return content;
	}

	public void setContent(String content)
	{
		this.content = content;
	}
}
