/*
 * Opens a SEG-Y file of fixed-length traces and reads it into ensembles, patches its sample
 * interval and writes filtered or compressed copies of it. setFileName must come first: it reads
 * the headers into binaryHeader, works out traceCount and sets fileOK, and every other method
 * relies on those fields. Both readers throw when fileOK is false. They share one growing read
 * buffer and convert samples through decodeSamples, while the dictionary turns trace-header bytes
 * into ensemble header values. The copy methods stream the traces in batches of COPY_BATCH.
 */
package com.SoldeBex.Seismic.Segy;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Seismic.CompressedSeismicFile;
import com.SoldeBex.Seismic.ISeismicFile;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_ByteArray;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A SEG-Y file of fixed-length traces: a 3200-byte EBCDIC text header, a 400-byte
 * binary header, then the traces, each a 240-byte header and its samples in the
 * format of the binary header (IBM or IEEE float, 4-, 2- or 1-byte integers), in
 * either byte order. Trace i starts at byte 3600 + i * bytesPerTrace().
 *
 * The trace headers are read into ensembles through a header dictionary, the
 * default one unless another is set; samples get the sample interval in ms and
 * start at the delay recording time of their trace header (bytes 109-110).
 */
public class Segy implements ISeismicFile
{
	protected static final int TEXT_HEADER_SIZE = 3200;
	protected static final int BINARY_HEADER_SIZE = 400;
	/**
	 * 3600 bytes precede the first trace.
	 */
	protected static final int FILE_HEADER_SIZE = TEXT_HEADER_SIZE + BINARY_HEADER_SIZE;
	protected static final int TRACE_HEADER_SIZE = 240;

	/* trace-header positions (0-based) */
	protected static final int TRACE_DELAY = 108;
	protected static final int TRACE_SAMPLE_COUNT = 114;
	protected static final int TRACE_SAMPLE_INTERVAL = 116;

	/* block size of a windowed compression */
	protected static final int WINDOWED_BLOCK_SIZE = 10;
	/* traces read from the file at one time when copying it */
	protected static final int COPY_BATCH = 2000;

	/* the trace entries by which populateEnsembleWithData finds a trace: the index of its file, its index in the file */
	protected static final String FILE_INDEX = "FileIndex";
	protected static final String FILE_TRACE = "FileTrace";

	/* populateEnsembleWithData marks the traces it reads as kept when set */
	public boolean keepSamples = false;

	protected String fileName = "";
	/**
	 * False until setFileName has read a binary header it accepts and found at least one whole
	 * trace.
	 */
	protected boolean fileOK = false;
	protected long fileByteCount = 0;
	/**
	 * Only whole traces count; a partial trace at the end of the file is left out.
	 */
	protected long traceCount = 0;
	/**
	 * This array and headerBytes are handed out by their accessors and written as they stand by
	 * outputHeaderFilteredVersion, so changing them changes the copies.
	 */
	protected byte[] ebcdicBytes = new byte[TEXT_HEADER_SIZE];
	protected byte[] headerBytes = new byte[BINARY_HEADER_SIZE];
	protected Segy_FileHeader binaryHeader = new Segy_FileHeader();
	protected Segy_Dictionary dictionary = new Segy_Dictionary();
	protected GenericObjectListener listeners = new GenericObjectListener();
	/* the bytes of the traces read last, kept for the next read */
	protected ByteBuffer readBuffer = ByteBuffer.allocate(0);

	public Segy()
	{
	}

	/* told (this, null) whenever another file is set */
	public GenericObjectListener getListenerController()
	{
		return listeners;
	}

