/*
 * Stores a table as a list of columns sharing one row count. Every cell access goes to the column
 * at that index with the row passed through, and every write sets modified. Columns removed by
 * moveColumnsToUnusedStorage can be taken back, values and all, by column_append when the name and
 * type match. Row operations loop over all columns so they keep the same length. saveBinary and
 * readBinary write and read the format in the class comment, and each column saves and reads its
 * own body.
 */
package com.SoldeBex.Data;

import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.io.RandomAccessFile;
import java.util.ArrayList;

/**
 * A table held in memory: named, typed columns with the same number of rows.
 * Column names are matched without regard to case. A new row, and each row of
 * a new column, starts as 0, false or empty text.
 *
 * The binary file (saveBinary / readBinary) is: int magic, int version 1000,
 * UTF table name, int row count, int column count, then per column the UTF
 * description of its type followed by the column as it saves itself.
 */
public class Table_Memory extends Table_Abstract
{
	protected static final int magic = 73102391;
	protected static final int version = 1000;

	protected String tableName = null;
	protected int rowCount = 0;
	/**
	 * Only these columns are reached by index; the unused storage below is never indexed.
	 */
	protected ArrayList<Column_Abstract> columns = new ArrayList<Column_Abstract>();

	/* columns set aside by moveColumnsToUnusedStorage, taken back by column_append */
	protected ArrayList<Column_Abstract> unusedColumns = new ArrayList<Column_Abstract>();

	public Table_Memory()
	{
	}

