package com.SoldeBex.Seismic.Segy;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.Seismic.CubicTraceInterpolator;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * Writes ensembles to a big-endian SEG-Y rev1 file of IEEE float samples.
 * prepareFile writes the file headers: the text header (EBCDIC) holds the lines
 * of the header file, if one is named, then the header lines, each as a "C"
 * card; the binary header the sample interval, sample count, format and
 * measurement system. appendEnsemble then appends the traces: each trace header
 * holds its sequence number, the sample count and interval, scalars of -100, and
 * the values of the dictionary entries that the ensemble has; the samples are
 * multiplied by the scale factor.
 */
public class Segy_Exporter
{
	protected static final int TEXT_LINES = 40;
	protected static final int TEXT_LINE_LENGTH = 80;
	protected static final Charset EBCDIC = Charset.forName("Cp1047");

	/* trace-header positions (0-based) */
	protected static final int TRACE_SEQUENCE_LINE = 0;
	protected static final int TRACE_SEQUENCE_FILE = 4;
	protected static final int TRACE_ID = 28;
	protected static final int COORDINATE_UNITS = 88;
	/* the elevation and coordinate scalar written: values are kept to a hundredth */
	protected static final int SCALAR = -100;

	public Segy_Dictionary dictionary = new Segy_Dictionary();
	public String fileName = "";
	/* a text file whose lines open the text header; none when empty */
	public String headerFileName = "";
	public ArrayList<String> headerLines = new ArrayList<String>();
	/* in ms */
	public float sampleInterval = 0;
	public int sampleCount = 0;
	public float scaleFactor = 1.0f;

	protected boolean feet = false;
	protected long tracesWritten = 0;

	public Segy_Exporter()
	{
	}

	/* the measurement system of the file: feet, else metres */
	public void setUnits(boolean feet)
	{
		this.feet = feet;
	}

	/* writes the file headers, replacing what the file held */
	public void prepareFile() throws Exception
	{
		try
		{
			if (fileName == null || fileName.length() == 0)
				throw new Exception("The SEG-Y export has no file name");
			if (sampleCount < 1 || sampleInterval <= 0)
				throw new Exception("The SEG-Y export has no sample count or sample interval");
			ByteBuffer header = ByteBuffer.allocate(Segy.FILE_HEADER_SIZE);
			header.order(ByteOrder.BIG_ENDIAN);
			header.put(textHeader());
			int binary = Segy.TEXT_HEADER_SIZE;
			header.putShort(binary + Segy_FileHeader.SAMPLE_INTERVAL, (short) microseconds());
			header.putShort(binary + Segy_FileHeader.SAMPLE_INTERVAL + 2, (short) microseconds());
			header.putShort(binary + Segy_FileHeader.SAMPLE_COUNT, (short) sampleCount);
			header.putShort(binary + Segy_FileHeader.SAMPLE_COUNT + 2, (short) sampleCount);
			header.putShort(binary + Segy_FileHeader.FORMAT, (short) Segy_FileHeader.FORMAT_IEEE);
			header.putShort(binary + Segy_FileHeader.MEASUREMENT_SYSTEM, (short) (feet ? 2 : 1));
			header.putShort(binary + Segy_FileHeader.REVISION, (short) 0x0100);
			header.putShort(binary + Segy_FileHeader.FIXED_LENGTH, (short) 1);
			RandomAccessFile file = new RandomAccessFile(fileName, "rw");
			try
			{
				file.setLength(0);
				file.write(header.array());
			}
			finally
			{
				file.close();
			}
			tracesWritten = 0;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	protected int microseconds()
	{
		return Math.round(1000.0f * sampleInterval);
	}

	/* 40 cards of 80 characters, in EBCDIC */
	protected byte[] textHeader() throws Exception
	{
		ArrayList<String> lines = new ArrayList<String>();
		if (headerFileName != null && headerFileName.length() > 0 && Tools_FileSystem.exists_file(headerFileName))
		{
			BufferedReader reader = new BufferedReader(new FileReader(headerFileName));
			try
			{
				String line;
				while ((line = reader.readLine()) != null)
					lines.add(line);
			}
			finally
			{
				reader.close();
			}
		}
		lines.addAll(headerLines);
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < TEXT_LINES; i++)
		{
			StringBuilder card = new StringBuilder(String.format("C%2d ", i + 1));
			if (i < lines.size())
				card.append(lines.get(i));
			card.setLength(TEXT_LINE_LENGTH);
			text.append(card.toString().replace('\u0000', ' '));
		}
		return text.toString().getBytes(EBCDIC);
	}

	/**
	 * Appends the traces of the ensemble.
	 * @param resample resample each trace from its own time axis onto the file's,
	 * from time 0 on; else its samples are written as they are, cut or padded to
	 * the sample count, with its first sample time as delay (bytes 109-110)
	 */
	public void appendEnsemble(Ensemble ensemble, boolean resample) throws Exception
	{
		try
		{
			int bytesPerTrace = Segy.TRACE_HEADER_SIZE + 4 * sampleCount;
			ByteBuffer buffer = ByteBuffer.allocate(bytesPerTrace * ensemble.traceCount());
			buffer.order(ByteOrder.BIG_ENDIAN);
			float[] output = new float[sampleCount];
			float[] input = new float[0];
			CubicTraceInterpolator interpolator = new CubicTraceInterpolator();
			for (int t = 0; t < ensemble.traceCount(); t++)
			{
				EnsembleTrace trace = ensemble.trace(t);
				FloatArrayWrapper data = trace.data();
				int offset = t * bytesPerTrace;
				long sequence = tracesWritten + t + 1;
				buffer.putInt(offset + TRACE_SEQUENCE_LINE, (int) sequence);
				buffer.putInt(offset + TRACE_SEQUENCE_FILE, (int) sequence);
				buffer.putShort(offset + TRACE_ID, (short) 1);
				buffer.putShort(offset + Segy_Dictionary.ELEVATION_SCALAR, (short) SCALAR);
				buffer.putShort(offset + Segy_Dictionary.COORDINATE_SCALAR, (short) SCALAR);
				buffer.putShort(offset + COORDINATE_UNITS, (short) 1);
				buffer.putShort(offset + Segy.TRACE_SAMPLE_COUNT, (short) sampleCount);
				buffer.putShort(offset + Segy.TRACE_SAMPLE_INTERVAL, (short) microseconds());

				if (input.length != data.length())
					input = new float[data.length()];
				data.copyToArray(input);
				if (resample)
				{
					interpolator.prepareInput(input, data.getFirstSampleCoord_WithShifts(), data.getSampleInterval());
					interpolator.interpolate(output, 0.0f, sampleInterval);
				}
				else
				{
					for (int i = 0; i < sampleCount; i++)
						output[i] = i < input.length ? input[i] : 0.0f;
					buffer.putShort(offset + Segy.TRACE_DELAY, (short) Math.round(data.getFirstSampleCoord_WithShifts()));
				}
				dictionary.writeTraceHeader(buffer, offset, ensemble.dictionary(), trace.header());
				for (int i = 0; i < sampleCount; i++)
					buffer.putFloat(offset + Segy.TRACE_HEADER_SIZE + 4 * i, scaleFactor * output[i]);
			}
			RandomAccessFile file = new RandomAccessFile(fileName, "rw");
			try
			{
				file.seek(file.length());
				file.write(buffer.array(), 0, bytesPerTrace * ensemble.traceCount());
			}
			finally
			{
				file.close();
			}
			tracesWritten += ensemble.traceCount();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}
}
