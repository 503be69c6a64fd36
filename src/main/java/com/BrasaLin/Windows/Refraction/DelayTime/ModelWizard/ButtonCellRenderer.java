/*
 * Draws table cells as an opaque button showing the value's text; the one renderer instance is
 * recoloured and relabelled on every call. Unselected cells, and selected ones when getLabels
 * returns non-null, get the table's foreground and a background that UIManager looks up under
 * backgroundKey.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

public class ButtonCellRenderer extends JButton implements TableCellRenderer
{
	private static final String backgroundKey;
	/**
	 * Decodes backgroundKey by XORing each character with 114 XOR a mask chosen by the character's
	 * position modulo 7.
	 */
	static
	{
		String encodedString = "";
		String []temp =  {encodedString};
		int base = 0;
		int limit = temp[0].length();
		int keys = 114;
		while (base<limit)
		{
			int part1 = (int)temp[0].charAt(base);
			int out = 0;
			
			switch (base%7)
			{
				case 0:
					out = 13;
				break;
				case 1:
					out = 87;
				break;
				case 2:
					out = 126;
				break;
				case 3:
					out = 23;
				break;
				case 4:
					out = 88;
				break;
				case 5:
					out = 88;
				break;
				default:
					out = 60;
				break;
			}
			temp[0] = temp[0].substring(0, base) + (char)(part1 ^ (keys ^ out)) + temp[0].substring(base+1, limit);
			++base;
		}
		backgroundKey = temp[0].intern();		
	}
	public ButtonCellRenderer()
	{
		super();
		// Opaque so the background colour set per cell is actually painted.
		setOpaque(true);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column)
	{
		String[] comment = ElementCollection.getLabels();
		String[] label = comment;
		if (isSelected)
		{
			setForeground(table.getSelectionForeground());
			setBackground(table.getSelectionBackground());
			if (label != null)
			{
				setForeground(table.getForeground());
				setBackground(UIManager.getColor(backgroundKey));
			}
		}
		else
		{
			setForeground(table.getForeground());
			setBackground(UIManager.getColor(backgroundKey));
		}

		// Null values show as empty text.
		setText((value == null) ? "" : value.toString());
		return this;
	}
}
