/*
 * Bundles an opened trace file, its header dictionary and the identifiers read from the trace XML.
 * All fields are final and set once in the constructor, which stores the dictionary and file by
 * reference.
 */
package com.BrasaLin.Echos;

import com.BrasaLin.Seismic.Echos.SessionGuard;

/**
 * An Echos trace file opened from a trace XML (TraceXmlCodec.parseTraceFile), with the header
 * dictionary to read it with and what the XML names: survey, line, sequence name, trace id,
 * file number and sequence number.
 */
public class TraceFileInfo
{
	public final SessionGuard dictionary;
	public final XtParadigmTraceFile traceFile;
	public final String survey;
	public final String line;
	public final String sequenceName;
	public final long traceId;
	public final int fileNumber;
	public final int sequenceNumber;

	public TraceFileInfo(SessionGuard dictionary, XtParadigmTraceFile traceFile, String survey, String line, String sequenceName, long traceId, int fileNumber, int sequenceNumber)
	{
		this.dictionary = dictionary;
		this.traceFile = traceFile;
		this.survey = survey;
		this.line = line;
		this.sequenceName = sequenceName;
		this.traceId = traceId;
		this.fileNumber = fileNumber;
		this.sequenceNumber = sequenceNumber;
	}
}
