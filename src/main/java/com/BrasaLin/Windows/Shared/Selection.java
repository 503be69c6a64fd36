/*
 * Wraps an editable combo box whose model grows with every distinct non-blank value the user
 * commits. Each action event from the combo, whether a pick or a typed entry, goes through
 * actionPerformed. It trims the value, adds it to the model when it is new and broadcasts it to
 * the listener returned by getSelectionChangedListener.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * A titled choice of one value: the user picks a value entered before or
 * types a new one, which joins the choices. Tells its listeners (this, value)
 * when the value changes.
 */
public class Selection extends LinearLayoutWidget implements ActionListener
{
	protected DefaultComboBoxModel<String> values = new DefaultComboBoxModel<String>();
	protected JComboBox<String> combo = new JComboBox<String>(values);
	protected GenericObjectListener selectionChangedListener = new GenericObjectListener();

	public Selection(int margin, String title)
	{
		super(Direction.Vertical, margin, title);
		try
		{
			combo.setEditable(true);
			combo.addActionListener(this);
			addComponent(combo, 0);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/* the chosen or typed value, without surrounding blanks; "" when there is none */
	public String getSelectedValue()
	{
		// The editor's item is read instead of the model's selection, so text that was just typed
		// counts before it joins the list.
		Object item = combo.getEditor().getItem();
		return item == null ? "" : item.toString().trim();
	}

	public GenericObjectListener getSelectionChangedListener()
	{
		return selectionChangedListener;
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			String value = getSelectedValue();
			// Blank values and values already in the model are not added. The broadcast still
			// happens for them, so listeners can receive "" or a repeated value.
			if (value.length() > 0 && values.getIndexOf(value) < 0)
				values.addElement(value);
			selectionChangedListener.broadcast(this, value);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
