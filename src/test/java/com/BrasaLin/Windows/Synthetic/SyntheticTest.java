/*
 * Three checks on synthetics. The first opens the export dialog from SyntheticMenu and looks for a
 * stack frame from its constructor. The second builds SyntheticSettingsDialog directly and shows
 * that OK is refused until a folder is chosen, then accepted. The third drives the velocity-model
 * editor from StackMenu: it clicks a four-corner polygon on the plot, sets the velocity inside it
 * through the edit question, sees save end with a stack trace, and reopens a model file written
 * with SyntheticModel. openWindow and editRegion are shared by these steps.
 */
package com.BrasaLin.Windows.Synthetic;

import com.BrasaLin.Windows.Refraction.Database.DatabaseMenuTest;
import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Application.MainWindow;
import com.BrasaLin.Refraction.GLI.GliTestProject;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Stack.StackProject;
import com.SoldeBex.Shared.SharedApplicationData;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Synthetics. The export dialog (SyntheticMenu) takes the elevation range of a
 * column whose name is a hidden string; the range is empty and the dialog stops
 * there (SyntheticExportDialog:48). The settings dialog lays out its fields
 * under hidden place names (SyntheticSettingsDialog:125), so it is never modal;
 * its OK confirms once a folder is chosen. The velocity-model editor (StackMenu's
 * synthetic item) sets the velocity inside a polygon drawn on its plot and opens
 * a model file; its save offers files by a hidden extension (SplitPanel:215).
 */
