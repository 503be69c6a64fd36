/*
 * Displays a centred text note in a modeless dialog. The dialog shows itself from the constructor
 * and disposes of itself on close, so callers only construct it.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JDialog;
import javax.swing.JLabel;

/**
 * A note about the delay models, shown by its constructor in a window that
 * does not block, over the parent component.
 */
public class ModelInfoDialog extends JDialog
{
	public ModelInfoDialog(Component parent, String text)
	{
		setTitle("Delay model");
		getContentPane().add(new JLabel(text, JLabel.CENTER), BorderLayout.CENTER);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setSize(360, 120);
		setLocationRelativeTo(parent);
		setVisible(true);
	}
}
