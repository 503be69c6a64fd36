/*
 * A thin wizard wrapper: the wizard's saveSettings and refreshPage become store and fill on an
 * EchoSettingsPanel that shares the same settings object.
 */
package com.BrasaLin.Windows.Echos;

import com.BrasaLin.Windows.Wizard.WizardPage;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

/**
 * The wizard page of the echo settings: the Echos survey, the survey line, the description and the
 * black list (EchoSettingsPanel).
 */
public class EchoSetupPage extends LinearLayoutWidget implements WizardPage
{
	protected EchoSettingsPanel panel;

	public EchoSetupPage(EchoSettings settings)
	{
		super(LinearLayoutWidget.Direction.Vertical, 3, null);
		// Editable, with no title of its own.
		panel = new EchoSettingsPanel(settings, true, null);
		addComponent(panel, 10);
	}

	@Override
	public GenericObjectListener getListener()
	{
		return null;
	}

	/* the survey is checked when the wizard runs */
	@Override
	public boolean isPageValid()
	{
		return true;
	}

	@Override
	public void saveSettings()
	{
		panel.store();
	}

	@Override
	public void refreshPage()
	{
		panel.fill();
	}

	@Override
	public void updateVisibility()
	{
	}
}
