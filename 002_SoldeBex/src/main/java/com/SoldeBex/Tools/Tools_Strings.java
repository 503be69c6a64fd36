package com.SoldeBex.Tools;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * String helpers.
 */
public class Tools_Strings
{
	/* splits text at any of the delimiter characters; with keepDelimiters they come back as tokens too */
	public static ArrayList<String> tokenizer(String text, String delimiters, boolean keepDelimiters)
	{
		ArrayList<String> tokens = new ArrayList<String>();
		StringTokenizer tokenizer = new StringTokenizer(text, delimiters, keepDelimiters);
		while (tokenizer.hasMoreTokens())
			tokens.add(tokenizer.nextToken());
		return tokens;
	}
}
