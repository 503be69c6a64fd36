/*
 * Stand-in for the Echos host program (Paradigm Echos, reached through its native library), which is not
 * rebuilt here. No Echos installation is present: no gather is ever read, so a gather has no headers and no traces.
 */
package com.BrasaLin.Echos;

public class XtParadigmTfGather
{
	public int getHeaderIndex(String name)
	{
		return -1;
	}

	public XtValueType getHeaderType(String name)
	{
		return null;
	}

	public int getSampleCount()
	{
		return 0;
	}

	public int getTraceCount()
	{
		return 0;
	}

	public int getInt(int trace, int header)
	{
		throw new IndexOutOfBoundsException("The gather has no traces");
	}

	public float getFloat(int trace, int header)
	{
		throw new IndexOutOfBoundsException("The gather has no traces");
	}

	public double getDouble(int trace, int header)
	{
		throw new IndexOutOfBoundsException("The gather has no traces");
	}

	public double getSampleInterval()
	{
		return 0;
	}

	public void readTrace(int trace, TraceBuffer buffer, int length)
	{
		throw new IndexOutOfBoundsException("The gather has no traces");
	}
}
