package com.BrasaLin.Windows.Wizard;

import com.SoldeBex.Shared.GenericObjectListener;

/**
 * A page that takes part in the steps of a WizardDialog: each time it is shown
 * the dialog lets it adapt and fill itself from its settings; before the wizard
 * moves on it checks the page and has it store its input.
 */
public interface WizardPage
{
	/** the listener the page broadcasts on when it asks the wizard to go on; null when it never does */
	public GenericObjectListener getListener();

	/** true when the page's input lets the wizard move on */
	public boolean isPageValid();

	/** stores the page's input in its settings */
	public void saveSettings();

	/** fills the page from its settings */
	public void refreshPage();

	/** shows or hides the page's controls for the current state */
	public void updateVisibility();
}
