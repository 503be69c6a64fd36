/*
 * Called inside SwingUtilities.invokeAndWait, so each doClick runs its listeners on the event
 * thread. The survey count is read after reload and before enabling and running.
 */
package com.BrasaLin.Windows.Volume.Stack;

/** Presses the pick-datum panel's reload, enable and run, as the user would, and tells how many surveys it listed. */
public class PickDatumRun
{
	public static int run(StackParameterPanel panel)
	{
		panel.reloadButton.doClick();
		int surveys = panel.surveyCombo.getItemCount();
		panel.enableBox.setSelected(true);
		panel.runButton.doClick();
		return surveys;
	}
}
