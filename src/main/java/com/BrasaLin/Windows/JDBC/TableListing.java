/*
 * Holds rows of values and shows them in a Swing table in reverse order of the list.
 */
package com.BrasaLin.Windows.JDBC;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/** Rows listed for TableSelectionDialog: a DataRow holds one row's values, a DataTableModel shows the rows, the last one first. */
public class TableListing
{
	public static class DataRow
	{
		public Object[] values;

		public DataRow(Object... values)
		{
			this.values = values;
		}
	}

	public static class DataTableModel extends AbstractTableModel
	{
		protected String[] columnNames;
		protected ArrayList<DataRow> rows;

		public DataTableModel(String[] columnNames, ArrayList<DataRow> rows)
		{
			this.columnNames = columnNames;
			this.rows = rows;
		}

		@Override
		public int getRowCount()
		{
			return rows.size();
		}

		@Override
		public int getColumnCount()
		{
			return columnNames.length;
		}

		@Override
		public String getColumnName(int column)
		{
			return columnNames[column];
		}

		@Override
		public Object getValueAt(int row, int column)
		{
			// Rows are read from the end: with three rows, view row 0 is rows.get(2) and view row
			// 2 is rows.get(0).
			return rows.get(rows.size() - 1 - row).values[column];
		}
	}
}
