/*
 * Shows values in a single-selection list four rows high, above an entry field. Pressing Enter in
 * the field adds its trimmed text if it is new, selects it, scrolls to it and empties the field.
 * The selection is read on demand through getSelectedValue; nothing is broadcast.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

/**
 * A list of values, one of which is selected. A value typed into the field
 * below the list joins it and is selected when the user presses Enter.
 */
public class ListWidget extends LinearLayoutWidget implements ActionListener
{
	protected DefaultListModel<String> model = new DefaultListModel<String>();
	protected JList<String> list = new JList<String>(model);
	protected JTextField entryField = new JTextField();

	public ListWidget(int margin)
	{
		super(Direction.Vertical, margin, null);
		try
		{
			list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			list.setVisibleRowCount(4);
			addComponent(new JScrollPane(list), 10);
			addComponent(entryField, 0);
			entryField.addActionListener(this);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/* the selected value, "" when none is selected */
	public String getSelectedValue()
	{
		String value = list.getSelectedValue();
		return value == null ? "" : value;
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			String value = entryField.getText().trim();
			// Blank input is ignored and left in the field.
			if (value.length() == 0)
				return;
			// A value already in the list is only selected, not added again.
			if (!model.contains(value))
				model.addElement(value);
			// true scrolls the list so the selected value is visible.
			list.setSelectedValue(value, true);
			entryField.setText("");
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
