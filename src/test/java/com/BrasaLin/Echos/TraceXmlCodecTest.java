/*
 * Checks that buildTraceXml throws DOMException, and that parseTraceHeader, given a trace element
 * with line, survey and traceId attributes, returns a header with empty line and survey, trace id
 * 0 and sequence number -1.
 */
package com.BrasaLin.Echos;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;
import org.w3c.dom.DOMException;

/**
 * Trace XML: building stops where the root element is made under a hidden name
 * (TraceXmlCodec.java:117); parsing finds no root, whose name is hidden too (TraceXmlCodec.java:156),
 * and gives back the header as it starts.
 */
class TraceXmlCodecTest
{
	@Test
	void buildAndParseStopOnTheHiddenElementName() throws Exception
	{
		assertThrows(DOMException.class, () -> TraceXmlCodec.buildTraceXml(7, "seq", "L1", "S", 3, 2));

		TraceHeaderInfo header = TraceXmlCodec.parseTraceHeader("<trace line=\"L1\" survey=\"S\" traceId=\"7\"/>");
		assertEquals("", header.line);
		assertEquals("", header.survey);
		assertEquals(0, header.traceId);
		assertEquals(-1, header.sequenceNumber);
	}
}
