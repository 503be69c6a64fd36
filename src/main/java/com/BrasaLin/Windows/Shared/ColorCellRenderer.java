/*
 * Paints every cell with the same reused opaque label, whose background is the cell's Color, or
 * the table background for any other value. With bordered set, a matte border 2 pixels high and 5
 * pixels wide surrounds the swatch; unbordered, no border is set here at all.
 */
package com.BrasaLin.Windows.Shared;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

/**
 * Shows a table cell's Color as a filled swatch; with borders, the swatch
 * sits inside a frame of the table's background (its selection background when selected).
 */
public class ColorCellRenderer extends JLabel implements TableCellRenderer
{
	protected boolean bordered;
	protected Border selectedBorder = null;
	protected Border unselectedBorder = null;

	public ColorCellRenderer(boolean bordered)
	{
		this.bordered = bordered;
		setOpaque(true);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		Color color = value instanceof Color ? (Color) value : table.getBackground();
		setBackground(color);
		if (bordered)
		{
			if (isSelected)
			{
				// Both borders are made once, from the colours of the first table that needs them,
				// and reused for every later cell.
				if (selectedBorder == null)
					selectedBorder = BorderFactory.createMatteBorder(2, 5, 2, 5, table.getSelectionBackground());
				setBorder(selectedBorder);
			}
			else
			{
				if (unselectedBorder == null)
					unselectedBorder = BorderFactory.createMatteBorder(2, 5, 2, 5, table.getBackground());
				setBorder(unselectedBorder);
			}
		}
		return this;
	}
}
