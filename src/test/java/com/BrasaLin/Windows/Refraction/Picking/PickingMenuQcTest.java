/*
 * Runs three QC items of the picking menu on a project set up through the inherited open, and
 * checks what each leaves behind. The statistics item leaves an error pane, and the pick QC writes
 * a Pick QC line to History.txt. The QC parameter dialog, once confirmed, leaves the FirstBreak
 * column unchanged.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The picking menu's QC items, run in the main window's action window: the statistics stop on a hidden shot column,
 * the pick QC counts the picks and keeps its report in the project history, and the QC parameter dialog shows but
 * does not run its action.
 */
class PickingMenuQcTest extends PickingMenuSupport
{
	@Test
	void statisticsPickQcAndQcParameters(@TempDir Path home) throws Exception
	{
		open(home, "qc");
		// statistics: TraceTableAction finds no shot column under its hidden name and stops (TraceTableAction.java:173)
		click(menu.qcAddItem, false);
		JOptionPane failed = pane();
		assertEquals(JOptionPane.ERROR_MESSAGE, failed.getMessageType());
		answer(failed, JOptionPane.OK_OPTION);
		assertTrue(errors.toString().contains("TraceTableAction.execute"), errors.toString());

		// pick QC: 6 traces, 5 picks; 300 m at 400 ms is slower than 1000 m/s
		context.setVelocities(5000, 30000, 1000);
		click(menu.qcItem, false);
		File history = new File(context.projectPath(), "History.txt");
		String report = "";
		// The report appears asynchronously, so the file is polled up to 100 times at 50 ms, about
		// five seconds, until it holds the Pick QC line.
		for (int i = 0; i < 100 && !report.contains("Pick QC"); i++)
		{
			Thread.sleep(50);
			report = history.exists() ? Files.readString(history.toPath()) : "";
		}
		assertTrue(report.contains("Pick QC: 6 traces, 5 picks, 1 outside 1000.0 - 30000.0"), report);
		assertArrayEquals(PICKS, column("FirstBreak"));

		// QC parameters: the dialog places its panels under hidden names (QcParameterDialog.java:72), so it is not
		// modal and the menu reads its answer before it is given: its action is not run
		click(menu.exportItem, false);
		QcParameterDialog parameters = menu.pickingWindow;
		assertTrue(parameters.isShowing());
		assertFalse(parameters.confirmed);
		// OK sets confirmed only now, after the menu has already read the answer, so FirstBreak
		// stays PICKS.
		SwingUtilities.invokeAndWait(parameters.okButton::doClick);
		assertTrue(parameters.confirmed);
		assertArrayEquals(PICKS, column("FirstBreak"));
	}
}
