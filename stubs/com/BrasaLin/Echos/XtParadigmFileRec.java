/*
 * Stand-in for the Echos host program (Paradigm Echos, reached through its native library), which is not
 * rebuilt here. No Echos installation is present: no survey hands out file records.
 */
package com.BrasaLin.Echos;

public class XtParadigmFileRec
{
	protected long traceId;
	protected String sequenceName;
	protected int sequenceNumber;

	public long getTraceId()
	{
		return traceId;
	}

	public String getSequenceName()
	{
		return sequenceName;
	}

	public int getSequenceNumber()
	{
		return sequenceNumber;
	}
}
