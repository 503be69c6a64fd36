/*
 * The constructor fills the value field from the list's selected shot or receiver, then lays out
 * the value field, the region choice and the note. ok parses the value and closes the dialog only
 * when the text is a number. Callers then read getValue and getSettings.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.PolygonUsage;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * The edit of a layer node of the delay-model editor: the value to give the
 * node's quantity (it starts at the chosen station's value) and which
 * stations take it with respect to the project region (all, inside or
 * outside). A value that is no number is refused with a note.
 */
public class DelayEditDialog extends ModelDialog
{
	public JTextField valueField = new JTextField("");
	public JComboBox<PolygonUsage> usageCombo = new JComboBox<PolygonUsage>(PolygonUsage.values());
	public JLabel noteLabel = new JLabel(" ");
	/**
	 * Stays 0.0 until ok parses a number.
	 */
	protected double value = 0.0;

	public DelayEditDialog(DelayTimeModel model, LayerList list)
	{
		super("Edit");
		try
		{
			dialog.setTitle(model.getSettings().getName() + ": " + model.getContext());
			SelectionState selection = list.getSelection();
			// A negative index, or one at or past the shot or receiver count, leaves the field
			// empty, and ok then refuses the empty text.
			if (selection.shot && selection.index >= 0 && selection.index < list.getShotCount())
				valueField.setText(Double.toString(model.getShotDelay(selection.index)));
			else if (!selection.shot && selection.index >= 0 && selection.index < list.getReceiverCount())
				valueField.setText(Double.toString(model.getReceiverDelay(selection.index)));
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		// The layout is built outside the try, so the dialog still opens when filling the value
		// fails.
		LinearLayoutWidget layout = LinearLayoutWidget.vert(3, null);
		layout.addHorzPair(new JLabel(model.getContext().toString()), 0, valueField, 10);
		layout.addHorzPair(new JLabel("Region"), 0, usageCombo, 10);
		layout.addComponent(noteLabel, 0);
		layOut(layout, 360, 170);
	}

	protected void ok()
	{
		try
		{
			// The text is trimmed first, so " 12.5 " gives 12.5; on a parse failure neither
			// accepted nor the dialog changes, and only the note is updated.
			value = Double.parseDouble(valueField.getText().trim());
			accepted = true;
			dialog.setVisible(false);
		}
		catch (NumberFormatException e)
		{
			noteLabel.setText("Not a number: " + valueField.getText());
		}
	}

	public double getValue()
	{
		return value;
	}

	/* the region use chosen */
	public DelayTimeSettings getSettings()
	{
		// Each call returns a new settings object that carries only the polygonUsage taken from
		// the dialog.
		DelayTimeSettings settings = new DelayTimeSettings();
		settings.polygonUsage = (PolygonUsage) usageCombo.getSelectedItem();
		return settings;
	}
}
