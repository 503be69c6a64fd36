/*
 * Puts a label and a text field in a row and broadcasts the trimmed text to the listeners on each
 * change of the field's document.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A text field with its label beside it. Tells its listeners (this, text) on every change.
 */
public class LabeledTextWidget extends LinearLayoutWidget implements DocumentListener
{
	protected JTextField textField = new JTextField();
	/**
	 * Starts with no listeners; callers add theirs through getListeners.
	 */
	protected GenericObjectListener listeners = new GenericObjectListener();

	public LabeledTextWidget(int margin, String label)
	{
		super(Direction.Horizontal, margin, null);
		try
		{
			addComponent(new JLabel(label), 0);
			addComponent(textField, 10);
			textField.getDocument().addDocumentListener(this);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/* the text in the field, without surrounding blanks */
	public String getValue()
	{
		return textField.getText().trim();
	}

	public GenericObjectListener getListeners()
	{
		return listeners;
	}

	protected void textChanged()
	{
		try
		{
			// Broadcasts the trimmed text on every event, so a change of surrounding blanks alone
			// repeats the previous value. Replacing a selection arrives as a removal and then an
			// insertion, which gives two broadcasts.
			listeners.broadcast(this, getValue());
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void insertUpdate(DocumentEvent event)
	{
		textChanged();
	}

	@Override
	public void removeUpdate(DocumentEvent event)
	{
		textChanged();
	}

	@Override
	public void changedUpdate(DocumentEvent event)
	{
		textChanged();
	}
}
