/*
 * Base for the editor's modal OK/Cancel dialogs: a subclass builds its form, calls layOut once,
 * and implements ok to check input, set accepted and hide the dialog. show resets accepted and
 * blocks until the dialog is hidden. After that, isAccepted tells the caller whether OK closed it.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;

import javax.swing.JButton;
import javax.swing.JDialog;

/**
 * The shape the delay-model editor's small dialogs share: a modal dialog of a
 * form over OK and Cancel. OK calls ok(); Cancel hides the dialog.
 */
public abstract class ModelDialog
{
	public JDialog dialog;
	public JButton okButton = new JButton("OK");
	public JButton cancelButton = new JButton("Cancel");
	protected boolean accepted = false;

	protected ModelDialog(String title)
	{
		dialog = new JDialog((java.awt.Frame) null, title, Dialog.ModalityType.APPLICATION_MODAL);
	}

	/* puts the form over the buttons and sizes the dialog */
	protected void layOut(LinearLayoutWidget layout, int width, int height)
	{
		LinearLayoutWidget buttons = LinearLayoutWidget.horz(3, null);
		buttons.addStretch(10);
		buttons.addComponent(okButton, 0);
		buttons.addComponent(cancelButton, 0);
		// Listeners are added on every call, so a second layOut would run ok twice per press.
		okButton.addActionListener(e -> ok());
		// Cancel only hides the dialog, leaving accepted false.
		cancelButton.addActionListener(e -> dialog.setVisible(false));
		dialog.getContentPane().add(layout, BorderLayout.CENTER);
		dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
		dialog.setSize(width, height);
		dialog.setLocationRelativeTo(null);
	}

	protected abstract void ok();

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
}
