package com.obmerex.util.formula;

import java.util.ArrayList;

//class IdArray
//the names of the data that a formula reads: its variables without a leading '$', and the
//sub table fields of its @ST_ functions; each name once, in the order of first use
public class IdArray extends ArrayList
{
	public IdArray()
	{}

	public void addArray(IdArray other)
	{
		for (int i = 0; i < other.size(); i++)
		{
			if (!contains(other.get(i)))
			{
				add(other.get(i));
			}
		}
	}
}
