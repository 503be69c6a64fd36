package com.BrasaLin.Application;

import com.SoldeBex.Application.Environment;
import com.SoldeBex.Plugins.PluginManager;
import com.SoldeBex.Shared.ChangeLog_Flatirons;
import com.SoldeBex.Shared.SharedApplicationData;

import javax.swing.SwingUtilities;

/**
 * The program's start: environment, application home, plugin list, then the
 * licence check; the main window opens only behind it.
 */
public class Main
{
	public static final String FEATURE = "refraction_statics";

	public static void main(String[] args)
	{
		if (!start(args))
		{
			System.err.println("No licence for " + FEATURE + ": " + LicenseManager.getInstance().getErrorMessage());
			System.exit(1);
		}
		SwingUtilities.invokeLater(MainWindow::open);
	}

	/* everything before the main window; false when the licence check refuses */
	public static boolean start(String[] args)
	{
		Environment.initialize(args);
		SharedApplicationData.singleton();
		PluginManager.singleton().loadList();
		LicenseManager manager = LicenseManager.getInstance();
		manager.loadSettings();
		if (!manager.checkLicense(FEATURE, ChangeLog_Flatirons.singleton()))
			return false;
		manager.saveSettings();
		return true;
	}
}
