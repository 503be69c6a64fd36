/*
 * Presents a table cell as a button that, when clicked, ends editing so the table asks this editor
 * for the cell's value. getTableCellEditorComponent records the value and raises the editing flag.
 * getCellEditorValue then acts on that value once: a Layer gets a LayerEditor dialog and a new
 * comment, an ElementHandle makes its layer's collection notify its listeners, and a message
 * dialog with the cell text can follow. stopCellEditing lowers the flag before stopping, so an
 * edit ended that way skips these actions.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;

public class ActionCellEditor extends DefaultCellEditor
{
	/**
	 * Single button reused for every edited cell; it is the component returned to the table each
	 * time.
	 */
	protected JButton button;
	private String cellText;
	/**
	 * Raised when an edit starts and lowered when the value is read or editing is stopped, so the
	 * dialogs and notifications run at most once per edit.
	 */
	private boolean editing;
	private Object cellValue;
	private static final String []messages;
	/**
	 * Walks the encoded text in chunks, the first 9 characters long, each later one as long as the
	 * code of the character right after the previous chunk; every character is XORed with 119 XOR
	 * a mask chosen by its position modulo 7, and the decoded chunks fill messages in order.
	 */
	static
	{
		String encodedStrings = "";
		int last = encodedStrings.length();
		int span = 9;
		int x=0;
		int index = -1;
		boolean done = true;
		String []scrambled = new String [2]; java.util.Arrays.fill(scrambled, "");
		
		while (done && encodedStrings.length() > 0)
		{
			++index;
			String []temp = {encodedStrings.substring(index, index+span)};
			int limit = temp[0].length();
			int keys = 119;
	
			for (int y=0; y<limit; ++y)
			{
				int part1 = (int)temp[0].charAt(y);
				int out = 0;
				
				switch (y%7)
				{
					case 0:
						out = 32;
					break;
					case 1:
						out = 74;
					break;
					case 2:
						out = 69;
					break;
					case 3:
						out = 65;
					break;
					case 4:
						out = 19;
					break;
					case 5:
						out = 68;
					break;
					default:
						out = 125;
					break;
				}
				temp[0] = temp[0].substring(0, y) + (char)(part1 ^ (keys ^ out)) + temp[0].substring(y+1, limit);
			}
			scrambled[x++] = temp[0].intern();
			// Moves past the chunk; the character found there gives the next chunk's length, or
			// the loop ends when the text is used up.
			if ((index += span) < last)
			{
				span = (int)encodedStrings.charAt(index);
			}
			else
			{
				done = false;
			}
		}
		messages = scrambled;
	}
	
	public ActionCellEditor(JCheckBox checkBox)
	{
		super(checkBox);
		button = new JButton();
		
		button.setOpaque(true);
		
		button.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Firing directly, with editing still raised, makes the table read
				// getCellEditorValue and write it back with setValueAt, so the click triggers the
				// actions there.
				fireEditingStopped();
			}
		});
	}
	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
			int row, int column)
	{
		String[] comment = ElementCollection.getLabels();
		String[] temp = comment;
		// Selected cells first take the selection colours, but when getLabels returns non-null
		// these are replaced by the table's normal colours.
		if (isSelected)
		{
			button.setForeground(table.getSelectionForeground());
			button.setBackground(table.getSelectionBackground());
			if (temp != null)
			{
				button.setForeground(table.getForeground());
				button.setBackground(table.getBackground());
			}
		}
		else
		{
			button.setForeground(table.getForeground());
			button.setBackground(table.getBackground());
		}
		
		// A null value shows as empty text; the same text is what getCellEditorValue hands back to
		// the table.
		cellText = (value == null) ? "" : value.toString();
		button.setText(cellText);

		editing = true;
		cellValue = value;
		return button;
	}
	@Override
	public Object getCellEditorValue()
	{
		String[] comment = ElementCollection.getLabels();
		String[] label = comment;
		if (editing)
		{
			// The comment is set only after dialog.open() returns.
			if (cellValue instanceof Layer)
			{
				Layer layer = (Layer)cellValue;
				LayerEditor dialog = new LayerEditor(layer);
				dialog.open();
				layer.setComment(messages[0]);
				if (label == null)
				{
					editing = false;
					// Returns a copy of the displayed text, so the table writes back the text it
					// already showed.
					return new String(cellText);
				}
			}
			
			if (cellValue instanceof ElementHandle)
			{
				ElementHandle handle = (ElementHandle)cellValue;
				Layer layer = handle.getLayer();
				ElementCollection data = layer.getCollection();
				data.notifyChanged();
				if (label == null)
				{
					editing = false;
					return new String(cellText);
				}
			}
			// Reached for any other value, and for a Layer or ElementHandle when getLabels
			// returned non-null.
			JOptionPane.showMessageDialog(button, cellText + messages[1]);	
		}
		editing=false;
		return new String(cellText);
	}
	@Override
	public boolean stopCellEditing()
	{
		// Lowered first because the superclass ends by firing editing stopped, which makes the
		// table call getCellEditorValue; with the flag down, that call only returns the text.
		editing = false;
		return super.stopCellEditing();
	}
	@Override
	protected void fireEditingStopped()
	{
		super.fireEditingStopped();
	}
}
