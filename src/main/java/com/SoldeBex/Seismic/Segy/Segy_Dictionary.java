/*
 * Converts the values of SEG-Y trace headers to ensemble header values and back, through an
 * ordered list of entries. The entries come from the defaults, from addEntry or from a dictionary
 * file, and listeners are told of every change. prepareSeismicHeaderDictionary must run against an
 * ensemble's dictionary before fillTraceHeader, since it stores on each entry the index that
 * filling writes to. errorMessage and isFileNameValid report how the last file operation or
 * validation went. The static helpers read and write typed values and apply the scalars of the
 * same trace header.
 */
package com.SoldeBex.Seismic.Segy;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_ByteArray;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Maps the values of a SEG-Y trace header to ensemble header entries. Each entry
 * names its header group and name, the 0-based byte position of the value in the
 * 240-byte trace header, the type the file holds it in (Short, Int, Long, Float,
 * FloatIBM, Double), the type the ensemble keeps it in, a modification and a
 * factor: the value read is multiplied by the factor, then the modification
 * applies the scalar of the same trace header (bytes 69-70 for elevations and
 * depths, bytes 71-72 for coordinates; a positive scalar multiplies, a negative
 * one divides, 0 leaves the value as it is). Writing a value undoes both.
 *
 * A new dictionary holds the default entries, the SEG-Y rev1 positions of the
 * shot and receiver stations and positions, offset, inline and crossline. A
 * dictionary file is plain text, one entry a line, its seven fields separated
 * by tabs in the order group, name, byte position, file type, ensemble type,
 * modification, factor; lines starting with # are comments.
 */
public class Segy_Dictionary
{
	/* the extension of dictionary files, without its dot */
	public static final String FILE_EXTENSIONS = "sgyd";

	public enum Modification
	{
		None, CoordinateScalar, ElevationScalar
	}

	/* trace-header positions of the scalars */
	protected static final int ELEVATION_SCALAR = 68;
	protected static final int COORDINATE_SCALAR = 70;

	/* entries of the default dictionary that no Tools_Ensemble name covers */
	protected static final String ELEVATION = "Elevation";
	protected static final String DEPTH = "Depth";
	protected static final String RECORD = "Record";
	protected static final String CHANNEL = "Channel";
	protected static final String CDP = "Cdp";
	protected static final String CDP_X = "CdpX";
	protected static final String CDP_Y = "CdpY";

	/**
	 * addEntry changes an existing entry in place, so a replaced entry keeps its place in the list
	 * and its prepared index.
	 */
	protected static class Entry
	{
		String group;
		String name;
		DataType fileType;
		DataType type;
		int bytePosition;
		Modification modification;
		double factor;
		/* the index of the entry in the ensemble dictionary last prepared */
		int index = -1;
	}

	/* why the last file operation or validation failed */
	public String errorMessage = "";
	/* a flag the users of the dictionary keep with it: an import page clears it while it shows the dictionary */
	public boolean active = true;

	/**
	 * The list order is the order entries are written to files, added to ensembles and filled.
	 */
	protected ArrayList<Entry> entries = new ArrayList<Entry>();
	protected String fileName = "";
	protected boolean fileNameValid = false;
	protected GenericObjectListener listeners = new GenericObjectListener();

	public Segy_Dictionary()
	{
		// The field initializers have run by now, so the entries list and listeners exist when the
		// defaults are added.
		addDefaultEntries();
	}

	/* told (this, null) whenever the entries change */
	public GenericObjectListener getListenerController()
	{
		return listeners;
	}

	public void removeAll()
	{
		// With no entries fillTraceHeader writes nothing and both validations fail.
		entries.clear();
		listeners.broadcast(this, null);
	}

