package com.obmerex.util.formula;

//class Token
//one token of a formula: its type (see LexicalAnalyser) and its text
public class Token
{
	private int type = -1;
	private String tokenName = "";

	public Token()
	{}

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public String getTokenName()
	{
		return tokenName;
	}

	public void setTokenName(String tokenName)
	{
		this.tokenName = tokenName;
	}
}
