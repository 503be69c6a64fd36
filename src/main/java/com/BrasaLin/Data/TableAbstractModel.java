/*
 * Adapts a Table_Abstract to Swing's table model for display: counts, names and cell text are read
 * from the table on each call, and failures are reported and replaced by 0 or the empty string so
 * painting carries on.
 */
package com.BrasaLin.Data;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;

import javax.swing.table.AbstractTableModel;

/**
 * Read-only JTable model over a Table_Abstract: one JTable column per table column.
 */
public class TableAbstractModel extends AbstractTableModel
{
	protected Table_Abstract	table;

	public TableAbstractModel(Table_Abstract table)
	{
		this.table = table;
	}

	@Override
	public int getRowCount()
	{
		try
		{
			// A null table shows as an empty grid.
			if(table == null)
			{
				return 0;
			}
			return table.row_count();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return 0;
	}

	@Override
	public int getColumnCount()
	{
		try
		{
			if(table == null)
			{
				return 0;
			}
			return table.column_count();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return 0;
	}

	@Override
	public String getColumnName(int column)
	{
		try
		{
			return table.column_name(column);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return "";
	}

	@Override
	public Object getValueAt(int row, int column)
	{
		try
		{
			// Every cell is returned as its string form, whatever the column type.
			return table.getString(row, column);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return "";
	}
}
