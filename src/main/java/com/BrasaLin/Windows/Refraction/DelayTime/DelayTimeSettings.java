/*
 * actionPerformed sends each button press to its wizard runner. Each runner first refreshes the
 * settings object it owns from the open project. It builds its wizard once, on first use, and
 * reuses it afterwards, reading the wizard's accepted flag after show returns. The pages are
 * handed the settings and tableSettings objects, which are never replaced, so what the pages
 * change is exactly what the runner then checks and reports. Exceptions go to the exception
 * monitor.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.DelayTime.DelayTimeProcessor;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings2;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Refraction.DelayTime.Wizard.DelayTimeParametersPage;
import com.BrasaLin.Windows.Refraction.DelayTime.Wizard.DelayTimeWizardPage;
import com.BrasaLin.Windows.Refraction.DelayTime.Wizard.ProjectNamePage;
import com.BrasaLin.Windows.Refraction.DelayTime.Wizard.RefractorChoicePage;
import com.BrasaLin.Windows.Refraction.DelayTime.Wizard.WeatheringChoicePage;
import com.BrasaLin.Windows.Wizard.WizardDialog;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The delay-time settings panel. Its first button runs the settings wizard
 * (DelayTimeWizardPage, WeatheringChoicePage) on the delay-time settings,
 * offering what the project has (weathering velocities, elevations, layers),
 * and has the accepted settings checked (DelayTimeProcessor); its second
 * runs the delay table wizard (ProjectNamePage, RefractorChoicePage,
 * DelayTimeParametersPage) on the delay table settings, with the shot table
 * as the table shown. The label shows what was accepted or refused.
 */
public class DelayTimeSettings extends JPanel implements ApplicationFrame, ActionListener
{
	/**
	 * The class name is written out in full because this panel is itself named DelayTimeSettings;
	 * the field holds the model-side settings class with the same simple name.
	 */
	public com.BrasaLin.Refraction.DelayTime.DelayTimeSettings settings = new com.BrasaLin.Refraction.DelayTime.DelayTimeSettings();
	public DelayTimeSettings2 tableSettings = new DelayTimeSettings2();
	/**
	 * Both stay null until their button is first pressed; later presses show the same dialog and
	 * pages again.
	 */
	protected WizardDialog settingsWizard, tableWizard;
	protected JButton settingsButton = new JButton("Delay-time settings...");
	protected JButton tableButton = new JButton("Delay table...");
	protected JLabel resultLabel = new JLabel(" ");

	public DelayTimeSettings()
	{
		super(new BorderLayout());
		try
		{
			LinearLayoutWidget layout = LinearLayoutWidget.vert(0, null);
			layout.addComponent(settingsButton, 0);
			layout.addComponent(tableButton, 0);
			layout.addComponent(resultLabel, 0);
			layout.addStretch(10);
			settingsButton.addActionListener(this);
			tableButton.addActionListener(this);
			add(layout, BorderLayout.CENTER);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == settingsButton)
			runSettingsWizard();
		if (e.getSource() == tableButton)
			runTableWizard();
	}

	public void runSettingsWizard()
	{
		try
		{
			RefractionContext context = RefractionContext.getInstance();
			settings.title = getTitle();
			// Each availability flag needs the column in both the shot and the receiver table; a
			// column present in only one of them gives false.
			settings.weatheringAvailable = context.shotTable().column_exists(Pecos.getColNameVel(0)) && context.receiverTable().column_exists(Pecos.getColNameVel(0));
			settings.elevationsAvailable = context.shotTable().column_exists(Pecos.getColNameElev(0)) && context.receiverTable().column_exists(Pecos.getColNameElev(0));
			// secondaryElevations tests the Elev column of layer 1, while elevationsAvailable
			// tests that of layer 0.
			settings.secondaryElevations = context.shotTable().column_exists(Pecos.getColNameElev(1)) && context.receiverTable().column_exists(Pecos.getColNameElev(1));
			settings.layerCount = RefractionContext.getDelayTimeCounter().getModel().size();
			settings.velocityColumn = Pecos.getColNameVel(0);
			// Built once: later runs reuse the pages, which still refer to this same settings
			// object and so see the values just set above.
			if (settingsWizard == null)
			{
				ArrayList<WizardDialog.WizardPage> pages = new ArrayList<WizardDialog.WizardPage>();
				pages.add(new WizardDialog.WizardPage(new DelayTimeWizardPage(settings), "Delay time", "How the values are given"));
				pages.add(new WizardDialog.WizardPage(new WeatheringChoicePage(settings), "Weathering", "What the values change"));
				settingsWizard = new WizardDialog(pages, getTitle(), 600, 500);
			}
			settingsWizard.show();
			// valid mirrors the wizard's answer, so a run that is not accepted leaves valid false
			// and the label unchanged.
			settings.valid = settingsWizard.accepted;
			if (!settings.valid)
				return;
			// The processor is constructed only for the check it makes on the settings; if it
			// throws, the catch puts the exception's message in the label instead of the summary.
			new DelayTimeProcessor(settings);
			resultLabel.setText(settings.getSummary());
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			resultLabel.setText(e.getMessage());
		}
	}

	public void runTableWizard()
	{
		try
		{
			RefractionContext context = RefractionContext.getInstance();
			// The layer count and the shot table are refreshed on every run, so a reused wizard
			// sees the current project.
			tableSettings.layerCount = RefractionContext.getDelayTimeCounter().getModel().size();
			tableSettings.tableData = context.shotTable();
			if (tableWizard == null)
			{
				ArrayList<WizardDialog.WizardPage> pages = new ArrayList<WizardDialog.WizardPage>();
				pages.add(new WizardDialog.WizardPage(new ProjectNamePage(tableSettings), "Name", "The name of the delay table"));
				pages.add(new WizardDialog.WizardPage(new RefractorChoicePage(tableSettings), "Refractor", "The refractor of the delay table"));
				pages.add(new WizardDialog.WizardPage(new DelayTimeParametersPage(tableSettings), "Datum", "How the delay datum is given"));
				tableWizard = new WizardDialog(pages, "Delay table", 600, 500);
			}
			tableWizard.show();
			// Only an accepted table wizard changes the label; a failure here is logged but,
			// unlike in the settings wizard, leaves the label as it was.
			if (tableWizard.accepted)
				resultLabel.setText(tableSettings.tableName + ": " + tableSettings.delayType.Description);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public String getTitle()
	{
		return "Delay-time settings";
	}
}
