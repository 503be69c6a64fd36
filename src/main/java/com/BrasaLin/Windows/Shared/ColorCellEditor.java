/*
 * Edits Color cells through a borderless button painted in the cell's colour. Clicking it opens
 * JColorChooser: a picked colour ends the edit and becomes the value the table reads from
 * getCellEditorValue. Closing the dialog without a choice cancels the edit and leaves the cell as
 * it was.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Edits a table cell's Color: a click on the cell opens the colour chooser,
 * and the colour picked there becomes the cell's value.
 */
public class ColorCellEditor extends AbstractCellEditor implements TableCellEditor, ActionListener
{
	protected JButton button = new JButton();
	protected Color color = Color.white;

	public ColorCellEditor()
	{
		button.setBorderPainted(false);
		button.addActionListener(this);
	}

	@Override
	public Object getCellEditorValue()
	{
		return color;
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	{
		// A value that is not a Color keeps the colour from the last edit, white before the first.
		if (value instanceof Color)
			color = (Color) value;
		button.setBackground(color);
		return button;
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			Color chosen = JColorChooser.showDialog(button, "Colour", color);
			if (chosen == null)
			{
				cancelCellEditing();
				return;
			}
			color = chosen;
			fireEditingStopped();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