	/**
	 * Adds the SEG-Y rev1 entries: the energy source point number as the shot
	 * station, source and group coordinates and elevations, the source depth, the
	 * field record and channel, the offset, the CDP with its coordinates, inline
	 * and crossline. Rev1 has no receiver station; it is taken from the unassigned
	 * bytes 233-236. The station is the first entry of the shot and receiver groups.
	 */
	public void addDefaultEntries()
	{
		String shot = Tools_Ensemble.SHOT;
		String receiver = Tools_Ensemble.RECEIVER;
		String trace = Tools_Ensemble.TRACE;
		addEntry(shot, Tools_Ensemble.STATION, DataType.Int, DataType.Int, 16, Modification.None, 1);
		addEntry(shot, Tools_Ensemble.X, DataType.Int, DataType.Double, 72, Modification.CoordinateScalar, 1);
		addEntry(shot, Tools_Ensemble.Y, DataType.Int, DataType.Double, 76, Modification.CoordinateScalar, 1);
		addEntry(shot, ELEVATION, DataType.Int, DataType.Double, 44, Modification.ElevationScalar, 1);
		addEntry(shot, DEPTH, DataType.Int, DataType.Double, 48, Modification.ElevationScalar, 1);
		addEntry(shot, RECORD, DataType.Int, DataType.Int, 8, Modification.None, 1);
		addEntry(receiver, Tools_Ensemble.STATION, DataType.Int, DataType.Int, 232, Modification.None, 1);
		addEntry(receiver, Tools_Ensemble.X, DataType.Int, DataType.Double, 80, Modification.CoordinateScalar, 1);
		addEntry(receiver, Tools_Ensemble.Y, DataType.Int, DataType.Double, 84, Modification.CoordinateScalar, 1);
		addEntry(receiver, ELEVATION, DataType.Int, DataType.Double, 40, Modification.ElevationScalar, 1);
		addEntry(trace, CHANNEL, DataType.Int, DataType.Int, 12, Modification.None, 1);
		addEntry(trace, Tools_Ensemble.OFFSET, DataType.Int, DataType.Double, 36, Modification.None, 1);
		addEntry(trace, CDP, DataType.Int, DataType.Int, 20, Modification.None, 1);
		addEntry(trace, CDP_X, DataType.Int, DataType.Double, 180, Modification.CoordinateScalar, 1);
		addEntry(trace, CDP_Y, DataType.Int, DataType.Double, 184, Modification.CoordinateScalar, 1);
		addEntry(trace, Tools_Ensemble.INLINE, DataType.Int, DataType.Int, 188, Modification.None, 1);
		addEntry(trace, Tools_Ensemble.CROSSLINE, DataType.Int, DataType.Int, 192, Modification.None, 1);
	}

	/**
	 * Adds an entry; one of the same group and name is replaced.
	 * @param fileType the type of the value in the trace header
	 * @param type the type of the ensemble header entry
	 * @param bytePosition 0-based position in the 240-byte trace header
	 */
	public void addEntry(String group, String name, DataType fileType, DataType type, int bytePosition, Modification modification, double factor)
	{
		// Group and name match regardless of case, so "shot" replaces "Shot".
		Entry entry = find(group, name);
		if (entry == null)
		{
			entry = new Entry();
			entries.add(entry);
		}
		entry.group = group;
		entry.name = name;
		entry.fileType = fileType;
		entry.type = type;
		entry.bytePosition = bytePosition;
		entry.modification = modification;
		entry.factor = factor;
		// Listeners are told once per added entry, so addDefaultEntries tells them once per
		// default entry.
		listeners.broadcast(this, null);
	}

	protected Entry find(String group, String name)
	{
		for (Entry entry : entries)
		{
			if (entry.group.equalsIgnoreCase(group) && entry.name.equalsIgnoreCase(name))
				return entry;
		}
		return null;
	}

	public boolean hasEntry(String group, String name)
	{
		return find(group, name) != null;
	}

	// --------------------------------------------------------------------------------------------
	// Files

	/**
	 * Reads the entries of a dictionary file in place of those held. When the
	 * file cannot be read the entries stay, the file name is not valid and
	 * errorMessage says why.
	 */
	public void setOpenFileName(String name)
	{
		// The name is kept even when reading fails, so getFileName returns it alongside a
		// not-valid flag.
		fileName = name;
		fileNameValid = false;
		if (!Tools_FileSystem.exists_file(name))
		{
			// When the file does not exist the current entries stay as they were.
			errorMessage = "The dictionary file " + name + " does not exist";
			listeners.broadcast(this, null);
			return;
		}
		try
		{
			ArrayList<Entry> read = new ArrayList<Entry>();
			BufferedReader reader = new BufferedReader(new FileReader(name));
			try
			{
				int lineNumber = 0;
				String line;
				while ((line = reader.readLine()) != null)
				{
					lineNumber++;
					// Blank and # lines are skipped but still counted, so error messages give the
					// line's number in the file.
					if (line.trim().length() == 0 || line.trim().startsWith("#"))
						continue;
					// Lines are added as they stand, without the replacement addEntry does, so for
					// a repeated group and name find and hasEntry see the first.
					read.add(parseEntry(line, lineNumber));
				}
			}
			finally
			{
				reader.close();
			}
			// The entries are swapped only after every line has parsed; one bad line leaves the
			// old entries in place and all their prepared indices.
			entries = read;
			fileNameValid = true;
			errorMessage = "";
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			errorMessage = e.getMessage();
		}
		listeners.broadcast(this, null);
	}

