/*
 * Stand-in for the Echos host program (Paradigm Echos, reached through its native library), which is not
 * rebuilt here. No Echos installation is present: the description of a seismic data attribute; the host hands out none.
 */
package com.BrasaLin.Echos;

public class XtParadigmSeisDataAttributeInfo
{
	protected String key;
	protected String label;
	protected String xName;
	protected String xType;
	protected int offset;
	protected int length;
	protected int dataType;
	protected int count;
	protected int flags;

	public String getKey()
	{
		return key;
	}

	public String getLabel()
	{
		return label;
	}

	public String getXName()
	{
		return xName;
	}

	public String getXType()
	{
		return xType;
	}

	public int getOffset()
	{
		return offset;
	}

	public int getLength()
	{
		return length;
	}

	public int getDataType()
	{
		return dataType;
	}

	public int getCount()
	{
		return count;
	}

	public int getFlags()
	{
		return flags;
	}
}
