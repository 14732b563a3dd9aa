package com.obmerex.util.formula;

import java.util.ArrayList;
import java.util.List;

//class LexicalAnalyser
//splits a formula into tokens, skipping the blanks between them. Token types:
//  -2  int          123
//  -3  float        1.5
//  -17 big integer  123G, or an int too big for an int
//  -16 decimal      1.50G
//  -4  string       'text' or "text"
//  -5  date         #2015-07-30# or #2015-07-30 18:30:00#
//  -13 boolean      true false
//  -6  variable     $amount, amount, $order.amount
//  -7  sub table field: the name right after the '(' of an @ST_ function
//  -8  function     @ToString
//  '+' '-' '*' '/' '(' ')' ',' '=' '<' '>' and '!' (not): their own char value
//  -10 <=   -11 >=   -12 !=   -14 && (and)   -15 || (or)
//  -9  a char that no token begins with, -19 a string or date without its closing mark
//  -1  the end, which stays the current token
public class LexicalAnalyser
{
	private List tokens = new ArrayList();
	private int current = 0;

	public LexicalAnalyser()
	{}

	//tokenize the formula and stand on its first token
	public void parseTheFormula(String formula)
	{
		tokens.clear();
		current = 0;
		int len = formula.length();
		int i = 0;
		while (i < len)
		{
			char c = formula.charAt(i);
			int start = i;
			if (Character.isWhitespace(c))
			{
				i++;
			}
			else if (Character.isDigit(c))
			{
				int nType = -2;
				while (i < len && Character.isDigit(formula.charAt(i)))
				{
					i++;
				}
				if (i + 1 < len && formula.charAt(i) == '.' && Character.isDigit(formula.charAt(i + 1)))
				{
					nType = -3;
					i++;
					while (i < len && Character.isDigit(formula.charAt(i)))
					{
						i++;
					}
				}
				String text = formula.substring(start, i);
				if (i < len && (formula.charAt(i) == 'G' || formula.charAt(i) == 'g'))
				{
					nType = (nType == -2) ? -17 : -16;
					i++;
				}
				else if (nType == -2 && text.length() > 9)
				{
					try
					{
						Integer.parseInt(text);
					}
					catch (NumberFormatException e)
					{
						nType = -17;
					}
				}
				addToken(nType, text);
			}
			else if (c == '\'' || c == '"' || c == '#')
			{
				int end = formula.indexOf(c, i + 1);
				if (end == -1)
				{
					addToken(-19, formula.substring(i));
					i = len;
				}
				else
				{
					addToken(c == '#' ? -5 : -4, formula.substring(i + 1, end));
					i = end + 1;
				}
			}
			else if (c == '@' || Character.isJavaIdentifierStart(c))
			{
				i++;
				while (i < len && (Character.isJavaIdentifierPart(formula.charAt(i)) || formula.charAt(i) == '.'))
				{
					i++;
				}
				String name = formula.substring(start, i);
				int nType = -6;
				if (c == '@')
				{
					nType = (name.length() > 1) ? -8 : -9;
				}
				else if (name.equals("true") || name.equals("false"))
				{
					nType = -13;
				}
				else if (tokens.size() >= 2 && getToken(tokens.size() - 1).getType() == '('
						&& getToken(tokens.size() - 2).getType() == -8 && getToken(tokens.size() - 2).getTokenName().startsWith("@ST_"))
				{
					nType = -7;
				}
				addToken(nType, name);
			}
			else
			{
				String op = formula.substring(i, Math.min(i + 2, len));
				int nType = op.equals("<=") ? -10 : op.equals(">=") ? -11 : op.equals("!=") ? -12
						: op.equals("&&") ? -14 : op.equals("||") ? -15 : 0;
				if (nType != 0)
				{
					i += 2;
				}
				else
				{
					nType = ("+-*/(),=<>!".indexOf(c) != -1) ? c : -9;
					i++;
				}
				addToken(nType, formula.substring(start, i));
			}
		}
		addToken(-1, "");
	}

	private void addToken(int nType, String text)
	{
		Token token = new Token();
		token.setType(nType);
		token.setTokenName(text);
		tokens.add(token);
	}

	private Token getToken(int index)
	{
		return (Token) tokens.get(index);
	}

	public Token getCurrentToken()
	{
		return getToken(current);
	}

	//step to the next token; at the end the end token stays current
	public void nextToken()
	{
		if (current < tokens.size() - 1)
		{
			current++;
		}
	}
}
