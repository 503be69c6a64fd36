/*
 * Only refreshPage does any work: it rebuilds the whole text from the settings each time the page
 * is refreshed, so the summary reflects whatever earlier pages saved.
 */
package com.BrasaLin.Windows.Echos;

import com.BrasaLin.Windows.Wizard.WizardPage;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The wizard page that shows the echo settings as they stand: the line, the survey and its line
 * number, the description and the black list.
 */
public class EchoSummaryPage extends LinearLayoutWidget implements WizardPage
{
	protected EchoSettings settings;
	protected JTextArea text = new JTextArea();

	public EchoSummaryPage(EchoSettings settings)
	{
		super(LinearLayoutWidget.Direction.Vertical, 3, null);
		this.settings = settings;
		text.setEditable(false);
		addComponent(new JScrollPane(text), 10);
	}

	@Override
	public void refreshPage()
	{
		StringBuilder summary = new StringBuilder();
		summary.append("Line: " + settings.label + "\n");
		// A null survey prints none; otherwise its line count is shown, as in Survey: 12 lines.
		summary.append("Survey: " + (settings.survey == null ? "none" : settings.survey.getLineCount() + " lines") + "\n");
		summary.append("Survey line number: " + settings.lastIndex + "\n");
		summary.append("Description: " + settings.description + "\n");
		// The black list is kept in settings.title.
		summary.append("Black list: " + settings.title + "\n");
		text.setText(summary.toString());
	}

	@Override
	public GenericObjectListener getListener()
	{
		return null;
	}

	@Override
	public boolean isPageValid()
	{
		return true;
	}

	/**
	 * Nothing to save: the text area is read-only.
	 */
	@Override
	public void saveSettings()
	{
	}

	@Override
	public void updateVisibility()
	{
	}
}
