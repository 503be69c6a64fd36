/*
 * Stores a trace table too large for memory as fixed-size section files, and exchanges its rows
 * with ensembles and tables. A value's byte position comes from its column's type, its slot and
 * its row within the section. Only one section is held in a ByteBuffer at a time, and every read
 * or write first loads the right one through sectionRow or appendSectionRow, writing the previous
 * one back if it was changed. Adding a column may call expand, which rewrites every section file
 * with a wider layout. The description file records the layout and row count and must be saved
 * after any change to them.
 */
package com.SoldeBex.Data.TraceTable.Huge;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A trace table kept in a directory as a description file and section files.
 * A section holds sectionRows rows. In a section file every column has a run
 * of sectionRows values, and the runs of one type follow each other. Each type
 * has room (slots) for a number of columns: a multiple of blockWidth with at
 * least one to spare, so that a column can be added without rewriting the
 * sections. When all slots of a type are taken, adding a column of that type
 * rewrites every section with blockWidth slots more.
 *
 * One section at a time is in memory; saveCurrentSection writes it back.
 * Rows are added by the appender: a new table has it at its end, an opened
 * table gets it by createAppender (at the first row) and seekToEnd.
 * finishedAppending writes the last section and the description.
 *
 * Ensembles and tables exchange values with the table by name: a column is the
 * header entry of that name in the table's group, or the table column of that
 * name. A trace names its row in a trace table by the entry ROW_GROUP ROW_NAME.
 */
public class TraceTable_Huge implements ITraceTable
{
	/* the header entry that holds a trace's row in its trace table */
	public static final String ROW_GROUP = "TraceTable";
	/**
	 * Together with ROW_GROUP, this names the long header entry that fillEnsembleHeaders reads to
	 * find each trace's row.
	 */
	public static final String ROW_NAME = "Row";

	protected static final String DESCRIPTION_FILE = "TraceTable.description";
	protected static final String SECTION_PREFIX = "TraceTable_Section_";
	protected static final String SECTION_SUFFIX = ".bin";
	/**
	 * readDescription rejects a description file whose first two ints differ from MAGIC and
	 * VERSION.
	 */
	protected static final int MAGIC = 7305521;
	protected static final int VERSION = 1000;
	/**
	 * Rows per section for new tables; an opened table takes its value from the description
	 * instead.
	 */
	protected static final int SECTION_ROWS = 100000;

	/* the types columns are kept as, in the order of their runs in a section */
	protected static final DataType[] STORED_TYPES = { DataType.Int, DataType.Short, DataType.Long, DataType.Float, DataType.Double, DataType.Bool };

	/**
	 * One stored column, where slot is its position among the columns of the same type and picks
	 * its run inside that type's block.
	 */
	protected class Column
	{
		public String name;
		public DataType type;
		public int slot;
	}

	protected String directory;
	protected String group;
	protected long rowCount = 0;
	/**
	 * Both values are fixed at creation and read back from the description, so they never change
	 * for an existing table.
	 */
	protected int sectionRows = SECTION_ROWS;
	protected int blockWidth = 8;
	protected ArrayList<Column> columns = new ArrayList<Column>();

	/* per stored type: the slots in a section and where their runs begin */
	protected int[] slots = new int[STORED_TYPES.length];
	protected int[] typeOffsets = new int[STORED_TYPES.length];
	/**
	 * The total size of one section, and so the length of every section file and of the buffer in
	 * memory.
	 */
	protected int sectionBytes = 0;

	/**
	 * ByteBuffer.allocate gives a big-endian buffer, so section files hold big-endian values.
	 * sectionIndex is -1 while no section is loaded, and sectionModified tells saveCurrentSection
	 * whether a write-back is needed.
	 */
	protected ByteBuffer section = null;
	protected int sectionIndex = -1;
	protected boolean sectionModified = false;

	/* the row the next appended row goes to; -1 without an appender */
	protected long appendRow = -1;

