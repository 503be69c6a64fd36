/*
 * Writes, reads back and encodes traces for an 8-bit, block-scaled trace file. A writer calls
 * create first, which empties the file and writes the header. It then puts each trace through
 * encodeTrace into a buffer and writes the traces one after another past HEADER_SIZE, each taking
 * bytesPerTrace bytes. setFileName only reads the header back into the sample interval and block
 * shape that samplesPerTrace uses; no trace reading is done here.
 */
package com.SoldeBex.Seismic;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

/**
 * A file of traces kept at 8 bits a sample, big-endian. A 100-byte header holds
 * int 420024, int 1000, float sample interval (ms), int block size and int block
 * count; the rest of it is zero. Every trace follows it in the same number of
 * bytes: float 0, then for each block a float scale and one signed byte per
 * sample of the block, the sample times the scale. The scale is 125 over the
 * largest magnitude of the block, so sample = byte / scale. A trace has block
 * size times block count samples, from time 0 on.
 */
public class CompressedSeismicFile
{
	public static final int HEADER_SIZE = 100;
	protected static final int VERSION_STAMP = 420024;
	protected static final int LAYOUT = 1000;
	protected static final float SCALE_RANGE = 125.0f;

	protected String fileName = "";
	protected float sampleInterval = 0;
	protected int blockSize = 0;
	protected int blockCount = 0;

	public CompressedSeismicFile()
	{
	}

	/* reads the header of the file; throws when it is not a file of this layout */
	public void setFileName(String name) throws Exception
	{
		try
		{
			fileName = name;
			// The header values are cleared before the read, so a file that fails to open or to
			// match keeps zeros rather than the values of the file set before.
			sampleInterval = 0;
			blockSize = 0;
			blockCount = 0;
			byte[] header = new byte[HEADER_SIZE];
			RandomAccessFile file = new RandomAccessFile(name, "r");
			try
			{
				file.readFully(header);
			}
			finally
			{
				file.close();
			}
			ByteBuffer buffer = ByteBuffer.wrap(header);
			if (buffer.getInt(0) != VERSION_STAMP || buffer.getInt(4) != LAYOUT)
				throw new Exception(name + " is not a compressed trace file");
			sampleInterval = buffer.getFloat(8);
			blockSize = buffer.getInt(12);
			blockCount = buffer.getInt(16);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			// The failure is logged and still thrown, so callers must handle it.
			throw e;
		}
	}

	public int samplesPerTrace()
	{
		// With block size 10 and 50 blocks a trace has 500 samples; blocks past the written sample
		// count hold zeros.
		return blockSize * blockCount;
	}

	public float sampleInterval()
	{
		return sampleInterval;
	}

	/* the bytes one trace takes */
	public static int bytesPerTrace(int blockSize, int blockCount)
	{
		// A leading 4-byte float, then 4 scale bytes plus one byte per sample for each block; for
		// block size 10 and 50 blocks that is 4 + 50 * 14 = 704 bytes.
		return 4 + blockCount * (4 + blockSize);
	}

	/* writes the header of a new file, replacing what the file held */
	public static void create(String name, float sampleInterval, int blockSize, int blockCount) throws Exception
	{
		ByteBuffer buffer = ByteBuffer.allocate(HEADER_SIZE);
		buffer.putInt(0, VERSION_STAMP);
		buffer.putInt(4, LAYOUT);
		buffer.putFloat(8, sampleInterval);
		buffer.putInt(12, blockSize);
		buffer.putInt(16, blockCount);
		RandomAccessFile file = new RandomAccessFile(name, "rw");
		try
		{
			// Truncating first stops bytes of an earlier, longer file from being left behind as
			// traces after the new header.
			file.setLength(0);
			file.write(buffer.array(), 0, HEADER_SIZE);
		}
		finally
		{
			file.close();
		}
	}

	/**
	 * Puts one trace into the buffer at position, as it is stored; samples beyond
	 * count are zero.
	 */
	public static void encodeTrace(float[] samples, int count, int blockSize, int blockCount, ByteBuffer buffer, int position)
	{
		buffer.putFloat(position, 0.0f);
		position += 4;
		for (int block = 0; block < blockCount; block++)
		{
			int first = block * blockSize;
			// The tiny floor keeps the division below finite for an all-zero block; its samples
			// still encode as 0.
			float max = 1e-20f;
			// Only samples below count set the scale, so the zero padding past count never affects
			// it.
			for (int i = first; i < first + blockSize && i < count; i++)
				max = Math.max(max, Math.abs(samples[i]));
			float scale = SCALE_RANGE / max;
			buffer.putFloat(position, scale);
			position += 4;
			for (int i = first; i < first + blockSize; i++)
				buffer.put(position++, i < count ? (byte) (scale * samples[i]) : 0);
		}
	}
}
