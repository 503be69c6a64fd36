/*
 * Collects and checks a new name and title for a delay model (LayerList). The fields start from
 * the model's own values, and ok() tests the trimmed name. Only a passing name sets accepted and
 * hides the dialog, after which callers read getName and getTitle.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Asks for a new name and title of a delay model, starting from its own. OK
 * takes a name of letters, digits and underscores that is the model's own or
 * that no other kept model has; anything else is refused with a note.
 */
public class RenameDialog extends ModelDialog
{
	public JTextField nameField = new JTextField("");
	public JTextField titleField = new JTextField("");
	public JLabel noteLabel = new JLabel(" ");
	protected LayerList model;

	public RenameDialog(LayerList model)
	{
		super("Rename the delay model");
		this.model = model;
		nameField.setText(model.getName());
		titleField.setText(model.getTitle());
		LinearLayoutWidget layout = LinearLayoutWidget.vert(3, null);
		layout.addHorzPair(new JLabel("Name"), 0, nameField, 10);
		layout.addHorzPair(new JLabel("Title"), 0, titleField, 10);
		layout.addComponent(noteLabel, 0);
		layOut(layout, 360, 180);
	}

	protected void ok()
	{
		// The name is trimmed first, so " base " is checked and later returned as "base".
		String name = getName();
		if (name.length() < 1 || !Tools_Strings.isAlphaNumeric(name, true, false))
			noteLabel.setText("Use letters, digits and underscores");
		else if (!name.equals(model.getName()) && LayerList.exists(name))
			noteLabel.setText("There is a model " + name);
		else
		{
			// A refusal leaves accepted untouched and the dialog visible, with the note explaining
			// why.
			accepted = true;
			dialog.setVisible(false);
		}
	}

	public String getName()
	{
		return nameField.getText().trim();
	}

	public String getTitle()
	{
		return titleField.getText().trim();
	}
}
