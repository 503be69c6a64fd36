/*
 * Shows the finished delay model on the wizard's last page. Each refreshPage recomputes the model
 * with DelayModel.run and copies its texts and first table into the labels and table. The page
 * keeps no settings of its own and is always valid, so it never blocks finishing.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableAbstractModel;
import com.BrasaLin.Windows.Wizard.WizardPage;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * The last page of the delay-model wizard: the model is computed from the
 * pages before (DelayModel.run) and its settings, summary, range and shot
 * delays are shown.
 */
public class SummaryPage extends LinearLayoutWidget implements WizardPage
{
	protected DelayModel model;
	protected JLabel settingsLabel = new JLabel(" ");
	protected JLabel summaryLabel = new JLabel(" ");
	protected JLabel detailsLabel = new JLabel(" ");
	protected JTable table = new JTable();

	public SummaryPage(DelayModel model)
	{
		super(Direction.Vertical, 3, null);
		this.model = model;
		addComponent(settingsLabel, 0);
		addComponent(summaryLabel, 0);
		addComponent(detailsLabel, 0);
		addComponent(new JScrollPane(table), 10);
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

	@Override
	public void saveSettings()
	{
	}

	@Override
	public void refreshPage()
	{
		// The run happens on every refresh, so going back and returning recomputes from whatever
		// the earlier pages saved.
		model.run();
		settingsLabel.setText(model.getSettingsText());
		summaryLabel.setText(model.getSummary());
		detailsLabel.setText(model.getDetails());
		// A new table model is built each time, replacing the rows of the previous run.
		table.setModel(new TableAbstractModel(model.firstTableData));
	}

	@Override
	public void updateVisibility()
	{
	}
}