	/**
	 * A new, empty table in the directory, whose columns are the template's
	 * header entries of the group. Its appender is at its end.
	 */
	public TraceTable_Huge(String directory, String group, Ensemble template, int blockWidth) throws Exception
	{
		try
		{
			this.directory = directory;
			this.group = group;
			// A width below 1 would give no spare slots at all, so it is raised to 1.
			this.blockWidth = Math.max(1, blockWidth);
			EnsembleHeaderDictionary dictionary = template.dictionary();
			for (int i = 0; i < dictionary.size(); i++)
			{
				EnsembleHeaderDictionary.Entry entry = dictionary.getEntry(i);
				// Only entries of this table's group become columns, matched without regard to
				// case, and text entries are dropped by addTemplateColumn.
				if (entry.group.equalsIgnoreCase(group))
					addTemplateColumn(entry.name, entry.type);
			}
			// create runs after the columns are known because the slot counts are derived from
			// them.
			create();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/**
	 * A new, empty table in the directory, whose columns are the template
	 * table's columns. Its appender is at its end.
	 */
	public TraceTable_Huge(String directory, String group, Table_Abstract template, int blockWidth) throws Exception
	{
		try
		{
			this.directory = directory;
			this.group = group;
			this.blockWidth = Math.max(1, blockWidth);
			for (int i = 0; i < template.column_count(); i++)
				addTemplateColumn(template.column_name(i), template.column_type(i));
			create();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/**
	 * The table kept in the directory. Ensembles exchange values with it
	 * through the header entries of the group.
	 */
	public TraceTable_Huge(String directory, String group) throws Exception
	{
		try
		{
			this.directory = directory;
			// readDescription also sets group from the file, so the given group is assigned after
			// it to take precedence.
			readDescription();
			this.group = group;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/**
	 * The table kept in the directory, with the group it was made with.
	 */
	public TraceTable_Huge(String directory) throws Exception
	{
		try
		{
			this.directory = directory;
			readDescription();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	//------------------------------------------------------------------------------------------
	// storage

	protected static int typeIndex(DataType type)
	{
		for (int t = 0; t < STORED_TYPES.length; t++)
		{
			if (STORED_TYPES[t] == type)
				return t;
		}
		return -1;
	}

	protected static int typeSize(DataType type)
	{
		switch (type)
		{
		case Short:
			return 2;
		case Long:
		case Double:
			return 8;
		case Bool:
			return 1;
		default:
			// Int and Float take 4 bytes each.
			return 4;
		}
	}

	/* the type a column of that type is kept as; IBM floats are kept as floats, text not at all (null) */
	protected static DataType storedType(DataType type)
	{
		if (type == DataType.FloatIBM)
			return DataType.Float;
		if (typeIndex(type) < 0)
			return null;
		return type;
	}

	protected static DataType checkedType(DataType type) throws Exception
	{
		DataType stored = storedType(type);
		if (stored == null)
			throw new Exception("A trace table keeps no " + type.Description + " column");
		return stored;
	}

	/* template entries and columns of text are not kept */
	protected void addTemplateColumn(String name, DataType type) throws Exception
	{
		DataType stored = storedType(type);
		// A repeated name keeps its first type, because column_indexOfColumn returns -9999, not a
		// non-negative index, only when the name is new.
		if (stored == null || column_indexOfColumn(name) >= 0)
			return;
		Column column = new Column();
		column.name = name;
		column.type = stored;
		// The count of columns of this type before adding is the next free slot, so slots of one
		// type run 0, 1, 2 and so on.
		column.slot = columnsOfType(stored);
		columns.add(column);
	}

	protected int columnsOfType(DataType type)
	{
		int count = 0;
		for (Column column : columns)
		{
			if (column.type == type)
				count++;
		}
		return count;
	}

	protected void layout()
	{
		int offset = 0;
		for (int t = 0; t < STORED_TYPES.length; t++)
		{
			typeOffsets[t] = offset;
			// The runs of each type follow one another, for example with 100000 rows, 8 Int slots
			// and nothing before Float, Float begins at 8 * 100000 * 4 = 3200000 bytes.
			offset += slots[t] * sectionRows * typeSize(STORED_TYPES[t]);
		}
		sectionBytes = offset;
	}

	/* lays out a new table, with a block of spare slots for every type that has columns, and removes an old one */
	protected void create() throws Exception
	{
		for (int t = 0; t < STORED_TYPES.length; t++)
		{
			int count = columnsOfType(STORED_TYPES[t]);
			// The count is always rounded up to the next whole block, so at least one slot stays
			// free: with blockWidth 8, 3 columns get 8 slots and 8 columns get 16, while a type
			// with no columns gets 0 and its first column triggers an expand.
			slots[t] = (count == 0) ? 0 : (count / blockWidth + 1) * blockWidth;
		}
		layout();
		// Any old description and section files in the directory are deleted, so no stale section
		// is read into the new layout.
		File[] files = new File(directory).listFiles();
		if (files != null)
		{
			for (File file : files)
			{
				String name = file.getName();
				if (name.equals(DESCRIPTION_FILE) || (name.startsWith(SECTION_PREFIX) && name.endsWith(SECTION_SUFFIX)))
					file.delete();
			}
		}
		rowCount = 0;
		// A new table has its appender at row 0, which is its end.
		appendRow = 0;
		saveDescription();
	}

	protected File sectionFile(int index)
	{
		return new File(directory, SECTION_PREFIX + index + SECTION_SUFFIX);
	}

	protected int sectionCount()
	{
		// Rounds up, for example 250000 rows give (250000 + 99999) / 100000 = 3 sections, and 0
		// rows give 0.
		return (int) ((rowCount + sectionRows - 1) / sectionRows);
	}

	protected void saveDescription() throws Exception
	{
		// The fields are written in a fixed order that readDescription must read back in exactly
		// the same order.
		DataOutputStream output = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(new File(directory, DESCRIPTION_FILE))));
		try
		{
			output.writeInt(MAGIC);
			output.writeInt(VERSION);
			output.writeUTF(group);
			output.writeLong(rowCount);
			output.writeInt(sectionRows);
			output.writeInt(blockWidth);
			output.writeInt(STORED_TYPES.length);
			for (int t = 0; t < STORED_TYPES.length; t++)
			{
				output.writeUTF(STORED_TYPES[t].Description);
				output.writeInt(slots[t]);
			}
			output.writeInt(columns.size());
			for (Column column : columns)
			{
				output.writeUTF(column.name);
				output.writeUTF(column.type.Description);
				output.writeInt(column.slot);
			}
		}
		finally
		{
			output.close();
		}
	}

	protected void readDescription() throws Exception
	{
		File file = new File(directory, DESCRIPTION_FILE);
		DataInputStream input = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
		try
		{
			if (input.readInt() != MAGIC)
				throw new Exception("Not a trace table: " + file.getPath());
			int version = input.readInt();
			if (version != VERSION)
				throw new Exception("Unknown trace table version " + version + ": " + file.getPath());
			group = input.readUTF();
			rowCount = input.readLong();
			sectionRows = input.readInt();
			blockWidth = input.readInt();
			slots = new int[STORED_TYPES.length];
			int typeCount = input.readInt();
			for (int t = 0; t < typeCount; t++)
			{
				DataType type = DataType.typeFromDescription(input.readUTF());
				int count = input.readInt();
				// Slots are placed by type name, not by position in the file.
				slots[typeIndex(type)] = count;
			}
			columns.clear();
			int columnCount = input.readInt();
			for (int i = 0; i < columnCount; i++)
			{
				Column column = new Column();
				column.name = input.readUTF();
				column.type = DataType.typeFromDescription(input.readUTF());
				column.slot = input.readInt();
				columns.add(column);
			}
		}
		finally
		{
			input.close();
		}
		// Offsets and section size follow from the slots just read, and any loaded section is
		// dropped because its size may no longer match.
		layout();
		section = null;
		sectionIndex = -1;
		sectionModified = false;
	}

	/* makes the section the one in memory; a section past the written ones starts empty */
	protected void loadSection(int index) throws Exception
	{
		if (index == sectionIndex)
			return;
		// The single buffer is reused for the new section, so the old one's unsaved writes must go
		// to its file first.
		saveCurrentSection();
		// A new buffer is needed when the layout changed size, as after expand or reload;
		// otherwise zeroing stands in for a file that is missing or short.
		if (section == null || section.capacity() != sectionBytes)
			section = ByteBuffer.allocate(sectionBytes);
		else
			Arrays.fill(section.array(), (byte) 0);
		sectionIndex = index;
		sectionModified = false;
		readSectionFile(index, section);
	}

	protected void readSectionFile(int index, ByteBuffer buffer) throws Exception
	{
		File file = sectionFile(index);
		// With no file, the section stays all zeros, which is how sections past the written ones
		// start empty.
		if (!file.isFile())
			return;
		RandomAccessFile input = new RandomAccessFile(file, "r");
		try
		{
			// A file shorter than the buffer fills only its length and leaves the rest zero.
			input.readFully(buffer.array(), 0, (int) Math.min(buffer.capacity(), input.length()));
		}
		finally
		{
			input.close();
		}
	}

	protected void writeSectionFile(int index, ByteBuffer buffer) throws Exception
	{
		RandomAccessFile output = new RandomAccessFile(sectionFile(index), "rw");
		try
		{
			// Truncating first and writing the whole buffer means every section file is exactly
			// sectionBytes long, including a partly filled last one.
			output.setLength(0);
			output.write(buffer.array(), 0, buffer.capacity());
		}
		finally
		{
			output.close();
		}
	}

	/* the position of the row's value of the column in the section in memory */
	protected int position(Column column, int sectionRow)
	{
		// For example, a Float column in slot 2 at section row 5 lies at typeOffsets[Float] + (2 *
		// 100000 + 5) * 4.
		return typeOffsets[typeIndex(column.type)] + (column.slot * sectionRows + sectionRow) * typeSize(column.type);
	}

	/* loads the section of a row of the table and gives the row's place in it */
	protected int sectionRow(long row) throws Exception
	{
		if (row < 0 || row >= rowCount)
			throw new Exception("Row " + row + " is outside the trace table of " + rowCount + " rows");
		// For example, row 250000 with 100000 rows per section loads section 2 and gives place
		// 50000.
		loadSection((int) (row / sectionRows));
		return (int) (row % sectionRows);
	}

	/* loads the section of the appender's row, takes the row into the table and gives its place */
	protected int appendSectionRow() throws Exception
	{
		if (appendRow < 0)
			throw new Exception("The trace table has no appender");
		long row = appendRow++;
		loadSection((int) (row / sectionRows));
		// rowCount only grows when the appender passes the end, so appending after createAppender
		// overwrites existing rows first.
		rowCount = Math.max(rowCount, row + 1);
		// This comes after loadSection, which clears the flag, so the new row's section is written
		// back even if the row only receives zeros.
		sectionModified = true;
		return (int) (row % sectionRows);
	}

	protected long readLong(Column column, int sectionRow)
	{
		int p = position(column, sectionRow);
		switch (column.type)
		{
		case Int:
			return section.getInt(p);
		case Short:
			return section.getShort(p);
		case Long:
			return section.getLong(p);
		case Float:
			return (long) section.getFloat(p);
		case Double:
			return (long) section.getDouble(p);
		default:
			// The remaining stored type is Bool, which is kept as a single byte of 0 or 1.
			return section.get(p);
		}
	}

	protected double readDouble(Column column, int sectionRow)
	{
		int p = position(column, sectionRow);
		switch (column.type)
		{
		case Float:
			return section.getFloat(p);
		case Double:
			return section.getDouble(p);
		default:
			// Int, Short, Long and Bool values are read as integers and widened to double.
			return readLong(column, sectionRow);
		}
	}

	protected void writeLong(Column column, int sectionRow, long value)
	{
		int p = position(column, sectionRow);
		switch (column.type)
		{
		case Int:
			section.putInt(p, (int) value);
			break;
		case Short:
			section.putShort(p, (short) value);
			break;
		case Long:
			section.putLong(p, value);
			break;
		case Float:
			section.putFloat(p, value);
			break;
		case Double:
			section.putDouble(p, value);
			break;
		default:
			section.put(p, (byte) (value != 0 ? 1 : 0));
			break;
		}
		sectionModified = true;
	}

	protected void writeDouble(Column column, int sectionRow, double value)
	{
		int p = position(column, sectionRow);
		switch (column.type)
		{
		case Float:
			section.putFloat(p, (float) value);
			break;
		case Double:
			section.putDouble(p, value);
			break;
		case Bool:
			section.put(p, (byte) (value != 0 ? 1 : 0));
			break;
		default:
			// Int, Short and Long columns take the double truncated to a long and then narrowed to
			// their own width.
			writeLong(column, sectionRow, (long) value);
			break;
		}
		sectionModified = true;
	}

	/* gives every slot of the type a block more, rewriting all sections */
	public synchronized void expand(DataType type) throws Exception
	{
		// The section in memory is saved and dropped because its layout is about to change; the
		// next load then allocates a buffer of the new size.
		saveCurrentSection();
		section = null;
		sectionIndex = -1;

		int[] oldSlots = slots.clone();
		int[] oldOffsets = typeOffsets.clone();
		int oldBytes = sectionBytes;
		// Only the expanded type gains blockWidth slots; the runs of the types after it move up by
		// blockWidth * sectionRows * typeSize bytes.
		slots[typeIndex(type)] += blockWidth;
		layout();

		ByteBuffer oldBuffer = ByteBuffer.allocate(oldBytes);
		ByteBuffer newBuffer = ByteBuffer.allocate(sectionBytes);
		for (int s = 0; s < sectionCount(); s++)
		{
			Arrays.fill(oldBuffer.array(), (byte) 0);
			Arrays.fill(newBuffer.array(), (byte) 0);
			readSectionFile(s, oldBuffer);
			for (int t = 0; t < STORED_TYPES.length; t++)
			{
				// Each type's old runs move as one block to their new offset, and the new slots at
				// the block's end stay zero.
				int length = oldSlots[t] * sectionRows * typeSize(STORED_TYPES[t]);
				System.arraycopy(oldBuffer.array(), oldOffsets[t], newBuffer.array(), typeOffsets[t], length);
			}
			writeSectionFile(s, newBuffer);
		}
		// The description is saved last so that it records the new slot counts matching the
		// rewritten files.
		saveDescription();
	}

	/* reads the description again, after the table was changed through another object of it */
	protected synchronized void reload() throws Exception
	{
		saveCurrentSection();
		// readDescription drops the section in memory, so it is saved first.
		readDescription();
	}

	//------------------------------------------------------------------------------------------
	// columns

	public synchronized long rowCount()
	{
		return rowCount;
	}

	public synchronized int column_count()
	{
		return columns.size();
	}

	public synchronized String column_name(int column) throws Exception
	{
		return columns.get(column).name;
	}

	public synchronized DataType column_type(int column) throws Exception
	{
		return columns.get(column).type;
	}

	public synchronized boolean column_exists(String name) throws Exception
	{
		return column_indexOfColumn(name) >= 0;
	}

	public synchronized int column_indexOfColumn(String name) throws Exception
	{
		for (int i = 0; i < columns.size(); i++)
		{
			if (columns.get(i).name.equalsIgnoreCase(name))
				return i;
		}
		return -9999;
	}

	public synchronized int column_append(String name, DataType type) throws Exception
	{
		try
		{
			int index = column_indexOfColumn(name);
			if (index >= 0)
				return index;
			DataType stored = checkedType(type);
			// Expanding before the column is added guarantees the slot it gets lies inside its
			// type's run.
			if (needToExpandTableMemory(stored))
				expand(stored);
			Column column = new Column();
			column.name = name;
			column.type = stored;
			// The column count before adding gives the next free slot.
			column.slot = columnsOfType(stored);
			columns.add(column);
			// The description is saved at once, so the new column survives even if appending is
			// never finished.
			saveDescription();
			return columns.size() - 1;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	public synchronized ArrayList<String> columns() throws Exception
	{
		ArrayList<String> names = new ArrayList<String>();
		for (Column column : columns)
			names.add(column.name);
		return names;
	}

	public synchronized ArrayList<String> columns(String prefix) throws Exception
	{
		ArrayList<String> names = new ArrayList<String>();
		String start = prefix.toLowerCase(Locale.ROOT);
		for (Column column : columns)
		{
			if (column.name.toLowerCase(Locale.ROOT).startsWith(start))
				names.add(column.name);
		}
		return names;
	}

	public synchronized boolean needToExpandTableMemory(DataType type) throws Exception
	{
		DataType stored = checkedType(type);
		// A type with no slots gives 0 >= 0 and so always needs expanding for its first column.
		return columnsOfType(stored) >= slots[typeIndex(stored)];
	}

	public synchronized void setColumnValue(int column, float value) throws Exception
	{
		try
		{
			Column target = columns.get(column);
			for (int s = 0; s < sectionCount(); s++)
			{
				loadSection(s);
				// The last section may be partly filled, for example 250000 rows leave 50000 rows
				// in section 2.
				long rows = Math.min(sectionRows, rowCount - (long) s * sectionRows);
				for (int i = 0; i < rows; i++)
					writeDouble(target, i, value);
			}
			// loadSection has already saved every earlier section, so only the last one remains to
			// be written.
			saveCurrentSection();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	//------------------------------------------------------------------------------------------
	// values

	public synchronized int getInt(long row, int column) throws Exception
	{
		return (int) readLong(columns.get(column), sectionRow(row));
	}

	public synchronized long getLong(long row, int column) throws Exception
	{
		return readLong(columns.get(column), sectionRow(row));
	}

	public synchronized float getFloat(long row, int column) throws Exception
	{
		return (float) readDouble(columns.get(column), sectionRow(row));
	}

	public synchronized double getDouble(long row, int column) throws Exception
	{
		return readDouble(columns.get(column), sectionRow(row));
	}

	public synchronized String getString(long row, int column) throws Exception
	{
		Column target = columns.get(column);
		int i = sectionRow(row);
		switch (target.type)
		{
		case Float:
			// Bool columns give "true" or "false", and Int, Short and Long columns give decimal
			// integers.
			return Float.toString((float) readDouble(target, i));
		case Double:
			return Double.toString(readDouble(target, i));
		case Bool:
			return Boolean.toString(readLong(target, i) != 0);
		default:
			return Long.toString(readLong(target, i));
		}
	}

	public synchronized void putInt(long row, int column, int value) throws Exception
	{
		writeLong(columns.get(column), sectionRow(row), value);
	}

	public synchronized void putFloat(long row, int column, float value) throws Exception
	{
		writeDouble(columns.get(column), sectionRow(row), value);
	}

	public synchronized void saveCurrentSection() throws Exception
	{
		try
		{
			if (section == null || sectionIndex < 0 || !sectionModified)
				return;
			writeSectionFile(sectionIndex, section);
			sectionModified = false;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	//------------------------------------------------------------------------------------------
	// appending

	/* an appender at the table's first row */
	public synchronized void createAppender() throws Exception
	{
		// Rows appended after this overwrite the table from row 0, and the count grows only beyond
		// the old last row.
		appendRow = 0;
	}

	/* moves the appender behind the last row */
	public synchronized void seekToEnd() throws Exception
	{
		if (appendRow < 0)
			throw new Exception("The trace table has no appender");
		// Only an existing appender can be moved, so createAppender must come first on an opened
		// table.
		appendRow = rowCount;
	}

	/* appends one row per trace, from the header entries of the table's group; a column without an entry gets 0 */
	public synchronized int appendEnsemble(Ensemble ensemble) throws Exception
	{
		try
		{
			EnsembleHeaderDictionary dictionary = ensemble.dictionary();
			int[] entries = new int[columns.size()];
			for (int c = 0; c < columns.size(); c++)
			{
				String name = columns.get(c).name;
				// Entry indices are looked up once for all traces, and -1 marks a column with no
				// entry in the group.
				entries[c] = dictionary.containsEntry(group, name) ? dictionary.getEntryIndex(group, name) : -1;
			}
			for (int t = 0; t < ensemble.traceCount(); t++)
			{
				Column_Abstract header = ensemble.trace(t).header();
				// Each trace takes the appender's next row, which may load a new section and write
				// the previous one back.
				int i = appendSectionRow();
				for (int c = 0; c < columns.size(); c++)
				{
					Column column = columns.get(c);
					int entry = entries[c];
					if (entry < 0)
						writeLong(column, i, 0);
					else if (column.type == DataType.Float || column.type == DataType.Double)
						writeDouble(column, i, header.getDouble(entry));
					else if (column.type == DataType.Bool)
						writeLong(column, i, header.getBool(entry) ? 1 : 0);
					else
						writeLong(column, i, header.getLong(entry));
				}
			}
			// Returns the number of rows appended, one for each trace.
			return ensemble.traceCount();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/* appends the table's rows, from its columns of the same names; a column the table lacks gets 0 */
	public synchronized void appendTable(Table_Abstract table) throws Exception
	{
		try
		{
			int[] sources = new int[columns.size()];
			for (int c = 0; c < columns.size(); c++)
				sources[c] = table.column_indexOfColumn(columns.get(c).name);
			for (int row = 0; row < table.row_count(); row++)
			{
				int i = appendSectionRow();
				for (int c = 0; c < columns.size(); c++)
				{
					Column column = columns.get(c);
					int source = sources[c];
					if (source < 0)
						writeLong(column, i, 0);
					else if (column.type == DataType.Float || column.type == DataType.Double)
						writeDouble(column, i, table.getDouble(row, source));
					else if (column.type == DataType.Bool)
						writeLong(column, i, table.getBool(row, source) ? 1 : 0);
					else
						writeLong(column, i, table.getLong(row, source));
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/* writes the last section and the description; the appender is gone */
	public synchronized void finishedAppending(Logger logger) throws Exception
	{
		try
		{
			saveCurrentSection();
			saveDescription();
			// After this, appending throws until createAppender is called again.
			appendRow = -1;
			if (logger != null)
				logger.log(Level.INFO, "Trace table " + directory + ": " + rowCount + " rows in " + sectionCount() + " sections");
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	//------------------------------------------------------------------------------------------
	// tables and ensembles

	public synchronized void populateTable(Table_Abstract table, long firstRow, int count) throws Exception
	{
		try
		{
			int[] targets = new int[columns.size()];
			for (int c = 0; c < columns.size(); c++)
				targets[c] = table.column_append(columns.get(c).name, columns.get(c).type);
			// The range is cut at the end of the table, for example rowCount 250000, firstRow
			// 240000 and count 20000 copy only 10000 rows.
			long lastRow = Math.min(rowCount, firstRow + count);
			for (long row = firstRow; row < lastRow; row++)
			{
				int i = sectionRow(row);
				// Each copied row goes to the row index that the table's row_increment returns.
				int target = table.row_increment();
				for (int c = 0; c < columns.size(); c++)
				{
					Column column = columns.get(c);
					switch (column.type)
					{
					case Float:
						table.putFloat(target, targets[c], (float) readDouble(column, i));
						break;
					case Double:
						table.putDouble(target, targets[c], readDouble(column, i));
						break;
					case Long:
						table.putLong(target, targets[c], readLong(column, i));
						break;
					case Bool:
						table.putBool(target, targets[c], readLong(column, i) != 0);
						break;
					default:
						// Int and Short columns are both written through putInt.
						table.putInt(target, targets[c], (int) readLong(column, i));
						break;
					}
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	public synchronized void fillEnsembleHeaders(Ensemble ensemble) throws Exception
	{
		try
		{
			// Each trace's row in this table is read from its TraceTable Row header entry as a
			// long.
			int rowEntry = ensemble.dictionary().getEntryIndex(ROW_GROUP, ROW_NAME);
			int[] entries = headerEntries(ensemble);
			for (int t = 0; t < ensemble.traceCount(); t++)
			{
				Column_Abstract header = ensemble.trace(t).header();
				// A row outside the table throws, and traces in row order touch each section only
				// once because loadSection skips the section already in memory.
				fillHeader(header, entries, header.getLong(rowEntry));
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/* the ensemble's header entries of the columns, added where missing */
	protected synchronized int[] headerEntries(Ensemble ensemble) throws Exception
	{
		int[] entries = new int[columns.size()];
		for (int c = 0; c < columns.size(); c++)
			entries[c] = ensemble.dictionary().addEntry(group, columns.get(c).name, columns.get(c).type);
		return entries;
	}

	/* puts the row's values into a trace header at the entries of the columns */
	protected synchronized void fillHeader(Column_Abstract header, int[] entries, long row) throws Exception
	{
		// All the row's values come from one section, which is loaded once before the loop.
		int i = sectionRow(row);
		for (int c = 0; c < columns.size(); c++)
		{
			Column column = columns.get(c);
			switch (column.type)
			{
			case Float:
				header.putFloat(entries[c], (float) readDouble(column, i));
				break;
			case Double:
				header.putDouble(entries[c], readDouble(column, i));
				break;
			case Long:
				header.putLong(entries[c], readLong(column, i));
				break;
			case Bool:
				header.putBool(entries[c], readLong(column, i) != 0);
				break;
			default:
				// Int and Short columns both go into the header through putInt.
				header.putInt(entries[c], (int) readLong(column, i));
				break;
			}
		}
	}
}
