package com.BrasaLin.AVO;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Application.MainWindow;
import com.BrasaLin.Refraction.GLI.GliTestProject;
import com.BrasaLin.Windows.Action.ActionWindow;
import com.SoldeBex.Shared.SharedApplicationData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The AVO project: loading reads its settings from a file named by a hidden
 * string (the project folder itself, RefractionProject:554), so it is refused,
 * and refused again for that cause when it is tried once more.
 * The export runs the trace-table text export and the CSV import in the action
 * window; the export writes to a file named by hidden strings (the project
 * folder, TraceTableTextExporter:124), so it fails and the window says so.
 */
class RefractionProjectTest
{
	@Test
	void loadIsRefusedAndTheExportRunsInTheActionWindow(@TempDir Path home) throws Exception
	{
		GliTestProject.open(home, "line");
		assertTrue(new File(SharedApplicationData.avoProjectPath(), "survey").mkdirs());
		Exception refused = assertThrows(Exception.class, () -> RefractionProject.getInstance().loadProject("survey"));
		assertTrue(refused.getMessage().contains("survey"), refused.toString());
		// the failed load leaves no project loaded: a second try is refused for the same cause
		refused = assertThrows(Exception.class, () -> RefractionProject.getInstance().loadProject("survey"));
		assertTrue(refused.getMessage().contains("survey"), refused.toString());

		AtomicReference<MainWindow> opened = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> opened.set(MainWindow.open()));
		MainWindow window = opened.get();
		PrintStream err = System.err;
		ByteArrayOutputStream errors = new ByteArrayOutputStream();
		try
		{
			System.setErr(new PrintStream(errors, true));
			SwingUtilities.invokeAndWait(() -> RefractionProject.getInstance().runExport());
			ActionWindow actions = GliTestProject.find(window.getContentPane(), ActionWindow.class);
			assertNotNull(actions, "the action window shows");
			JDialog message = GliTestProject.messageDialog();
			SwingUtilities.invokeAndWait(message::dispose);
			assertEquals(2, GliTestProject.find(actions, JList.class).getModel().getSize(), "the export and the import");
			assertTrue(errors.toString().contains("TraceTableTextExporter.execute"), errors.toString());
		}
		finally
		{
			System.setErr(err);
			err.print(errors);
			SwingUtilities.invokeAndWait(() -> window.dispose());
		}
	}
}
