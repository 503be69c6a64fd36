package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Edits a layer of a delay model: its name and its kind. OK gives them to
 * the layer; an empty name keeps the old one.
 */
public class LayerEditor
{
	public JDialog dialog = new JDialog((java.awt.Frame) null, "Layer", Dialog.ModalityType.APPLICATION_MODAL);
	public JTextField nameField = new JTextField("");
	public JComboBox<LayerType> typeCombo = new JComboBox<LayerType>(LayerType.values());
	public JButton okButton = new JButton("OK");
	public JButton cancelButton = new JButton("Cancel");
	protected Layer layer;

	public LayerEditor(Layer layer)
	{
		this.layer = layer;
		nameField.setText(layer.getName());
		typeCombo.setSelectedItem(layer.getType());
		LinearLayoutWidget layout = LinearLayoutWidget.vert(3, null);
		layout.addHorzPair(new JLabel("Name"), 0, nameField, 10);
		layout.addHorzPair(new JLabel("Kind"), 0, typeCombo, 10);
		LinearLayoutWidget buttons = LinearLayoutWidget.horz(3, null);
		buttons.addStretch(10);
		buttons.addComponent(okButton, 0);
		buttons.addComponent(cancelButton, 0);
		okButton.addActionListener(e -> ok());
		cancelButton.addActionListener(e -> dialog.setVisible(false));
		dialog.getContentPane().add(layout, BorderLayout.CENTER);
		dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
		dialog.setSize(320, 140);
		dialog.setLocationRelativeTo(null);
	}

	protected void ok()
	{
		if (nameField.getText().trim().length() > 0)
			layer.setName(nameField.getText().trim());
		layer.setType((LayerType) typeCombo.getSelectedItem());
		dialog.setVisible(false);
	}

	/* shows the dialog; returns once it is closed */
	public void open()
	{
		dialog.setVisible(true);
	}
}
