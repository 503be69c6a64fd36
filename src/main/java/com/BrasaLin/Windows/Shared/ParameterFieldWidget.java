/*
 * Keeps two tree values, under primaryKey and secondaryKey, in step with two text fields. The
 * constructor loads the fields from the tree, with the given defaults, before it wires any
 * listener. Pressing Enter in a field and moving focus out of it both go through store(). store()
 * writes both values together and broadcasts only when at least one of them differs from what the
 * tree holds.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * A header named by its primary and secondary name, each in a field on rows 0
 * and 1 of the grid (callers add their own rows below). The names are read
 * from the parameter tree under their keys and written back when the user
 * changes them; the listener is then told (this, tree).
 */
public class ParameterFieldWidget extends GridLayoutWidget implements ActionListener
{
	protected ParameterTree parameters;
	protected String primaryKey;
	protected String secondaryKey;
	/**
	 * Each field is created with its declaration, so it exists before the constructor reads the
	 * tree into it.
	 */
	protected JTextField primaryField = new JTextField();
	protected JTextField secondaryField = new JTextField();
	protected GenericObjectListener listener = new GenericObjectListener();

	public ParameterFieldWidget(String title, int margin, ParameterTree parameters, GenericObjectListener.Listener listener,
			String primaryKey, String secondaryKey, String primaryDefault, String secondaryDefault)
	{
		super(margin, title);
		this.parameters = parameters;
		this.primaryKey = primaryKey;
		this.secondaryKey = secondaryKey;
		try
		{
			this.listener.addListener(listener);
			// A default is used when the tree has nothing under the key, so the first store()
			// after an edit writes both keys.
			primaryField.setText(parameters.string_get(primaryKey, primaryDefault));
			secondaryField.setText(parameters.string_get(secondaryKey, secondaryDefault));
			addSimple(0, new JLabel("Header"), primaryField);
			addSimple(1, new JLabel("Secondary"), secondaryField);
			primaryField.addActionListener(this);
			secondaryField.addActionListener(this);
			// One adapter serves both fields, so leaving either field stores both values; without
			// it, edits kept only when Enter was pressed.
			FocusAdapter focusLost = new FocusAdapter()
			{
				@Override
				public void focusLost(FocusEvent event)
				{
					store();
				}
			};
			primaryField.addFocusListener(focusLost);
			secondaryField.addFocusListener(focusLost);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/* writes the names to the tree and, when they changed, tells the listener */
	protected void store()
	{
		try
		{
			String primary = primaryField.getText().trim();
			String secondary = secondaryField.getText().trim();
			// The early return needs both trimmed texts to match the tree. Enter followed by a
			// focus loss therefore writes and broadcasts once, not twice. equals on a null result
			// is false, so a value missing from the tree counts as a change.
			if (primary.equals(parameters.string_get(primaryKey, null)) && secondary.equals(parameters.string_get(secondaryKey, null)))
				return;
			parameters.string_put(primaryKey, primary);
			parameters.string_put(secondaryKey, secondary);
			// The broadcast comes after both puts, so listeners always see both new values in the
			// tree.
			listener.broadcast(this, parameters);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		store();
	}
}
