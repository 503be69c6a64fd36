/*
 * Edits a delay model's name and shift mode in the wizard. refreshPage copies DelayModel's
 * modelName, shiftMode and tieTarget into the widgets and lists the other kept models, isPageValid
 * checks the name, and saveSettings writes the widgets back. The two shift radios share one
 * ButtonGroup so only one is on, and the tie choices are switched off when no other model exists.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings2;
import com.BrasaLin.Windows.Wizard.WizardPage;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * The first page of the delay-model wizard: the name of the model (letters,
 * digits and underscores) and how its delays are shifted, to a mean of zero
 * or tied to the mean of another kept model.
 */
public class SurfaceModelPage extends LinearLayoutWidget implements WizardPage
{
	protected DelayModel model;
	protected JTextField nameField = new JTextField("");
	protected JRadioButton zeroMeanRadio = new JRadioButton("Shift to a mean of zero");
	protected JRadioButton tieRadio = new JRadioButton("Tie to another model");
	protected JComboBox<String> targetCombo = new JComboBox<String>();
	protected JLabel noteLabel = new JLabel(" ");

	public SurfaceModelPage(DelayModel model)
	{
		super(Direction.Vertical, 3, null);
		this.model = model;
		try
		{
			addHorzPair(new JLabel("Name"), 0, nameField, 10);
			ButtonGroup group = new ButtonGroup();
			group.add(zeroMeanRadio);
			group.add(tieRadio);
			addComponent(zeroMeanRadio, 0);
			addComponent(tieRadio, 0);
			addComponent(targetCombo, 0);
			addComponent(noteLabel, 0);
			addStretch(10);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public GenericObjectListener getListener()
	{
		return null;
	}

	@Override
	public boolean isPageValid()
	{
		String name = nameField.getText().trim();
		// The same rule as RenameDialog.ok applies: an empty name, or one failing isAlphaNumeric,
		// is refused. The note is reset to a single space once the name passes.
		boolean valid = name.length() > 0 && Tools_Strings.isAlphaNumeric(name, true, false);
		noteLabel.setText(valid ? " " : "Use letters, digits and underscores");
		return valid;
	}

	@Override
	public void saveSettings()
	{
		model.modelName = nameField.getText().trim();
		// Anything but the tie radio saves ZeroMean, including the case where neither radio is
		// selected.
		model.shiftMode = tieRadio.isSelected() ? DelayTimeSettings2.ShiftMode.TieToAnother : DelayTimeSettings2.ShiftMode.ZeroMean;
		// With no other model the combo is empty, and an empty target is saved instead of null.
		model.tieTarget = targetCombo.getSelectedItem() == null ? "" : targetCombo.getSelectedItem().toString();
	}

	@Override
	public void refreshPage()
	{
		nameField.setText(model.modelName);
		zeroMeanRadio.setSelected(model.shiftMode == DelayTimeSettings2.ShiftMode.ZeroMean);
		tieRadio.setSelected(model.shiftMode == DelayTimeSettings2.ShiftMode.TieToAnother);
		targetCombo.removeAllItems();
		// The model's own layer list is left out, so a model can never be tied to itself.
		for (String name : LayerList.getNames())
		{
			if (!name.equals(model.getLayers().getName()))
				targetCombo.addItem(name);
		}
		// The saved target is reselected by value. A non-editable JComboBox ignores a value that
		// is not among its items, so in that case the selection stays on the first listed name.
		targetCombo.setSelectedItem(model.tieTarget);
	}

	@Override
	public void updateVisibility()
	{
		// Both controls are enabled only while there is another model to tie to; with none, only
		// the zero-mean choice remains usable.
		targetCombo.setEnabled(targetCombo.getItemCount() > 0);
		tieRadio.setEnabled(targetCombo.getItemCount() > 0);
	}
}
