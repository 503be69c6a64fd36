/*
 * Collects a new model name and checks it in ok, so the dialog closes as accepted only on a valid,
 * unused name. Callers read getSelectedName after show returns.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Asks for the name of a new delay model. OK takes a name of letters, digits
 * and underscores that no kept model has; anything else is refused with a
 * note and the dialog stays open.
 */
public class NewModelDialog extends ModelDialog
{
	public JTextField nameField = new JTextField("");
	/**
	 * A single space, so the note row has height before any note appears.
	 */
	public JLabel noteLabel = new JLabel(" ");

	public NewModelDialog()
	{
		super("New delay model");
		LinearLayoutWidget layout = LinearLayoutWidget.vert(3, null);
		layout.addHorzPair(new JLabel("Name"), 0, nameField, 10);
		layout.addComponent(noteLabel, 0);
		layOut(layout, 360, 150);
	}

	protected void ok()
	{
		String name = getSelectedName();
		// Trimmed first, so " Top " is checked as "Top"; whether the name is already in use is
		// checked through LayerList.exists.
		if (name.length() < 1 || !Tools_Strings.isAlphaNumeric(name, true, false))
			noteLabel.setText("Use letters, digits and underscores");
		else if (LayerList.exists(name))
			noteLabel.setText("There is a model " + name);
		else
		{
			accepted = true;
			dialog.setVisible(false);
		}
	}

	public String getSelectedName()
	{
		return nameField.getText().trim();
	}
}
