/*
 * Drives the volume windows end to end under a temporary home folder: it opens the main window,
 * picks the volume item from the stack menu and opens a project. It then presses import, opens a
 * volume and runs the pick datum. System.err is swapped for a buffer so that stack traces printed
 * by the windows can be matched by the frame they name. The finally block restores System.err,
 * replays what was caught and disposes the window.
 */
package com.BrasaLin.Windows.Volume;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Application.MainWindow;
import com.BrasaLin.Refraction.GLI.GliTestProject;
import com.BrasaLin.Volume.VolumeProject;
import com.BrasaLin.Windows.Segy.SegyViewerTest;
import com.BrasaLin.Windows.Stack.StackProject;
import com.BrasaLin.Windows.Volume.Import.SegyImportDialog;
import com.BrasaLin.Windows.Volume.Stack.PickDatumRun;
import com.SoldeBex.Shared.SharedApplicationData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The volume windows from StackMenu: a volume project opens with its database.
 * The SEG-Y import dialog lays out its fields under a hidden place name
 * (SegyImportDialog:64). A volume reads its settings from a file named by a
 * hidden string (the volume's own path, VolumeData:61), so it has no table or
 * type, and neither the map of a column nor the gathers by key can load. The
 * pick datum lists the project's well tables by a hidden table type
 * (JdbcDatabase:609), so it finds none and builds no datum.
 */
class VolumeViewerTest
{
	@Test
	void openImportAndPickDatum(@TempDir Path home) throws Exception
	{
		// The home path must be set before the window opens so the volume project path resolves
		// inside the temporary folder; the survey folder made there is what the project field
		// names below.
		SharedApplicationData.singleton().setHomePath(home.toString());
		assertTrue(new File(SharedApplicationData.volumeProjectPath(), "survey").mkdirs());

		MainWindow window = SegyViewerTest.openWindow();
		PrintStream err = System.err;
		ByteArrayOutputStream errors = new ByteArrayOutputStream();
		try
		{
			JMenu menu = StackProject.stackMenu(window.getJMenuBar());
			// Item 6 is taken by position, so reordering the stack menu breaks this lookup; the
			// click runs inside invokeAndWait so the viewer exists before find searches the
			// content pane.
			SwingUtilities.invokeAndWait(() -> menu.getItem(6).doClick());
			VolumeViewer viewer = GliTestProject.find(window.getContentPane(), VolumeViewer.class);
			assertNotNull(viewer, "the volume item shows the volume windows");

			SwingUtilities.invokeAndWait(() -> {
				viewer.projectField.setText("survey");
				viewer.openProjectButton.doClick();
			});
			assertNotNull(VolumeProject.getInstance().getDatabase(), "the project's database is open");
			// A WELLS table is put in the open project's database as a candidate for the pick
			// datum; the checks at the end still expect none to be listed.
			VolumeProject.getInstance().getDatabase().execute("CREATE TABLE WELLS (X DOUBLE, Y DOUBLE, DATUM DOUBLE)");

			// Stack traces are captured from here on; autoflush keeps the buffer current for each
			// check.
			System.setErr(new PrintStream(errors, true));
			SwingUtilities.invokeAndWait(() -> viewer.importButton.doClick());
			// The import failure shows only as a printed trace naming the dialog's constructor;
			// any import dialog still open is then disposed so it does not outlive the test.
			assertTrue(errors.toString().contains("SegyImportDialog.<init>"), errors.toString());
			SwingUtilities.invokeAndWait(() -> {
				for (java.awt.Window w : java.awt.Window.getWindows())
					if (w instanceof SegyImportDialog)
						w.dispose();
			});

			// Cleared so the next check sees only what opening the volume prints.
			errors.reset();
			SwingUtilities.invokeAndWait(() -> {
				viewer.volumeField.setText("cube");
				viewer.openVolumeButton.doClick();
			});
			assertTrue(errors.toString().contains("VolumeData.<init>"), errors.toString());
			assertNull(viewer.getVolume().getTable(), "the volume has no table");
			// The viewer still builds its three tabs although the volume has no table.
			assertEquals(3, viewer.tabs.getTabCount(), "map and gathers, tables, pick datum");

			// The AtomicInteger carries the count out of the event-thread lambda; -1 would show
			// that the lambda never ran.
			AtomicInteger surveys = new AtomicInteger(-1);
			SwingUtilities.invokeAndWait(() -> surveys.set(PickDatumRun.run(viewer.getParameterPanel())));
			assertEquals(0, surveys.get(), "no well table is listed");
			assertEquals(0, viewer.getStackPanel().ensemble.dictionary().size(), "no pick datum was added to the gather");
		}
		finally
		{
			// Order matters: System.err is restored first, then the captured text is replayed so a
			// failing run still shows its traces, then the window is disposed on the event thread.
			System.setErr(err);
			err.print(errors);
			SwingUtilities.invokeAndWait(() -> window.dispose());
		}
	}
}
