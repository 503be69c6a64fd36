/*
 * Adds editing to the read-only table model: two flag arrays decide which cells can be edited,
 * setValueAt writes text back to the table, and the inner editor and renderer read the same flags
 * through isCellEditable. Columns start not editable and rows start enabled; both arrays grow on
 * demand, and indexes beyond them fall back to those starting values.
 */
package com.BrasaLin.Data;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Color;
import java.awt.Component;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Editable JTable model over a header table held in memory. Cells are edited as
 * text; a cell can be edited when its column is editable and its row enabled.
 * Editors pick a value from a list; the renderer greys out cells that cannot be edited.
 */
public class HeaderTableModel extends TableAbstractModel
{
	protected boolean[]		columnEditable;

	protected boolean[]		rowEnabled;

	public HeaderTableModel(Table_Memory table)
	{
		super(table);
		try
		{
			// Sized from the table as it is now; rows or columns added later are covered by the
			// fallbacks in isCellEditable.
			columnEditable = new boolean[table.column_count()];
			rowEnabled = new boolean[table.row_count()];
			java.util.Arrays.fill(rowEnabled, true);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public Table_Abstract getTable()
	{
		return table;
	}

	public void setColumnEditable(int column, boolean editable)
	{
		try
		{
			if(column >= columnEditable.length)
			{
				// Growing to column + 1 leaves the new slots false, matching the fallback for
				// columns beyond the array; a negative index throws and is only reported.
				columnEditable = java.util.Arrays.copyOf(columnEditable, column + 1);
			}
			columnEditable[column] = editable;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void setRowEnabled(int row, boolean enabled)
	{
		try
		{
			if(row >= rowEnabled.length)
			{
				int oldLength = rowEnabled.length;
				rowEnabled = java.util.Arrays.copyOf(rowEnabled, row + 1);
				// New slots are filled with true so rows stay enabled after growing, matching the
				// fallback for rows beyond the array.
				java.util.Arrays.fill(rowEnabled, oldLength, rowEnabled.length, true);
			}
			rowEnabled[row] = enabled;
			// The update event makes the table repaint the row, so the renderer greys it again.
			fireTableRowsUpdated(row, row);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public boolean isCellEditable(int row, int column)
	{
		boolean editable = column < columnEditable.length && columnEditable[column];
		boolean enabled = row >= rowEnabled.length || rowEnabled[row];
		return editable && enabled;
	}

	@Override
	public void setValueAt(Object value, int row, int column)
	{
		try
		{
			// Values are always stored as text; null becomes the empty string.
			table.putString(row, column, value == null ? "" : value.toString());
			fireTableCellUpdated(row, column);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public CellEditor createCellEditor(List<String> choices)
	{
		return new CellEditor(choices);
	}

	public CellRenderer createCellRenderer()
	{
		return new CellRenderer();
	}

	/**
	 * Edits a cell by choosing one of a list of values.
	 */
	public class CellEditor extends DefaultCellEditor
	{
		public CellEditor(List<String> choices)
		{
			// The choices are copied into the combo box here; later changes to the list do not
			// reach this editor.
			super(new JComboBox<String>(choices.toArray(new String[0])));
		}
	}

	/**
	 * Shows cells that cannot be edited greyed out.
	 */
	public class CellRenderer extends DefaultTableCellRenderer
	{
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			try
			{
				// View indexes are turned into model indexes, so the greying stays right when the
				// table is sorted or its columns are moved.
				int modelRow = table.convertRowIndexToModel(row);
				int modelColumn = table.convertColumnIndexToModel(column);
				boolean editable = isCellEditable(modelRow, modelColumn);
				component.setForeground(editable ? Color.black : Color.gray);
			}
			catch(Exception e)
			{
				ExceptionMonitor.add(e);
			}
			return component;
		}
	}
}