	protected Entry parseEntry(String line, int lineNumber) throws Exception
	{
		// Java's split drops trailing empty fields, so a line whose last fields are empty has
		// fewer than 7 and is rejected.
		String[] fields = line.split("\t");
		if (fields.length < 7)
			throw new Exception("Line " + lineNumber + " of the dictionary does not have 7 fields");
		Entry entry = new Entry();
		entry.group = fields[0].trim();
		entry.name = fields[1].trim();
		entry.bytePosition = Integer.parseInt(fields[2].trim());
		entry.fileType = DataType.typeFromDescription(fields[3].trim());
		entry.type = DataType.typeFromDescription(fields[4].trim());
		// The modification must match the enum name exactly and with the same case; anything else
		// throws, and the caller reports the failure.
		entry.modification = Modification.valueOf(fields[5].trim());
		entry.factor = Double.parseDouble(fields[6].trim());
		if (entry.fileType == null || entry.type == null)
			throw new Exception("Line " + lineNumber + " of the dictionary has an unknown type");
		// A Double at byte 236 would end at 244 and is rejected, while an Int at 236 ends at 240
		// and is accepted.
		if (entry.bytePosition < 0 || entry.bytePosition + fileSize(entry.fileType) > Segy.TRACE_HEADER_SIZE)
			throw new Exception("Line " + lineNumber + " of the dictionary has a position outside the trace header");
		return entry;
	}

	/**
	 * Writes the entries to the file, which becomes the dictionary's file. When
	 * it cannot be written the file name is not valid and errorMessage says why.
	 */
	public void setFileName(String name)
	{
		fileName = name;
		fileNameValid = false;
		try
		{
			// The file is created or emptied; if it cannot be opened the constructor throws into
			// the catch below.
			PrintWriter writer = new PrintWriter(name);
			try
			{
				// The heading line starts with #, so reading the file back skips it.
				writer.println("# group\tname\tbyte position\tfile type\tensemble type\tmodification\tfactor");
				for (Entry entry : entries)
				{
					// Types are written by their Description so that typeFromDescription can read
					// them back.
					writer.println(entry.group + "\t" + entry.name + "\t" + entry.bytePosition + "\t" + entry.fileType.Description + "\t"
						+ entry.type.Description + "\t" + entry.modification.name() + "\t" + entry.factor);
				}
			}
			finally
			{
				writer.close();
			}
			// PrintWriter does not throw on failed writes, so checkError is the only sign of them.
			if (writer.checkError())
				throw new Exception("The dictionary could not be written to " + name);
			fileNameValid = true;
			errorMessage = "";
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			errorMessage = e.getMessage();
		}
		listeners.broadcast(this, null);
	}

	public String getFileName()
	{
		return fileName;
	}

	/* true when the dictionary was last read from or written to its file */
	public boolean isFileNameValid()
	{
		return fileNameValid;
	}

	// --------------------------------------------------------------------------------------------
	// Validation

	/* true when the shot and receiver stations and positions are mapped; else errorMessage names what is missing */
	public boolean isValidPreStack()
	{
		// All six pairs are checked and every missing one is named in errorMessage, not only the
		// first.
		return requireEntries(new String[][] {
			{ Tools_Ensemble.SHOT, Tools_Ensemble.STATION }, { Tools_Ensemble.SHOT, Tools_Ensemble.X }, { Tools_Ensemble.SHOT, Tools_Ensemble.Y },
			{ Tools_Ensemble.RECEIVER, Tools_Ensemble.STATION }, { Tools_Ensemble.RECEIVER, Tools_Ensemble.X }, { Tools_Ensemble.RECEIVER, Tools_Ensemble.Y } });
	}

