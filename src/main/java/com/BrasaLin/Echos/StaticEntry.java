/*
 * Holds the text of one static exactly as EchoRunner passed it in, either a project table cell or
 * the caller's line value.
 */
package com.BrasaLin.Echos;

/**
 * The static that an echo run (EchoRunner) found for one record of a line, as text.
 */
public class StaticEntry
{
	protected String value;

	public StaticEntry(String value)
	{
		this.value = value;
	}

	public String getValue()
	{
		return value;
	}
}
