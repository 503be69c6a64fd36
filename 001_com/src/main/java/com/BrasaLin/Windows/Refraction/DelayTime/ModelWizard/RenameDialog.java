package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Asks for a new name and title of a delay model, starting from its own. OK
 * takes a name of letters, digits and underscores that is the model's own or
 * that no other kept model has; anything else is refused with a note.
 */
public class RenameDialog
{
	public JDialog dialog = new JDialog((java.awt.Frame) null, "Rename the delay model", Dialog.ModalityType.APPLICATION_MODAL);
	public JTextField nameField = new JTextField("");
	public JTextField titleField = new JTextField("");
	public JLabel noteLabel = new JLabel(" ");
	public JButton okButton = new JButton("OK");
	public JButton cancelButton = new JButton("Cancel");
	protected LayerList model;
	protected boolean accepted = false;

	public RenameDialog(LayerList model)
	{
		this.model = model;
		nameField.setText(model.getName());
		titleField.setText(model.getTitle());
		LinearLayoutWidget layout = LinearLayoutWidget.vert(3, null);
		layout.addHorzPair(new JLabel("Name"), 0, nameField, 10);
		layout.addHorzPair(new JLabel("Title"), 0, titleField, 10);
		layout.addComponent(noteLabel, 0);
		LinearLayoutWidget buttons = LinearLayoutWidget.horz(3, null);
		buttons.addStretch(10);
		buttons.addComponent(okButton, 0);
		buttons.addComponent(cancelButton, 0);
		okButton.addActionListener(e -> ok());
		cancelButton.addActionListener(e -> dialog.setVisible(false));
		dialog.getContentPane().add(layout, BorderLayout.CENTER);
		dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
		dialog.setSize(360, 180);
		dialog.setLocationRelativeTo(null);
	}

	protected void ok()
	{
		String name = getName();
		if (name.length() < 1 || !Tools_Strings.isAlphaNumeric(name, true, false))
			noteLabel.setText("Use letters, digits and underscores");
		else if (!name.equals(model.getName()) && LayerList.exists(name))
			noteLabel.setText("There is a model " + name);
		else
		{
			accepted = true;
			dialog.setVisible(false);
		}
	}

	/* shows the dialog; returns once it is closed */
	public void show()
	{
		accepted = false;
		dialog.setVisible(true);
	}

	public boolean isAccepted()
	{
		return accepted;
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