	/**
	 * For a stacked volume: true when inline, crossline and the CDP position are
	 * mapped; for a pre-stack volume: inline, crossline and offset. Else
	 * errorMessage names what is missing.
	 */
	public boolean isValidPostStack(boolean postStack)
	{
		if (postStack)
		{
			return requireEntries(new String[][] {
				{ Tools_Ensemble.TRACE, Tools_Ensemble.INLINE }, { Tools_Ensemble.TRACE, Tools_Ensemble.CROSSLINE },
				{ Tools_Ensemble.TRACE, CDP_X }, { Tools_Ensemble.TRACE, CDP_Y } });
		}
		return requireEntries(new String[][] {
			{ Tools_Ensemble.TRACE, Tools_Ensemble.INLINE }, { Tools_Ensemble.TRACE, Tools_Ensemble.CROSSLINE },
			{ Tools_Ensemble.TRACE, Tools_Ensemble.OFFSET } });
	}

	protected boolean requireEntries(String[][] required)
	{
		StringBuilder missing = new StringBuilder();
		for (String[] groupAndName : required)
		{
			if (!hasEntry(groupAndName[0], groupAndName[1]))
				missing.append(' ').append(groupAndName[0]).append(' ').append(groupAndName[1]).append(';');
		}
		if (missing.length() == 0)
		{
			errorMessage = "";
			return true;
		}
		errorMessage = "The dictionary has no entry for" + missing;
		return false;
	}

	// --------------------------------------------------------------------------------------------
	// Trace headers

	/* adds every entry to the ensemble dictionary, as the entry's ensemble type where it has none, and notes its index there */
	public void prepareSeismicHeaderDictionary(EnsembleHeaderDictionary dictionary)
	{
		for (Entry entry : entries)
			entry.index = dictionary.addEntry(entry.group, entry.name, entry.type);
	}

	/**
	 * Reads the values of the trace header starting at offset in the buffer (in
	 * the buffer's byte order) into the header, at the indices of the ensemble
	 * dictionary last prepared.
	 */
	public void fillTraceHeader(ByteBuffer buffer, int offset, Column_Abstract header) throws Exception
	{
		for (Entry entry : entries)
		{
			// Entries added or read from a file since the last prepare still have index -1 and are
			// skipped.
			if (entry.index < 0)
				continue;
			int position = offset + entry.bytePosition;
			// The factor is applied before the scalar: an Int coordinate of 123456 with a factor
			// of 1 and a coordinate scalar of -100 becomes 1234.56.
			double value = entry.factor * readValue(buffer, position, entry.fileType);
			value = scale(value, scalar(buffer, offset, entry.modification));
			switch (entry.type)
			{
				case Int:
				case Short:
					// Integer types are rounded to the nearest value rather than cut.
					header.putInt(entry.index, (int) Math.round(value));
					break;
				case Long:
					header.putLong(entry.index, Math.round(value));
					break;
				case Float:
				case FloatIBM:
					header.putFloat(entry.index, (float) value);
					break;
				case Bool:
					// Any nonzero value reads as true.
					header.putBool(entry.index, value != 0);
					break;
				case Text:
					header.putString(entry.index, Double.toString(value));
					break;
				default:
					header.putDouble(entry.index, value);
					break;
			}
		}
	}

	/**
	 * Writes the values of the header into the trace header starting at offset,
	 * for the entries the ensemble dictionary holds. The scalars must already be
	 * in the trace header.
	 */
	protected void writeTraceHeader(ByteBuffer buffer, int offset, EnsembleHeaderDictionary dictionary, Column_Abstract header) throws Exception
	{
		for (Entry entry : entries)
		{
			if (!dictionary.containsEntry(entry.group, entry.name))
				continue;
			double value = header.getDouble(dictionary.getEntryIndex(entry.group, entry.name));
			// The read steps are undone in reverse order: 1234.56 with scalar -100 becomes 123456,
			// then is divided by the factor.
			value = unscale(value, scalar(buffer, offset, entry.modification)) / entry.factor;
			writeValue(buffer, offset + entry.bytePosition, entry.fileType, value);
		}
	}

