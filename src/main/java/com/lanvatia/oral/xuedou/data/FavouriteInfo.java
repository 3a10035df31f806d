/*
 * A plain holder for one favourited topic: its title, introduction, owner, favourite time, two
 * image paths, favourite and praise counts, and index and order values. Each setter stores the
 * value as given, with no checks.
 */
package com.lanvatia.oral.xuedou.data;

public class FavouriteInfo
{
	private String title;
	private String introduction;
	private String owner;
	private String favouriteTime;
	/**
	 * FavouriteAdapter uses this id to test membership in the favourite and praise sets and to
	 * match topic replies.
	 */
	private int topicId;
	private String image_a;
	private String image_b;
	private int praise;
	private int favourite;
	private int index;
	private int orderBy;

	public void setIndex(int _index)
	{
		this.index = _index;
	}

	public int getIndex()
	{
		return index;
	}

	/**
	 * Stores into orderBy; no field is named order.
	 */
	public void setOrder(int _order)
	{
		orderBy = _order;
	}

	public int getOrder()
	{
		return orderBy;
	}

	public void setTopicId(int id)
	{
		this.topicId = id;
	}

	public int getTopicId()
	{
		return topicId;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getTitle()
	{
		return title;
	}

	public void setIntroduction(String intr)
	{
		this.introduction = intr;
	}

	public String getIntroduction()
	{
		return introduction;
	}

	public void setImageA(String path)
	{
		this.image_a = path;
	}

	public String getImageA()
	{
		return image_a;
	}

	public void setImageB(String bmp)
	{
		this.image_b = bmp;
	}

	public String getImageB()
	{
		return image_b;
	}

	public void setOwner(String owner)
	{
		this.owner = owner;
	}

	public String getOwner()
	{
		return this.owner;
	}

	public void setFavouriteTime(String time)
	{
		this.favouriteTime = time;
	}

	public String getFavouriteTime()
	{
		return this.favouriteTime;
	}

	/**
	 * Any int is accepted here; FavouriteAdapter clamps the count at zero before calling.
	 */
	public void setPraise(int _count)
	{
		this.praise = _count;
	}

	public int getPraise()
	{
		return this.praise;
	}

	public void setFavourite(int count)
	{
		this.favourite = count;
	}

	public int getFavourite()
	{
		return this.favourite;
	}

}