	/**
	 * Opens the file and reads its headers; isFileOK() tells whether it is a
	 * SEG-Y file with at least one trace.
	 */
	public void setFileName(String name)
	{
		// Everything is reset before the file is opened, so a missing or rejected file reads as
		// not OK with zero counts.
		fileName = name;
		fileOK = false;
		fileByteCount = 0;
		traceCount = 0;
		try
		{
			// A missing file raises nothing; the file stays not OK and listeners are still told.
			if (Tools_FileSystem.exists_file(name))
			{
				RandomAccessFile file = new RandomAccessFile(name, "r");
				try
				{
					fileByteCount = file.length();
					// There must be room for the file headers and one trace header, which the
					// binary header read is given along with the binary header bytes.
					if (fileByteCount >= FILE_HEADER_SIZE + TRACE_HEADER_SIZE)
					{
						byte[] firstTraceHeader = new byte[TRACE_HEADER_SIZE];
						file.readFully(ebcdicBytes);
						file.readFully(headerBytes);
						file.readFully(firstTraceHeader);
						if (binaryHeader.read(headerBytes, firstTraceHeader))
						{
							// For 4-byte samples and 1000 samples a trace, a trace takes 240 +
							// 4000 = 4240 bytes, so a file of 12080 bytes holds (12080 - 3600) /
							// 4240 = 2 traces and one of 12000 bytes holds 1.
							traceCount = (fileByteCount - FILE_HEADER_SIZE) / binaryHeader.bytesPerTrace;
							fileOK = traceCount > 0;
						}
					}
				}
				finally
				{
					file.close();
				}
			}
		}
		catch (Exception e)
		{
			// Read errors are logged and not thrown; callers learn of them only through isFileOK.
			ExceptionMonitor.add(e);
			fileOK = false;
		}
		// Listeners hear of every call, whether the file turned out OK or not.
		listeners.broadcast(this, null);
	}

	public boolean isFileOK()
	{
		return fileOK;
	}

	public String fileName()
	{
		return fileName;
	}

	public long fileByteCount()
	{
		return fileByteCount;
	}

	public long traceCount()
	{
		return traceCount;
	}

	@Override
	public int samplesPerTrace()
	{
		return binaryHeader.samplesPerTrace;
	}

	/* in ms */
	public float sampleInterval()
	{
		// The header interval is taken in microseconds, so 2000 gives 2.0 ms.
		return 0.001f * binaryHeader.sampleInterval;
	}

	/* the bytes of one trace, its header and samples */
	public int bytesPerTrace()
	{
		return binaryHeader.bytesPerTrace;
	}

	public Segy_FileHeader binaryHeader()
	{
		return binaryHeader;
	}

	/* the 3200 bytes of the text header, as the file holds them */
	public byte[] ebcdicBytes()
	{
		return ebcdicBytes;
	}

	/* the 400 bytes of the binary header, as the file holds them */
	public byte[] headerBytes()
	{
		return headerBytes;
	}

	/**
	 * The dictionary is held by reference, so later changes to it apply to later reads.
	 */
	public void setSegyDictionary(Segy_Dictionary dictionary)
	{
		this.dictionary = dictionary;
	}

	// --------------------------------------------------------------------------------------------
	// Reading traces

