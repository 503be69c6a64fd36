/*
 * Keeps an editable list of fixed-width column definitions and uses it in three ways: as a Swing
 * table model over that list, as a tab-separated layout file, and to cut text lines into rows of a
 * Table_Abstract. Edits through setValueAt are broadcast to the listener; addRow, deleteRow, sort
 * and the other editing methods only change the list and selectedRow. Before parseLine,
 * createColumns or setTable must run so that each column's sourceIndex points at a table column;
 * columns left at -1 are skipped.
 */
package com.BrasaLin.Windows.ASCII;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.table.AbstractTableModel;

/**
 * The layout of a fixed-width ASCII table file: one row per column of the
 * file, with its name, its value type and its first and last character
 * (1-based, inclusive). As a table model it is edited in a DataTablePanel and
 * kept in a text file, one column a line (name, type, start and end, separated
 * by tabs). It creates the matching columns of a table and parses the lines of
 * the file into rows of that table.
 */
public class AsciiFormat extends AbstractTableModel
{
	/** one column of the ASCII file */
	public static class AsciiColumn
	{
		public String name;

		/** type of the values */
		public DataType dataType;

		/** first and last character of the column in a line, 1-based */
		public int start;

		public int end;

		/** index of the table column that holds the values; -1 when there is none */
		public int sourceIndex = -1;

		/** trace header byte (1-based) that the value is written to */
		public int byteOffset;

		/** the value is multiplied by the inline or the crossline scale when it is written */
		public boolean inlineScaled;

		public boolean crosslineScaled;

		public AsciiColumn(String name, DataType dataType, int start, int end)
		{
			this.name = name;
			this.dataType = dataType;
			this.start = start;
			this.end = end;
		}
	}

	/**
	 * Headers of the four editor columns; their indices are NAME, TYPE, START and END below.
	 */
	protected static final String[] COLUMN_NAMES = { "Name", "Type", "Start", "End" };

	protected static final int NAME = 0;

	protected static final int TYPE = 1;

	protected static final int START = 2;

	protected static final int END = 3;

	/** whether the type of a column may be edited in the table */
	public boolean typesEditable = true;

	/** the row (column of the file) selected in the editor; -1 when none is */
	public int selectedRow = -1;

	/**
	 * The layout itself, in file order; a column's position here is its row in the editor and its
	 * index in each TableView record.
	 */
	protected ArrayList<AsciiColumn> columns = new ArrayList<AsciiColumn>();

	/** the file the layout was last read from or saved to */
	protected String path = "";

	/**
	 * setValueAt sends this format through it as both sender and object.
	 */
	protected GenericObjectListener listener = new GenericObjectListener();

	public AsciiFormat()
	{
	}

	/** broadcasts this format whenever one of its cells is edited */
	public GenericObjectListener getListener()
	{
		return listener;
	}

	public ArrayList<AsciiColumn> getColumns()
	{
		return columns;
	}

	/** true when the layout has a column of that name */
	public boolean hasEntry(String name)
	{
		for (AsciiColumn column : columns)
		{
			if (column.name.equalsIgnoreCase(name))
				return true;
		}
		return false;
	}

	/* table model */

	@Override
	public int getRowCount()
	{
		return columns.size();
	}

	@Override
	public int getColumnCount()
	{
		return COLUMN_NAMES.length;
	}

	@Override
	public String getColumnName(int column)
	{
		return COLUMN_NAMES[column];
	}

	@Override
	public boolean isCellEditable(int row, int column)
	{
		// Only the type column can be locked; names and ranges stay editable.
		if (column == TYPE)
			return typesEditable;
		return true;
	}

	@Override
	public Object getValueAt(int row, int column)
	{
		AsciiColumn entry = columns.get(row);
		switch (column)
		{
			case NAME:
				return entry.name;
			case TYPE:
				return entry.dataType.Description;
			case START:
				return entry.start;
			// END is the only other column, so the default branch returns it.
			default:
				return entry.end;
		}
	}

