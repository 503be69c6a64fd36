/*
 * Mutable holder that is filled field by field. Strings left unset stay empty, fileNumber and
 * traceId stay 0, and sequenceNumber stays -1.
 */
package com.BrasaLin.Echos;

/**
 * What a trace XML names (TraceXmlCodec.parseTraceHeader): the Echos survey and line, the trace's
 * sequence name and number, its file number and trace id. The values start as the parser's do.
 */
public class TraceHeaderInfo
{
	public String survey = "";
	public String line = "";
	public String sequenceName = "";
	public int fileNumber = 0;
	public long traceId = 0;
	public int sequenceNumber = -1;
}