	/**
	 * Appends the traces of the given indices to the ensemble, the first count of
	 * them; indices outside the file are passed over.
	 * @param readHeaders fill the trace headers through the dictionary, whose
	 * entries are added to the ensemble's dictionary
	 * @param readSamples read the samples too
	 */
	public void populateEnsemble(Ensemble ensemble, long[] traceIndices, int count, boolean readHeaders, boolean readSamples) throws Exception
	{
		try
		{
			if (!fileOK)
				throw new Exception(fileName + " is not a readable SEG-Y file");
			// Preparing first records, on each dictionary entry, its index in this ensemble's
			// dictionary, which fillTraceHeader writes to.
			if (readHeaders)
				dictionary.prepareSeismicHeaderDictionary(ensemble.dictionary());
			int bytesPerTrace = binaryHeader.bytesPerTrace;
			// When samples are skipped only the header of the last trace in a run is needed, so
			// less is read.
			int length = readSamples ? bytesPerTrace : TRACE_HEADER_SIZE;
			// The batch is at least 1, so the buffer is sized even when count is 0; a run never
			// exceeds it, so it always fits.
			int batch = Math.max(1, Math.min(count, COPY_BATCH));
			ByteBuffer buffer = readBuffer(batch * bytesPerTrace);
			// The same array is refilled for every trace, so a trace keeps its samples only if
			// insertArray takes their values.
			float[] samples = new float[binaryHeader.samplesPerTrace];
			RandomAccessFile file = new RandomAccessFile(fileName, "r");
			try
			{
				int i = 0;
				while (i < count)
				{
					long first = traceIndices[i];
					// Out-of-range indices add no trace, so the ensemble can gain fewer than count
					// traces.
					if (first < 0 || first >= traceCount)
					{
						i++;
						continue;
					}
					// read the run of consecutive traces that starts here in one go
					int run = 1;
					// Indices {5, 6, 7, 9} make a run of 3 read with one seek and one read, then 9
					// on its own.
					while (i + run < count && run < batch && traceIndices[i + run] == first + run && first + run < traceCount)
						run++;
					file.seek(FILE_HEADER_SIZE + first * bytesPerTrace);
					// Every trace of the run is read whole except the last, of which only length
					// bytes are read.
					file.readFully(buffer.array(), 0, (run - 1) * bytesPerTrace + length);
					for (int t = 0; t < run; t++)
					{
						int offset = t * bytesPerTrace;
						// A trace is added for each index read, in the order the indices are
						// given.
						EnsembleTrace trace = ensemble.addTrace();
						if (readHeaders)
							dictionary.fillTraceHeader(buffer, offset, trace.header());
						if (readSamples)
						{
							decodeSamples(buffer, offset + TRACE_HEADER_SIZE, samples);
							putSamples(trace, buffer, offset, samples);
						}
					}
					i += run;
				}
			}
			finally
			{
				file.close();
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/**
	 * Reads the samples of the ensemble's traces whose trace entry FileIndex is
	 * fileIndex, each from the position its entry FileTrace gives. The traces
	 * read are marked live, and kept when keepSamples is set.
	 */
	@Override
	public void populateEnsembleWithData(Ensemble ensemble, int fileIndex) throws Exception
	{
		try
		{
			if (!fileOK)
				throw new Exception(fileName + " is not a readable SEG-Y file");
			// The two entries say which file a trace came from and where it lies in that file.
			int fileEntry = ensemble.dictionary().getEntryIndex(Tools_Ensemble.TRACE, FILE_INDEX);
			int traceEntry = ensemble.dictionary().getEntryIndex(Tools_Ensemble.TRACE, FILE_TRACE);
			int bytesPerTrace = binaryHeader.bytesPerTrace;
			ByteBuffer buffer = readBuffer(bytesPerTrace);
			float[] samples = new float[binaryHeader.samplesPerTrace];
			RandomAccessFile file = new RandomAccessFile(fileName, "r");
			try
			{
				for (int t = 0; t < ensemble.traceCount(); t++)
				{
					EnsembleTrace trace = ensemble.trace(t);
					Column_Abstract header = trace.header();
					// Traces from other files are left alone, so one ensemble can be filled from
					// several files by calling this once per file.
					if (header.getInt(fileEntry) != fileIndex)
						continue;
					long position = header.getLong(traceEntry);
					// A trace whose position lies outside the file is skipped and keeps its
					// earlier state; it is not marked live.
					if (position < 0 || position >= traceCount)
						continue;
					file.seek(FILE_HEADER_SIZE + position * bytesPerTrace);
					file.readFully(buffer.array(), 0, bytesPerTrace);
					decodeSamples(buffer, TRACE_HEADER_SIZE, samples);
					putSamples(trace, buffer, 0, samples);
					trace.live = true;
					trace.keep = keepSamples;
				}
			}
			finally
			{
				file.close();
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/* the read buffer, at least size bytes, in the file's byte order */
	protected ByteBuffer readBuffer(int size)
	{
		if (readBuffer.capacity() < size)
			readBuffer = ByteBuffer.allocate(size);
		// The byte order is set on every call because another file, in the other order, may have
		// been set since the last read.
		readBuffer.order(binaryHeader.byteOrder);
		return readBuffer;
	}

	/* the samples of the trace whose samples start at position in the buffer */
	protected void decodeSamples(ByteBuffer buffer, int position, float[] samples)
	{
		int format = binaryHeader.format;
		boolean bigEndian = binaryHeader.byteOrder == ByteOrder.BIG_ENDIAN;
		byte[] bytes = buffer.array();
		for (int i = 0; i < samples.length; i++)
		{
			switch (format)
			{
				case Segy_FileHeader.FORMAT_IBM:
					if (bigEndian)
						samples[i] = Tools_ByteArray.extractFloatUsingIBM(bytes, position + 4 * i);
					else
						samples[i] = Segy_Dictionary.ibmToFloat(buffer.getInt(position + 4 * i));
					break;
				case Segy_FileHeader.FORMAT_INT:
					// Integer formats become floats as they are, without scaling.
					samples[i] = buffer.getInt(position + 4 * i);
					break;
				case Segy_FileHeader.FORMAT_SHORT:
					samples[i] = buffer.getShort(position + 2 * i);
					break;
				case Segy_FileHeader.FORMAT_BYTE:
					samples[i] = buffer.get(position + i);
					break;
				// Any format not listed above is read as an IEEE float.
				default:
					samples[i] = buffer.getFloat(position + 4 * i);
					break;
			}
		}
	}

	/* gives the trace the samples, the sample interval and the delay of the trace header at offset */
	protected void putSamples(EnsembleTrace trace, ByteBuffer buffer, int offset, float[] samples)
	{
		trace.data().insertArray(samples, samples.length);
		trace.data().setSampleInterval(sampleInterval());
		// The delay is read as a signed short in the file's byte order and given as the first
		// sample time without conversion.
		trace.data().setFirstSampleCoord(buffer.getShort(offset + TRACE_DELAY));
	}

	// --------------------------------------------------------------------------------------------
	// Changing and copying the file

	/**
	 * Writes the sample interval (in microseconds) into the binary header and
	 * every trace header of the file.
	 */
	public void changeSampleInterval(int microseconds) throws Exception
	{
		try
		{
			ByteBuffer value = ByteBuffer.allocate(2);
			// The value is written in the file's own byte order so that it reads back the same.
			value.order(binaryHeader.byteOrder);
			// Only 16 bits are kept, so 40000 microseconds is stored as -25536.
			value.putShort(0, (short) microseconds);
			RandomAccessFile file = new RandomAccessFile(fileName, "rw");
			try
			{
				// This is the sample-interval field of the binary header, after the 3200-byte text
				// header.
				file.seek(TEXT_HEADER_SIZE + Segy_FileHeader.SAMPLE_INTERVAL);
				file.write(value.array());
				for (long t = 0; t < traceCount; t++)
				{
					// Each trace header gets the same value at bytes 117-118.
					file.seek(FILE_HEADER_SIZE + t * binaryHeader.bytesPerTrace + TRACE_SAMPLE_INTERVAL);
					file.write(value.array());
				}
			}
			finally
			{
				file.close();
			}
			// The headers are read again so that sampleInterval() and the other accessors show the
			// new value and listeners are told; this call throws nothing.
			setFileName(fileName);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/**
	 * Writes a SEG-Y copy that keeps the file headers and the traces whose
	 * 4-byte integer at the byte position (0-based) of the trace header lies
	 * within [minValue, maxValue].
	 */
	public void outputHeaderFilteredVersion(String outputName, int bytePosition, int minValue, int maxValue) throws Exception
	{
		try
		{
			int bytesPerTrace = binaryHeader.bytesPerTrace;
			// With 4240-byte traces each batch buffer takes about 8.5 MB.
			ByteBuffer input = ByteBuffer.allocate(COPY_BATCH * bytesPerTrace);
			input.order(binaryHeader.byteOrder);
			byte[] output = new byte[COPY_BATCH * bytesPerTrace];
			RandomAccessFile source = new RandomAccessFile(fileName, "r");
			RandomAccessFile target = new RandomAccessFile(outputName, "rw");
			try
			{
				// Emptying the target first stops a longer, earlier file from leaving stray bytes
				// after the copy.
				target.setLength(0);
				target.write(ebcdicBytes);
				target.write(headerBytes);
				// The reads that follow go on from where the last left off, so the traces are
				// taken in file order.
				source.seek(FILE_HEADER_SIZE);
				for (long first = 0; first < traceCount; first += COPY_BATCH)
				{
					// The last batch holds whatever traces remain.
					int run = (int) Math.min(COPY_BATCH, traceCount - first);
					source.readFully(input.array(), 0, run * bytesPerTrace);
					int kept = 0;
					for (int t = 0; t < run; t++)
					{
						// The value is read in the file's byte order, and both bounds are
						// included; bytePosition must leave 4 bytes inside the trace.
						int value = input.getInt(t * bytesPerTrace + bytePosition);
						if (value < minValue || value > maxValue)
							continue;
						// Kept traces are packed at the front of the output buffer, so only kept *
						// bytesPerTrace bytes are written.
						System.arraycopy(input.array(), t * bytesPerTrace, output, kept * bytesPerTrace, bytesPerTrace);
						kept++;
					}
					target.write(output, 0, kept * bytesPerTrace);
				}
			}
			finally
			{
				source.close();
				target.close();
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/**
	 * Writes every trace, all its samples, to a compressed trace file
	 * (CompressedSeismicFile) whose blocks have the given number of samples.
	 */
	public void outputCompressedVersion(String outputName, int blockSize) throws Exception
	{
		try
		{
			// The block count rounds up: 1001 samples in blocks of 100 gives 11 blocks, the last
			// padded with zeros. A blockSize of 0 throws ArithmeticException.
			int blockCount = Math.max(1, (binaryHeader.samplesPerTrace + blockSize - 1) / blockSize);
			writeCompressed(outputName, blockSize, blockCount);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/**
	 * Writes the first sampleCount samples of every trace (the time window) to
	 * a compressed trace file (CompressedSeismicFile) of 10-sample blocks.
	 */
	public void outputWindowedCompression(String outputName, int sampleCount) throws Exception
	{
		try
		{
			// A window of 95 samples gives 10 blocks; since up to 100 samples are kept, samples 95
			// to 99 are stored too. A window of 0 or less still gives one block.
			int blockCount = Math.max(1, (sampleCount + WINDOWED_BLOCK_SIZE - 1) / WINDOWED_BLOCK_SIZE);
			writeCompressed(outputName, WINDOWED_BLOCK_SIZE, blockCount);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	protected void writeCompressed(String outputName, int blockSize, int blockCount) throws Exception
	{
		// create writes and truncates the header first; the target is then opened again to append
		// the traces after it.
		CompressedSeismicFile.create(outputName, sampleInterval(), blockSize, blockCount);
		int bytesPerTrace = binaryHeader.bytesPerTrace;
		int outputBytesPerTrace = CompressedSeismicFile.bytesPerTrace(blockSize, blockCount);
		// Samples past the end of the SEG-Y trace are zero in the output.
		int count = Math.min(binaryHeader.samplesPerTrace, blockSize * blockCount);
		ByteBuffer input = ByteBuffer.allocate(COPY_BATCH * bytesPerTrace);
		input.order(binaryHeader.byteOrder);
		ByteBuffer output = ByteBuffer.allocate(COPY_BATCH * outputBytesPerTrace);
		float[] samples = new float[binaryHeader.samplesPerTrace];
		RandomAccessFile source = new RandomAccessFile(fileName, "r");
		RandomAccessFile target = new RandomAccessFile(outputName, "rw");
		try
		{
			source.seek(FILE_HEADER_SIZE);
			// Traces go right after the compressed file's 100-byte header.
			target.seek(CompressedSeismicFile.HEADER_SIZE);
			for (long first = 0; first < traceCount; first += COPY_BATCH)
			{
				int run = (int) Math.min(COPY_BATCH, traceCount - first);
				source.readFully(input.array(), 0, run * bytesPerTrace);
				for (int t = 0; t < run; t++)
				{
					decodeSamples(input, t * bytesPerTrace + TRACE_HEADER_SIZE, samples);
					// Each trace is encoded at its own slot of the output buffer by absolute puts,
					// so the buffer's position never moves.
					CompressedSeismicFile.encodeTrace(samples, count, blockSize, blockCount, output, t * outputBytesPerTrace);
				}
				target.write(output.array(), 0, run * outputBytesPerTrace);
			}
		}
		finally
		{
			source.close();
			target.close();
		}
	}
}
