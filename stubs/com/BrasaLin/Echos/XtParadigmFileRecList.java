/*
 * Stand-in for the Echos host program (Paradigm Echos, reached through its native library), which is not
 * rebuilt here. No Echos installation is present: the file records of a survey; there are none.
 */
package com.BrasaLin.Echos;

public class XtParadigmFileRecList
{
	public int getCount()
	{
		return 0;
	}

	public int size()
	{
		return 0;
	}

	public XtParadigmFileRec get(int index)
	{
		throw new IndexOutOfBoundsException("There are no file records");
	}
}
