/*
 * Covers the SEG-Y reader, the exporter, the header-filtered copy and the header dictionary file.
 * The first test writes small files byte by byte in both sample formats and both byte orders. The
 * others export an ensemble with Segy_Exporter and read it back through Segy, using the helpers
 * open, read, head and samples to reach headers and samples.
 */
package com.SoldeBex.Seismic.Segy;

import static com.SoldeBex.Ensemble.Tools_Ensemble.*;
import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SegyTest
{
	@TempDir
	Path dir;

	/**
	 * Reads one header value as a double, found by group and name in the ensemble's dictionary.
	 */
	static double head(Ensemble e, int t, String group, String name) throws Exception
	{
		return e.trace(t).header().getDouble(e.dictionary().getEntryIndex(group, name));
	}

	static float[] samples(Ensemble e, int t)
	{
		float[] s = new float[e.trace(t).data().length()];
		e.trace(t).data().copyToArray(s);
		return s;
	}

	static Segy open(String file)
	{
		Segy segy = new Segy();
		segy.setFileName(file);
		return segy;
	}

	static Ensemble read(Segy segy) throws Exception
	{
		Ensemble e = new Ensemble();
		// Asks for every trace, 0 through traceCount - 1, in file order.
		segy.populateEnsemble(e, java.util.stream.LongStream.range(0, segy.traceCount()).toArray(), (int) segy.traceCount(), true, true);
		return e;
	}

	Segy export(String name, int traces) throws Exception
	{
		Ensemble e = new Ensemble();
		for (int t = 0; t < traces; t++)
		{
			EnsembleTrace trace = e.addTrace();
			// addEntry is called on every trace and its returned index is used at once, so
			// repeated calls for the same entry must give the same index.
			trace.header().putInt(e.dictionary().addEntry(SHOT, STATION, DataType.Int), 10 + t);
			trace.header().putDouble(e.dictionary().addEntry(SHOT, X, DataType.Double), 1000.25 + t);
			trace.data().insertArray(new float[] { t, -1.5f, 0.25f * t }, 3);
			trace.data().setSampleInterval(4);
			trace.data().setFirstSampleCoord(12);
		}
		Segy_Exporter exporter = new Segy_Exporter();
		exporter.fileName = dir.resolve(name).toString();
		// The exporter's sample interval and count match the traces: 3 samples at 4.
		exporter.sampleInterval = 4;
		exporter.sampleCount = 3;
		exporter.headerLines.add("LINE A");
		exporter.prepareFile();
		exporter.appendEnsemble(e, false);
		return open(exporter.fileName);
	}

	@Test
	void readsHeadersAndIbmOrIeeeSamplesInEitherByteOrder() throws Exception
	{
		float[] values = { 1, -2.5f, 0.5f, 100 };
		// IBM-format bit patterns for the four values, in the same order.
		int[] ibm = { 0x41100000, 0xC1280000, 0x40800000, 0x42640000 };
		for (int format : new int[] { 1, 5 })
			for (ByteOrder order : new ByteOrder[] { ByteOrder.BIG_ENDIAN, ByteOrder.LITTLE_ENDIAN })
			{
				String what = format + " " + order;
				// 3600 bytes of text and binary header, then two traces of 240 header bytes plus
				// four 4-byte samples, 256 bytes each.
				ByteBuffer b = ByteBuffer.allocate(3600 + 2 * 256).order(order);
				// The 3200-byte text header is space-padded and encoded in EBCDIC code page 1047;
				// it names the format and byte order so each case can be told apart.
				b.put(String.format("%-3200s", "C 1 " + what).getBytes("Cp1047"));
				// Binary header fields at their SEG-Y offsets: sample interval 2000 microseconds,
				// 4 samples per trace, and format code 1 for IBM or 5 for IEEE floats.
				b.putShort(3216, (short) 2000).putShort(3220, (short) 4).putShort(3224, (short) format);
				for (int t = 0; t < 2; t++)
				{
					int p = 3600 + 256 * t;
					b.putInt(p + 16, 101 + t).putInt(p + 232, 7 + t);
					// Coordinate scalar -100 divides source X 123456 to 1234.56, and delay 8 sets
					// the first sample time to 8.
					b.putShort(p + 70, (short) -100).putInt(p + 72, 123456 + t).putShort(p + 108, (short) 8);
					// Trace 1 negates every sample: the sign bit is flipped for IBM and the value
					// is multiplied by -1 for IEEE.
					for (int i = 0; i < 4; i++)
						b.putInt(p + 240 + 4 * i, format == 1 ? ibm[i] ^ (t << 31) : Float.floatToIntBits(values[i] * (1 - 2 * t)));
				}
				Path file = dir.resolve(format + "" + order + ".sgy");
				Files.write(file, b.array());
				Segy segy = open(file.toString());
				assertEquals(2, segy.traceCount(), what);
				// 2000 microseconds comes back as 2.0 milliseconds.
				assertEquals(2.0f, segy.sampleInterval(), what);
				assertTrue(new String(segy.ebcdicBytes(), "Cp1047").startsWith("C 1 " + what), what);
				Ensemble e = read(segy);
				for (int t = 0; t < 2; t++)
				{
					assertEquals(101 + t, head(e, t, SHOT, STATION), what);
					assertEquals(7 + t, head(e, t, RECEIVER, STATION), what);
					assertEquals(1234.56 + 0.01 * t, head(e, t, SHOT, X), 1e-9, what);
					assertEquals(8.0f, e.trace(t).data().getFirstSampleCoord_WithShifts(), what);
					for (int i = 0; i < 4; i++)
						assertEquals(values[i] * (1 - 2 * t), samples(e, t)[i], what);
				}
			}
	}

	@Test
	void exportedFileReadsBackTheSame() throws Exception
	{
		Segy segy = export("out.sgy", 3);
		assertEquals(3, segy.traceCount());
		assertEquals(4.0f, segy.sampleInterval());
		assertTrue(new String(segy.ebcdicBytes(), "Cp1047").startsWith("C 1 LINE A  "));
		Ensemble e = read(segy);
		for (int t = 0; t < 3; t++)
		{
			assertEquals(10 + t, head(e, t, SHOT, STATION));
			assertEquals(1000.25 + t, head(e, t, SHOT, X), 1e-9);
			assertArrayEquals(new float[] { t, -1.5f, 0.25f * t }, samples(e, t));
			assertEquals(12.0f, e.trace(t).data().getFirstSampleCoord_WithShifts());
		}
	}

	@Test
	void headerFilteredCopyKeepsTracesInRange() throws Exception
	{
		Segy segy = export("all.sgy", 5);
		String copy = dir.resolve("part.sgy").toString();
		// Keeps traces whose 4-byte value at trace header offset 16, where export writes the shot
		// station, lies from 11 to 13 inclusive; of stations 10 to 14 that is the middle three.
		segy.outputHeaderFilteredVersion(copy, 16, 11, 13);
		Segy part = open(copy);
		assertEquals(3, part.traceCount());
		// The copy keeps the text and binary header bytes unchanged.
		assertArrayEquals(segy.headerBytes(), part.headerBytes());
		Ensemble e = read(part);
		for (int t = 0; t < 3; t++)
		{
			assertEquals(11 + t, head(e, t, SHOT, STATION));
			assertArrayEquals(new float[] { 1 + t, -1.5f, 0.25f * (1 + t) }, samples(e, t));
		}
	}

	@Test
	void dictionaryFileSavesReadsBackAndValidates() throws Exception
	{
		String file = dir.resolve("headers." + Segy_Dictionary.FILE_EXTENSIONS).toString();
		Segy_Dictionary saved = new Segy_Dictionary();
		saved.addEntry(TRACE, "Fold", DataType.Short, DataType.Int, 236, Segy_Dictionary.Modification.None, 2);
		saved.setFileName(file);
		assertTrue(saved.isFileNameValid(), saved.errorMessage);

		Segy_Dictionary read = new Segy_Dictionary();
		// removeAll empties the dictionary, so the post-stack check fails and its message names
		// the missing inline entry.
		read.removeAll();
		assertFalse(read.isValidPostStack(true));
		assertTrue(read.errorMessage.contains(TRACE + " " + INLINE), read.errorMessage);
		read.setOpenFileName(file);
		assertTrue(read.isFileNameValid(), read.errorMessage);
		assertTrue(read.isValidPreStack(), read.errorMessage);
		assertTrue(read.isValidPostStack(true), read.errorMessage);
		Ensemble e = new Ensemble();
		read.prepareSeismicHeaderDictionary(e.dictionary());
		// A raw 240-byte trace header: Fold 21 at offset 236, receiver station 5 at 232,
		// coordinate scalar 10 at 70 and receiver X 3 at 80.
		ByteBuffer header = ByteBuffer.allocate(240).putShort(236, (short) 21).putInt(232, 5).putShort(70, (short) 10).putInt(80, 3);
		read.fillTraceHeader(header, 0, e.addTrace().header());
		// Fold was saved with a final argument of 2 and the raw 21 comes back as 42; the positive
		// scalar 10 multiplies receiver X 3 to 30.
		assertEquals(42, head(e, 0, TRACE, "Fold"));
		assertEquals(5, head(e, 0, RECEIVER, STATION));
		assertEquals(30, head(e, 0, RECEIVER, X));
	}
}