	@Override
	public void setValueAt(Object value, int row, int column)
	{
		try
		{
			AsciiColumn entry = columns.get(row);
			// A start or end that is not an integer throws before the field changes; the error is
			// reported, and neither the cell update nor the broadcast happens.
			String text = value.toString().trim();
			switch (column)
			{
				case NAME:
					entry.name = text;
					break;
				case TYPE:
					entry.dataType = DataType.typeFromDescription(text);
					break;
				case START:
					entry.start = Integer.parseInt(text);
					break;
				default:
					entry.end = Integer.parseInt(text);
					break;
			}
			// The table redraws the cell first, then the listeners hear of the change.
			fireTableCellUpdated(row, column);
			listener.broadcast(this, this);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/* editing */

	/** appends a column that starts after the last one */
	public void addRow()
	{
		int start = 1;
		for (AsciiColumn column : columns)
			start = Math.max(start, column.end + 1);
		columns.add(new AsciiColumn("Column" + (columns.size() + 1), DataType.Text, start, start));
	}

	public void deleteRow(int row)
	{
		if (row < 0 || row >= columns.size())
			return;
		columns.remove(row);
		// Indices shift after a removal, so the selection is dropped rather than left on a
		// different column.
		selectedRow = -1;
	}

	public void deleteAllRows()
	{
		columns.clear();
		selectedRow = -1;
	}

	/** clears the character range of every column, keeping names and types */
	public void clear()
	{
		for (AsciiColumn column : columns)
		{
			// 0 marks a column without a range: TableView leaves it unshaded, and updateRow gives
			// it the picked character.
			column.start = 0;
			column.end = 0;
		}
	}

	/** orders the columns by their first character */
	public void sort()
	{
		// Ties on start are broken by end.
		Collections.sort(columns, Comparator.comparingInt((AsciiColumn column) -> column.start).thenComparingInt(column -> column.end));
		selectedRow = -1;
	}

	public void reverse()
	{
		Collections.reverse(columns);
		selectedRow = -1;
	}

	/**
	 * Sets the range of the selected column from a character picked in the
	 * preview: a character before the middle of the range becomes its start,
	 * any other its end; a column without a range gets that one character.
	 * @param selRow the selected column of the layout
	 * @param row the line of the preview that was picked
	 * @param col the character of that line, 0-based
	 */
	public void updateRow(int selRow, int row, int col)
	{
		selectedRow = selRow;
		AsciiColumn column = columns.get(selRow);
		// position is 1-based, like start and end.
		int position = col + 1;
		if (column.start < 1 || column.end < column.start)
		{
			column.start = position;
			column.end = position;
			return;
		}
		// Compares with the middle without halving: for range 5 to 12, position 7 gives 14 < 17,
		// so start becomes 7; position 9 gives 18, so end becomes 9.
		if (2 * position < column.start + column.end)
			column.start = position;
		else
			column.end = position;
	}

	/* file */

	/** reads the layout from the file, replacing the columns */
	public void readFile(String path)
	{
		try
		{
			// The path is kept even if reading fails, so reload tries the same file again.
			this.path = path;
			columns.clear();
			selectedRow = -1;
			BufferedReader reader = new BufferedReader(new FileReader(path));
			try
			{
				String line;
				while ((line = reader.readLine()) != null)
				{
					if (line.trim().isEmpty())
						continue;
					// A line with fewer than four fields, or a start or end that is not an
					// integer, throws; the columns read so far stay.
					String[] fields = line.split("\t");
					columns.add(new AsciiColumn(fields[0], DataType.typeFromDescription(fields[1].trim()), Integer.parseInt(fields[2].trim()), Integer.parseInt(fields[3].trim())));
				}
			}
			finally
			{
				reader.close();
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** reads the layout again from the file it came from */
	public void reload()
	{
		if (path.isEmpty())
			return;
		readFile(path);
	}

	/** writes the layout to the file; an empty path means it has no file yet */
	public void save(String path)
	{
		try
		{
			// An empty path returns before the stored path or any file is touched.
			if (path.isEmpty())
				return;
			this.path = path;
			// FileWriter replaces the file's content.
			PrintWriter writer = new PrintWriter(new FileWriter(path));
			try
			{
				for (AsciiColumn column : columns)
					writer.println(column.name + "\t" + column.dataType.Description + "\t" + column.start + "\t" + column.end);
			}
			finally
			{
				writer.close();
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/* tables */

	/**
	 * Appends a column of the table for each column of the layout and binds
	 * each to it.
	 * @return false when the layout has no columns or a column can't be made
	 */
	public boolean createColumns(Table_Abstract table)
	{
		try
		{
			// With no columns nothing is added to the table.
			if (columns.isEmpty())
				return false;
			for (AsciiColumn column : columns)
				column.sourceIndex = table.column_append(column.name, column.dataType);
			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return false;
	}

	/** binds each column of the layout to the table's column of the same name, if it has one */
	public void setTable(Table_Abstract table)
	{
		try
		{
			for (AsciiColumn column : columns)
				column.sourceIndex = table.column_indexOfColumn(column.name);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Appends a row to the table holding the values of the line.
	 * @param offset number of characters in front of the first column
	 */
	public void parseLine(Table_Abstract table, String line, int offset) throws Exception
	{
		// row_increment adds the row first; the index it returns is where the values go.
		int row = table.row_increment();
		for (AsciiColumn column : columns)
		{
			if (column.sourceIndex < 0)
				continue;
			// offset shifts the 1-based range: offset 2, start 3 and end 7 give substring(4, 9),
			// the 1-based characters 5 to 9. from and to are clamped to the line, so a short line
			// gives short or empty text.
			int from = Math.min(Math.max(offset + column.start - 1, 0), line.length());
			int to = Math.min(Math.max(offset + column.end, from), line.length());
			String text = line.substring(from, to).trim();
			putValue(table, row, column.sourceIndex, text);
		}
	}

	/* stores the text in the table cell as the column's type; a blank number is 0 */
	protected void putValue(Table_Abstract table, int row, int index, String text) throws Exception
	{
		// The type comes from the table column, not from the layout's dataType, so a bound column
		// of another type is parsed as the table's type.
		DataType type = table.column_type(index);
		if (type == DataType.Text)
		{
			table.putString(row, index, text);
			return;
		}
		if (type == DataType.Bool)
		{
			// Any text but true, in any letter case, is stored as false.
			table.putBool(row, index, Boolean.parseBoolean(text));
			return;
		}
		// A blank number becomes 0; text that is not a number still throws to the caller.
		if (text.isEmpty())
			text = "0";
		switch (type)
		{
			case Int:
			case Short:
				table.putInt(row, index, Integer.parseInt(text));
				break;
			case Long:
				table.putLong(row, index, Long.parseLong(text));
				break;
			case Float:
			// FloatIBM values are parsed here as ordinary decimal floats.
			case FloatIBM:
				table.putFloat(row, index, Float.parseFloat(text));
				break;
			default:
				// Any type not listed above is parsed as a double.
				table.putDouble(row, index, Double.parseDouble(text));
				break;
		}
	}
}
