/*
 * Pairs a contestant total with the listed members. The total and the list size are independent
 * fields, and HorizontalListViewAdapter shows only the list.
 */
package com.lanvatia.oral.xuedou.data;

import java.util.List;

/**
 * The total number of contestants of a competition and the ones the server listed (name, icon).
 */
public class ContestantList
{
	private int total;
	private List<MemberInfo> contestants;

	public int getTotal()
	{
		return total;
	}

	public void setTotal(int total)
	{
		this.total = total;
	}

	public List<MemberInfo> getContestants()
	{
		return contestants;
	}

	public void setContestants(List<MemberInfo> contestants)
	{
		this.contestants = contestants;
	}
}
