/*
 * Checks that a header written into a buffer at offset 0 reads back its inline, crossline, offset
 * and samples unchanged in a fresh header.
 */
package com.BrasaLin.Data.Sort;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.ByteBuffer;

import org.junit.jupiter.api.Test;

/** The trace sort's records: a header written to a buffer reads back the same. */
class TraceHeaderTest
{
	@Test
	void readsBackWhatItWrote()
	{
		TraceHeader written = new TraceHeader(3);
		written.inline = 12;
		written.crossline = 34;
		// Above the int range, so the offset must survive as a long.
		written.offset = 5000000000L;
		written.sampleCount = 3;
		written.samples = new short[] { 1, -2, 3 };
		// Three short samples take 2 bytes each, so 6 bytes.
		ByteBuffer buffer = ByteBuffer.allocate(TraceHeader.HEADER_LENGTH + 6);
		written.writeTo(buffer, 0);

		// Built for no samples, so the three expected samples must come from the buffer.
		TraceHeader read = new TraceHeader(0);
		read.readFrom(buffer, 0);
		assertEquals(12, read.inline);
		assertEquals(34, read.crossline);
		assertEquals(5000000000L, read.offset);
		assertArrayEquals(new short[] { 1, -2, 3 }, read.samples);
	}
}
