/*
 * Stand-in for the Echos host program (Paradigm Echos, reached through its native library), which is not
 * rebuilt here. No Echos installation is present: the header of a trace of a trace file.
 */
package com.BrasaLin.Echos;

public class XtTraceHeader
{
	public XtTraceHeader(XtParadigmTraceFile file)
	{
	}
}
