/*
 * Parses the binary file header into the byte order, sample format, samples per trace and sample
 * interval, falling back on the first trace header where the binary header holds 0, then derives
 * the length of one trace record. read must run before byteOrder or bytesPerTrace are used; until
 * then they hold big-endian and 0. bytesPerSample maps a format code to the width of one sample
 * and also serves as the test of whether a code is known.
 */
package com.SoldeBex.Seismic.Segy;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The 400-byte binary file header of a SEG-Y file (file bytes 3201-3600), as far
 * as reading the traces needs it: the byte order of the file, the sample format,
 * the number of samples of a trace and the sample interval, and from them the
 * length of one trace record, its 240-byte header followed by its samples.
 *
 * Positions are 0-based within the binary header. The byte order is the one in
 * which the sample format code (bytes 3225-3226) is a known code, big-endian
 * being tried first.
 */
public class Segy_FileHeader
{
	/**
	 * Byte positions of the 2-byte fields within the binary header; Segy_Exporter writes the same
	 * fields at these positions.
	 */
	protected static final int SAMPLE_INTERVAL = 16;
	protected static final int SAMPLE_COUNT = 20;
	protected static final int FORMAT = 24;
	protected static final int MEASUREMENT_SYSTEM = 54;
	protected static final int REVISION = 300;
	protected static final int FIXED_LENGTH = 302;

	/* sample formats: IBM float, 4-byte integer, 2-byte integer, IEEE float, 1-byte integer */
	protected static final int FORMAT_IBM = 1;
	protected static final int FORMAT_INT = 2;
	protected static final int FORMAT_SHORT = 3;
	protected static final int FORMAT_IEEE = 5;
	protected static final int FORMAT_BYTE = 8;

	public ByteOrder byteOrder = ByteOrder.BIG_ENDIAN;
	public int bytesPerTrace = 0;

	protected int format = 0;
	protected int samplesPerTrace = 0;
	/* in microseconds, as the file holds it */
	protected int sampleInterval = 0;

	/* the bytes one sample of the format takes; 0 for a format that is not read */
	protected static int bytesPerSample(int format)
	{
		switch (format)
		{
			case FORMAT_IBM:
			case FORMAT_INT:
			case FORMAT_IEEE:
				return 4;
			case FORMAT_SHORT:
				return 2;
			case FORMAT_BYTE:
				return 1;
			default:
				// Any other code gives 0, including a known code read in the wrong byte order;
				// read uses that 0 to reject the header.
				return 0;
		}
	}

	/**
	 * Reads the binary header. Where it gives no sample count or interval, those
	 * of the first trace header (bytes 115-116 and 117-118) are taken. Returns
	 * false when the format code is not known in either byte order or the traces
	 * have no samples.
	 */
	protected boolean read(byte[] header, byte[] firstTraceHeader)
	{
		ByteBuffer buffer = ByteBuffer.wrap(header);
		ByteBuffer trace = ByteBuffer.wrap(firstTraceHeader);
		byteOrder = ByteOrder.BIG_ENDIAN;
		// Example: format 5 stored big-endian is the bytes 00 05 and reads as 5 here, while read
		// little-endian it would be 0x0500 = 1280, which is unknown. When neither order gives a
		// known code, the order stays little-endian and read returns false.
		if (bytesPerSample(buffer.order(byteOrder).getShort(FORMAT)) == 0)
			byteOrder = ByteOrder.LITTLE_ENDIAN;
		buffer.order(byteOrder);
		trace.order(byteOrder);
		format = buffer.getShort(FORMAT);
		// The mask reads the count as unsigned, so 40000 samples, stored as the short -25536, come
		// back as 40000.
		samplesPerTrace = buffer.getShort(SAMPLE_COUNT) & 0xFFFF;
		if (samplesPerTrace == 0)
			samplesPerTrace = trace.getShort(Segy.TRACE_SAMPLE_COUNT) & 0xFFFF;
		sampleInterval = buffer.getShort(SAMPLE_INTERVAL) & 0xFFFF;
		if (sampleInterval == 0)
			sampleInterval = trace.getShort(Segy.TRACE_SAMPLE_INTERVAL) & 0xFFFF;
		// Example: 1000 IEEE samples give 240 + 4 * 1000 = 4240 bytes. With an unknown format this
		// is only the header size, so callers must heed the false return.
		bytesPerTrace = Segy.TRACE_HEADER_SIZE + samplesPerTrace * bytesPerSample(format);
		return bytesPerSample(format) > 0 && samplesPerTrace > 0;
	}
}
