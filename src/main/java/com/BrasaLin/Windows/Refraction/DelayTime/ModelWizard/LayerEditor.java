/*
 * Modal form that copies a layer's name and kind into its fields and writes them back only when OK
 * is pressed; Cancel leaves the layer unchanged.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Edits a layer of a delay model: its name and its kind. OK gives them to
 * the layer; an empty name keeps the old one.
 */
public class LayerEditor extends ModelDialog
{
	public JTextField nameField = new JTextField("");
	public JComboBox<LayerType> typeCombo = new JComboBox<LayerType>(LayerType.values());
	protected Layer layer;

	public LayerEditor(Layer layer)
	{
		super("Layer");
		this.layer = layer;
		nameField.setText(layer.getName());
		typeCombo.setSelectedItem(layer.getType());
		LinearLayoutWidget layout = LinearLayoutWidget.vert(3, null);
		layout.addHorzPair(new JLabel("Name"), 0, nameField, 10);
		layout.addHorzPair(new JLabel("Kind"), 0, typeCombo, 10);
		layOut(layout, 320, 140);
	}

	protected void ok()
	{
		// Trimmed, so "  Top  " is stored as "Top", and a blank field keeps the old name.
		if (nameField.getText().trim().length() > 0)
			layer.setName(nameField.getText().trim());
		// The kind is always written, even when the name was blank.
		layer.setType((LayerType) typeCombo.getSelectedItem());
		dialog.setVisible(false);
	}

	/* shows the dialog; returns once it is closed */
	public void open()
	{
		dialog.setVisible(true);
	}
}
