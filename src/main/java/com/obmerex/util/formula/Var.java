package com.obmerex.util.formula;

import java.util.ArrayList;

//class Var
//the variables of a formula, as they are written (e.g. "$amount"); each once, in the order of
//first use
public class Var extends ArrayList
{
	public Var()
	{}

	public void addArray(Var other)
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