	/* the table that saveToPath(directory) wrote for a table of that name; null when there is no such file */
	public static Table_Abstract readTable(String directory, String name)
	{
		try
		{
			// The directory is joined to the name with no separator added, so it must end in one.
			String path = directory + name;
			if (!Tools_FileSystem.exists_file(path))
				return null;
			Table_Memory table = new Table_Memory();
			table.importXML(path);
			return table;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}

	/* an empty column of the type */
	protected static Column_Abstract createColumn(String name, DataType type) throws Exception
	{
		// FloatIBM and any other type outside these cases throw, so a table cannot hold such a
		// column.
		Column_Abstract column;
		switch (type)
		{
			case Int:
				column = new Column_Int();
				break;
			case Short:
				column = new Column_Short();
				break;
			case Long:
				column = new Column_Long();
				break;
			case Float:
				column = new Column_Float();
				break;
			case Double:
				column = new Column_Double();
				break;
			case Bool:
				column = new Column_Bool();
				break;
			case Text:
				column = new Column_Text();
				break;
			default:
				throw new Exception("A table has no column type " + type.Description);
		}
		column.columnName = name;
		return column;
	}

	/* sets the row to 0, false or empty text */
	protected static void clearValue(Column_Abstract column, int row) throws Exception
	{
		// Non-text columns are cleared through putInt(row, 0), which is how a Bool column starts
		// as false.
		if (column.type() == DataType.Text)
			column.putString(row, "");
		else
			column.putInt(row, 0);
	}

	// --------------------------------------------------------------------------------------------

	@Override
	public synchronized void saveBinary(String ss) throws Exception
	{
		try (RandomAccessFile file = new RandomAccessFile(ss, "rw"))
		{
			// Truncating first removes leftover bytes when an earlier, longer file was at the same
			// path.
			file.setLength(0);
			file.writeInt(magic);
			file.writeInt(version);
			// name() throws for a table without a name, so such a table cannot be saved.
			file.writeUTF(name());
			file.writeInt(rowCount);
			file.writeInt(columns.size());
			for (Column_Abstract column : columns)
			{
				file.writeUTF(column.type().Description);
				column.save(file);
			}
			// Only a save that completes clears modified.
			modified = false;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	@Override
	public synchronized void readBinary(String ss) throws Exception
	{
		try (RandomAccessFile file = new RandomAccessFile(ss, "r"))
		{
			if (file.readInt() != magic)
				throw new Exception("Not a table file: " + ss);
			int fileVersion = file.readInt();
			if (fileVersion != version)
				throw new Exception("Unknown table file version " + fileVersion + ": " + ss);
			// Both column lists are emptied, so columns set aside before the read cannot be taken
			// back afterwards.
			columns.clear();
			unusedColumns.clear();
			tableName = file.readUTF();
			rowCount = file.readInt();
			int columnCount = file.readInt();
			for (int i = 0; i < columnCount; i++)
			{
				// An unknown description yields null from typeFromDescription. The switch in
				// createColumn then throws NullPointerException, and the read fails.
				Column_Abstract column = createColumn(null, DataType.typeFromDescription(file.readUTF()));
				column.read(file);
				columns.add(column);
			}
			modified = false;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/* the ID in the first column to the row that holds it */
	@Override
	public synchronized HashMap_Integer createMapID() throws Exception
	{
		HashMap_Integer map = new HashMap_Integer();
		for (int row = 0; row < rowCount; row++)
			map.put(getInt(row, 0), row);
		return map;
	}

	/* each row's value in column p to its value in column q */
	@Override
	public synchronized HashMap_Integer createMapTwoColumn(String p, String q) throws Exception
	{
		try
		{
			int keyColumn = column_indexOfColumn(p);
			int valueColumn = column_indexOfColumn(q);
			HashMap_Integer map = new HashMap_Integer();
			// Both columns are read as ints; a floating value is converted by the column's getInt.
			for (int row = 0; row < rowCount; row++)
				map.put(getInt(row, keyColumn), getInt(row, valueColumn));
			return map;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	// --------------------------------------------------------------------------------------------

	@Override
	public String name() throws Exception
	{
		if (tableName == null)
			throw new Exception("The table has no name");
		return tableName;
	}

	@Override
	public void setName(String nm)
	{
		tableName = nm;
	}

	// --------------------------------------------------------------------------------------------

	@Override
	public synchronized void moveColumnsToUnusedStorage()
	{
		unusedColumns.addAll(columns);
		columns.clear();
	}

	@Override
	public synchronized void deleteColumnsInUnusedStorage()
	{
		unusedColumns.clear();
	}

	// --------------------------------------------------------------------------------------------

	/* the trace-header entry that the column at this index belongs to */
	@Override
	public int traceHeader_getIndex(int row) throws Exception
	{
		return columns.get(row).traceHeader_getIndex();
	}

	@Override
	public void traceHeader_setIndex(int row, int idx) throws Exception
	{
		columns.get(row).traceHeader_setIndex(idx);
	}

	// --------------------------------------------------------------------------------------------

	@Override
	public void putBool(int row, int col, boolean f) throws Exception
	{
		// Writes set modified while reads leave it alone, so only a change marks the table as
		// needing a save.
		columns.get(col).putBool(row, f);
		modified = true;
	}

	@Override
	public boolean getBool(int row, int col) throws Exception
	{
		return columns.get(col).getBool(row);
	}

	@Override
	public void putInt(int row, int col, int i) throws Exception
	{
		columns.get(col).putInt(row, i);
		modified = true;
	}

	@Override
	public int getInt(int row, int col) throws Exception
	{
		return columns.get(col).getInt(row);
	}

	@Override
	public void putLong(int row, int col, long i) throws Exception
	{
		columns.get(col).putLong(row, i);
		modified = true;
	}

	@Override
	public long getLong(int row, int col) throws Exception
	{
		return columns.get(col).getLong(row);
	}

	@Override
	public void putFloat(int row, int col, float d) throws Exception
	{
		columns.get(col).putFloat(row, d);
		modified = true;
	}

	@Override
	public float getFloat(int row, int col) throws Exception
	{
		return columns.get(col).getFloat(row);
	}

	@Override
	public void putDouble(int row, int col, double d) throws Exception
	{
		columns.get(col).putDouble(row, d);
		modified = true;
	}

	@Override
	public double getDouble(int row, int col) throws Exception
	{
		return columns.get(col).getDouble(row);
	}

	@Override
	public void putString(int row, int col, String ss) throws Exception
	{
		columns.get(col).putString(row, ss);
		modified = true;
	}

	@Override
	public String getString(int row, int col) throws Exception
	{
		return columns.get(col).getString(row);
	}

	/* a floating-point value with option decimals; other types as getString(row, col) */
	@Override
	public String getString(int row, int col, int option) throws Exception
	{
		return columns.get(col).getString(row, option);
	}

	// --------------------------------------------------------------------------------------------

	/* copies column k, as doubles, into column nm, which is added as a Double column when missing */
	@Override
	public synchronized void column_copy_double(String k, String nm) throws Exception
	{
		try
		{
			int from = column_indexOfColumn(k);
			// Example: when nm already names a column, that column's index comes back whatever its
			// type, and the values are converted into it with putDouble.
			int to = column_append(nm, DataType.Double);
			for (int row = 0; row < rowCount; row++)
				putDouble(row, to, getDouble(row, from));
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	@Override
	public int column_count()
	{
		return columns.size();
	}

	@Override
	public boolean column_exists(String s) throws Exception
	{
		return column_indexOfColumn(s) >= 0;
	}

	/* the index of the column of that name, added (or taken back from the unused storage
	   when one of that name and type waits there) when the table has none */
	@Override
	public synchronized int column_append(String nm, DataType name_type) throws Exception
	{
		try
		{
			// A column already in the table is returned as it is, and no second column of the same
			// name is added.
			int index = column_indexOfColumn(nm);
			if (index >= 0)
				return index;

			Column_Abstract column = null;
			for (Column_Abstract unused : unusedColumns)
			{
				// A set-aside column is reused only when both its name (ignoring case) and its
				// type match.
				if (unused.name().equalsIgnoreCase(nm) && unused.type() == name_type)
				{
					column = unused;
					break;
				}
			}
			if (column != null)
				unusedColumns.remove(column);
			else
			{
				column = createColumn(nm, name_type);
				for (int row = 0; row < rowCount; row++)
					clearValue(column, row);
			}
			columns.add(column);
			modified = true;
			// Appended columns always go at the end, so the new index is the last one.
			return columns.size() - 1;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	@Override
	public synchronized ArrayList<String> column_listOfNames() throws Exception
	{
		ArrayList<String> names = new ArrayList<String>();
		for (Column_Abstract column : columns)
			names.add(column.name());
		return names;
	}

	@Override
	public String column_name(int idx) throws Exception
	{
		return columns.get(idx).name();
	}

	@Override
	public DataType column_type(int idx) throws Exception
	{
		return columns.get(idx).type();
	}

	/* -9999 when the table has no column of that name */
	@Override
	public synchronized int column_indexOfColumn(String nm) throws Exception
	{
		for (int i = 0; i < columns.size(); i++)
		{
			if (columns.get(i).name().equalsIgnoreCase(nm))
				return i;
		}
		// Any negative index means absent, and column_exists tests for that.
		return -9999;
	}

	@Override
	public synchronized void column_setToValue(int j, double v) throws Exception
	{
		// Each value goes through the column's putDouble, so integer columns take v after
		// conversion.
		for (int row = 0; row < rowCount; row++)
			putDouble(row, j, v);
	}

	@Override
	public synchronized void column_removeAll() throws Exception
	{
		// The row count is kept and the unused storage is left as it is.
		columns.clear();
		modified = true;
	}

	/* widens r to hold every value of column s */
	@Override
	public synchronized void column_range(String s, Range_Double r) throws Exception
	{
		try
		{
			int column = column_indexOfColumn(s);
			for (int row = 0; row < rowCount; row++)
				r.expandRange(getDouble(row, column));
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	// --------------------------------------------------------------------------------------------

	/* the table holds nMax rows; rows added are cleared */
	@Override
	public synchronized void row_countset(int nMax) throws Exception
	{
		int first = rowCount;
		rowCount = nMax;
		// Only rows beyond the old count are cleared. Example: from 3 to 5 clears rows 3 and 4.
		// From 5 to 3 the loop does not run and only the count drops.
		for (int row = first; row < nMax; row++)
			row_clearRowValues(row);
		modified = true;
	}

	@Override
	public int row_count()
	{
		return rowCount;
	}

	@Override
	public synchronized void row_delete(int idx) throws Exception
	{
		for (Column_Abstract column : columns)
			column.remove(idx);
		rowCount--;
		modified = true;
	}

	@Override
	public synchronized void row_clearRowValues(int idx) throws Exception
	{
		for (Column_Abstract column : columns)
			clearValue(column, idx);
		modified = true;
	}

	/* adds a cleared row and gives back its index */
	@Override
	public synchronized int row_increment() throws Exception
	{
		// The post-increment gives the old count as the new row's index. Example: a table of 4
		// rows adds row 4 and now holds 5.
		int row = rowCount++;
		row_clearRowValues(row);
		return row;
	}

	/* no rows are left; the columns stay. With full the columns also give back their memory. */
	@Override
	public synchronized void row_clear(boolean full) throws Exception
	{
		try
		{
			rowCount = 0;
			modified = true;
			if (!full)
				return;
			for (int i = 0; i < columns.size(); i++)
			{
				Column_Abstract column = columns.get(i);
				// Each column is replaced by an empty one of the same name and type. The
				// trace-header index and enabled flag are copied so the column keeps its binding.
				Column_Abstract empty = createColumn(column.name(), column.type());
				empty.traceHeader_setIndex(column.traceIndex);
				empty.enabled = column.enabled;
				columns.set(i, empty);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}
}
