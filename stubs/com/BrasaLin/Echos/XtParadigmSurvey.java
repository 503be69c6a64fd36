/*
 * Stand-in for the Echos host program (Paradigm Echos, reached through its native library), which is not
 * rebuilt here. No Echos installation is present: no survey can be opened, so every survey is invalid, has no lines and no file records.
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
		return false;
	}

	public String getErrorMessage()
	{
		return EchosInterfaceJNI.NOT_PRESENT + ": there is no survey " + name;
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
