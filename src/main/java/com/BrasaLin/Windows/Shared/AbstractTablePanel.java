/*
 * Wraps a single JTable in a scroll pane; callers set the model through getTable and can fix a
 * column's preferred width.
 */
package com.BrasaLin.Windows.Shared;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

/**
 * A scrolling table; subclasses give the table its model.
 */
public class AbstractTablePanel extends JScrollPane
{
	protected JTable table = new JTable();

	public AbstractTablePanel()
	{
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		setViewportView(table);
	}

	public JTable getTable()
	{
		return table;
	}

	public void setColumnWidth(int column, int width)
	{
		TableColumnModel columns = table.getColumnModel();
		// An index outside the current columns, as before any model is set, is ignored.
		if (column < 0 || column >= columns.getColumnCount())
			return;
		columns.getColumn(column).setPreferredWidth(width);
	}
}
