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
 * Asks for the name of a new delay model. OK takes a name of letters, digits
 * and underscores that no kept model has; anything else is refused with a
 * note and the dialog stays open.
 */
public class NewModelDialog
{
	public JDialog dialog = new JDialog((java.awt.Frame) null, "New delay model", Dialog.ModalityType.APPLICATION_MODAL);
	public JTextField nameField = new JTextField("");
	public JLabel noteLabel = new JLabel(" ");
	public JButton okButton = new JButton("OK");
	public JButton cancelButton = new JButton("Cancel");
	protected boolean accepted = false;

	public NewModelDialog()
	{
		LinearLayoutWidget layout = LinearLayoutWidget.vert(3, null);
		layout.addHorzPair(new JLabel("Name"), 0, nameField, 10);
		layout.addComponent(noteLabel, 0);
		LinearLayoutWidget buttons = LinearLayoutWidget.horz(3, null);
		buttons.addStretch(10);
		buttons.addComponent(okButton, 0);
		buttons.addComponent(cancelButton, 0);
		okButton.addActionListener(e -> ok());
		cancelButton.addActionListener(e -> dialog.setVisible(false));
		dialog.getContentPane().add(layout, BorderLayout.CENTER);
		dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
		dialog.setSize(360, 150);
		dialog.setLocationRelativeTo(null);
	}

	protected void ok()
	{
		String name = getSelectedName();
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

	public String getSelectedName()
	{
		return nameField.getText().trim();
	}
}
