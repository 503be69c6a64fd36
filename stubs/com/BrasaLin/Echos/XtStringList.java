/*
 * Stand-in for the Echos host program (Paradigm Echos, reached through its native library), which is not
 * rebuilt here. No Echos installation is present: a list of strings passed to the host.
 */
package com.BrasaLin.Echos;

public class XtStringList
{
	protected java.util.ArrayList<String> strings = new java.util.ArrayList<String>();

	public void add(String value)
	{
		strings.add(value);
	}
}
