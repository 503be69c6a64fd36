/*
 * Keeps a station table and the trace headers of many ensembles consistent with each other. For
 * each ensemble, mapEntries maps the group's header entries to table columns, and the table's
 * existing rows are indexed on first use. Each trace is then looked up by station number or by
 * position cell, and either appendRow adds a row or compareRow checks it against the row.
 * Conflicts gather per station and come back through createSimpleTable. The indexes,
 * highestStation and counters persist across calls, so one parser should see every ensemble of its
 * table.
 */
package com.SoldeBex.Geometry;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * Builds a station table (shot, receiver, ...) from the trace headers of the
 * ensembles handed to it. The table's name is the header group it reads; its
 * columns are the group's entries, and its first column is the station
 * number, one row per station.
 *
 * Each trace is assigned to the row of its station: a station seen for the
 * first time gets a new row with the trace's values. A trace whose values
 * differ from its station's row is a conflict: the differences are recorded
 * per station, and the trace takes the row's values, so that every trace of
 * a station agrees with the table.
 *
 * In marine mode the stations are positions: the first two floating-point
 * entries of the group (after the station number) are the station's X and
 * Y, and traces whose X and Y fall in the same cell of size marineSpacing
 * belong to the same station. A trace takes the station number of its
 * position's row; a new position whose number is already taken gets the
 * next free number.
 */
public class TableParser
{
	/**
	 * False makes handleEnsemble return at once.
	 */
	public boolean active = true;
	public boolean marineMode = false;
	public double marineSpacing = 1.0;

	protected Table_Abstract table;
	protected boolean addColumns;
	/**
	 * Each flag is set once; rows added later enter the indexes through appendRow and
	 * handleEnsemble, not by indexing again.
	 */
	protected boolean indexed = false;
	protected boolean cellsIndexed = false;
	/**
	 * The largest station number in the table; a new position whose number is taken gets the next
	 * one.
	 */
	protected int highestStation = 0;
	/**
	 * Counts every handled ensemble, including those without a station entry; a conflict stores it
	 * as the ensemble of its first trace.
	 */
	protected int ensembleCount = 0;
	/**
	 * Counts traces with at least one difference, not differing columns.
	 */
	protected int conflictCount = 0;

	/**
	 * rowByStation maps station to row, rowByCell maps (cellX, cellY) to row in position mode, and
	 * conflicts holds one entry per station.
	 */
	protected HashMap_Integers<Integer> rowByStation = new HashMap_Integers<Integer>();
	protected HashMap_Integers<Integer> rowByCell = new HashMap_Integers<Integer>();
	protected HashMap_Integers<TableParserConflict> conflicts = new HashMap_Integers<TableParserConflict>();

	/* the group entries of the current ensemble that have a table column */
	protected int entryCount = 0;
	/**
	 * Slot s of these arrays describes one group entry: its header index and type, its table
	 * column and type, and its name. Only the first entryCount slots are valid.
	 */
	protected int[] headerIndex = new int[0];
	protected DataType[] headerType = new DataType[0];
	protected int[] tableColumn = new int[0];
	protected DataType[] columnType = new DataType[0];
	protected String[] columnName = new String[0];
	/**
	 * keySlot is the slot of table column 0, the station number; xSlot and ySlot are the X and Y
	 * slots; each is -1 when absent.
	 */
	protected int keySlot = -1;
	protected int xSlot = -1;
	protected int ySlot = -1;

	/* guard holder: LPIMapper runs its loops while this is non-null */
	public static String guardToken()
	{
		return "";
	}

	/**
	 * A parser that adds a column for every entry of the group it meets.
	 */
	public TableParser(Table_Abstract table)
	{
		this(table, true);
	}

	/**
	 * @param table the station table; its existing rows are kept and matched
	 * @param addColumns false keeps the table's columns as they are (a project
	 * table), entries without a column are then not read
	 */
	public TableParser(Table_Abstract table, boolean addColumns)
	{
		this.table = table;
		this.addColumns = addColumns;
	}

