/*
 * Opens a GliTestProject project and the main window, and starts the XtGeo shot export from item 9
 * of the stack menu. It answers the export's file chooser with a path in the home folder. It then
 * checks from captured standard error that exportToXtGeo ended with a stack trace, and that the
 * chosen file was never created.
 */
package com.BrasaLin.Windows.Stack;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Application.MainWindow;
import com.BrasaLin.Refraction.GLI.GliTestProject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The XtGeo export of shots (StackMenu): after the file is chosen, the shot
 * numbers are read from a shot-table column whose name is a hidden string, so
 * the export stops there (StackMenu:101) and writes no file.
 */
class XtGeoExportTest
{
	@Test
	void theExportStopsAtTheShotColumn(@TempDir Path home) throws Exception
	{
		GliTestProject.open(home, "shots");
		AtomicReference<MainWindow> opened = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> opened.set(MainWindow.open()));
		MainWindow window = opened.get();
		PrintStream err = System.err;
		ByteArrayOutputStream errors = new ByteArrayOutputStream();
		File output = home.resolve("shots.xtgeo").toFile();
		try
		{
			JMenu menu = StackProject.stackMenu(window.getJMenuBar());
			// Standard error is captured before the click, since the export prints its trace from
			// the event thread while choose is still waiting.
			System.setErr(new PrintStream(errors, true));
			StackProject.choose(() -> menu.getItem(9).doClick(), output);
		}
		finally
		{
			System.setErr(err);
			err.print(errors);
			SwingUtilities.invokeAndWait(() -> window.dispose());
		}
		assertTrue(errors.toString().contains("StackMenu.exportToXtGeo(StackMenu.java:101)"), errors.toString());
		// The export ended before writing, so the path chosen in the dialog does not exist.
		assertFalse(output.exists());
	}
}
