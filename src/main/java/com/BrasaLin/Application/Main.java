/*
 * Starts the program: start prepares the environment, shared data, plugins and licence in a fixed
 * order, and main either exits with status 1 when the licence is refused or opens the main window
 * on the Swing event thread.
 */
package com.BrasaLin.Application;

import com.SoldeBex.Application.AppFlags;
import com.SoldeBex.Application.Environment;
import com.SoldeBex.Application.InfoCookie;
import com.SoldeBex.Plugins.PluginManager;
import com.SoldeBex.Shared.ChangeLog_Flatirons;
import com.SoldeBex.Shared.SharedApplicationData;

import javax.swing.SwingUtilities;

/**
 * The program's start: environment (and the flags list), application home,
 * plugin list and the plugin that -plugin=<jar> names, then the licence
 * check; behind it the usage cookie is saved and the main window opens.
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
		// Queued on the event thread because Swing components must be built there.
		SwingUtilities.invokeLater(MainWindow::open);
	}

	/* everything before the main window; false when the licence check refuses */
	public static boolean start(String[] args)
	{
		Environment.initialize(args);
		AppFlags.print();
		SharedApplicationData.singleton();
		PluginManager.singleton().loadList();
		// Environment.initialize must already have run, since the -plugin option is read from the
		// options it fills.
		PluginManager.singleton().setCurrentPlugin(Environment.options.get("-plugin"));
		PluginManager.singleton().loadCurrentPlugin();
		LicenseManager manager = LicenseManager.getInstance();
		manager.loadSettings();
		// On refusal it returns before the settings and the usage cookie are saved.
		if (!manager.checkLicense(FEATURE, ChangeLog_Flatirons.singleton()))
			return false;
		manager.saveSettings();
		new InfoCookie().save();
		return true;
	}
}