	public int totalConflicts()
	{
		return conflictCount;
	}

	/**
	 * Assigns every trace of the ensemble to a row of the table.
	 */
	public void handleEnsemble(Ensemble ensemble)
	{
		if (!active)
			return;
		try
		{
			// The count goes up before mapEntries, so ensembles skipped for lack of a station
			// entry still advance it.
			ensembleCount++;
			if (!mapEntries(ensemble.dictionary()))
				return;
			// Rows are indexed on the first ensemble that has a station entry, using that
			// ensemble's keySlot.
			if (!indexed)
				indexRows();
			// Position mode needs both X and Y; without them a marine parser matches by station
			// number.
			boolean byPosition = marineMode && xSlot >= 0 && ySlot >= 0;
			if (byPosition && !cellsIndexed)
				indexCells();

			for (int t = 0; t < ensemble.traceCount(); t++)
			{
				Column_Abstract header = ensemble.trace(t).header();
				// Rounding lets a floating-point station header still give an integer key.
				int station = (int) Math.round(headerValue(header, keySlot));
				Integer row;
				if (byPosition)
				{
					// Positions are rounded to multiples of marineSpacing: with spacing 25, X
					// 1012.4 gives cell 40 and X 1013 gives cell 41.
					int cellX = (int) Math.round(headerValue(header, xSlot) / marineSpacing);
					int cellY = (int) Math.round(headerValue(header, ySlot) / marineSpacing);
					row = rowByCell.get(cellX, cellY);
					if (row == null)
					{
						// The header's number already belongs to another position's row, so the
						// new position takes highestStation + 1: with 120 in use, a new position
						// numbered 105 becomes 121.
						if (rowByStation.containsKey(station))
							station = highestStation + 1;
						row = appendRow(header, station);
						rowByCell.put(row, cellX, cellY);
					}
					else
					{
						// A trace at a known position takes that row's station number, whatever
						// its own header said.
						station = (int) Math.round(tableValue(row, keySlot));
						compareRow(header, row, station);
					}
					// Written in both branches, so the trace's header always carries its row's
					// station number.
					putHeaderValue(header, keySlot, station);
				}
				else
				{
					row = rowByStation.get(station);
					if (row == null)
						appendRow(header, station);
					else
						compareRow(header, row, station);
				}
			}
		}
		catch (Exception e)
		{
			// An exception stops the ensemble's remaining traces; traces already handled keep
			// their rows and header changes.
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Returns the conflicts as a table: one row per station and column in
	 * conflict.
	 */
	public Table_Abstract createSimpleTable()
	{
		Table_Memory result = new Table_Memory();
		try
		{
			result.setName(table.name());
			// One row per conflicting column of a station, in the order the stations first came
			// into conflict; if an exception stops the loop, the rows made so far are returned.
			int stationColumn = result.column_append("Station", DataType.Int);
			int rowColumn = result.column_append("Row", DataType.Int);
			int tracesColumn = result.column_append("Traces", DataType.Int);
			int ensembleColumn = result.column_append("Ensemble", DataType.Int);
			int nameColumn = result.column_append("Column", DataType.Text);
			int differenceColumn = result.column_append("Difference", DataType.Double);
			for (TableParserConflict conflict : conflicts.getValues())
			{
				for (TableParserConflict.ConflictColumn column : conflict.f)
				{
					int row = result.row_increment();
					result.putInt(row, stationColumn, conflict.a);
					result.putInt(row, rowColumn, conflict.c);
					result.putInt(row, tracesColumn, conflict.d);
					result.putInt(row, ensembleColumn, conflict.e);
					result.putString(row, nameColumn, column.a);
					result.putDouble(row, differenceColumn, column.b);
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return result;
	}

	/**
	 * Writes the conflicts to a text file, in the columns of createSimpleTable.
	 */
	public void saveConflicts(String path)
	{
		createSimpleTable().exportColumn(path);
	}

	/**
	 * Finds the table column of every entry of the table's group, adding the
	 * missing columns when allowed. Returns false when the ensemble does not
	 * carry the table's station number.
	 */
	protected boolean mapEntries(EnsembleHeaderDictionary dictionary) throws Exception
	{
		String group = table.name();
		int size = dictionary.size();
		// The arrays grow to the dictionary's size and never shrink; entryCount marks how many
		// slots hold this ensemble's entries.
		if (headerIndex.length < size)
		{
			headerIndex = new int[size];
			headerType = new DataType[size];
			tableColumn = new int[size];
			columnType = new DataType[size];
			columnName = new String[size];
		}
		entryCount = 0;
		keySlot = -1;
		xSlot = -1;
		ySlot = -1;
		for (int i = 0; i < size; i++)
		{
			EnsembleHeaderDictionary.Entry entry = dictionary.getEntry(i);
			// Only entries of the table's group are read, and text entries are never matched.
			if (!entry.group.equalsIgnoreCase(group) || entry.type == DataType.Text)
				continue;
			int column;
			if (table.column_exists(entry.name))
				column = table.column_indexOfColumn(entry.name);
			else if (addColumns)
				column = table.column_append(entry.name, entry.type);
			else
				continue;
			// A text column is skipped even for a numeric entry, since values pass between header
			// and table as doubles.
			if (table.column_type(column) == DataType.Text)
				continue;
			headerIndex[entryCount] = entry.index;
			headerType[entryCount] = entry.type;
			tableColumn[entryCount] = column;
			columnType[entryCount] = table.column_type(column);
			columnName[entryCount] = entry.name;
			// The station entry is whichever entry maps to column 0, whatever its name.
			if (column == 0)
				keySlot = entryCount;
			entryCount++;
		}
		for (int s = 0; s < entryCount; s++)
		{
			if (s == keySlot)
				continue;
			// X and Y are the first two Double or Float header entries after the key, in
			// dictionary order: Station, X, Y, Depth gives X and Y. The column types play no part
			// here.
			if (headerType[s] != DataType.Double && headerType[s] != DataType.Float)
				continue;
			if (xSlot < 0)
				xSlot = s;
			else if (ySlot < 0)
				ySlot = s;
		}
		return keySlot >= 0;
	}

	/* the rows the table already has, by station number */
	protected void indexRows() throws Exception
	{
		for (int row = 0; row < table.row_count(); row++)
		{
			// Duplicate station numbers in the table map to the last such row, since put replaces.
			int station = (int) Math.round(tableValue(row, keySlot));
			rowByStation.put(row, station);
			highestStation = Math.max(highestStation, station);
		}
		indexed = true;
	}

	/* the rows the table already has, by position cell */
	protected void indexCells() throws Exception
	{
		for (int row = 0; row < table.row_count(); row++)
		{
			int cellX = (int) Math.round(tableValue(row, xSlot) / marineSpacing);
			int cellY = (int) Math.round(tableValue(row, ySlot) / marineSpacing);
			// For cells the first row wins, since an occupied cell is not overwritten.
			if (!rowByCell.containsKey(cellX, cellY))
				rowByCell.put(row, cellX, cellY);
		}
		cellsIndexed = true;
	}

	/**
	 * Fills the new row from the header, except the key slot, which gets station; in position mode
	 * that can differ from the header. The row is then entered in rowByStation.
	 */
	protected int appendRow(Column_Abstract header, int station) throws Exception
	{
		int row = table.row_increment();
		for (int s = 0; s < entryCount; s++)
		{
			if (s == keySlot)
				putTableValue(row, s, station);
			else
				putTableValue(row, s, headerValue(header, s));
		}
		rowByStation.put(row, station);
		highestStation = Math.max(highestStation, station);
		return row;
	}

	/**
	 * Compares the trace's values with its station's row; records each
	 * difference and gives the trace the row's value.
	 */
	protected void compareRow(Column_Abstract header, int row, int station) throws Exception
	{
		TableParserConflict conflict = null;
		boolean byPosition = marineMode && xSlot >= 0 && ySlot >= 0;
		for (int s = 0; s < entryCount; s++)
		{
			if (s == keySlot)
				continue;
			// X and Y only need to fall in the same cell, so their differences are not conflicts
			// and the header keeps its own values.
			if (byPosition && (s == xSlot || s == ySlot))
				continue;
			double rowValue = tableValue(row, s);
			double traceValue = headerValue(header, s);
			// Values are compared exactly as doubles, so any difference, however small, counts.
			if (traceValue == rowValue)
				continue;
			// The conflict is looked up only on the first difference; an existing one keeps the
			// row and ensemble of its first trace.
			if (conflict == null)
			{
				conflict = conflicts.get(station);
				if (conflict == null)
				{
					conflict = new TableParserConflict(station, row, ensembleCount);
					conflicts.put(conflict, station);
				}
			}
			conflict.addDifference(columnName[s], Math.abs(traceValue - rowValue));
			// The header takes the row's value, so the trace agrees with the table afterwards.
			putHeaderValue(header, s, rowValue);
		}
		// A trace counts once even with several differing columns: if two columns differ, d and
		// conflictCount each rise by 1 and two differences are recorded.
		if (conflict != null)
		{
			conflict.d++;
			conflictCount++;
		}
	}

	/**
	 * Reads any numeric header entry as a double: Bool gives 1 or 0, and Float and Double go
	 * through getDouble.
	 */
	protected double headerValue(Column_Abstract header, int slot) throws Exception
	{
		int index = headerIndex[slot];
		DataType type = headerType[slot];
		if (type == DataType.Int || type == DataType.Short)
			return header.getInt(index);
		if (type == DataType.Long)
			return header.getLong(index);
		if (type == DataType.Bool)
			return header.getBool(index) ? 1.0 : 0.0;
		return header.getDouble(index);
	}

	/**
	 * Inverse of headerValue: integer types are rounded, and Bool is true for any non-zero value.
	 */
	protected void putHeaderValue(Column_Abstract header, int slot, double value) throws Exception
	{
		int index = headerIndex[slot];
		DataType type = headerType[slot];
		if (type == DataType.Int || type == DataType.Short)
			header.putInt(index, (int) Math.round(value));
		else if (type == DataType.Long)
			header.putLong(index, Math.round(value));
		else if (type == DataType.Bool)
			header.putBool(index, value != 0.0);
		else if (type == DataType.Float)
			header.putFloat(index, (float) value);
		else
			header.putDouble(index, value);
	}

	/**
	 * The same conversion for the slot's table cell, using the column's own type.
	 */
	protected double tableValue(int row, int slot) throws Exception
	{
		int column = tableColumn[slot];
		DataType type = columnType[slot];
		if (type == DataType.Int || type == DataType.Short)
			return table.getInt(row, column);
		if (type == DataType.Long)
			return table.getLong(row, column);
		if (type == DataType.Bool)
			return table.getBool(row, column) ? 1.0 : 0.0;
		if (type == DataType.Float)
			return table.getFloat(row, column);
		return table.getDouble(row, column);
	}

	protected void putTableValue(int row, int slot, double value) throws Exception
	{
		int column = tableColumn[slot];
		DataType type = columnType[slot];
		if (type == DataType.Int || type == DataType.Short)
			table.putInt(row, column, (int) Math.round(value));
		else if (type == DataType.Long)
			table.putLong(row, column, Math.round(value));
		else if (type == DataType.Bool)
			table.putBool(row, column, value != 0.0);
		else if (type == DataType.Float)
			table.putFloat(row, column, (float) value);
		else
			table.putDouble(row, column, value);
	}
}
