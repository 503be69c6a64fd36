/*
 * Opens a StaticsProject for each test and drives TomographyMenu. In the viewer test, item 0 opens
 * the viewer, and its click handler is given world coordinates and called directly. In the export
 * test, item 7 opens a form that export fills in and confirms. The export runs in action windows
 * on worker threads, so runsEnd waits for them and then counts any showing option pane as a
 * reported error. The export test runs the three layouts in turn on the same project and checks
 * each file's trace count from its length.
 */
package com.BrasaLin.Windows.Refraction.Tomography.VNS;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Refraction.StaticsProject;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** TomographyMenu: the near-surface model viewer, and the SEG-Y export of the model in its three layouts. */
class TomographyMenuTest
{
	StaticsProject project;

	@AfterEach
	void close() throws Exception
	{
		project.close();
	}

	@Test
	void viewerShowsTheModelAtAPlace(@TempDir Path home) throws Exception
	{
		project = StaticsProject.open(home);
		project.click(TomographyMenu.class, 0, false);
		TomographyViewer viewer = StaticsProject.find(project.window.getContentPane(), TomographyViewer.class);
		SwingUtilities.invokeAndWait(() -> {
			viewer.clickHandler.worldX = 100;
			viewer.clickHandler.worldY = 0;
			// The handler's world coordinates are set and the listener is called directly, in
			// place of a mouse click at x 100, y 0.
			viewer.handleGenericObjectListener(viewer.clickHandler, null);
		});
		// at a node: 10 m at 2 ms/m, then 20 m at 0.5 ms/m
		assertEquals(2, viewer.profile.getRowCount());
		// The expected numbers follow the slownesses in the comment above: column 1 gets 10 × 2 =
		// 20, then 20 + 20 × 0.5 = 30, and column 2 of the second row is 1 / 0.5 ms/m = 2000.
		assertEquals(20f, viewer.profile.getValueAt(0, 1));
		assertEquals(30f, viewer.profile.getValueAt(1, 1));
		assertEquals(2000.0, (double) viewer.profile.getValueAt(1, 2), 1e-9);
		assertTrue(viewer.placeLabel.getText().contains("refraction time 50.00 ms"), viewer.placeLabel.getText());
	}

	/* the export form of the menu: its fields, the layout and the output, then OK */
	void export(String file, int layout) throws Exception
	{
		project.click(TomographyMenu.class, 7, true);
		// The form is an option pane, found by waiting for it to show.
		JOptionPane pane = StaticsProject.waitFor(JOptionPane.class);
		SwingUtilities.invokeAndWait(() -> {
			List<JTextField> fields = new ArrayList<>();
			List<JComboBox<?>> combos = new ArrayList<>();
			// Fields and combos are gathered in component order, so the indexes below follow the
			// form's layout, with the output file first among the fields.
			collect(pane, fields, combos);
			fields.get(0).setText(file);
			combos.get(0).setSelectedIndex(layout);
			combos.get(1).setSelectedIndex(1);
			fields.get(1).setText("60");
			fields.get(2).setText("0");
			fields.get(3).setText("10");
			// Setting the value closes the pane as OK would; the export then runs outside this
			// task.
			pane.setValue(JOptionPane.OK_OPTION);
		});
	}

	/**
	 * Depth-first walk that does not descend into a JTextField or JComboBox once matched, so a
	 * combo's own editor field is never taken for one of the form's fields.
	 */
	static void collect(java.awt.Container root, List<JTextField> fields, List<JComboBox<?>> combos)
	{
		for (java.awt.Component component : root.getComponents())
		{
			if (component instanceof JTextField)
				fields.add((JTextField) component);
			else if (component instanceof JComboBox)
				combos.add((JComboBox<?>) component);
			else if (component instanceof java.awt.Container)
				collect((java.awt.Container) component, fields, combos);
		}
	}

	/* waits for the runs of the action windows to end; true when none reported an error */
	boolean runsEnd() throws Exception
	{
		List<com.BrasaLin.Windows.Action.ActionWindow> windows = new ArrayList<>();
		// Tries for up to 100 × 50 ms, about five seconds, until at least one action window
		// exists, since they appear only after the form closes.
		for (int i = 0; i < 100 && windows.isEmpty(); i++)
		{
			SwingUtilities.invokeAndWait(() -> collectWindows(project.window.getContentPane(), windows));
			Thread.sleep(50);
		}
		for (com.BrasaLin.Windows.Action.ActionWindow window : windows)
			((Thread) StaticsProject.field(window, "worker")).join(20000);
		// Flushes events the workers queued as they ended, such as an error pane, before looking
		// for one.
		SwingUtilities.invokeAndWait(() -> {});
		// Any showing dialog that contains an option pane counts as an error report and makes the
		// method return false.
		for (java.awt.Window w : java.awt.Window.getWindows())
			if (w instanceof JDialog && w.isShowing() && StaticsProject.find((JDialog) w, JOptionPane.class) != null)
				return false;
		return true;
	}

	/**
	 * Like collect, it stops descending at an ActionWindow once it is found.
	 */
	static void collectWindows(java.awt.Container root, List<com.BrasaLin.Windows.Action.ActionWindow> found)
	{
		for (java.awt.Component component : root.getComponents())
		{
			if (component instanceof com.BrasaLin.Windows.Action.ActionWindow)
				found.add((com.BrasaLin.Windows.Action.ActionWindow) component);
			else if (component instanceof java.awt.Container)
				collectWindows((java.awt.Container) component, found);
		}
	}

	@Test
	void exportsTheModelInItsThreeLayouts(@TempDir Path home) throws Exception
	{
		project = StaticsProject.open(home);
		for (int layout = 0; layout < 3; layout++)
		{
			// A separate file for each layout, so each check reads only its own output.
			File file = new File(home.toFile(), "layout" + layout + ".sgy");
			export(file.getPath(), layout);
			assertTrue(runsEnd(), "layout " + layout + ": " + project.errors);
			assertTrue(file.isFile(), "layout " + layout + ": " + project.errors);
			// 7 samples of 4 bytes per trace: 2 by 2 model nodes; 5 inlines by 3 crosslines (first to last) of the 25 m survey grid, twice
			assertEquals(new int[] { 4, 15, 15 }[layout], (file.length() - 3600) / (240 + 7 * 4), "traces of layout " + layout);
		}
	}
}
