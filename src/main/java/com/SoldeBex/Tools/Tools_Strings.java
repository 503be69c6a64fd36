/*
 * Splits, filters and checks strings with static methods that keep no state. The splitters come in
 * three kinds. The StringTokenizer ones drop empty fields, the regex ones go through split and can
 * keep them, and tokenizer_improved scans character by character and honours double quotes. The
 * remove methods build a new string from the characters a test lets through, and the rest are
 * one-line checks and formats.
 */
package com.SoldeBex.Tools;

import java.util.ArrayList;
import java.util.Locale;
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
		// StringTokenizer never returns empty tokens, so "a,,b" split at "," gives [a, b]; with
		// keepDelimiters true it gives [a, ",", ",", b].
		StringTokenizer tokenizer = new StringTokenizer(text, delimiters, keepDelimiters);
		while (tokenizer.hasMoreTokens())
			tokens.add(tokenizer.nextToken());
		return tokens;
	}

	/* splits text at white space */
	public static ArrayList<String> tokenizer(String text)
	{
		ArrayList<String> tokens = new ArrayList<String>();
		StringTokenizer tokenizer = new StringTokenizer(text);
		while (tokenizer.hasMoreTokens())
			tokens.add(tokenizer.nextToken());
		return tokens;
	}

	/* splits text at commas, trimming each token; with keepEmpty the empty fields stay as "" */
	public static ArrayList<String> tokenizer_comma(String text, boolean keepEmpty)
	{
		return split(text, ",", keepEmpty);
	}

	/* splits text at spaces and tabs; with keepEmpty the empty fields between neighbouring separators stay as "" */
	public static ArrayList<String> tokenizer_space(String text, boolean keepEmpty)
	{
		// The text is trimmed first so that blanks at the ends don't make empty fields; " a  b"
		// with keepEmpty gives [a, "", b].
		return split(text.trim(), "[ \t]", keepEmpty);
	}

	private static ArrayList<String> split(String text, String regex, boolean keepEmpty)
	{
		ArrayList<String> tokens = new ArrayList<String>();
		// Limit -1 keeps the trailing empty fields that split would otherwise drop: "a,,b," gives
		// a, "", b, "" before filtering, and only a, b when keepEmpty is false. Fields of blanks
		// trim down to "" and are filtered the same way.
		for (String token : text.split(regex, -1))
		{
			token = token.trim();
			if (keepEmpty || token.length() > 0)
				tokens.add(token);
		}
		return tokens;
	}

	/* splits text at the delimiter keeping empty fields; a field in double quotes may hold the delimiter and loses its quotes */
	public static ArrayList<String> tokenizer_improved(String text, char delimiter)
	{
		ArrayList<String> tokens = new ArrayList<String>();
		StringBuilder token = new StringBuilder();
		// quoted is true between an opening and a closing quote, where the delimiter doesn't
		// split.
		boolean quoted = false;
		// wasQuoted marks that the current field had a quote, so it is stored untrimmed; it is
		// reset at each delimiter.
		boolean wasQuoted = false;
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			if (c == '"')
			{
				// Inside quotes a doubled quote stands for one quote character: "a""b" yields a"b.
				if (quoted && i + 1 < text.length() && text.charAt(i + 1) == '"')
				{
					token.append('"');
					i++;
				}
				else
				{
					// Blanks before a field's first opening quote are dropped, so  "x" gives x.
					// Text before the quote that isn't blank stays, so ab"c" gives abc.
					if (!quoted && !wasQuoted && token.toString().trim().length() == 0)
						token.setLength(0);
					quoted = !quoted;
					wasQuoted = true;
				}
			}
			else if (c == delimiter && !quoted)
			{
				// An unquoted field is trimmed. A quoted one is kept as built, so spaces inside
				// the quotes survive.
				tokens.add(wasQuoted ? token.toString() : token.toString().trim());
				token.setLength(0);
				wasQuoted = false;
			}
			else
				token.append(c);
		}
		// The last field is always added, even when empty, so n delimiters outside quotes give n +
		// 1 fields, and "" gives one empty field. A quote that is never closed runs to the end of
		// the text.
		tokens.add(wasQuoted ? token.toString() : token.toString().trim());
		return tokens;
	}

	/* only the letters, digits and underscores of text */
	public static String removeCrap(String text)
	{
		return removeCrap(text, false);
	}

	/* only the letters, digits and underscores of text; with underscores every other character becomes an underscore */
	public static String removeCrap(String text, boolean underscores)
	{
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			// Character.isLetterOrDigit takes any Unicode letter, so é stays; isAlphaNumeric below
			// accepts ASCII only.
			if (Character.isLetterOrDigit(c) || c == '_')
				result.append(c);
			else if (underscores)
				result.append('_');
		}
		return result.toString();
	}

	/* text without white space */
	public static String removeSpace(String text)
	{
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			if (!Character.isWhitespace(c))
				result.append(c);
		}
		return result.toString();
	}

	/* text keeping letters, digits, spaces and . , - _ + : / ( ) only */
	public static String removeMostSpecialChars(String text)
	{
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			if (Character.isLetterOrDigit(c) || c == ' ' || ".,-_+:/()".indexOf(c) >= 0)
				result.append(c);
		}
		return result.toString();
	}

	/* a file name without its last extension */
	public static String removeFileSuffix(String name)
	{
		int dot = name.lastIndexOf('.');
		// dot <= 0 also covers names that start with a dot, so ".profile" comes back whole;
		// "a.tar.gz" gives "a.tar".
		if (dot <= 0)
			return name;
		return name.substring(0, dot);
	}

	/* true when text holds ASCII letters and digits only, and underscores or spaces where allowed */
	public static boolean isAlphaNumeric(String text, boolean allowUnderscore, boolean allowSpace)
	{
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			boolean ok = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
					|| (allowUnderscore && c == '_') || (allowSpace && c == ' ');
			if (!ok)
				return false;
		}
		return true;
	}

	public static boolean startsWithNumber(String text)
	{
		return text.length() > 0 && Character.isDigit(text.charAt(0));
	}

	public static boolean startsWithIgnoreCase(String text, String prefix)
	{
		// regionMatches with ignoreCase gives false, without throwing, when prefix is longer than
		// text.
		return text.regionMatches(true, 0, prefix, 0, prefix.length());
	}

	/* true when text holds the character twice in a row */
	public static boolean containsDoubleChar(String text, char c)
	{
		// For example, "a--b" with '-' is true, and "a-b-" is false.
		return text.indexOf(new String(new char[] { c, c })) >= 0;
	}

	/* path ending in .extension (extension given without the dot), appended when missing */
	public static String confirmSuffix(String path, String extension)
	{
		String suffix = "." + extension;
		// The ending is compared without case, so "map.XML" with "xml" is kept as it is, and "map"
		// becomes "map.xml".
		if (path.toLowerCase().endsWith(suffix.toLowerCase()))
			return path;
		return path + suffix;
	}

	/* value with the given number of decimals, a point as decimal separator */
	public static String getString(double value, int decimals)
	{
		// Locale.US makes the decimal separator a point whatever the default locale is; 3.14159
		// with 2 decimals gives 3.14.
		return String.format(Locale.US, "%." + decimals + "f", value);
	}

	/* a duration in seconds as hours:minutes:seconds */
	public static String runTimeMessage(int seconds)
	{
		// For example, 3725 seconds gives 1:02:05. Hours don't wrap, so 90000 gives 25:00:00.
		return String.format("%d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
	}
}
