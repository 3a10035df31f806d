/*
 * Plain holder with no validation, whose fields start as 0 or null. The worker thread sets all
 * three fields and the handler reads them back through the getters.
 */
package com.lanvatia.oral.xuedou.data;

import com.lanvatia.oral.xuedou.widget.CommonViewHolder;

/**
 * Carries a row position, its view holder and a downloaded reply from a worker thread to the
 * handler.
 */
public class AssistDataStructure
{
	private int index;
	private CommonViewHolder viewHolder;
	private String content;

	public int getIndex()
	{
		return index;
	}

	public void setIndex(int index)
	{
		this.index = index;
	}

	public CommonViewHolder getViewHolder()
	{
		return viewHolder;
	}

	public void setViewHolder(CommonViewHolder viewHolder)
	{
		this.viewHolder = viewHolder;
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
