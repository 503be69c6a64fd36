/*
 * Base for every runnable job. A subclass sets its flags and title in its constructor, overrides
 * execute to do the work and reset to clear its own counters, and reports through the shared
 * public fields. The window drives it through perform, which gives each run the same clean
 * starting state.
 */
package com.BrasaLin.Action;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

/**
 * A job (an import, an export, a table update ...) that the action window runs
 * on a worker thread. The window calls perform: the action is reset, then
 * executed with the window as its progress monitor. execute tells by its
 * result, failed and errorMessage how the job went; it checks cancelled,
 * which the window sets when the user stops it. The flags below tell the
 * window and the program how to run the action.
 */
public abstract class ProcessAction
{
	/* the name the window shows */
	public String title = "";

	/* the action's settings, filled by the dialog that makes it */
	public ParameterTree parameters = new ParameterTree();

	/* how the last run went */
	public boolean failed = false;
	public String errorMessage = "";

	/* set by the window when the user stops the action */
	public boolean cancelled = false;

	/* percent done, shown by the window while the action runs */
	public double progress = 0.0;

	/* a disabled action in a list is passed over */
	public boolean enabled = true;
	/* not listed by the window */
	public boolean hidden = false;
	/* the window shows its progress bar */
	public boolean showProgress = true;
	/* the user may stop it */
	public boolean cancelable = true;
	/* the window asks the user before it runs the action */
	public boolean confirmBeforeRun = false;

	/* runs apart from the user's work */
	public boolean runInBackground = false;
	/* talks to the user while it runs */
	public boolean interactive = false;
	/* shows a dialog of its own */
	public boolean showDialog = false;
	/* reads its settings from parameters */
	public boolean usesParameters = false;
	/* needs an open project */
	public boolean requiresProject = false;
	/* writes data out of the project */
	public boolean isExport = false;
	/* works on ensembles */
	public boolean usesEnsembles = false;
	/* the displays are refreshed after it */
	public boolean refreshDisplay = false;
	/* it has changed the project */
	public boolean modified = false;

	/* memory the action asks for, in MB */
	public int bufferSize = 512;

	/* does the job; false when it failed or was stopped */
	public abstract boolean execute(IProgressMonitor monitor);

	/* puts the action in its starting state, ready to run */
	protected void reset()
	{
	}

	/**
	 * Only stores the value in progress; nothing here forwards it anywhere else.
	 */
	public void setPercentDone(double percent)
	{
		progress = percent;
	}

	/* one run, as the window does it: the outcome is cleared, the action reset and executed */
	public boolean perform(IProgressMonitor monitor)
	{
		// The outcome fields are cleared before reset and execute, so a rerun of an action that
		// failed or was cancelled does not start with the old error or flag; an execute that never
		// touches them ends with failed false and an empty message.
		failed = false;
		cancelled = false;
		errorMessage = "";
		progress = 0.0;
		// reset runs after the clearing and before execute, so subclass counters such as a removed
		// count start from zero on each run.
		reset();
		return execute(monitor);
	}

	// ------------------------------------------------------------------------------------------
	// guard holders (TomographySegyExporter): the exports run their whole path while getStates is null; arming does nothing

	public static com.BrasaLin.Refraction.RefractionContext[] getStates()
	{
		// Always returns null, and setStates below ignores its argument.
		return null;
	}

	public static void setStates(com.BrasaLin.Refraction.RefractionContext[] states)
	{
	}
}
