/*
 * Opens a stack project with one reserved line, shows the velocity analysis pane from the stack
 * menu and checks its tabs and the line chooser. It then selects the line again with standard
 * error captured, so the error printed while opening it can be checked, and runs the analysis with
 * no data loaded, which brings up a message dialog. Standard error is restored and replayed, and
 * the window is disposed in every case.
 */
package com.BrasaLin.Windows.LWRS;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Application.MainWindow;
import com.BrasaLin.Refraction.GLI.GliTestProject;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Stack.StackStore;
import com.BrasaLin.Windows.Segy.SegyViewerTest;
import com.BrasaLin.Windows.Stack.StackProject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Path;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The velocity analysis from StackMenu: the semblance, diagram, gather and three
 * profile tabs; the line chooser lists the project's stacked lines. Choosing one
 * opens it, which stops where the line reads its index file in a hidden file
 * mode (SeismicLine:812); with no line, the run says so.
 */
class VelocityAnalysisPaneTest
{
	@Test
	void theAnalysisTabsAndTheLineChoice(@TempDir Path home) throws Exception
	{
		RefractionContext context = StackProject.open(home, "lwrs");
		StackStore store = context.stackStore();
		// The line is reserved and committed, and its directory is made, so the chooser has one
		// line to list.
		assertTrue(store.reserveLine("Line1"));
		store.commit();
		assertTrue(new File(store.lineDirectory("Line1")).mkdirs());

		MainWindow window = SegyViewerTest.openWindow();
		PrintStream err = System.err;
		ByteArrayOutputStream errors = new ByteArrayOutputStream();
		try
		{
			JMenu menu = StackProject.stackMenu(window.getJMenuBar());
			// Item 5 of the stack menu opens the velocity analysis pane.
			SwingUtilities.invokeAndWait(() -> menu.getItem(5).doClick());
			VelocityAnalysisPane pane = GliTestProject.find(window.getContentPane(), VelocityAnalysisPane.class);
			assertNotNull(pane, "the velocity analysis item shows the pane");
			assertEquals(6, pane.tabs.getTabCount(), "semblance, diagram, gather and three profiles");
			assertEquals(3, pane.profilePanels.size());
			JList<?> lines = GliTestProject.find(pane.stackWidget, JList.class);
			assertEquals(1, lines.getModel().getSize(), "the project's line is listed");
			assertEquals(0, lines.getSelectedIndex(), "and chosen");
			// Clearing first makes the next selection of index 0 an actual change, so the chooser
			// acts on it.
			SwingUtilities.invokeAndWait(() -> lines.clearSelection());

			// Captured from here so the output of opening the line can be read.
			System.setErr(new PrintStream(errors, true));
			SwingUtilities.invokeAndWait(() -> lines.setSelectedIndex(0));
			assertTrue(errors.toString().contains("SeismicLine.<init>"), errors.toString());
			// The printed trace must name the SeismicLine constructor, and the pane holds no
			// seismic data afterwards.
			assertNull(pane.getSeismicData());

			// invokeLater, since the message dialog is modal and would block invokeAndWait;
			// messageDialog then waits for it to show.
			SwingUtilities.invokeLater(() -> pane.runButton.doClick());
			JDialog message = GliTestProject.messageDialog();
			SwingUtilities.invokeAndWait(message::dispose);
		}
		finally
		{
			// Restored before the captured output is printed, so the output reaches the real
			// stream.
			System.setErr(err);
			err.print(errors);
			SwingUtilities.invokeAndWait(() -> window.dispose());
		}
	}
}