	/* the bytes a value of the type takes in a trace header */
	protected static int fileSize(DataType type)
	{
		// parseEntry uses these sizes to keep an entry inside the 240-byte trace header.
		switch (type)
		{
			case Short:
				return 2;
			case Long:
			case Double:
				return 8;
			case Bool:
			case Text:
				return 1;
			default:
				return 4;
		}
	}

	protected static double readValue(ByteBuffer buffer, int position, DataType type)
	{
		switch (type)
		{
			case Short:
				return buffer.getShort(position);
			case Long:
				return buffer.getLong(position);
			case Float:
				return buffer.getFloat(position);
			case FloatIBM:
				return ibmToFloat(buffer.getInt(position));
			case Double:
				return buffer.getDouble(position);
			case Bool:
			case Text:
				// Bool and Text take a single signed byte.
				return buffer.get(position);
			default:
				return buffer.getInt(position);
		}
	}

	protected static void writeValue(ByteBuffer buffer, int position, DataType type, double value)
	{
		switch (type)
		{
			case Short:
				// Integer file types are rounded to the nearest value, so 2.5 is written as 3.
				buffer.putShort(position, (short) Math.round(value));
				break;
			case Long:
				buffer.putLong(position, Math.round(value));
				break;
			case Float:
				buffer.putFloat(position, (float) value);
				break;
			case FloatIBM:
				buffer.putInt(position, floatToIbm((float) value));
				break;
			case Double:
				buffer.putDouble(position, value);
				break;
			case Bool:
			case Text:
				buffer.put(position, (byte) Math.round(value));
				break;
			default:
				buffer.putInt(position, (int) Math.round(value));
				break;
		}
	}

	/* the scalar the modification applies, from the trace header at offset; 0 for none */
	protected static int scalar(ByteBuffer buffer, int offset, Modification modification)
	{
		switch (modification)
		{
			case CoordinateScalar:
				// The scalars are signed shorts read in the buffer's byte order.
				return buffer.getShort(offset + COORDINATE_SCALAR);
			case ElevationScalar:
				return buffer.getShort(offset + ELEVATION_SCALAR);
			default:
				// A scalar of 0 makes scale and unscale return the value unchanged.
				return 0;
		}
	}

	protected static double scale(double value, int scalar)
	{
		if (scalar > 0)
			return value * scalar;
		// A negative scalar divides: -100 turns 123456 into 1234.56.
		if (scalar < 0)
			return value / -scalar;
		return value;
	}

	protected static double unscale(double value, int scalar)
	{
		if (scalar > 0)
			return value / scalar;
		if (scalar < 0)
			return value * -scalar;
		return value;
	}

	/* the IBM float whose bits are given, as read in the file's byte order */
	protected static float ibmToFloat(int bits)
	{
		// A new ByteBuffer is big-endian, so the word's bytes come out most significant first.
		byte[] bytes = ByteBuffer.allocate(4).putInt(0, bits).array();
		return Tools_ByteArray.extractFloatUsingIBM(bytes, 0);
	}

	/* the bits of the IBM float nearest the value: sign, base-16 exponent biased by 64, 24-bit fraction */
	protected static int floatToIbm(float value)
	{
		// Zero and NaN both become the all-zero word.
		if (value == 0 || Float.isNaN(value))
			return 0;
		int sign = value < 0 ? 0x80000000 : 0;
		double magnitude = Math.abs((double) value);
		int exponent = 64;
		// The magnitude is brought into [1/16, 1), moving the exponent one step per factor of 16:
		// 1.0 becomes 0.0625 with exponent 65.
		while (magnitude >= 1.0 && exponent < 127)
		{
			magnitude /= 16.0;
			exponent++;
		}
		while (magnitude < 1.0 / 16.0 && exponent > 0)
		{
			magnitude *= 16.0;
			exponent--;
		}
		// For 1.0, 0.0625 * 2^24 gives a fraction of 0x100000, so the result is 0x41100000.
		long fraction = Math.round(magnitude * (1 << 24));
		// A magnitude just under 1 can round up to 2^24; shifting by 4 and raising the exponent
		// keeps the fraction to 24 bits.
		if (fraction >= (1 << 24))
		{
			fraction >>= 4;
			exponent++;
		}
		return sign | (exponent << 24) | (int) fraction;
	}
}
