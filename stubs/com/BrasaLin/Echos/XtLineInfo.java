/*
 * Stand-in for the Echos host program (Paradigm Echos, reached through its native library), which is not
 * rebuilt here. No Echos installation is present: no survey hands out lines.
 */
package com.BrasaLin.Echos;

public class XtLineInfo
{
	protected String name;
	protected long lineNumber;
	protected String value;

	public String getName()
	{
		return name;
	}

	public long getLineNumber()
	{
		return lineNumber;
	}

	public String getValue()
	{
		return value;
	}
}
