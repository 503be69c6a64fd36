/*
 * Reads and writes only settings.label, trimmed, and asks the table provider whether that label is
 * a known line; refreshPage refills the field from the settings.
 */
package com.BrasaLin.Windows.Echos;

import com.BrasaLin.Windows.Wizard.WizardPage;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * The first wizard page when the caller names no line: the label of the line the echo runs on,
 * and whether the project has that line yet.
 */
public class EchoRunPage extends LinearLayoutWidget implements WizardPage
{
	protected EchoSettings settings;
	protected EchoTableProvider tables;
	protected JTextField labelField;
	protected JLabel stateLabel = new JLabel(" ");

	public EchoRunPage(EchoSettings settings, EchoTableProvider tables)
	{
		super(LinearLayoutWidget.Direction.Vertical, 3, null);
		this.settings = settings;
		this.tables = tables;
		labelField = createSubTextField("Line", settings.label, null);
		addComponent(stateLabel, 0);
		addStretch(10);
	}

	@Override
	public boolean isPageValid()
	{
		// Also updates the state line as a side effect: an empty label blocks the page, while an
		// unknown one only warns; label L7 with no such line shows The project has no line L7 and
		// still returns true.
		String label = labelField.getText().trim();
		if (label.length() == 0)
		{
			stateLabel.setText("Name the line");
			return false;
		}
		stateLabel.setText(tables.findTab(label) < 0 ? "The project has no line " + label : " ");
		return true;
	}

	@Override
	public void saveSettings()
	{
		settings.label = labelField.getText().trim();
	}

	@Override
	public void refreshPage()
	{
		labelField.setText(settings.label);
	}

	@Override
	public GenericObjectListener getListener()
	{
		return null;
	}

	@Override
	public void updateVisibility()
	{
	}
}
