/*
 * Shows a two-column table of labels and editable value texts, with a list beside it that maps
 * each parameter name to its row. Rows are only ever appended, so a name's index in names is its
 * row in the model.
 */
package com.SoldeBex.Windows.Parameter;

import java.util.ArrayList;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * One group of named parameters shown as a table: a label and an editable
 * value per row. Made by ParameterManager.create_Parameter_Grid.
 */
public class Parameter_Grid extends JTable
{
	protected String title;
	/* the parameter name of each row */
	protected ArrayList<String> names = new ArrayList<String>();
	/**
	 * Column 0 holds labels and column 1 values. Only column 1 is editable, so every user edit
	 * lands on a value.
	 */
	protected DefaultTableModel rows = new DefaultTableModel(0, 2)
	{
		@Override
		public boolean isCellEditable(int row, int column)
		{
			return column == 1;
		}
	};

	protected Parameter_Grid(String title)
	{
		this.title = title;
		setModel(rows);
	}

	/* a row for the parameter name, shown with its label and its value text */
	public void addRow(String name, String label, String value)
	{
		names.add(name);
		rows.addRow(new Object[] { label, value });
	}

	/* the value text of the named parameter, taking an edit in progress; null when the grid has no such row */
	protected String getValue(String name)
	{
		// An open edit is stopped first so that what the user is typing reaches the model before
		// it is read.
		if (isEditing())
			getCellEditor().stopCellEditing();
		// indexOf finds the first row with the name, so a name added twice reads its first row.
		int row = names.indexOf(name);
		if (row < 0)
			return null;
		// String.valueOf turns a null cell into the text "null", which then fails to parse as a
		// number and gives the default.
		return String.valueOf(rows.getValueAt(row, 1));
	}
}
