/*
 * Stand-in for the Echos host program (Paradigm Echos, reached through its native library), which is not
 * rebuilt here. No Echos installation is present: a trace file cannot be opened and holds no traces.
 */
package com.BrasaLin.Echos;

public class XtParadigmTraceFile
{
	protected XtParadigmFileRec record;

	public XtParadigmTraceFile(XtParadigmFileRec record)
	{
		this.record = record;
	}

	public int getTraceLength()
	{
		return 0;
	}

	public int getStatus()
	{
		return 0;
	}

	public boolean open()
	{
		return false;
	}

	public String getFileName()
	{
		return record.getSequenceName();
	}

	public long getTraceCount()
	{
		return 0;
	}

	public void setMode(String mode)
	{
	}

	public void setFlags(String flags)
	{
	}

	public void readTrace(TraceBuffer buffer, int length, int offset, XtTraceHeader header, long trace) throws Exception
	{
		throw new Exception(EchosInterfaceJNI.NOT_PRESENT + ": no trace can be read");
	}
}
