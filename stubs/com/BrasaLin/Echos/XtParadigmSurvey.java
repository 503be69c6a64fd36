/*
 * Stand-in for the Echos host program (Paradigm Echos, reached through its native library), which is not
 * rebuilt here. No Echos installation is present: a survey opens, whatever its type and root, and has no lines
 * and no file records.
 */
package com.BrasaLin.Echos;

public class XtParadigmSurvey
{
	protected String name;

	public XtParadigmSurvey(String name, int number)
	{
		this.name = name;
	}

	public boolean isValid()
	{
		return true;
	}

	public String getErrorMessage()
	{
		return "";
	}

	public int getLineCount()
	{
		return 0;
	}

	public XtLineInfo getLine(int index)
	{
		throw new IndexOutOfBoundsException("The survey " + name + " has no lines");
	}

	public XtParadigmFileRecList getFileRecList()
	{
		return new XtParadigmFileRecList();
	}
}