class SyntheticTest
{
	/**
	 * Creates the main window on the event thread and hands it back through an AtomicReference.
	 */
	static MainWindow openWindow() throws Exception
	{
		AtomicReference<MainWindow> opened = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> opened.set(MainWindow.open()));
		return opened.get();
	}

	@Test
	void theExportStopsAtItsElevationRange(@TempDir Path home) throws Exception
	{
		GliTestProject.open(home, "line");
		MainWindow window = openWindow();
		PrintStream err = System.err;
		ByteArrayOutputStream errors = new ByteArrayOutputStream();
		try
		{
			// Standard error is redirected before the menu lookup and click, so a trace from the
			// dialog constructor is caught.
			System.setErr(new PrintStream(errors, true));
			JMenu menu = DatabaseMenuTest.menuOf(window.getJMenuBar(), SyntheticMenu.class);
			SwingUtilities.invokeAndWait(() -> menu.getItem(0).doClick());
		}
		finally
		{
			System.setErr(err);
			err.print(errors);
			SwingUtilities.invokeAndWait(() -> window.dispose());
		}
		assertTrue(errors.toString().contains("SyntheticExportDialog.<init>(SyntheticExportDialog.java:48)"), errors.toString());
	}

	@Test
	void theSettingsConfirmOnceAFolderIsChosen(@TempDir Path home) throws Exception
	{
		SharedApplicationData.singleton().setHomePath(home.toString());
		AtomicReference<SyntheticSettingsDialog> made = new AtomicReference<>();
		// The dialog is built on the event thread but never shown, and its buttons still act when
		// clicked directly.
		SwingUtilities.invokeAndWait(() -> made.set(new SyntheticSettingsDialog()));
		SyntheticSettingsDialog dialog = made.get();
		try
		{
			assertEquals("1000", dialog.intInput1.getText(), "the fields show the settings' defaults");
			// With no folder chosen yet, OK leaves confirmed false.
			SwingUtilities.invokeAndWait(() -> dialog.okButton.doClick());
			assertFalse(dialog.confirmed, "no folder chosen yet");

			File folder = home.toFile();
			// The browse button's chooser is answered with the home folder, which getDirectory
			// then reports.
			StackProject.choose(() -> dialog.browseButton.doClick(), folder);
			assertEquals(folder.getPath(), dialog.getDirectory());
			SwingUtilities.invokeAndWait(() -> {
				dialog.doubleInput14.setText("2500");
				dialog.okButton.doClick();
			});
			assertTrue(dialog.confirmed);
			// every setting is kept under the same (hidden) key, so the last one, the delay field, is what the tree holds
			assertEquals(2500.0, dialog.getParameters().double_get("", 0.0), 1e-9);
		}
		finally
		{
			// The dialog is disposed on the event thread even if a check fails.
			SwingUtilities.invokeAndWait(dialog::dispose);
		}
	}

	/* presses the edit button and answers its velocity question */
	static void editRegion(SplitPanel panel, String velocity) throws Exception
	{
		// The edit button shows a modal question, so the click is posted rather than waited on.
		SwingUtilities.invokeLater(() -> panel.editButton.doClick());
		JDialog question = GliTestProject.messageDialog();
		JOptionPane pane = (JOptionPane) question.getContentPane().getComponent(0);
		SwingUtilities.invokeAndWait(() -> {
			// The velocity goes into the question's text field, and the button found in the pane
			// closes the question.
			GliTestProject.find(pane, JTextField.class).setText(velocity);
			GliTestProject.find(pane, JButton.class).doClick();
		});
		GliTestProject.settle();
	}

	@Test
	void theModelEditorSetsTheVelocityInsideThePolygon(@TempDir Path home) throws Exception
	{
		SharedApplicationData.singleton().setHomePath(home.toString());
		MainWindow window = openWindow();
		try
		{
			JMenu menu = StackProject.stackMenu(window.getJMenuBar());
			// Item 4 of StackMenu's menu opens the model editor.
			SwingUtilities.invokeAndWait(() -> menu.getItem(4).doClick());
			SplitPanel panel = GliTestProject.find(window.getContentPane(), SplitPanel.class);
			assertNotNull(panel, "the synthetic item shows the model editor");

			// a square from x 1000 to 4000 and depth 500 to 1500 on the model of 10000 by 2000 at 2000 m/s
			SwingUtilities.invokeAndWait(() -> {
				PlotCanvas canvas = panel.plotPanel.getCanvas();
				canvas.getImage();
				// Four single clicks add the corners in model coordinates. A fifth click, with a
				// click count of 2 on the last corner, closes the polygon without adding a point,
				// hence four points.
				double[][] corners = { { 1000, 500 }, { 4000, 500 }, { 4000, 1500 }, { 1000, 1500 } };
				for (double[] corner : corners)
					panel.eventHandler.mouseClicked(new MouseEvent(canvas, MouseEvent.MOUSE_CLICKED, 0, 0, canvas.toPixelX(corner[0]), canvas.toPixelY(corner[1]), 1, false, MouseEvent.BUTTON1));
				panel.eventHandler.mouseClicked(new MouseEvent(canvas, MouseEvent.MOUSE_CLICKED, 0, 0, canvas.toPixelX(1000), canvas.toPixelY(1500), 2, false, MouseEvent.BUTTON1));
			});
			assertNotNull(panel.curve, "the polygon became the region");
			assertEquals(4, panel.curve.x.length);

			editRegion(panel, "3000");
			// (2500, 1000) lies inside the square from x 1000 to 4000 and depth 500 to 1500, so it
			// takes 3000. (7000, 1000) lies outside and keeps 2000.
			assertEquals(3000.0, panel.model.velocityAt(2500, 1000), 1e-9);
			assertEquals(2000.0, panel.model.velocityAt(7000, 1000), 1e-9, "outside the polygon");

			// the save offers files by an extension that is a hidden string, and the chooser refuses an empty one
			PrintStream err = System.err;
			ByteArrayOutputStream errors = new ByteArrayOutputStream();
			try
			{
				System.setErr(new PrintStream(errors, true));
				// invokeAndWait returns here because the save stops before any chooser can block.
				SwingUtilities.invokeAndWait(() -> panel.saveButton.doClick());
			}
			finally
			{
				System.setErr(err);
				err.print(errors);
			}
			assertTrue(errors.toString().contains("SplitPanel.actionPerformed(SplitPanel.java:215)"), errors.toString());

			// a model file of 1 by 1 km at 4500 m/s is opened in its place
			File saved = home.resolve("model.txt").toFile();
			SyntheticModel model = new SyntheticModel();
			model.setGeometry(0.0, 1000.0, 0.0, 1000.0, 4500.0);
			model.save(saved.getPath());
			StackProject.choose(() -> panel.openButton.doClick(), saved);
			assertEquals(4500.0, panel.model.velocityAt(500, 500), 1e-9);
			// (500, 500) lies inside the 1 by 1 km model and reads 4500. (2500, 1000) lies beyond
			// it and reads 0, so the opened file replaced the edited model entirely.
			assertEquals(0.0, panel.model.velocityAt(2500, 1000), 1e-9, "outside the model opened");
		}
		finally
		{
			SwingUtilities.invokeAndWait(() -> window.dispose());
		}
	}
}
